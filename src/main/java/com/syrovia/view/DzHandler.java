/*
 * Lazily creates one main-looper Handler under a class lock, so concurrent first calls share the
 * same instance.
 */
package com.syrovia.view;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public abstract class DzHandler {
    private static Handler sMainHandler;

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null)
            sMainHandler = new Handler(Looper.getMainLooper());
        return sMainHandler;
    }
}
