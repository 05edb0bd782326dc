/*
 * Holds engine calls that need no view: platform notification switches, address lookup, a GPU
 * check, and URL preconnect, resolve and preload with cancel. It also has an int-valued ad-block
 * query per URL and release of all texture cache and GL resources.
 */
package com.baidu.webkit.sdk.internal;

import android.content.Context;

/**
 * The separate engine's static WebView members.
 */
public interface IWebViewGlobalBridge {
    void disablePlatformNotifications();

    void enablePlatformNotifications();

    String findAddress(String addr);

    boolean hasGPU();

    void preconnectUrl(String url, Context context);

    int AdBlock(String url, Context context);

    void resolveUrl(String url, Context context);

    void clearAllTextureCacheAndGLResource();

    void startPreload(String url);

    void cancelPreload(String url);
}
