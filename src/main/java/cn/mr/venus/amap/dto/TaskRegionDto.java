/*
 * Read-only work region with a name, a description and a GeoPolygon area. It has no setters, so
 * every field stays null until filled.
 */
package cn.mr.venus.amap.dto;

/**
 * 工作区域
 */
public class TaskRegionDto {

    private String name;

    private String description;

    private GeoPolygon geo;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public GeoPolygon getGeo() {
        return geo;
    }
}
