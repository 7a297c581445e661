package com.syrovia.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.syrovia.view.DzResource;

/**
 * Android系统权限检测
 */
public abstract class DzPermission {
    /**
     * 申请某个权限
     *
     * @param activity
     * @param permission
     * @param tipText
     */
    public static boolean checkPermission(Activity activity, String permission, String tipText) {
        // Below API 23 permissions are granted at install and cannot be requested at runtime, so a
        // missing one only produces the tip.
        if (Build.VERSION.SDK_INT < 23) {
            if (activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                return true;

            // 如果没有这个权限，直接提示
            if (!TextUtils.isEmpty(tipText))
                DzToast.show(DzResource.getString(R.string.DzCommon_shouldShowRequestPermissionRationale, tipText));
            return false;
        }

        // 获取是否有这个权限
        int checkSelfPermission = activity.checkSelfPermission(permission);
        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED)
            return true;

        // True after an earlier denial: only the rationale tip is shown and no new request is
        // made.
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            // 如果没有这个权限，直接提示
            if (!TextUtils.isEmpty(tipText))
                DzToast.show(DzResource.getString(R.string.DzCommon_shouldShowRequestPermissionRationale, tipText));
            return false;

        }

        // The request code is the permission's hashCode with the sign bit cleared, so the result
        // handler must compute it the same way. The method still returns false because the answer
        // arrives asynchronously.
        activity.requestPermissions(new String[]{permission}, permission.hashCode() & 0x7FFFFFFF);
        if (!TextUtils.isEmpty(tipText))
            DzToast.show(DzResource.getString(R.string.DzCommon_requestPermissions, tipText));

        return false;
    }

    /**
     * 申请某个权限
     *
     * @param activity
     * @param permission
     * @param tipResId   权限提示消息对应的资源ID
     */
    public static boolean checkPermission(Activity activity, String permission, int tipResId) {
        // A resource ID of 0 means no tip text.
        return checkPermission(activity, permission, tipResId == 0 ? null : DzResource.getString(tipResId));
    }

    /**
     * 申请某个权限
     *
     * @param activity
     * @param permission
     */
    public static boolean checkPermission(Activity activity, String permission) {
        return checkPermission(activity, permission, null);
    }
}
