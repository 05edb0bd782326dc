/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebViewClient. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. A plain base class: each callback the app's
 * WebViewClientProxy overrides, doing nothing by default (false/null/0 where it answers).
 */
package com.baidu.zeus;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

/**
 * SecurityInfo and WebSiteInfo have no setters and no constructors that fill them. So every
 * SecurityInfo made by this code reports UNCERTAIN with a null WebSiteInfo, and every WebSiteInfo
 * reports a null type and a null name.
 */
public class WebViewClient {
    public enum SecurityLevel { SECURE, DANGEROUS, UNCERTAIN }

    public enum WebSiteType { BANK, EBUSINESS, PAYMENT, UNCERTAIN }

    /**
     * What a site is and what it is called, as the engine's URL check reports it.
     */
    public static class WebSiteInfo {
        private WebSiteType mWebSiteType;
        private String mWebSiteName;

        public WebSiteType getWebSiteType() {
            return mWebSiteType;
        }

        public String getWebSiteName() {
            return mWebSiteName;
        }
    }

    /**
     * The engine's URL check verdict: a security level and, when known, the site.
     */
    public static class SecurityInfo {
        private SecurityLevel mSecurityLevel = SecurityLevel.UNCERTAIN;
        private WebSiteInfo mWebSiteInfo;

        public SecurityLevel getSecurityLevel() {
            return mSecurityLevel;
        }

        public WebSiteInfo getWebSiteInfo() {
            return mWebSiteInfo;
        }
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
    }

    public String onGetErrorContent(WebView view, int errorCode, String description,
            String failingUrl) {
        return null;
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
            String realm) {
    }

    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {
    }

    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
    }

    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public boolean shouldOverrideSpecialUrlLoading(WebView view, String url) {
        return false;
    }

    public void handleRedirectUrl(WebView view, String url) {
    }

    public void onDisplaySoftKeyboard(WebView view) {
    }

    public void onHideSoftKeyboard(WebView view) {
    }

    public void onFirstLayoutDid(WebView view, String currentUrl) {
    }

    public void onFirstPaintDid(WebView view, String currentUrl) {
    }

    public void onFirstScreenPaintFinished(WebView view, String currentUrl) {
    }

    public void onGoBackOrForward(WebView view, int steps) {
    }

    public void onFullScreenMode(WebView view, boolean bShow, int width, int height) {
    }

    public void onPlayPlugin() {
    }

    public void onPausePlugin() {
    }

    public void onHasVideo(WebView view) {
    }

    public void onPageLoadTime(WebView view, String url, long loadTime) {
    }

    public boolean shouldShowSubject(WebView view, String content, String mimetype,
            String encoding) {
        return false;
    }

    public void onSubjectsCollected(WebView view, boolean enable, int count) {
    }

    public void onMainActionsCollected(WebView view, boolean enable, int count) {
    }

    public void onBaiduSearchPVCollected(WebView view) {
    }

    public void onPreloadUrlFound(WebView view, String currentUrl) {
    }

    public void onPageCanBeScaled(WebView view, boolean canBeScaled) {
    }

    public void onResumePlugin() {
    }

    public void onProceededAfterSslError(WebView view, SslError error) {
    }

    public boolean onTextCopied(WebView view) {
        return false;
    }

    public boolean shouldOpenFlash(WebView view, String url) {
        return false;
    }

    public boolean canHandleImage(WebView view, String url, String userAgent, String referer) {
        return false;
    }

    public boolean onSupportsForceZoomScale(WebView view) {
        return false;
    }

    public void onSecurityCheckResult(WebView view, String url, SecurityInfo zeusSecurityInfo) {
    }

    public void onKeywordExtension(WebView view, String url, String keywordExtension) {
    }

    public boolean shouldKeywordExtension(WebView view, String url) {
        return false;
    }

    public void onReceivedClientCertRequest(WebView view, ClientCertRequestHandler handler,
            String hostAndPort) {
    }
}
