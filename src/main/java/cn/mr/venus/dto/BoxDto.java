/*
 * Read-only choice option that pairs a stored value with the text shown for it.
 */
package cn.mr.venus.dto;

/**
 * 单选、多选字段的一个选项
 */
public class BoxDto {

    private String value;

    private String description;

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
