/*
 * Read-only description of one form-template field: its widget code, its key in the form instance,
 * its label, its type and its choice options.
 */
package cn.mr.venus.dto;

import java.util.List;

/**
 * 表单模板中的一个字段
 */
public class BaseFieldDto {

    /**
     * 控件编码，见 FormWidgetConstant
     */
    private String componentCode;

    /**
     * 字段名，表单实例 formFieldInst 的键
     */
    private String colName;

    /**
     * 显示名称
     */
    private String name;

    private int type;

    /**
     * 单选、多选的选项
     */
    private List<BoxDto> options;

    public String getComponentCode() {
        return componentCode;
    }

    public String getColName() {
        return colName;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * Null unless filled, so check it before iterating.
     */
    public List<BoxDto> getOptions() {
        return options;
    }
}
