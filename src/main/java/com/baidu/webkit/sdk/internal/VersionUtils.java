/*
 * Reads the platform API level, and logs which method, field or class the running platform lacks,
 * with that level and the calling site.
 */
package com.baidu.webkit.sdk.internal;

import android.os.Build;

/**
 * Platform level checks. The report* methods log the feature the running platform lacks; the
 * caller then falls back to its own default.
 */
public class VersionUtils {
    private static final String TAG = "VersionUtils";

    public static int getCurrentVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void reportMethodNotSupport() {
        report("method");
    }

    public static void reportFieldNotSupport() {
        report("field");
    }

    public static void reportlassNotSupport() {
        report("class");
    }

    private static void report(String what) {
        // The caller of the caller is the feature that is missing.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Index 0 is report itself and index 1 is the public report* method, so index 2 is the
        // code that asked; a shorter trace logs an empty location.
        String where = trace.length > 2 ? trace[2].toString() : "";
        LogUtils.w(TAG, what + " not supported on API " + getCurrentVersion() + ": " + where);
    }
}
