/*
 * Read-only organization reference with an id and a name, both null until filled.
 */
package cn.mr.venus.attendance.dto;

/**
 * 组织
 */
public class OrgDto {

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
