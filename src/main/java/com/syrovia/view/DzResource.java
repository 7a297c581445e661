/*
 * Looks up string resources through the application context; the string lookups catch any failure,
 * so a missing resource, a bad format or an absent application gives null, or "" from getStringT.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.Resources;

/**
 * 应用程序资源。<br/>
 * 可在静态初始化中调用：资源不存在或应用程序尚未创建时返回 null，不抛出异常。
 */
public abstract class DzResource {
    public static Resources getAppResources() {
        Context context = DzContext.getApplicationContext();
        return context != null ? context.getResources() : null;
    }

    public static String getString(int id) {
        try {
            // With no application, getAppResources is null, so the NullPointerException here is
            // caught and null is returned.
            return getAppResources().getString(id);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * @return 以 args 格式化后的字符串，资源不存在或格式错误时返回 null
     */
    public static String getString(int id, Object... args) {
        try {
            // A format mismatch, such as %d given a String, throws here and also gives null.
            return String.format(getAppResources().getString(id), args);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 同 {@link #getString(int, Object...)}，但总是返回文本：失败时返回 ""
     */
    public static String getStringT(int id, Object... args) {
        String s = getString(id, args);
        return s != null ? s : "";
    }
}
