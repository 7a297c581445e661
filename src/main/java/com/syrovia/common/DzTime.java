package com.syrovia.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each TimeFormat constant builds one SimpleDateFormat when the class loads, and every call with
 * that constant reuses it. Formatting and parsing use the device's default time zone.
 */
@SuppressLint("SimpleDateFormat")
public class DzTime {
	public static final DzLog Log = DzLog.getLog("DzCommon");
	public static enum TimeFormat {
		Year("yyyy"), // 格式化字符串"yyyy"：返回年，固定4位数字。
		Month("yyyy-MM"), // 格式化字符串"yyyy-MM"：返回年月，返回格式"2017-01"。
		Day("yyyy-MM-dd"), // 格式化字符串"yyyy-MM-dd"：返回年月日，返回格式"2017-01-01"。
		Minute("yyyy-MM-dd HH:mm"), // 格式化字符串"yyyy-MM-dd HH:mm"：返回年月日时分，返回格式"2017-01-01 00:00"。
		Second("yyyy-MM-dd HH:mm:ss"), // 格式化字符串"yyyy-MM-dd HH:mm:ss"：返回年月日时分秒，返回格式"2017-01-01 00:00:00"。
		MilliSecond("yyyy-MM-dd HH:mm:ss.SSS"), // 格式化字符串"yyyy-MM-dd HH:mm:ss.SSS"：返回年月日时分秒，返回格式"2017-01-01 00:00:00.000"。
        ;

		public final SimpleDateFormat timeFormat;

		private TimeFormat(String format) {
			this.timeFormat = new SimpleDateFormat(format);
		}

		private TimeFormat(SimpleDateFormat format) {
			this.timeFormat = format;
		}

		@Override
		public String toString() {
			return timeFormat.toPattern();
		}
	}

	/**
	 * 获取当前时间的短格式显示值
	 * @return
	 */
	public static String getShownNowTime() {
	    return getShownTime(new Date());
    }

	/**
	 * 获取当前时间的短格式显示值
	 * @param format 时间格式，详见{@link TimeFormat}
	 * @return
	 */
	public static String getShownNowTime(TimeFormat format) {
	    return getShownTime(new Date(), format);
    }

	/**
	 * 将一个 Date 对象转换成短格式的显示值。<br/>
	 * 默认短格式为"yyyy-MM-dd HH:mm:ss"，返回格式"2017-01-01 00:00:00"。
	 * @param value 要封装的日期对象
	 * @return
	 */
	public static String getShownTime(Date value) {
		return getShownTime(value, TimeFormat.Second);
	}

	/**
	 * 将一个 Date 对象转换成短格式的显示值。<br/>
	 * @param value 要封装的日期对象
	 * @param format 时间格式，详见{@link TimeFormat}
	 * @return
	 */
	public static String getShownTime(Date value, TimeFormat format) {
		// A null date gives null without logging, so callers must check the result.
		if (value == null) {
			return null;
		}

		try {
			synchronized (format.timeFormat) {
				return format.timeFormat.format(value);
			}
		} catch (Exception e) {
			Log.e("", "DzTime.getShownTime(%s, %s) failed for %s", value, format.toString(), e.toString());
		}

		return null;
	}

	/**
	 * 将一个 long 毫秒值转换成短格式的显示值。<br/>
	 * 默认短格式为"yyyy-MM-dd HH:mm:ss"，返回格式"2017-01-01 00:00:00"。
	 * @param value 要封装的 long 毫秒值
	 * @return
	 */
	public static String getShownTime(long value) {
		return getShownTime(value, TimeFormat.Second);
	}

	/**
	 * 将一个 long 毫秒值转换成短格式的显示值。<br/>
	 * @param value 要封装的 long 毫秒值
	 * @param format 时间格式，详见{@link TimeFormat}
	 * @return
	 */
	public static String getShownTime(long value, TimeFormat format) {
		// The value is milliseconds since the epoch. For example, 0 is 1970-01-01 00:00:00 UTC,
		// shown in the default time zone.
		return getShownTime(new Date(value), format);
	}

	/**
	 * 将一个 Date 对象转换成短格式的显示值。
	 * @param value 要封装的日期对象
	 * @param format 自定义的时间格式字符串
	 * @return
	 */
	public static String getShownTime(Date value, String format) {
		if (value == null) {
			return null;
		}

		try {
			// A new formatter is built for each call. An invalid pattern throws
			// IllegalArgumentException here, which is caught, logged, and turned into null.
			return new SimpleDateFormat(format).format(value);
		} catch (Exception e) {
			Log.e("", "DzTime.getShownTime(%s, %s) failed for %s", value, format, e.toString());
		}

		return null;
	}

	/**
	 * 将一个指定格式的日期时间显示值转换成日期对象<br/>
	 * 默认短格式为"yyyy-MM-dd HH:mm:ss"，例如"2017-01-01 00:00:00"。
	 * @param value 要封装的显示值
	 * @return
	 */
	public static Date valueOf(String value) {
		return valueOf(value, TimeFormat.Second);
	}

	/**
	 * 将一个指定格式的日期时间显示值转换成日期对象<br/>
	 * @param value 要封装的显示值
	 * @param format 时间格式，详见{@link TimeFormat}
	 * @return
	 */
	public static Date valueOf(String value, TimeFormat format) {
		// Both null and "" return null without logging.
		if (TextUtils.isEmpty(value)) {
			return null;
		}

		try {
			// The formatter is lenient by default, so out-of-range fields roll over. For example,
			// "2017-13-01" parses as 2018-01-01. Text that cannot be parsed from its start is
			// logged and gives null.
			synchronized (format.timeFormat) {
				return format.timeFormat.parse(value);
			}
		} catch (Exception e) {
			Log.e("", "DzTime.valueOf(%s, %s) failed for %s", value, format.toString(), e.toString());
		}

		return null;
	}

	/**
	 * 将一个指定格式的日期时间显示值转换成日期对象
	 * @param value 要封装的显示值
	 * @param format 自定义的时间格式字符串
	 * @return
	 */
	public static Date valueOf(String value, String format) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}

		try {
			return new SimpleDateFormat(format).parse(value);
		} catch (Exception e) {
			Log.e("", "DzTime.valueOf(%s, %s) failed for %s", value, format, e.toString());
		}

		return null;
	}
}
