/*
 * In-memory form of one stored login-account row, with a getter and setter for each column and no
 * conversion. versionParams stays JSON text and authenStatus stays a plain string, so parsing and
 * status checks are left to whoever reads the row.
 */
package cn.mr.venus.dto;

/**
 * 本机登录账号（global_data.db 中 t_user_account 表的一行）
 */
public class AccountInfoModel {

    private String userId;
    private String clientId;
    private String mobile;
    private String email;
    /**
     * 各缓存类型的版本号，JSON 形式的 Map&lt;String,Integer&gt;
     */
    private String versionParams;
    private String loginTime;
    private String logoutTime;
    /**
     * "login" 或 "logout"
     */
    private String authenStatus;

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

    /**
     * Raw JSON text that is null until set. Parsing it into the version map is the reader's job.
     */
    public String getVersionParams() {
        return versionParams;
    }

    public void setVersionParams(String versionParams) {
        this.versionParams = versionParams;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(String logoutTime) {
        this.logoutTime = logoutTime;
    }

    /**
     * Comparing with "login".equals(status) gives false for a null status instead of throwing.
     */
    public String getAuthenStatus() {
        return authenStatus;
    }

    public void setAuthenStatus(String authenStatus) {
        this.authenStatus = authenStatus;
    }
}
