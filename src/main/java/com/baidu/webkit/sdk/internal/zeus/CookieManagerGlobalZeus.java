/*
 * Exposes two file-scheme cookie settings as static calls on a lazily created
 * ICookieManagerGlobalBridge. The bridge is built by the proxy factory with the context of the
 * first call and cached until reset clears it.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.internal.ICookieManagerGlobalBridge;

public class CookieManagerGlobalZeus {
    private static ICookieManagerGlobalBridge sCookieManagerGlobal = null;

    static void reset() {
        sCookieManagerGlobal = null;
    }

    /**
     * The context argument is used only when the field is null. Later calls reuse the existing
     * bridge whatever context they pass.
     */
    private static ICookieManagerGlobalBridge getCookieManagerGlobal(Context context) {
        if (sCookieManagerGlobal == null) {
            sCookieManagerGlobal =
                    BWebKitFactory.getProxyFactory().createCookieManagerGlobalProxy(context);
        }
        return sCookieManagerGlobal;
    }

    public static boolean allowFileSchemeCookies(Context context) {
        return getCookieManagerGlobal(context).allowFileSchemeCookies();
    }

    public static void setAcceptFileSchemeCookies(Context context, boolean accept) {
        getCookieManagerGlobal(context).setAcceptFileSchemeCookies(accept);
    }
}
