/*
 * Menu and operation permission categories, each tied to a fixed integer that getPermCategory
 * returns.
 */
package cn.mr.venus.main;

public enum PermissionEnum {
	HomeMenu(1),  //主页菜单
	HomeImpMenu(5),  //主页重要菜单
	HomeTopMenu(7),  // 主页右上菜单
	FrameTopMenu(2),  //框架横向菜单
	FrameBottomMenu(4),  //框架竖向菜单
	Operation(3),  //操作权限
	SuspendedMenu(6),  //浮动面板菜单
	;
	/**
	 * Each constant sets this once in the constructor, and it is never changed.
	 */
	private int permCategory;

	private PermissionEnum(int permissionEnum) {
		permCategory = permissionEnum;
	}

	public int getPermCategory() {
		return permCategory;
	}
}
