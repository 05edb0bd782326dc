/*
 * Keeps one process-wide wrapper around the engine's CookieManager, created on the first
 * getInstance call.
 */
package com.baidu.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.BCookieManager;

/**
 * Wraps the engine's CookieManager. The context is used only by the call that creates the shared
 * instance.
 */
public class CookieManagerProxy extends BCookieManager {
    private static CookieManagerProxy sInstance = null;
    private final CookieManager mManager;

    private CookieManagerProxy(Context context) {
        mManager = CookieManager.getInstance(context);
    }

    /**
     * Synchronized, so racing first calls still build only one wrapper; the contexts passed by all
     * later calls are ignored.
     */
    public static synchronized CookieManagerProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieManagerProxy(context);
        }
        return sInstance;
    }
}
