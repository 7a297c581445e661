/*
 * Work target with an id, name, description and GeoPoint location. Its identity is the id alone,
 * so list lookups and removals match by id.
 */
package cn.mr.venus.amap.dto;

import cn.mr.venus.geo.GeoPoint;

/**
 * 工作目标
 */
public class TTGenValue {

    private String id;

    private String name;

    private String description;

    private GeoPoint geo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public GeoPoint getGeo() {
        return geo;
    }

    /**
     * 同一目标可能来自页面入参和服务端查询两个对象，按 id 判断相同（选中列表的 remove 依赖于此）
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TTGenValue)) return false;
        // A null id never equals anything but the same instance. Two targets with id "t1" are
        // equal even if their names differ.
        return id != null && id.equals(((TTGenValue) o).id);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
