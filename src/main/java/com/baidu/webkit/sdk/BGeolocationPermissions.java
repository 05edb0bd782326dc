/*
 * Holds only the callback type, which is BFeaturePermissions.BCallback without the feature
 * argument.
 */
package com.baidu.webkit.sdk;

/**
 * The current engine's geolocation permissions of origins.
 */
public abstract class BGeolocationPermissions {

    /**
     * Answers a geolocation permission prompt for an origin.
     */
    public interface BCallback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
