/*
 * Carries two TaskRegionDto lists for a map page, one for entries inside the visible area and one
 * full list; both stay null until set.
 */
package cn.mr.venus.amap.dto;

import java.util.List;

/**
 * 页面显示的所有的收集点
 * 
 */
public class MapTRDto {

    private List<TaskRegionDto> viewDto;// 可视区域内的收集点

    private List<TaskRegionDto> allTRDto;

    public List<TaskRegionDto> getViewDto() {
        return viewDto;
    }

    public void setViewDto(List<TaskRegionDto> viewDto) {
        this.viewDto = viewDto;
    }

    public List<TaskRegionDto> getAllTRDto() {
        return allTRDto;
    }

    public void setAllTRDto(List<TaskRegionDto> allTRDto) {
        this.allTRDto = allTRDto;
    }
}
