/*
 * Adapts the engine's WebViewClient callbacks to an SDK-level BWebViewClient. Before forwarding,
 * it swaps the engine view for the stored BWebView and wraps engine handler, error and security
 * objects in SDK proxy types. It also times each page: onPageStarted stamps a start time and
 * clears the other stamps, and onPageFinished and onFirstPaintDid each stamp their own time and
 * report the elapsed interval. Whichever of those two arrives second, on a plain http page with
 * load type 0 or 7, calls loadScript to inject the statistics script. onPageStarted,
 * shouldOverrideUrlLoading and handleRedirectUrl also start an asynchronous URL security check.
 */
package com.baidu.zeus;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.baidu.webkit.sdk.BClientCertRequestHandler;
import com.baidu.webkit.sdk.BHttpAuthHandler;
import com.baidu.webkit.sdk.BSslError;
import com.baidu.webkit.sdk.BSslErrorHandler;
import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.BWebResourceResponse;
import com.baidu.webkit.sdk.BWebView;
import com.baidu.webkit.sdk.BWebViewClient;
import com.baidu.webkit.sdk.internal.daemon.EngineStat;
import com.baidu.webkit.sdk.internal.daemon.UrlSecurityCheckTask;
import com.baidu.webkit.sdk.internal.zeus.WebSettingsGlobalZeus;

public class WebViewClientProxy extends WebViewClient {
    private static final String LOG_TAG = "WebViewClientProxy";
    /**
     * Receiver of the forwarded callbacks; the forwarding methods call it directly, so it must be
     * non-null.
     */
    private BWebViewClient mClient;

    /**
     * SDK view handed to the client in place of the engine WebView; the security-check paths skip
     * their work when it is null or destroyed.
     */
    private BWebView mWebViewGeneric;

    /**
     * Millisecond wall-clock stamps for the current page. onPageStarted resets the finish and
     * first-paint stamps to 0, so 0 means that event has not yet happened for this page.
     */
    private long mOnPageStartedTime;
    private long mOnPageFinishedTime;
    private long mOnFirstScreenPaintFinishedTime;

    public WebViewClientProxy(BWebView webViewGeneric, BWebViewClient client) {
        mWebViewGeneric = webViewGeneric;
        mClient = client;
    }

    /**
     * Records the URL, may start a data refresh, and then, when stats are enabled and EngineStat
     * holds script bytes, decodes the bytes as UTF-8 and loads them in the engine view. Any
     * exception while decoding or loading is printed and swallowed, so the calling page callback
     * still goes on to notify the client.
     */
    private void loadScript(WebView view, String url) {
        BWebKitFactory.setCurrentUrlJs(url);

        // This refresh is gated by WebSettingsGlobalZeus, while the injection below is gated by
        // ZeusSettings; the two switches act independently.
        if (WebSettingsGlobalZeus.getEnableEngineStat()) {
            EngineStat.tryToUpdataJsAsync(mWebViewGeneric,
                    mWebViewGeneric.getContext().getApplicationContext());
        }

        if (ZeusSettings.getEnableEngineStat()) {
            if (EngineStat.mJsData != null) {
                try {
                    String loadJs = new String(EngineStat.mJsData, "utf-8");
                    // The javascript: prefix makes loadUrl run the decoded text as script in the
                    // current page instead of navigating.
                    loadJs = "javascript:" + loadJs;
                    Log.d(LOG_TAG, "loadScript " + loadJs.length());
                    BWebKitFactory.addUploadNumJs();
                    view.loadUrl(loadJs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        // The stamp is set before the eligibility check, so onFirstPaintDid can see that the page
        // finished even when this call loads no script.
        mOnPageFinishedTime = System.currentTimeMillis();
        if (ZeusSettings.getPFLogEnabled()) {
            Log.d(LOG_TAG, "onPageFinished " + url);
            // Example: a start at 1000 and a finish at 1850 log 850 ms.
            Log.d(LOG_TAG, "onPageFinished time " + (mOnPageFinishedTime - mOnPageStartedTime));
        }
        WebViewClassic.fromWebView(view);
        if (url != null && url.startsWith("http://") && !"http://".equals(url)
                && (view.getWebViewCore().getBrowserFrame().loadType() == 0
                || view.getWebViewCore().getBrowserFrame().loadType() == 7)
            ) {
            BWebKitFactory.setPageFinishedTimeJs(mOnPageFinishedTime - mOnPageStartedTime);
            // If first paint has not happened yet (stamp 0), no script is loaded here;
            // onFirstPaintDid loads it later when it sees this finish stamp.
            if (mOnFirstScreenPaintFinishedTime != 0) { // page finish and first screen paint finish, load js
                loadScript(view, url);
            }
        }
        // The client is notified after the timing and any script injection, and it receives the
        // SDK view.
        mClient.onPageFinished(mWebViewGeneric, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mOnPageStartedTime = System.currentTimeMillis();
        // Clearing both stamps keeps values from the previous page from satisfying the both-events
        // checks in onPageFinished and onFirstPaintDid.
        mOnFirstScreenPaintFinishedTime = 0;
        mOnPageFinishedTime = 0;
        if (ZeusSettings.getPFLogEnabled()) {
            Log.d(LOG_TAG, "onPageStarted " + url);
        }
        mClient.onPageStarted(mWebViewGeneric, url, favicon);

        // The referrer for the security check is the view's current URL, or its stored referer
        // when that is null. The check runs after the client has been told the page started.
        if (mWebViewGeneric != null && !mWebViewGeneric.isDestroyed()) {
            String refer = mWebViewGeneric.getUrl();
            if (refer == null) {
                refer = mWebViewGeneric.getReferer();
            }
            UrlSecurityCheckTask.tryCheckUrlSecurityAsync(mWebViewGeneric, url, refer);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        mClient.doUpdateVisitedHistory(mWebViewGeneric, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        mClient.onFormResubmission(mWebViewGeneric, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        mClient.onLoadResource(mWebViewGeneric, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mClient.onReceivedError(mWebViewGeneric, errorCode, description, failingUrl);
    }

    @Override
    public String onGetErrorContent(WebView view, int errorCode, String description, String failingUrl) {
        return mClient.onGetErrorContent(mWebViewGeneric, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
            String host, String realm) {

        // A null engine handler reaches the client as null instead of being wrapped.
        BHttpAuthHandler authHandler = null;
        if (handler != null) {
            authHandler = new HttpAuthHandlerProxy(handler);
        }

        mClient.onReceivedHttpAuthRequest(mWebViewGeneric, authHandler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account,
            String args) {
        mClient.onReceivedLoginRequest(mWebViewGeneric, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        BSslErrorHandler genericHandler = null;
        BSslError genericError = null;
        // Wrapping happens only when both values are non-null; if either is null, the client gets
        // null for both.
        if (handler != null && error != null) {
            genericHandler = new SslErrorHandlerProxy(handler);
            genericError = new SslErrorProxy(error);
        }

        mClient.onReceivedSslError(mWebViewGeneric, genericHandler, genericError);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        mClient.onScaleChanged(mWebViewGeneric, oldScale, newScale);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        mClient.onTooManyRedirects(mWebViewGeneric, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        mClient.onUnhandledKeyEvent(mWebViewGeneric, event);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A non-null SDK response is unwrapped to the engine object it holds; null is passed back
        // as null.
        BWebResourceResponse ret = mClient.shouldInterceptRequest(mWebViewGeneric, url);
        return ret != null ? (WebResourceResponse) ret.getWebKitObj() : null;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return mClient.shouldOverrideKeyEvent(mWebViewGeneric, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String lowerUrl = url.toLowerCase();
        boolean ret = false;
        if ((lowerUrl.startsWith("file://") && lowerUrl.endsWith("/webviewcookieschromium.db"))) {
            ret = true;
        } else {
            ret = mClient.shouldOverrideUrlLoading(mWebViewGeneric, url);
            // Only navigations the client lets through get a security check; those it handles
            // return true without one.
            if (!ret) {
                if (mWebViewGeneric != null && !mWebViewGeneric.isDestroyed()) {
                    String refer = mWebViewGeneric.getUrl();
                    if (refer == null) {
                        refer = mWebViewGeneric.getReferer();
                    }
                    UrlSecurityCheckTask.tryCheckUrlSecurityAsync(
                            mWebViewGeneric, url, refer);
                }
            }
        }

        return ret;
    }

    @Override
    public boolean shouldOverrideSpecialUrlLoading(WebView view, String url) {
        return mClient.shouldOverrideSpecialUrlLoading(mWebViewGeneric, url);
    }

    @Override
    public void handleRedirectUrl(WebView view, String url) {
        // Redirects are not forwarded to the client. They only start a security check of the
        // target, using the same referrer fallback as onPageStarted.
        if (mWebViewGeneric != null && !mWebViewGeneric.isDestroyed()) {
            String refer = mWebViewGeneric.getUrl();
            if (refer == null) {
                refer = mWebViewGeneric.getReferer();
            }
            UrlSecurityCheckTask.tryCheckUrlSecurityAsync(mWebViewGeneric, url, refer);
        }
    }

    @Override
    public void onDisplaySoftKeyboard(WebView view) {
        mClient.onDisplaySoftKeyboard(mWebViewGeneric);
    }

    @Override
    public void onHideSoftKeyboard(WebView view) {
        mClient.onHideSoftKeyboard(mWebViewGeneric);
    }

    @Override
    public void onFirstLayoutDid(WebView view, String currentUrl) {
        mClient.onFirstLayoutDid(mWebViewGeneric, currentUrl);
    }

    @Override
    public void onFirstPaintDid(WebView view, String currentUrl) {
        mOnFirstScreenPaintFinishedTime = System.currentTimeMillis();
        if (ZeusSettings.getPFLogEnabled()) {
            Log.d(LOG_TAG, "onFirstPaintDid " + (mOnFirstScreenPaintFinishedTime - mOnPageStartedTime));
        }
        // Uses the same eligibility test as onPageFinished, but on view.getUrl() rather than
        // currentUrl; loadScript still receives currentUrl.
        if (view.getUrl() != null && view.getUrl().startsWith("http://") && !"http://".equals(view.getUrl())
                && (view.getWebViewCore().getBrowserFrame().loadType() == 0
                || view.getWebViewCore().getBrowserFrame().loadType() == 7)
            ) {
            // Example: a start at 1000 and a first paint at 1400 report 400.
            BWebKitFactory.setFirstScreenTimeJs(mOnFirstScreenPaintFinishedTime - mOnPageStartedTime);
            // If the page has not finished yet (stamp 0), onPageFinished loads the script later
            // when it sees this first-paint stamp.
            if (mOnPageFinishedTime != 0) { // page finish and first screen paint finish, load js
                loadScript(view, currentUrl);
            }
        }
        mClient.onFirstPaintDid(mWebViewGeneric, currentUrl);
    }

    @Override
    public void onFirstScreenPaintFinished(WebView view, String currentUrl) {
        if (ZeusSettings.getPFLogEnabled()) {
            // Only logs elapsed time; unlike onFirstPaintDid it sets no stamp, so it has no part
            // in deciding when to inject the script.
            Log.d(LOG_TAG, "onFirstScreenPaintFinished " + (System.currentTimeMillis() - mOnPageStartedTime));
        }
        mClient.onFirstScreenPaintFinished(mWebViewGeneric, currentUrl);
    }

    @Override
    public void onGoBackOrForward(WebView view, int steps) {
        mClient.onGoBackOrForward(mWebViewGeneric, steps);
    }

    @Override
    public void onFullScreenMode(WebView view, boolean bShow, int width, int height) {
        mClient.onFullScreenMode(mWebViewGeneric, bShow, width, height);
    }

    @Override
    public void onPlayPlugin() {
        mClient.onPlayPlugin();
    }

    @Override
    public void onPausePlugin() {
        mClient.onPausePlugin();
    }

    @Override
    public void onHasVideo(WebView view) {
        mClient.onHasVideo(mWebViewGeneric);
    }

    @Override
    public void onPageLoadTime(WebView view, String url, long loadTime) {
        mClient.onPageLoadTime(mWebViewGeneric, url, loadTime);
    }

    @Override
    public boolean shouldShowSubject(WebView view, String content, String mimetype,
            String encoding) {
        return mClient.shouldShowSubject(mWebViewGeneric, content, mimetype, encoding);
    }

    @Override
    public void onSubjectsCollected(WebView view, boolean enable, int count) {
        mClient.onSubjectsCollected(mWebViewGeneric, enable, count);
    }

    @Override
    public void onMainActionsCollected(WebView view, boolean enable, int count) {
        mClient.onMainActionsCollected(mWebViewGeneric, enable, count);
    }

    @Override
    public void onBaiduSearchPVCollected(WebView view) {
        mClient.onBaiduSearchPVCollected(mWebViewGeneric);
    }

    @Override
    public void onPreloadUrlFound(WebView view, String currentUrl) {
        mClient.onPreloadUrlFound(mWebViewGeneric, currentUrl);
    }

    @Override
    public void onPageCanBeScaled(WebView view, boolean canBeScaled) {
        mClient.onPageCanBeScaled(mWebViewGeneric, canBeScaled);
    }

    @Override
    public void onResumePlugin() {
        mClient.onResumePlugin();
    }

    @Override
    public void onProceededAfterSslError(WebView view, SslError error) {
        BSslError genericError = null;
        if (error != null) {
            genericError = new SslErrorProxy(error);
        }

        mClient.onProceededAfterSslError(mWebViewGeneric, genericError);
    }

    @Override
    public boolean onTextCopied(WebView view) {
        return mClient.onTextCopied(mWebViewGeneric);
    }

    @Override
    public boolean shouldOpenFlash(WebView view, String url) {
        return mClient.shouldOpenFlash(mWebViewGeneric, url);
    }

    @Override
    public boolean canHandleImage(WebView view, String url, String userAgent,
            String referer) {
        return mClient.canHandleImage(mWebViewGeneric, url, userAgent, referer);
    }

    @Override
    public boolean onSupportsForceZoomScale(WebView view) {
        return mClient.onSupportsForceZoomScale(mWebViewGeneric);
    }

    @Override
    public void onSecurityCheckResult(WebView view, String url, SecurityInfo zeusSecurityInfo) {
        // The client gets null when the engine supplies no info. Otherwise it gets a converted
        // level, plus website info only when the engine provided one.
        BWebViewClient.BSecurityInfo securityInfo = null;
        if (zeusSecurityInfo != null) {
            securityInfo = new BWebViewClient.BSecurityInfo();

            BWebViewClient.BSecurityLevel securityLevel = SecurityLevelProxy.toGeneric(zeusSecurityInfo.getSecurityLevel());
            securityInfo.setSecurityLevel(securityLevel);

            WebSiteInfo tmp_webSiteInfo = zeusSecurityInfo.getWebSiteInfo();
            if (tmp_webSiteInfo != null) {
                BWebViewClient.BWebSiteType webSiteType = WebSiteTypeProxy.toGeneric(tmp_webSiteInfo.getWebSiteType());
                BWebViewClient.BWebSiteInfo webSiteInfo = new BWebViewClient.BWebSiteInfo(webSiteType,
                        tmp_webSiteInfo.getWebSiteName());
                securityInfo.setWebSiteInfo(webSiteInfo);
            }
        }

        mClient.onSecurityCheckResult(mWebViewGeneric, url, securityInfo);
    }

    @Override
    public void onKeywordExtension(WebView view, String url, String keywordExtension) {
        mClient.onKeywordExtension(mWebViewGeneric, url, keywordExtension);
    }

    @Override
    public boolean shouldKeywordExtension(WebView view, String url) {
        return mClient.shouldKeywordExtension(mWebViewGeneric, url);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequestHandler handler, String hostAndPort) {
        // This handler is wrapped even when null, unlike the auth and SSL handlers above.
        BClientCertRequestHandler genericHandler = new ClientCertRequestHandlerProxy(handler);
        mClient.onReceivedClientCertRequest(mWebViewGeneric, genericHandler, hostAndPort);

    }

    /**
     * Enum with no constants, used only to hold static conversion methods.
     */
    enum SecurityLevelProxy {
        ;

        static BWebViewClient.BSecurityLevel toGeneric(SecurityLevel level) {
            // Compares by identity. Null or any level other than the three listed becomes
            // UNCERTAIN, so toGeneric(null) returns UNCERTAIN.
            return SecurityLevel.SECURE == level ? BWebViewClient.BSecurityLevel.SECURE
                    : SecurityLevel.DANGEROUS == level ? BWebViewClient.BSecurityLevel.DANGEROUS
                    : SecurityLevel.UNCERTAIN == level ? BWebViewClient.BSecurityLevel.UNCERTAIN
                    : BWebViewClient.BSecurityLevel.UNCERTAIN;
        }

        static SecurityLevel toZeus(BWebViewClient.BSecurityLevel level) {
            // Mirror of toGeneric with the same fallback to UNCERTAIN.
            return BWebViewClient.BSecurityLevel.SECURE == level ? SecurityLevel.SECURE
                    : BWebViewClient.BSecurityLevel.DANGEROUS == level ? SecurityLevel.DANGEROUS
                    : BWebViewClient.BSecurityLevel.UNCERTAIN == level ? SecurityLevel.UNCERTAIN
                    : SecurityLevel.UNCERTAIN;
        }
    }

    /**
     * Enum with no constants holding static conversions. In either direction, anything other than
     * BANK, PAYMENT or EBUSINESS, including null, maps to UNCERTAIN.
     */
    enum WebSiteTypeProxy {
        ;

        static BWebViewClient.BWebSiteType toGeneric(WebSiteType level) {
            return WebSiteType.BANK == level ? BWebViewClient.BWebSiteType.BANK
                    : WebSiteType.PAYMENT == level ? BWebViewClient.BWebSiteType.PAYMENT
                    : WebSiteType.EBUSINESS == level ? BWebViewClient.BWebSiteType.EBUSINESS
                    : BWebViewClient.BWebSiteType.UNCERTAIN;
        }

        static WebSiteType toZeus(BWebViewClient.BWebSiteType level) {
            return BWebViewClient.BWebSiteType.BANK == level ? WebSiteType.BANK
                    : BWebViewClient.BWebSiteType.PAYMENT == level ? WebSiteType.PAYMENT
                    : BWebViewClient.BWebSiteType.EBUSINESS == level ? WebSiteType.EBUSINESS
                    : WebSiteType.UNCERTAIN;
        }
    }
}
