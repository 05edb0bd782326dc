/*
 * Forwards the engine's static WebView operations to one bridge that the proxy factory builds on
 * first use and that is kept until reset clears it. Unlike WebSettingsGlobalZeus, it checks
 * neither the current engine nor the factory. So BWebKitFactory.getProxyFactory must be non-null
 * on first use; otherwise getWebViewGlobal ends in a NullPointerException.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.internal.IWebViewGlobalBridge;

/**
 * The separate engine's static WebView members; BWebView reaches them only on that engine.
 */
public class WebViewGlobalZeus {
    private static IWebViewGlobalBridge sWebViewGlobal = null;

    /**
     * Package-private; the call after it builds a fresh bridge from whatever factory is current
     * then.
     */
    static void reset() {
        sWebViewGlobal = null;
    }

    private static IWebViewGlobalBridge getWebViewGlobal() {
        if (sWebViewGlobal == null) {
            sWebViewGlobal = BWebKitFactory.getProxyFactory().createWebViewGlobalProxy();
        }
        return sWebViewGlobal;
    }

    public static void disablePlatformNotifications() {
        getWebViewGlobal().disablePlatformNotifications();
    }

    public static void enablePlatformNotifications() {
        getWebViewGlobal().enablePlatformNotifications();
    }

    public static String findAddress(String addr) {
        return getWebViewGlobal().findAddress(addr);
    }

    public static boolean hasGPU() {
        return getWebViewGlobal().hasGPU();
    }

    public static void preconnectUrl(String url, Context context) {
        getWebViewGlobal().preconnectUrl(url, context);
    }

    public static int AdBlock(String url, Context context) {
        // The int result is passed back exactly as the bridge returns it.
        return getWebViewGlobal().AdBlock(url, context);
    }

    public static void resolveUrl(String url, Context context) {
        getWebViewGlobal().resolveUrl(url, context);
    }

    public static void clearAllTextureCacheAndGLResource() {
        getWebViewGlobal().clearAllTextureCacheAndGLResource();
    }

    public static void startPreload(String url) {
        getWebViewGlobal().startPreload(url);
    }

    public static void cancelPreload(String url) {
        getWebViewGlobal().cancelPreload(url);
    }
}
