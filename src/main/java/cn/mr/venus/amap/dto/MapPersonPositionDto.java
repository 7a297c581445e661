/*
 * Read-only position record for one person on the map. Only userId and userName have setters, so
 * every other field keeps its Java default (null, 0.0 or 0) until something fills it.
 */
package cn.mr.venus.amap.dto;

/**
 * 地图上的人员位置
 */
public class MapPersonPositionDto {

    private String userId;

    private String userName;

    private String orgName;

    private double latitude;

    private double longitude;

    /**
     * 在线状态：1 在线，0 离线
     */
    private int onlineStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrgName() {
        return orgName;
    }

    /**
     * Latitude and longitude both default to 0.0, and that is also a real point, so 0 alone cannot
     * mark a missing position.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }
}
