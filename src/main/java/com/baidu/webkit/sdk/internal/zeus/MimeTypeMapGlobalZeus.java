/*
 * Exposes the engine's global MIME-type map as a static getFileExtensionFromUrl call. The bridge
 * proxy behind it is created by the proxy factory on first use and cached in a static field. reset
 * clears the cache, and ReflectUtilsZeus.reset calls it, so the next call builds a new proxy.
 */
package com.baidu.webkit.sdk.internal.zeus;

import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.internal.IMimeTypeMapGlobalBridge;

public class MimeTypeMapGlobalZeus {
    private static IMimeTypeMapGlobalBridge sMimeTypeMapGlobal = null;

    static void reset() {
        // function:
        //    to reset this object
        // params:
        // return:

        sMimeTypeMapGlobal = null;
    }

    private static IMimeTypeMapGlobalBridge getMimeTypeMapGlobal() {
        // function:
        //    to create a MimeTypeMapGlobal proxy by
        //    the proxy factory if it's null. else, do nothing.
        // params:
        // return:
        //     sMimeTypeMapGlobal

        if (sMimeTypeMapGlobal == null) {
            sMimeTypeMapGlobal = BWebKitFactory.getProxyFactory().createMimeTypeMapGlobalProxy();
        }
        return sMimeTypeMapGlobal;
    }

    public static String getFileExtensionFromUrl(String url) {
        return getMimeTypeMapGlobal().getFileExtensionFromUrlStatic(url);
    }
}
