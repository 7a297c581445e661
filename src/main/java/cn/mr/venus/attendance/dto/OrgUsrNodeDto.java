/*
 * One node of the organization and person tree. Each node holds its own children list, so a whole
 * subtree is one object graph, and Java serialization of a node walks all its children. Besides
 * server fields, it carries mutable view state (expandable, selected, avatar and map colors,
 * delete and origin flags) and person data (task status, position, online status).
 */
package cn.mr.venus.attendance.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 组织人员树的一个节点（组织或人员）
 */
public class OrgUsrNodeDto implements Serializable {

    private String dataId;

    private String dataName;

    private String dataCode;

    private Integer dataLevel;

    // 节点类型：2 人员
    private Integer dataType;

    private String state;

    private String name;

    private String orgName;

    private String logo;

    private String clientId;

    private List<OrgUsrNodeDto> children;

    // 是否可展开；服务端未给出时按不可展开
    private Boolean expandable = false;

    // 是否选中；服务端未给出时按未选中
    private Boolean selected = false;

    // 头像底色（颜色资源id）
    private int color;

    // 地图标记颜色，如 "#1E90FF"
    private String strColor;

    private boolean canDelete;

    // 是否为页面传入的已选人员
    private boolean fromFront;

    private String dispatchDateStr;

    // 个人任务状态
    private int personalTaskStatus;

    private double latitude;

    private double longitude;

    // 在线状态：1 在线，0 离线
    private int onlineStatus;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }

    public void setDataLevel(Integer dataLevel) {
        this.dataLevel = dataLevel;
    }

    /**
     * Returns an Integer that is null when unset. Comparing it with == 2 unboxes it and throws
     * NullPointerException, so check for null or use equals.
     */
    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getClientId() {
        return clientId;
    }

    /**
     * Null until set rather than an empty list, so a tree walk needs a null check before
     * iterating.
     */
    public List<OrgUsrNodeDto> getChildren() {
        return children;
    }

    /**
     * Keeps the given list itself, so changes made to it, or through getChildren, edit this node's
     * subtree.
     */
    public void setChildren(List<OrgUsrNodeDto> children) {
        this.children = children;
    }

    /**
     * Starts as false from the field initializer. However, setExpandable(null) stores null, and
     * unboxing that in a condition throws NullPointerException.
     */
    public Boolean getExpandable() {
        return expandable;
    }

    public void setExpandable(Boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * The same null rule as getExpandable applies to the selected flag.
     */
    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /**
     * 0 until set. Android never assigns 0 as a resource id, so 0 means no avatar color has been
     * chosen.
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getStrColor() {
        return strColor;
    }

    public void setStrColor(String strColor) {
        this.strColor = strColor;
    }

    public boolean getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public boolean getFromFront() {
        return fromFront;
    }

    public void setFromFront(boolean fromFront) {
        this.fromFront = fromFront;
    }

    public String getDispatchDateStr() {
        return dispatchDateStr;
    }

    public void setDispatchDateStr(String dispatchDateStr) {
        this.dispatchDateStr = dispatchDateStr;
    }

    public int getPersonalTaskStatus() {
        return personalTaskStatus;
    }

    public void setPersonalTaskStatus(int personalTaskStatus) {
        this.personalTaskStatus = personalTaskStatus;
    }

    /**
     * Latitude and longitude default to 0.0, so a person with no position reads as the point 0,0.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Defaults to 0, which counts as offline under the 1/0 rule.
     */
    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
