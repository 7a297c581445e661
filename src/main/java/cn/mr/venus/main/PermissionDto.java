/*
 * A home-menu entry whose fields are all set once by the constructor. number alone has a setter,
 * so the badge text can change after the entry is built while the other fields stay as
 * constructed.
 */
package cn.mr.venus.main;

import android.os.Bundle;

/**
 * 首页菜单项，由 MobilePermissionDto 和本地的页面、图标对照表拼成
 */
public class PermissionDto {

    // 点击后打开的页面，可以为空
    private Class cl;
    private Bundle bundle;
    // 权限编码
    private String id;
    private String name;
    // 图标资源id
    private int selectedImg;
    private int unSelectedImg;
    // 角标数字
    private String number;
    // 颜色资源id
    private int color;

    /**
     * Takes every field by position; selectedImg, unSelectedImg and color are all int resource
     * ids, so swapped arguments compile without any warning.
     */
    public PermissionDto(Class cl, Bundle bundle, String id, String name, int selectedImg, int unSelectedImg, String number, int color) {
        this.cl = cl;
        this.bundle = bundle;
        this.id = id;
        this.name = name;
        this.selectedImg = selectedImg;
        this.unSelectedImg = unSelectedImg;
        this.number = number;
        this.color = color;
    }

    public Class getCl() {
        return cl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSelectedImg() {
        return selectedImg;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getColor() {
        return color;
    }
}
