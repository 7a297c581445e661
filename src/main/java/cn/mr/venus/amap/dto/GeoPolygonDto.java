/*
 * Serializable holder for a polygon's rings as nested double arrays. The setter keeps the caller's
 * array itself.
 */
package cn.mr.venus.amap.dto;

import java.io.Serializable;

/**
 * 区域范围：coordinates 为若干个环，每个环是 [经度, 纬度] 点的序列
 */
public class GeoPolygonDto implements Serializable {

    private double[][][] coordinates;

    public double[][][] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[][][] coordinates) {
        this.coordinates = coordinates;
    }
}
