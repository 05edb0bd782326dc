/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebKitInit. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. The engine's start and stop: this plain one has no
 * native library to load, so it only records whether it was started.
 */
package com.baidu.zeus;

import android.content.Context;

public class WebKitInit {
    private static boolean sInited = false;

    public static synchronized boolean init(Context context) {
        sInited = true;
        return sInited;
    }

    public static synchronized void destroy(Context context) {
        sInited = false;
    }

    public static boolean uploadCrashLog() {
        return false;
    }
}
