/*
 * Serializable point with latitude, longitude, address text and a coordinate type. The type can be
 * set but has no getter here.
 */
package cn.mr.venus.dto;

import java.io.Serializable;

/**
 * 坐标点：经纬度及地址
 */
public class PointDto implements Serializable {

    private double latitude;

    private double longitude;

    private String address;

    /**
     * 坐标类型
     */
    private int type;

    /**
     * Both coordinates default to 0.0, so an unset point reads as 0,0 rather than failing.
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setType(int type) {
        this.type = type;
    }
}
