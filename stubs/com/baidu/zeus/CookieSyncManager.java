/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.CookieSyncManager. That
 * engine is an outside renderer downloaded and loaded at run time; it never installs here, so the
 * app stays on the original engine and no code runs this. It syncs the engine's cookies between
 * memory and storage; this plain one keeps no cookies, so sync has nothing to do. getInstance
 * answers null until createInstance has run.
 */
package com.baidu.zeus;

import android.content.Context;

public class CookieSyncManager {
    private static CookieSyncManager sInstance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager();
        }
        return sInstance;
    }

    public static synchronized CookieSyncManager getInstance() {
        return sInstance;
    }

    public void sync() {
    }
}
