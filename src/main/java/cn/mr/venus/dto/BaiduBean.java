/*
 * Coordinate holder with a type string and a coordinate list. The type can only be written here,
 * and the list is stored as given.
 */
package cn.mr.venus.dto;

import java.util.List;

/**
 * 百度坐标：type 与 coordinates（[经度, 纬度]）
 */
public class BaiduBean {

    private String type;

    private List<Double> coordinates;

    public void setType(String type) {
        this.type = type;
    }

    public List<Double> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Double> coordinates) {
        this.coordinates = coordinates;
    }
}
