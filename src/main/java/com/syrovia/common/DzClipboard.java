/*
 * Writes a string to the system clipboard through the main context's clipboard service, using the
 * call that suits the running API level. Any exception is printed and swallowed, so callers get no
 * failure signal.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.syrovia.view.DzContext;

/**
 * 剪切板功能类。
 */
public abstract class DzClipboard {

    /**
     * 替换剪贴板内容
     *
     * @param strContent 剪贴板的新内容
     */
    @SuppressLint("NewApi")
    public static void setContent(String strContent) {
        try {
            ClipboardManager clipboard = (ClipboardManager) DzContext.getMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Android 3.0 (API 11) and later take a plain-text ClipData labelled "text"; older
            // releases use the legacy setText.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipData data = ClipData.newPlainText("text", strContent);
                clipboard.setPrimaryClip(data);
            } else {
                clipboard.setText(strContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
