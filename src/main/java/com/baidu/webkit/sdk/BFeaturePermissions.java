/*
 * Holds only the callback type; one invoke answers one origin's request for one feature.
 */
package com.baidu.webkit.sdk;

/**
 * Permissions of origins for engine features.
 */
public abstract class BFeaturePermissions {

    /**
     * Answers a feature permission prompt.
     */
    public interface BCallback {
        void invoke(String origin, String feature, boolean allow, boolean retain);
    }
}
