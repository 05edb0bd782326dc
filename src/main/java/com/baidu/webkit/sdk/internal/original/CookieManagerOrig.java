/*
 * Gives the whole process one SDK cookie manager, created lazily under the class lock and bound to
 * the platform's shared CookieManager.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.CookieManager;

import com.baidu.webkit.sdk.BCookieManager;

/**
 * Wraps the platform CookieManager.
 */
public class CookieManagerOrig extends BCookieManager {
    private static CookieManagerOrig sInstance = null;

    private final CookieManager mManager;

    private CookieManagerOrig() {
        // The platform manager is fetched once, on the first getInstance.
        mManager = CookieManager.getInstance();
    }

    public static synchronized BCookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new CookieManagerOrig();
        }
        return sInstance;
    }
}
