/*
 * Passes the file-scheme cookie switch through to the engine CookieManager's static members, so
 * the setting lives there.
 */
package com.baidu.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.internal.ICookieManagerGlobalBridge;

/**
 * Forwards the process-wide cookie switches to the engine CookieManager's static members.
 */
public class CookieManagerGlobalProxy implements ICookieManagerGlobalBridge {
    /**
     * The context is accepted but never used; nothing here needs it.
     */
    public CookieManagerGlobalProxy(Context context) {
    }

    @Override
    public boolean allowFileSchemeCookies() {
        return CookieManager.allowFileSchemeCookies();
    }

    @Override
    public void setAcceptFileSchemeCookies(boolean accept) {
        CookieManager.setAcceptFileSchemeCookies(accept);
    }
}
