/*
 * One customer place: its id and its location as a PointDto, read-only.
 */
package cn.mr.venus.task;

import cn.mr.venus.dto.PointDto;

/**
 * 客户地点
 */
public class MobileWorkPlaceDto {

    private String dataId;
    private PointDto geo;

    public String getDataId() {
        return dataId;
    }

    public PointDto getGeo() {
        return geo;
    }
}
