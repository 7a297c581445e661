/*
 * Serializable record of one chosen place, pairing an address string with two GeoPolygonDto areas
 * held side by side in the baidu and gps fields; each is set and read on its own through plain
 * accessors.
 */
package cn.mr.venus.amap.dto;

import java.io.Serializable;

/**
 * 在注册区域的时候选择地点获取的区域范围
 * 
 */
public class GeoPolygon implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialization of this class stable across builds while
     * its fields stay the same.
     */
    private static final long serialVersionUID = -255532988361858443L;

    private String address;
    private GeoPolygonDto baidu;
    private GeoPolygonDto gps;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public GeoPolygonDto getBaidu() {
        return baidu;
    }

    public void setBaidu(GeoPolygonDto baidu) {
        this.baidu = baidu;
    }

    public GeoPolygonDto getGps() {
        return gps;
    }

    public void setGps(GeoPolygonDto gps) {
        this.gps = gps;
    }
}
