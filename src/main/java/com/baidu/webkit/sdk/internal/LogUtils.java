/*
 * Passes messages straight to android.util.Log at four levels under the caller's tag.
 * dumpException writes a full stack trace at warning level under one fixed tag.
 */
package com.baidu.webkit.sdk.internal;

import android.util.Log;

/**
 * Log output of the web engine layer.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void dumpException(Throwable t) {
        Log.w("BWebKit", Log.getStackTraceString(t));
    }
}
