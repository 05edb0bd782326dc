/*
 * Implements the SDK's global WebView bridge by forwarding each call to the matching static method
 * of the engine WebView class. It keeps no state, so every instance behaves the same, and
 * arguments and results pass through unchanged.
 */
package com.baidu.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.internal.IWebViewGlobalBridge;

public class WebViewGlobalProxy implements IWebViewGlobalBridge {

    @Override
    public void disablePlatformNotifications() {
        WebView.disablePlatformNotifications();
    }

    @Override
    public void enablePlatformNotifications() {
        WebView.enablePlatformNotifications();
    }

    @Override
    public String findAddress(String addr) {
        return WebView.findAddress(addr);
    }

    /**
     * Forwards to the engine's HasGPU, whose name differs from this method only in case.
     */
    @Override
    public boolean hasGPU() {
        return WebView.HasGPU();
    }

    @Override
    public void preconnectUrl(String url, Context context) {
        WebView.PreconnectUrl(url, context);
    }

    @Override
    public int AdBlock(String type, Context context) {
        return WebView.AdBlock(type, context);
    }

    @Override
    public void resolveUrl(String url, Context context) {
        WebView.ResolveUrl(url, context);
    }

    @Override
    public void clearAllTextureCacheAndGLResource() {
        WebView.clearAllTextureCacheAndGLResource();
    }

    @Override
    public void startPreload(String url) {
        WebView.startPreload(url);
    }

    @Override
    public void cancelPreload(String url) {
        WebView.cancelPreload(url);
    }

}
