/*
 * Holds the one wrapper around the engine's CookieSyncManager. Both static methods lock the class,
 * so lookup never sees a half-built instance.
 */
package com.baidu.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.BCookieSyncManager;

/**
 * Wraps the engine's CookieSyncManager. getInstance answers null until createInstance has run.
 */
public class CookieSyncManagerProxy extends BCookieSyncManager {
    private static CookieSyncManagerProxy sInstance = null;
    private final CookieSyncManager mManager;

    private CookieSyncManagerProxy(CookieSyncManager manager) {
        mManager = manager;
    }

    public static synchronized CookieSyncManagerProxy createInstance(Context context) {
        if (sInstance == null) {
            // Later calls return the first wrapper and do not call the engine's createInstance
            // again.
            sInstance = new CookieSyncManagerProxy(CookieSyncManager.createInstance(context));
        }
        return sInstance;
    }

    public static synchronized CookieSyncManagerProxy getInstance() {
        return sInstance;
    }

    @Override
    public void sync() {
        // Relays straight to the engine manager captured at creation.
        mManager.sync();
    }
}
