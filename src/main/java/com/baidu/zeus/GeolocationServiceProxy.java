/*
 * Builds the one location service object lazily from the first caller's context.
 */
package com.baidu.zeus;

import android.content.Context;

/**
 * The one location service object that ProxyFactory hands to the engine. It keeps the application
 * context of the first call; later calls get the same object whatever context they pass.
 */
public class GeolocationServiceProxy {
    private static GeolocationServiceProxy sInstance = null;
    private Context mContext = null;

    private GeolocationServiceProxy(Context context) {
        // Only the application context is kept, so a shorter-lived context passed in is not held;
        // the first call's context must be non-null.
        mContext = context.getApplicationContext();
    }

    public static GeolocationServiceProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeolocationServiceProxy(context);
        }
        return sInstance;
    }
}
