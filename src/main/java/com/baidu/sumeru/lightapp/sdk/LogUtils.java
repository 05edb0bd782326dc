/*
 * Thin wrappers over android.util.Log that drop a message unless debugging is on or its priority
 * reaches the configured threshold.
 */
package com.baidu.sumeru.lightapp.sdk;

import android.util.Log;

/**
 * Runtime log: passes to android.util.Log when SdkGlobalConstants.DEBUG is set or the level
 * reaches SdkGlobalConstants.LOG_LEVEL. The forms with arguments format the message first.
 */
public class LogUtils {

    private static boolean loggable(int level) {
        // Log priorities rise from VERBOSE to ASSERT. For example, with LOG_LEVEL at Log.WARN, w
        // and e calls pass and d and i calls are dropped unless DEBUG is true.
        return SdkGlobalConstants.DEBUG || level >= SdkGlobalConstants.LOG_LEVEL;
    }

    public static void d(String tag, String msg) {
        if (loggable(Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String fmt, Object... args) {
        if (loggable(Log.DEBUG)) {
            // Formatting happens only after the level check, so a suppressed call costs no
            // String.format, and a bad format string throws IllegalFormatException only when the
            // message would actually be logged.
            Log.d(tag, String.format(fmt, args));
        }
    }

    public static void i(String tag, String msg) {
        if (loggable(Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String fmt, Object... args) {
        if (loggable(Log.INFO)) {
            Log.i(tag, String.format(fmt, args));
        }
    }

    public static void w(String tag, String msg) {
        if (loggable(Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String fmt, Object... args) {
        if (loggable(Log.WARN)) {
            Log.w(tag, String.format(fmt, args));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (loggable(Log.WARN)) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (loggable(Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String fmt, Object... args) {
        if (loggable(Log.ERROR)) {
            Log.e(tag, String.format(fmt, args));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (loggable(Log.ERROR)) {
            Log.e(tag, msg, tr);
        }
    }
}
