/*
 * Same two-list shape as MapTRDto but with TTGenValue items: viewDto for the visible area,
 * allTRDto for the full list, both null until set.
 */
package cn.mr.venus.amap.dto;

import java.util.List;

public class MapTTDto {
    private List<TTGenValue> viewDto;// 可视区域内的收集点

    private List<TTGenValue> allTRDto;

    public List<TTGenValue> getViewDto() {
        return viewDto;
    }

    public void setViewDto(List<TTGenValue> viewDto) {
        this.viewDto = viewDto;
    }

    public List<TTGenValue> getAllTRDto() {
        return allTRDto;
    }

    public void setAllTRDto(List<TTGenValue> allTRDto) {
        this.allTRDto = allTRDto;
    }
}
