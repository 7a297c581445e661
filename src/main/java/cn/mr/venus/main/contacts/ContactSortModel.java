/*
 * A Gson-mapped contact record with a getter and setter for each field; the name comes from either
 * JSON key. color and sortLetters are ordinary fields, settable like the rest and null or zero
 * until set.
 */
package cn.mr.venus.main.contacts;

import com.google.gson.annotations.SerializedName;

/**
 * 通讯录中的一个联系人，sortLetters 为姓名拼音的首字母（A-Z 或 #）
 */
public class ContactSortModel {

    private String dataId;
    private String clientId;
    /**
     * findAllUserByName.do 的人员节点把姓名放在 dataName 下（OrgContactFragment 按 dataName 读），两者都读成 name
     */
    @SerializedName(value = "name", alternate = {"dataName"})
    private String name;
    private String orgName;
    private String logo;
    // 头像底色（颜色资源id）
    private int color;
    /**
     * Null until set or read from JSON.
     */
    private String sortLetters;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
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

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
