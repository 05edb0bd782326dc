/*
 * Keeps one lazily built wrapper around the engine's MimeTypeMap singleton; getInstance is
 * synchronized, so only one wrapper is ever created.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BMimeTypeMap;
import com.baidu.webkit.sdk.internal.IMimeTypeMapGlobalBridge;

/**
 * Wraps the engine's MimeTypeMap. The one shared instance also serves its static members, so
 * ProxyFactory hands out the same object for both.
 */
public class MimeTypeMapProxy extends BMimeTypeMap implements IMimeTypeMapGlobalBridge {
    private static MimeTypeMapProxy sInstance = null;
    private final MimeTypeMap mMap;

    private MimeTypeMapProxy() {
        mMap = MimeTypeMap.getSingleton();
    }

    public static synchronized MimeTypeMapProxy getInstance() {
        if (sInstance == null) {
            sInstance = new MimeTypeMapProxy();
        }
        return sInstance;
    }

    @Override
    public String getFileExtensionFromUrlStatic(String url) {
        // Calls the engine's static method and never touches mMap, so the answer is the same
        // whichever instance is asked.
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }
}
