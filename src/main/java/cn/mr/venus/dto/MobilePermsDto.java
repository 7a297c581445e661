/*
 * Read-only wrapper whose only content is the categorized permissions object.
 */
package cn.mr.venus.dto;

/**
 * 权限缓存（"Permission"）
 */
public class MobilePermsDto {

    private MobilePermCategoryDto permissions;

    public MobilePermCategoryDto getPermissions() {
        return permissions;
    }
}
