/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.FeaturePermissions. That
 * engine is an outside renderer downloaded and loaded at run time; it never installs here, so the
 * app stays on the original engine and no code runs this. The engine's per-origin feature
 * permissions; the proxies answer prompts through Callback.
 */
package com.baidu.zeus;

public class FeaturePermissions {
    public interface Callback {
        void invoke(String origin, String feature, boolean allow, boolean retain);
    }
}
