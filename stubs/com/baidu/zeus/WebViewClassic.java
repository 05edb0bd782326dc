/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebViewClassic. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. The engine's view implementation behind a
 * WebView; fromWebView gives the one of that view.
 */
package com.baidu.zeus;

/**
 * Each fromWebView call wraps the view in a new instance, and null gives null.
 */
public class WebViewClassic {
    private final WebView mWebView;

    private WebViewClassic(WebView webView) {
        mWebView = webView;
    }

    public static WebViewClassic fromWebView(WebView webView) {
        return webView != null ? new WebViewClassic(webView) : null;
    }
}
