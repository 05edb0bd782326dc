/*
 * A static context, set at startup, is turned into path strings; both getters return "" until it
 * is set.
 */
package com.baidu.sumeru.nuwa;

import android.content.Context;
import android.os.Environment;

/**
 * Where the host's static pack lives: the welcome screen unzips its www.zip into
 * baidu/hybrid/&lt;package&gt;/ on external storage; crash logs go to its crash/ directory.
 */
public class RuntimeStaticPackHostPreprocessor {
    private static Context context = null;

    public static void setContext(Context ctx) {
        // Keeps the application context, not an Activity, so the static field does not hold a
        // screen; null clears it.
        context = ctx != null ? ctx.getApplicationContext() : null;
    }

    /**
     * @return the pack root, ending with "/", or "" before setContext
     */
    public static String getRootPath() {
        if (context == null) {
            return "";
        }
        // Built fresh on each call. For example, package app.pkg gives the external storage root
        // followed by /baidu/hybrid/app.pkg/.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu/hybrid/"
                + context.getPackageName() + "/";
    }

    public static String getCustomCrashLogPath() {
        String root = getRootPath();
        return root.length() == 0 ? "" : root + "crash/";
    }
}
