/*
 * Declares the page-event callbacks a BWebView's engine calls, plus two small value types that
 * carry the URL security check's verdict. A subclass overrides only the hooks it needs. Every hook
 * that is not overridden keeps its default, so false from the boolean hooks, null from the two
 * content hooks and a cancel on each pending request all come from here. Nothing is shared between
 * calls: each hook gets the BWebView it concerns as an argument.
 */
package com.baidu.webkit.sdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

/**
 * The app's side of a BWebView's page events. The engine's client (WebViewClientOrig on the
 * original engine) calls these with the BWebView. Every method has a default that lets the engine
 * carry on as if no client were set; the defaults for SSL errors and for the two pending-message
 * callbacks answer as android.webkit.WebViewClient does.
 */
public class BWebViewClient {

    /**
     * UNCERTAIN is the level a new BSecurityInfo reports until one is set.
     */
    public enum BSecurityLevel {
        SECURE, DANGEROUS, UNCERTAIN
    }

    /**
     * Kind of site named in a BWebSiteInfo; UNCERTAIN covers sites the check could not place.
     */
    public enum BWebSiteType {
        BANK, EBUSINESS, PAYMENT, UNCERTAIN
    }

    /**
     * What kind of site a checked URL belongs to, and its name.
     */
    public static class BWebSiteInfo {
        /**
         * Both fields are fixed by the constructor; there are no setters.
         */
        private BWebSiteType mWebSiteType;
        private String mWebSiteName;

        public BWebSiteInfo(BWebSiteType webSiteType, String webSiteName) {
            mWebSiteType = webSiteType;
            mWebSiteName = webSiteName;
        }

        public BWebSiteType getWebSiteType() {
            return mWebSiteType;
        }

        public String getWebSiteName() {
            return mWebSiteName;
        }
    }

    /**
     * The verdict of the URL security check, handed to onSecurityCheckResult.
     */
    public static class BSecurityInfo {
        /**
         * Starts at UNCERTAIN, so a verdict built without setSecurityLevel still reports a level.
         */
        private BSecurityLevel mSecurityLevel = BSecurityLevel.UNCERTAIN;
        /**
         * Stays null until setWebSiteInfo is called, so readers of getWebSiteInfo must allow for
         * null.
         */
        private BWebSiteInfo mWebSiteInfo;

        public void setSecurityLevel(BSecurityLevel level) {
            mSecurityLevel = level;
        }

        public BSecurityLevel getSecurityLevel() {
            return mSecurityLevel;
        }

        public void setWebSiteInfo(BWebSiteInfo info) {
            mWebSiteInfo = info;
        }

        public BWebSiteInfo getWebSiteInfo() {
            return mWebSiteInfo;
        }
    }

    /**
     * Returning false, the default, lets the engine go on loading url itself.
     */
    public boolean shouldOverrideUrlLoading(BWebView view, String url) {
        return false;
    }

    public boolean shouldOverrideSpecialUrlLoading(BWebView view, String url) {
        return false;
    }

    public void onPageStarted(BWebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(BWebView view, String url) {
    }

    public void onLoadResource(BWebView view, String url) {
    }

    /**
     * null, the default, supplies no response of the app's own, so the engine fetches the
     * resource.
     */
    public BWebResourceResponse shouldInterceptRequest(BWebView view, String url) {
        return null;
    }

    /** By default the redirect is cancelled. */
    public void onTooManyRedirects(BWebView view, Message cancelMsg, Message continueMsg) {
        // Only one of the two messages may be sent; sending cancelMsg to its target handler
        // answers the engine, and continueMsg is left unsent. A null message is skipped rather
        // than sent.
        if (cancelMsg != null) {
            cancelMsg.sendToTarget();
        }
    }

    /**
     * @param errorCode one of the generic error codes (-1 unknown ... -15 too many requests)
     */
    public void onReceivedError(BWebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * null, the default, gives no replacement text for the failing page.
     */
    public String onGetErrorContent(BWebView view, int errorCode, String description, String failingUrl) {
        return null;
    }

    /** By default the data is not sent again. */
    public void onFormResubmission(BWebView view, Message dontResend, Message resend) {
        // dontResend is sent and resend is never touched, which answers the engine's pending
        // question with "no".
        if (dontResend != null) {
            dontResend.sendToTarget();
        }
    }

    public void doUpdateVisitedHistory(BWebView view, String url, boolean isReload) {
    }

    /** By default the load is cancelled. */
    public void onReceivedSslError(BWebView view, BSslErrorHandler handler, BSslError error) {
        // cancel() refuses the load with the bad certificate; a null handler leaves nothing to
        // answer.
        if (handler != null) {
            handler.cancel();
        }
    }

    public void onProceededAfterSslError(BWebView view, BSslError error) {
    }

    /**
     * By default no client certificate is offered: the request is cancelled.
     */
    public void onReceivedClientCertRequest(BWebView view, BClientCertRequestHandler handler, String hostAndPort) {
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * By default no credentials are supplied: the authentication request is cancelled.
     */
    public void onReceivedHttpAuthRequest(BWebView view, BHttpAuthHandler handler, String host, String realm) {
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * false, the default, leaves the key event to the engine.
     */
    public boolean shouldOverrideKeyEvent(BWebView view, KeyEvent event) {
        return false;
    }

    public void onUnhandledKeyEvent(BWebView view, KeyEvent event) {
    }

    public void onScaleChanged(BWebView view, float oldScale, float newScale) {
    }

    public void onReceivedLoginRequest(BWebView view, String realm, String account, String args) {
    }

    public void onDisplaySoftKeyboard(BWebView view) {
    }

    public void onHideSoftKeyboard(BWebView view) {
    }

    public void onFirstLayoutDid(BWebView view, String url) {
    }

    public void onFirstPaintDid(BWebView view, String url) {
    }

    public void onFirstScreenPaintFinished(BWebView view, String url) {
    }

    public void onGoBackOrForward(BWebView view, int steps) {
    }

    public void onFullScreenMode(BWebView view, boolean show, int width, int height) {
    }

    public void onPlayPlugin() {
    }

    public void onPausePlugin() {
    }

    public void onResumePlugin() {
    }

    public void onHasVideo(BWebView view) {
    }

    public void onPageLoadTime(BWebView view, String url, long loadTime) {
    }

    /**
     * Like the other boolean hooks below, false is the default answer that keeps the engine's own
     * behaviour.
     */
    public boolean shouldShowSubject(BWebView view, String content, String mimetype, String encoding) {
        return false;
    }

    public void onSubjectsCollected(BWebView view, boolean enable, int count) {
    }

    public void onMainActionsCollected(BWebView view, boolean enable, int count) {
    }

    public void onBaiduSearchPVCollected(BWebView view) {
    }

    public void onPreloadUrlFound(BWebView view, String url) {
    }

    public void onPageCanBeScaled(BWebView view, boolean canBeScaled) {
    }

    public boolean onTextCopied(BWebView view) {
        return false;
    }

    public boolean shouldOpenFlash(BWebView view, String url) {
        return false;
    }

    public boolean canHandleImage(BWebView view, String url, String userAgent, String referer) {
        return false;
    }

    public boolean onSupportsForceZoomScale(BWebView view) {
        return false;
    }

    /**
     * The URL security check's verdict on url; securityInfo is null when the check got none.
     */
    public void onSecurityCheckResult(BWebView view, String url, BSecurityInfo securityInfo) {
    }

    public void onKeywordExtension(BWebView view, String url, String keywordExtension) {
    }

    public boolean shouldKeywordExtension(BWebView view, String url) {
        return false;
    }
}
