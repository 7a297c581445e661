/*
 * Toast helpers. showStr and showToastCenter each keep one lazily created Toast built on the
 * application context and change only its text on later calls, so repeated messages reuse a single
 * toast. The Context-taking methods create a new Toast on every call, and they show it only while
 * the global isShow flag is true; the two reused toasts ignore that flag.
 */
package cn.mr.venus.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 吐司工具类
 */
public class ToastUtils {
    //判断消息是否显示
    public static boolean isShow = true;
    private static Toast toast;
    private static TextView toastText;
    private static Drawable background;
    private static Toast centerToast;
    private static Toast costomToast;

    public static void showStr(CharSequence str) {
        // The first call creates the toast; later calls only replace its text before show().
        if (toast == null) {
            toast = Toast.makeText(UIUtils.getContext(), str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

    public static void showToastCenter(CharSequence str) {
        if (centerToast == null) {
            centerToast = Toast.makeText(UIUtils.getContext(), str, Toast.LENGTH_SHORT);
            // Gravity is set once, when the toast is created, and stays for all later messages.
            centerToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            centerToast.setText(str);
        }
        centerToast.show();
    }

    /**
     * 显示短时间的Toast
     */
    public static void showShort(Context context, int resourecId) {
        // isShow is a single static switch: clearing it silences every Context-based helper in
        // this class at once.
        if (isShow)
            Toast.makeText(context, resourecId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长时间的Toast
     */
    public static void showLong(Context context, CharSequence msg) {
        if (isShow)
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * 显示网络错误
     */
    public static void showErr(Context context) {
        if (isShow)
            Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
    }

    /**
     * 显示长时间的Toast
     */
    public static void showLong(Context context, int msg) {
        if (isShow)
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 自定义显示Toast时间
     */
    public static void show(Context context, CharSequence msg, int duration) {
        if (isShow)
            Toast.makeText(context, msg, duration).show();
    }

    /**
     * 自定义显示Toast时间
     */
    public static void show(Context context, int msg, int duration) {
        if (isShow)
            Toast.makeText(context, msg, duration).show();
    }

}
