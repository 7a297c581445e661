package cn.mr.venus.utils;

import com.orhanobut.logger.Logger;

/**
 * 日志工具类: logs through Logger under the caller's tag.
 */
public class LoggerUtils {

    public static void d(String tag, String msg) {
        Logger.t(tag).d(msg);
    }

    public static void i(String tag, String msg) {
        Logger.t(tag).i("%s", msg);
    }
}
