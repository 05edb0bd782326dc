/*
 * Offers one SDK geolocation-permissions object bound to the platform's shared instance. It also
 * provides a wrapper that routes the app's answer to a permission prompt back to the platform
 * callback.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.GeolocationPermissions;

import com.baidu.webkit.sdk.BGeolocationPermissions;

/**
 * Wraps the platform GeolocationPermissions.
 */
public class GeolocationPermissionsOrig extends BGeolocationPermissions {
    private static GeolocationPermissionsOrig sInstance = null;

    private final GeolocationPermissions mPermissions;

    private GeolocationPermissionsOrig() {
        // The platform instance is taken once, on the first getInstance, and held for the life of
        // the process.
        mPermissions = GeolocationPermissions.getInstance();
    }

    public static synchronized BGeolocationPermissions getInstance() {
        if (sInstance == null) {
            sInstance = new GeolocationPermissionsOrig();
        }
        return sInstance;
    }

    /**
     * Hands the app's answer to a geolocation prompt on to the platform callback.
     */
    static class CallbackOrigWrapper implements BGeolocationPermissions.BCallback {
        private final GeolocationPermissions.Callback mCallback;

        CallbackOrigWrapper(GeolocationPermissions.Callback callback) {
            mCallback = callback;
        }

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            // origin names the site that asks, allow grants or denies, and retain asks the
            // platform to remember the answer; all three pass through untouched.
            mCallback.invoke(origin, allow, retain);
        }
    }
}
