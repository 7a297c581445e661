/*
 * Reads the framework's ActivityThread activity records by reflection to learn which activity is
 * in front and whether any is shown; getActiveActivity reduces this to the front activity, and any
 * reflection failure gives null rather than an exception.
 */
package com.syrovia.view;

import android.app.Activity;

import com.syrovia.common.DzClass;

import java.util.Map;

/**
 * 窗口状态：从 android.app.ActivityThread 的 Activity 记录中读取当前活动的 Activity 和应用程序是否可见。
 */
public abstract class DzWindow {
    public static class ViewInfo {
        /** 当前活动（未暂停）的 Activity，没有时为 null */
        public Activity mActivity;
        /** 是否有未停止的 Activity */
        public boolean mAppVisible;
    }

    /**
     * @return 当前窗口信息，无法读取时返回 null
     */
    public static ViewInfo getActiveViewInfo() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Object thread = DzClass.invokeMethod(DzClass.getMethod(cls, "currentActivityThread"), null);
            Map<?, ?> records = (Map<?, ?>) DzClass.getFieldObject(cls, thread, "mActivities");
            // A null map means nothing can be read, so null is returned rather than an empty
            // ViewInfo.
            if (records == null)
                return null;

            ViewInfo info = new ViewInfo();
            for (Object record : records.values()) {
                // One record that is not stopped is enough to mark the app visible, and the loop
                // never clears the flag again.
                if (!DzClass.getFieldBoolean(record, "stopped"))
                    info.mAppVisible = true;
                if (!DzClass.getFieldBoolean(record, "paused"))
                    info.mActivity = (Activity) DzClass.getFieldObject(record, "activity");
            }
            return info;
        } catch (Throwable t) {
            return null;
        }
    }

    public static Activity getActiveActivity() {
        ViewInfo info = getActiveViewInfo();
        return info != null ? info.mActivity : null;
    }
}
