/*
 * Holds a chosen item's id and type, set only through the constructor.
 */
package cn.mr.venus.widget.formwidget.orgUser;

/**
 * 组织人员控件的值：选中的组织或人员
 */
public class OrgWidgetDto {

    private String dataId;
    private Integer dataType;

    public OrgWidgetDto(String dataId, Integer dataType) {
        this.dataId = dataId;
        this.dataType = dataType;
    }
}
