/*
 * Read-only input for the map point picker: shape type, page mode and the list of points.
 */
package cn.mr.venus.dto;

import java.util.List;

/**
 * 地图选点页面的入参：{"type":"Point","status":0|1|2,"pointInfo":[...]}
 */
public class PointInfoDto {

    /**
     * "Point" 或 "Polygon"
     */
    private String type;

    /**
     * 0 添加，1 查看，2 修改
     */
    private int status;

    private List<PointInfoBean> pointInfo;

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Null if the input carried no pointInfo.
     */
    public List<PointInfoBean> getPointInfo() {
        return pointInfo;
    }
}
