/*
 * Builds the single wrapper from the platform CookieSyncManager on the first createInstance and
 * returns that same wrapper on every later call.
 */
package com.baidu.webkit.sdk.internal.original;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.baidu.webkit.sdk.BCookieSyncManager;

/**
 * Wraps the platform CookieSyncManager. getInstance answers null until createInstance has run.
 */
@SuppressWarnings("deprecation")
public class CookieSyncManagerOrig extends BCookieSyncManager {
    private static CookieSyncManagerOrig sInstance = null;

    private final CookieSyncManager mManager;

    private CookieSyncManagerOrig(CookieSyncManager manager) {
        mManager = manager;
    }

    /**
     * Only the first context is used; later calls return the existing instance whatever context
     * they pass, and sync then goes to that one platform manager.
     */
    public static synchronized BCookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManagerOrig(CookieSyncManager.createInstance(context));
        }
        return sInstance;
    }

    public static synchronized BCookieSyncManager getInstance() {
        return sInstance;
    }

    @Override
    public void sync() {
        mManager.sync();
    }
}
