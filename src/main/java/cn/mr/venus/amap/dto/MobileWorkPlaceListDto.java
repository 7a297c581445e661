/*
 * Serializable row for a mobile list of work places, holding an id, a display name and a PointDto
 * position, all given together at construction and changeable later through setters.
 */
package cn.mr.venus.amap.dto;

import cn.mr.venus.dto.PointDto;

import java.io.Serializable;

/**
 * 移动端工作场所列表
 *
 */
public class MobileWorkPlaceListDto implements Serializable {

    private String dataId;
    private String name;
    private PointDto address;

    /**
     * No no-argument constructor exists, so every instance starts with all three fields supplied
     * by the caller, any of which may be null.
     */
    public MobileWorkPlaceListDto(String dataId, String name, PointDto address) {
        this.dataId = dataId;
        this.name = name;
        this.address = address;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PointDto getAddress() {
        return address;
    }

    public void setAddress(PointDto address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Quotes dataId and name and leaves address to PointDto's own toString, e.g.
        // MobileWorkPlaceListDto{dataId='7', name='A', address=...}; a null name prints as 'null'.
        return "MobileWorkPlaceListDto{" +
                "dataId='" + dataId + '\'' +
                ", name='" + name + '\'' +
                ", address=" + address +
                '}';
    }
}
