/*
 * Adapts the engine's chrome-client callbacks to the SDK-level BWebChromeClient given to the
 * constructor. Each override forwards to that client and substitutes the one BWebView stored here
 * for any engine WebView argument, which is otherwise ignored. Engine callback and result objects
 * (JS results, quota updaters, permission callbacks, value callbacks, custom-view callbacks,
 * window transports) are wrapped in SDK-typed adapters before forwarding, and a null one reaches
 * the client as null rather than wrapped. Return values from the client go back to the engine
 * unchanged.
 */
package com.baidu.zeus;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.baidu.webkit.sdk.BConsoleMessage;
import com.baidu.webkit.sdk.BFeaturePermissions;
import com.baidu.webkit.sdk.BGeolocationPermissions;
import com.baidu.webkit.sdk.BJsPromptResult;
import com.baidu.webkit.sdk.BJsResult;
import com.baidu.webkit.sdk.BValueCallback;
import com.baidu.webkit.sdk.BWebChromeClient;
import com.baidu.webkit.sdk.BWebStorage;
import com.baidu.webkit.sdk.BWebView;

public class WebChromeClientProxy extends WebChromeClient {
    
    /**
     * Passed to the client in place of every engine WebView argument, so the client always sees
     * this one view whichever engine view raised the event.
     */
    private BWebView mWebViewGeneric;
    /**
     * Target of every forwarded call and dereferenced without a null check, so it must be non-null
     * or any callback throws NullPointerException.
     */
    private BWebChromeClient mClient;
    
    public WebChromeClientProxy (BWebView webView, BWebChromeClient child) {
        this.mWebViewGeneric = webView;
        this.mClient = child;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return mClient.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return mClient.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(final ValueCallback<String[]> callback) {
        // An anonymous forwarder hands any history array the client delivers straight back to the
        // engine callback; a null engine callback stays null.
        BValueCallback callbackZeus = null;
        if (callback != null) {
            callbackZeus = new BValueCallback<String[]>() {
                @Override
                public void onReceiveValue(String[] arg) {
                    callback.onReceiveValue(arg);                
                }
            };
        }
        mClient.getVisitedHistory(callbackZeus);
    }

    @Override
    public void onCloseWindow(WebView window) {
        // The window argument is dropped; the client is told about the stored BWebView instead.
        mClient.onCloseWindow(this.mWebViewGeneric);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        BConsoleMessage msg = null;
        // A proxy is built only for a non-null message, and the client's handled flag is returned
        // to the engine as is.
        if (consoleMessage != null) {
            msg = new ConsoleMessageProxy(consoleMessage);
        }
        return mClient.onConsoleMessage(msg);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        mClient.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
            Message resultMsg) {
        // The transport in obj is swapped in place for an SDK-typed proxy before the client sees
        // the Message; obj must be a WebView.WebViewTransport or the cast throws
        // ClassCastException, and a null obj is left alone.
        if (resultMsg != null && resultMsg.obj != null) {
            resultMsg.obj = new WebViewProxy.WebViewTransportProxy((WebView.WebViewTransport) resultMsg.obj);
        }
        
        return mClient.onCreateWindow(this.mWebViewGeneric, dialog, userGesture, resultMsg);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        BWebStorage.BQuotaUpdater updaterZeus = null;
        // The engine updater is wrapped so the client can answer the quota request through the SDK
        // type; with a null updater the client gets null.
        if (quotaUpdater != null) {
            updaterZeus = new WebStorageProxy.QuotaUpdaterProxyWrapper(quotaUpdater);
        }
        mClient.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, 
                totalUsedQuota, updaterZeus);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        mClient.onGeolocationPermissionsHidePrompt();        
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        BGeolocationPermissions.BCallback callbackZeus = null;
        // Wrapping lets the client answer the permission request through
        // BGeolocationPermissions.BCallback while the engine callback receives the answer.
        if (callback != null) {
            callbackZeus = new GeolocationPermissionsProxy.CallbackProxyWrapper(callback);
        }
        mClient.onGeolocationPermissionsShowPrompt(origin, callbackZeus);        
    }

    @Override
    public void onHideCustomView() {
        mClient.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        BJsResult ret = null;
        // The same wrap-then-forward pattern serves alert, before-unload and confirm; a null
        // result reaches the client as null.
        if (result != null) {
            ret = new JsResultProxy(result);
        }
        
        return mClient.onJsAlert(this.mWebViewGeneric, url, message, ret);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        BJsResult ret = null;
        if (result != null) {
            ret = new JsResultProxy(result);
        }
        
        return mClient.onJsBeforeUnload(this.mWebViewGeneric, url, message, ret);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        BJsResult ret = null;
        if (result != null) {
            ret = new JsResultProxy(result);
        }
        
        return mClient.onJsConfirm(this.mWebViewGeneric, url, message, ret);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        BJsPromptResult ret = null;
        // Prompts need the JsPromptResult-specific proxy, not JsResultProxy, and the defaultValue
        // string passes through untouched.
        if (result != null) {
            ret = new JsPromptResultProxy(result);
        }
        
        return mClient.onJsPrompt(this.mWebViewGeneric, url, message, defaultValue, ret);
    }

    @Override
    public boolean onJsTimeout() {
        return mClient.onJsTimeout();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mClient.onProgressChanged(this.mWebViewGeneric, newProgress);
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        BWebStorage.BQuotaUpdater updaterZeus = null;
        // Same wrapping as the database-quota callback, so both quota paths hand the client the
        // same adapter type.
        if (quotaUpdater != null) {
            updaterZeus = new WebStorageProxy.QuotaUpdaterProxyWrapper(quotaUpdater);
        }
        
        mClient.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, updaterZeus);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        mClient.onReceivedIcon(this.mWebViewGeneric, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mClient.onReceivedTitle(this.mWebViewGeneric, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        mClient.onReceivedTouchIconUrl(this.mWebViewGeneric, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        mClient.onRequestFocus(this.mWebViewGeneric);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        BWebChromeClient.BCustomViewCallback callbackZeus = null;
        // The view is forwarded unwrapped; only the callback is adapted, using the inner wrapper
        // class defined below.
        if (callback != null) {
            callbackZeus = new CustomViewCallbackZeusWrapper(callback);
        }
        mClient.onShowCustomView(view, callbackZeus);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        BWebChromeClient.BCustomViewCallback callbackZeus = null;
        if (callback != null) {
            callbackZeus = new CustomViewCallbackZeusWrapper(callback);
        }
        mClient.onShowCustomView(view, requestedOrientation, callbackZeus);
    }

    @Override
    public void onSetLoadURL(WebView webView, String url) {
        mClient.onSetLoadURL(this.mWebViewGeneric, url);
    }

    @Override
    public void PerformLongClick(WebView webView, int type, String extra, String extra2, int x,
            int y) {
        // The engine-side method PerformLongClick maps onto the client's performLongClick; all
        // other arguments pass through in their original order.
        mClient.performLongClick(this.mWebViewGeneric, type, extra, extra2, x, y);
    }

    @Override
    public void showMagnifier(WebView webView, int x, int y, int mx, int my) {
        mClient.showMagnifier(this.mWebViewGeneric, x, y, mx, my);
    }

    @Override
    public void moveMagnifier(WebView webView, int x, int y, int mx, int my) {
        mClient.moveMagnifier(this.mWebViewGeneric, x, y, mx, my);
    }

    @Override
    public void hideMagnifier(WebView webview, int x, int y) {
        mClient.hideMagnifier(this.mWebViewGeneric, x, y);
    }

    @Override
    public void copyText(WebView webView, String text) {
        mClient.copyText(this.mWebViewGeneric, text);
    }

    @Override
    public void HideSelectionActionDialog(WebView webView) {
        // The engine's capitalized selection-dialog methods map onto the client's lower-case ones,
        // with the view swapped as elsewhere.
        mClient.hideSelectionActionDialog(this.mWebViewGeneric);
    }

    @Override
    public void ShowSelectionActionDialog(WebView webView, int top, int bottom, int left,
            int right, String text) {
        mClient.showSelectionActionDialog(this.mWebViewGeneric, top, bottom, left, right, text);
    }

    @Override
    public boolean needNotifyNativeExitFullScreen() {
        return mClient.needNotifyNativeExitFullScreen();
    }

    @Override
    public void notifyClickWhenLoad() {
        mClient.notifyClickWhenLoad();
    }

    @Override
    public void notifyClientStatus(WebView view, int status) {
        mClient.notifyClientStatus(this.mWebViewGeneric, status);
    }

    @Override
    public void onFeaturePermissionsHidePrompt() {
        mClient.onFeaturePermissionsHidePrompt();
    }

    @Override
    public void onFeaturePermissionsShowPrompt(String origin, String feature,
            FeaturePermissions.Callback callback) {
        BFeaturePermissions.BCallback callbackGeneric = null;
        // The feature-permission callback is wrapped by
        // FeaturePermissionsProxy.CallbackZeusWrapper; a null callback is forwarded as null.
        if (callback != null) {
            callbackGeneric = new FeaturePermissionsProxy.CallbackZeusWrapper(callback);
        }
        mClient.onFeaturePermissionsShowPrompt(origin, feature, callbackGeneric);
    }

    @Override
    public void onNativeElementEnterFullScreen() {
        mClient.onNativeElementEnterFullScreen();
    }

    @Override
    public void onNativeElementExitFullScreen() {
        mClient.onNativeElementExitFullScreen();
    }

    @Override
    public void openFileChooser(final ValueCallback<Uri> uploadFile) {
        BValueCallback<Uri> callbackZeus = null;
        // An anonymous forwarder returns the chosen Uri to the engine callback; the three-argument
        // overload below uses ValueCallbackProxyWrapper for the same purpose.
        if (uploadFile != null) {
            callbackZeus = new BValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri arg) {
                    uploadFile.onReceiveValue(arg);
                }
            };
        }
        mClient.openFileChooser(callbackZeus);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        BValueCallback<Uri> callbackZeus = null;
        if (uploadFile != null) {
            // Either way a null uploadFile reaches the client as null; acceptType and capture pass
            // through unchanged.
            callbackZeus = new ValueCallbackProxyWrapper<Uri>(uploadFile);
        }
        mClient.openFileChooser(callbackZeus, acceptType, capture);
    }

    @Override
    public void doTextSearch(WebView webView, String text) {
        mClient.doTextSearch(this.mWebViewGeneric, text);
    }

    @Override
    public void doTextTranslate(WebView webView, String text) {
        mClient.doTextTranslate(this.mWebViewGeneric, text);
    }

    @Override
    public void setupAutoFill(Message msg) {
        // The Message is passed on as is, unlike onCreateWindow, whose obj is rewrapped.
        mClient.setupAutoFill(msg);
    }

    @Override
    public void setInstallableWebApp() {
        mClient.setInstallableWebApp();
    }
    
    /**
     * Non-static inner class, so each wrapper also keeps a reference to its enclosing proxy.
     */
    public class CustomViewCallbackZeusWrapper implements BWebChromeClient.BCustomViewCallback {

        CustomViewCallback mCallback;
        public CustomViewCallbackZeusWrapper(CustomViewCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onCustomViewHidden() {
            // mCallback is assumed non-null; the shown callers construct this wrapper only for a
            // non-null callback.
            mCallback.onCustomViewHidden();
        }        
    }
}
