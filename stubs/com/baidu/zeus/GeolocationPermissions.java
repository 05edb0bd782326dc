/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.GeolocationPermissions. That
 * engine is an outside renderer downloaded and loaded at run time; it never installs here, so the
 * app stays on the original engine and no code runs this. The engine's per-origin geolocation
 * permissions; the proxies take its shared instance and answer prompts through Callback.
 */
package com.baidu.zeus;

public class GeolocationPermissions {
    private static GeolocationPermissions sInstance;

    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }

    public static synchronized GeolocationPermissions getInstance() {
        if (sInstance == null) {
            sInstance = new GeolocationPermissions();
        }
        return sInstance;
    }
}
