package com.syrovia.common;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志对象，按标签输出到 android.util.Log。<br/>
 * 输出级别对所有日志对象统一生效，默认为 INFO，可调试的应用为 VERBOSE。
 */
public class DzLog {
    protected static int sLogLevel = Log.INFO;

    protected final String mTag;

    protected DzLog(String tag) {
        mTag = tag;
    }

    public static DzLog getLog(String tag) {
        return new DzLog(tag);
    }

    /**
     * 根据应用程序是否可调试设置默认的输出级别
     */
    public static void initDefaultLogLevel() {
        sLogLevel = DzApplication.isDebuggable() ? Log.VERBOSE : Log.INFO;
    }

    public boolean vEnabled() {
        return sLogLevel <= Log.VERBOSE;
    }

    public boolean dEnabled() {
        return sLogLevel <= Log.DEBUG;
    }

    public void v(String msg) {
        println(Log.VERBOSE, null, msg);
    }

    public void d(String msg) {
        println(Log.DEBUG, null, msg);
    }

    public void i(String msg) {
        println(Log.INFO, null, msg);
    }

    public void w(String msg) {
        println(Log.WARN, null, msg);
    }

    public void e(String msg) {
        println(Log.ERROR, null, msg);
    }

    /**
     * @param tag 为 null 或 "" 时使用本日志对象的标签
     * @param format 格式字符串，参见 String.format
     */
    public void v(String tag, String format, Object... args) {
        if (vEnabled())
            println(Log.VERBOSE, tag, String.format(format, args));
    }

    public void w(String tag, String format, Object... args) {
        println(Log.WARN, tag, String.format(format, args));
    }

    public void e(String tag, String format, Object... args) {
        println(Log.ERROR, tag, String.format(format, args));
    }

    protected void println(int priority, String tag, String msg) {
        if (priority >= sLogLevel)
            Log.println(priority, TextUtils.isEmpty(tag) ? mTag : tag, String.valueOf(msg));
    }
}
