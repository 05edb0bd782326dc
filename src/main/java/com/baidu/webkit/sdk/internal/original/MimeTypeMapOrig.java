/*
 * Exposes the platform's process-wide MimeTypeMap through one SDK wrapper, created lazily under
 * the class lock.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.MimeTypeMap;

import com.baidu.webkit.sdk.BMimeTypeMap;

/**
 * Wraps the platform MimeTypeMap.
 */
public class MimeTypeMapOrig extends BMimeTypeMap {
    private static MimeTypeMapOrig sInstance = null;

    private final MimeTypeMap mMap;

    private MimeTypeMapOrig() {
        // The platform map is taken once, here, from getSingleton.
        mMap = MimeTypeMap.getSingleton();
    }

    public static synchronized BMimeTypeMap getInstance() {
        if (sInstance == null) {
            sInstance = new MimeTypeMapOrig();
        }
        return sInstance;
    }
}
