/*
 * Profile of the logged-in user. Every field except topOrgId and control has a setter.
 */
package cn.mr.venus.dto;

import com.google.gson.annotations.SerializedName;

/**
 * 登录用户信息（登录应答的 userInfo，本地缓存为 "UserInfo"）
 */
public class MobileLoginUserDto {

    /**
     * 登录应答的 userInfo 把用户id放在 dataId 下，本地缓存写作 userId，两者都读成 userId
     */
    @SerializedName(value = "userId", alternate = {"dataId"})
    private String userId;
    private String clientId;
    private String name;
    private String mobile;
    private String email;
    private String topOrgId;
    private String control;

    /**
     * When reading with Gson, either the "userId" or the "dataId" key fills this field, but
     * writing always emits "userId". A locally cached copy therefore reloads under the same key.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTopOrgId() {
        return topOrgId;
    }

    public String getControl() {
        return control;
    }
}
