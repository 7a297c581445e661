/*
 * Groups permission entries into eight lists of MobilePermissionDto, one per menu area, each with
 * a getter and setter. Lists are held by reference and stay null until set.
 */
package cn.mr.venus.dto;

import java.util.List;

/**
 * Menu Service :  获取移动权限菜单
 */

public class MobilePermCategoryDto {


    /**
     * 积分权限集合
     */
    private List<MobilePermissionDto> HomeMenu;
    /**
     * 报表中的权限集合
     */
    private List<MobilePermissionDto> SuspendedMenu;
    /**
     * Field names start with a capital letter while the accessors use the usual getX and setX
     * form, so field names and bean property names differ in that first letter.
     */
    private List<MobilePermissionDto> HomeImpMenu;
    private List<MobilePermissionDto> FrameTopMenu;
    private List<MobilePermissionDto> Operation;
    /**
     * 显示在首页下方  fragmentBase
     */
    private List<MobilePermissionDto> FrameBottomMenu;
    /**
     * 首页上方 banner下面的
     */
    private List<MobilePermissionDto> HomeTopMenu;
    /**
     * 登录之后所有的权限集合
     */
    private List<MobilePermissionDto> GeneralMenu;

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every other
     * holder of this object.
     */
    public List<MobilePermissionDto> getHomeMenu() {
        return HomeMenu;
    }

    public void setHomeMenu(List<MobilePermissionDto> homeMenu) {
        // Parameter names are lower-case and the fields upper-case, so the plain assignment needs
        // no this qualifier; renaming the parameter to match the field would make the assignment
        // write the parameter to itself.
        HomeMenu = homeMenu;
    }

    public List<MobilePermissionDto> getSuspendedMenu() {
        return SuspendedMenu;
    }

    public void setSuspendedMenu(List<MobilePermissionDto> suspendedMenu) {
        SuspendedMenu = suspendedMenu;
    }

    public List<MobilePermissionDto> getHomeImpMenu() {
        return HomeImpMenu;
    }

    public void setHomeImpMenu(List<MobilePermissionDto> homeImpMenu) {
        HomeImpMenu = homeImpMenu;
    }

    public List<MobilePermissionDto> getFrameTopMenu() {
        return FrameTopMenu;
    }

    public void setFrameTopMenu(List<MobilePermissionDto> frameTopMenu) {
        FrameTopMenu = frameTopMenu;
    }

    public List<MobilePermissionDto> getOperation() {
        return Operation;
    }

    public void setOperation(List<MobilePermissionDto> operation) {
        Operation = operation;
    }

    public List<MobilePermissionDto> getFrameBottomMenu() {
        return FrameBottomMenu;
    }

    public void setFrameBottomMenu(List<MobilePermissionDto> frameBottomMenu) {
        FrameBottomMenu = frameBottomMenu;
    }

    public List<MobilePermissionDto> getHomeTopMenu() {
        return HomeTopMenu;
    }

    public void setHomeTopMenu(List<MobilePermissionDto> homeTopMenu) {
        HomeTopMenu = homeTopMenu;
    }

    public List<MobilePermissionDto> getGeneralMenu() {
        return GeneralMenu;
    }

    public void setGeneralMenu(List<MobilePermissionDto> generalMenu) {
        GeneralMenu = generalMenu;
    }
}
