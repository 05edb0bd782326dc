/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.CookieManager. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. The engine's cookie store; this plain one
 * keeps only whether file: URLs may have cookies.
 */
package com.baidu.zeus;

import android.content.Context;

public class CookieManager {
    private static CookieManager sInstance;
    private static boolean sAcceptFileSchemeCookies = false;

    public static synchronized CookieManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieManager();
        }
        return sInstance;
    }

    public static synchronized boolean allowFileSchemeCookies() {
        return sAcceptFileSchemeCookies;
    }

    public static synchronized void setAcceptFileSchemeCookies(boolean accept) {
        sAcceptFileSchemeCookies = accept;
    }
}
