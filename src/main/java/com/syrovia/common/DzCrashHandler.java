/*
 * Serves as the process-wide default uncaught-exception handler. On a crash it unwinds to the root
 * cause and prints it. It then copies a report to the clipboard with the device model and
 * manufacturer, SDK and release strings, the thread, the stack trace and the app name. Depending
 * on its two flags it shows a toast on a fresh Looper thread and waits 4.5 seconds, then kills the
 * process. Any failure during this handling kills the process regardless of the flags.
 */
package com.syrovia.common;

import android.os.Build;
import android.os.Looper;

import com.syrovia.view.DzResource;

/**
 * 异常捕获功能类。会在程序出现异常时捕获并把异常信息直接弹窗显示，避免没有异常信息就直接退出导致无法排查异常原因。
 */
public class DzCrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Set once per instance by the constructor; the no-argument constructor turns both on.
     */
    protected final boolean mShowMessage, mExitApplication;

    /**
     * 安装异常捕获器。
     */
    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler(new DzCrashHandler());
    }

    /**
     * 安装异常捕获器。
     *
     * @param showMessage      如果此参数为true则显示异常弹窗，否则不显示
     * @param exitApplication  如果此参数为true则捕获异常后退出进程，否则不退出进程
     */
    public static void install(boolean showMessage, boolean exitApplication) {
        Thread.setDefaultUncaughtExceptionHandler(new DzCrashHandler(showMessage, exitApplication));
    }

    public DzCrashHandler() {
        this(true, true);
    }
    public DzCrashHandler(boolean showMessage, boolean exitApplication) {
        this.mShowMessage = showMessage;
        this.mExitApplication = exitApplication;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // 找到最原始的异常
            e = getRootCause(e);

            // 输出异常堆栈信息
            e.printStackTrace();

            // 复制信息到剪贴板
            DzClipboard.setContent(DzResource.getStringT(
                    R.string.DzCommon_uncaughtExceptionDetail,
                    DzTime.getShownNowTime(),
                    Build.MODEL + "@" + Build.MANUFACTURER,
                    Build.VERSION.SDK,
                    Build.VERSION.RELEASE,
                    DzApplication.getVersion(true),
                    t.toString(),
                    getExceptionDetail(e),
                    DzResource.getString(R.string.app_name)
            ));

            if (mShowMessage) {
                // 弹窗通知用户
                final String info = DzResource.getStringT(
                        R.string.DzCommon_uncaughtExceptionMessage,
                        e.toString());
                // The toast thread never leaves Looper.loop(), so it keeps running until the
                // process ends.
                new Thread() {
                    @Override
                    public void run() {
                        // 弹窗显示内容，需要在带有Looper的线程中执行
                        Looper.prepare();
                        DzToast.show(info);
                        Looper.loop();
                    }
                }.start();

                // 等待用户看清楚后再继续
                Thread.sleep(4500L);
            }

            if (mExitApplication) {
                // 退出当前应用程序进程
                exitProcess();
            }
        } catch (Throwable e2) {
            // 退出当前应用程序进程
            exitProcess();
        }
    }

    /**
     * 获取异常的最原始异常。
     *
     * @param throwable 要判断的异常对象
     * @return 如果参数有异常信息，则返回该异常的最原始异常对象，否则返回null。
     */
    public static Throwable getRootCause(Throwable throwable) {
        // Follows getCause() to the innermost throwable; e.g. a RuntimeException wrapping an
        // IOException yields the IOException.
        if (throwable == null) return null;
        Throwable cause;
        while ((cause = throwable.getCause()) != null) {
            throwable = cause;
        }
        return throwable;
    }

    /**
     * 获取异常的详细异常信息。
     *
     * @param throwable 要获取详细异常信息的异常对象
     * @return 返回参数的详细异常信息
     */
    public static String getExceptionDetail(Throwable throwable) {
        throwable = getRootCause(throwable);

        StringBuilder d = new StringBuilder();
        // Output starts with a newline and the root cause's toString(), followed by one stack
        // frame per line, each ending in a newline.
        d.append("\n" + throwable.toString() + "\n");
        StackTraceElement[] ste = throwable.getStackTrace();
        if (ste != null && ste.length > 0) {
            for (StackTraceElement s : ste) {
                d.append(s.toString() + "\n");
            }
        }
        return d.toString();
    }

    /**
     * 退出当前进程。
     */
    public static void exitProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        // System.exit(1) runs only if the process survives killProcess.
        System.exit(1);
    }
}
