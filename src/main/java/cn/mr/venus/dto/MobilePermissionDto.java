/*
 * Read-only menu permission node. Its children list makes it a tree, so a full menu is reached by
 * walking children recursively.
 */
package cn.mr.venus.dto;

import java.util.List;

/**
 * 一项菜单权限
 */
public class MobilePermissionDto {

    /**
     * 权限编码，如 A21、A16A03
     */
    private String code;

    private String name;

    /**
     * 权限分类，见 PermissionEnum
     */
    private int permCategory;

    /**
     * 页面标识，CommonUtil.getPermissionInfo() 的键
     */
    private String pageUrl;

    /**
     * 图标标识，CommonUtil.getPermissionInfo() 的键
     */
    private String icon;

    /**
     * 取数地址
     */
    private String dataUrl;

    private List<MobilePermissionDto> children;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * A plain int; nothing here checks that it maps to a PermissionEnum entry.
     */
    public int getPermCategory() {
        return permCategory;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    /**
     * Null unless filled, so recursion must check for null before descending.
     */
    public List<MobilePermissionDto> getChildren() {
        return children;
    }
}
