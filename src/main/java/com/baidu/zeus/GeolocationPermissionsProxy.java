/*
 * Keeps one shared wrapper around the engine's GeolocationPermissions, and groups the adapter that
 * carries an app's geolocation answer back to the engine.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BGeolocationPermissions;

/**
 * Wraps the engine's GeolocationPermissions.
 */
public class GeolocationPermissionsProxy extends BGeolocationPermissions {
    private static GeolocationPermissionsProxy sInstance = null;
    private final GeolocationPermissions mPermissions;

    private GeolocationPermissionsProxy() {
        mPermissions = GeolocationPermissions.getInstance();
    }

    /**
     * Synchronized, so the engine's getInstance runs only once however many threads ask first.
     */
    public static synchronized GeolocationPermissionsProxy getInstance() {
        if (sInstance == null) {
            sInstance = new GeolocationPermissionsProxy();
        }
        return sInstance;
    }

    /**
     * Hands the app's answer to a geolocation prompt on to the engine callback.
     */
    static class CallbackProxyWrapper implements BGeolocationPermissions.BCallback {
        private final GeolocationPermissions.Callback mCallback;

        CallbackProxyWrapper(GeolocationPermissions.Callback callback) {
            mCallback = callback;
        }

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            // The three values are forwarded in order; a null engine callback is not checked for.
            mCallback.invoke(origin, allow, retain);
        }
    }
}
