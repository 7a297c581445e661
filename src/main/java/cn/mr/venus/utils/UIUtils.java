/*
 * Static UI helpers built on the application instance returned by InitApplication.getContext().
 * They inflate layouts, look up resources, convert between dp and pixels using display density,
 * read screen size and the package version, and toggle the soft keyboard. The screen-size and
 * display-metrics methods use the Activity or Context passed in, not the application instance.
 */
package cn.mr.venus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.mr.venus.InitApplication;

public class UIUtils {
    public static InitApplication getContext() {
        return InitApplication.getContext();
    }

    /**
     * 根据布局资源填充视图
     *
     * @param resId
     */
    public static View inflate(int resId) {
        // Layouts are inflated with the application context and no parent, so layout params in the
        // root element are not applied against a parent.
        return View.inflate(getContext(), resId, null);
    }

    /**
     * 尺寸值转换
     */
    public static int getDimen(int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    /**
     * dp到px转换
     *
     * @param dp
     */
    public static int dip2px(double dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * (getContext().getResources().getDisplayMetrics().density) + 0.5);
    }

    /**
     * 获取屏幕密度
     */
    public static float getDensity() {
        return getContext().getResources().getDisplayMetrics().density;
    }

    // px转换为dp
    public static float px2dip(int px) {

        float density = getContext().getResources().getDisplayMetrics().density;
        // No rounding here: 3 px at density 2.0 gives 1.5 dp.
        float dip = px / density;

        return dip;

    }

    /**
     * 获取屏幕宽度
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Activity act) {
        @SuppressWarnings("deprecation")
        Display display = act.getWindowManager().getDefaultDisplay();
        // The deprecated Display.getWidth returns the width in pixels; getScreenHeight reads the
        // height the same way.
        return display.getWidth();
    }

    // 获得屏幕高度
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Activity act) {
        WindowManager windowManager = act.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * 根据颜色资源获取颜色
     *
     * @param resId
     */
    public static int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    public static String getVersion() {
        try {
            PackageInfo packageInfo = getContext().getPackageManager()
                    .getPackageInfo(getPackageName(), 0);

            return packageInfo.versionName;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Used as the fallback when the package lookup throws.
        return "1.0";
    }

    public static String getPackageName() {

        return getContext().getPackageName();
    }

    public static Drawable getDrawable(int resId) {
        return getContext().getResources().getDrawable(resId);
    }


    /**
     * 切换键盘的显示与隐藏
     */
    public static void openOrCloseSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle happens only while the input method manager reports itself active; otherwise
        // the call does nothing.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private static DisplayMetrics dm;

    /**
     * A set dm is returned as is. Otherwise a new DisplayMetrics is filled from the default
     * display of the given context's window service and returned.
     */
    public static DisplayMetrics displayMetrics(Context ctx) {
        if (dm != null) {
            return dm;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics;
    }
}
