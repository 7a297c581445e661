/*
 * Gives static access to a Context: the front activity when one is found, otherwise the
 * application's.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;

import com.syrovia.common.DzApplication;

/**
 * 全局上下文
 */
public abstract class DzContext {
    /**
     * @return 应用程序上下文，应用程序尚未创建时返回 null
     */
    public static Context getApplicationContext() {
        return DzApplication.getContext();
    }

    /**
     * @return 当前活动的 Activity；没有时返回应用程序上下文
     */
    public static Context getMainContext() {
        Activity activity = DzWindow.getActiveActivity();
        // This can still be null when no activity is found and the application is not yet created.
        return activity != null ? activity : getApplicationContext();
    }
}
