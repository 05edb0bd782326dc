/*
 * Bridges the system WebViewClient callbacks to an app-supplied BWebViewClient, replacing the
 * system WebView argument with the generic BWebView taken from the WebViewOrig at construction.
 * Platform handler and error objects are wrapped in generic adapters before forwarding. Error
 * codes are translated through a static table that the first instance fills. After a page starts,
 * and after a URL load the app declines to override, the new URL and the current URL or referer go
 * to an asynchronous security check. A file URL ending in /webviewcookieschromium.db is swallowed
 * before the app is asked.
 */
package com.baidu.webkit.sdk.internal.original;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.webkit.sdk.BClientCertRequestHandler;
import com.baidu.webkit.sdk.BHttpAuthHandler;
import com.baidu.webkit.sdk.BSslError;
import com.baidu.webkit.sdk.BSslErrorHandler;
import com.baidu.webkit.sdk.BWebResourceResponse;
import com.baidu.webkit.sdk.BWebView;
import com.baidu.webkit.sdk.BWebViewClient;
import com.baidu.webkit.sdk.internal.IntegerMappingDatas;
import com.baidu.webkit.sdk.internal.daemon.UrlSecurityCheckTask;

class WebViewClientOrig extends WebViewClient {
    private static final String LOG_TAG = "WebViewClientOrig"; 
    /**
     * Shared by all instances: it is filled once, guarded by sDataLoaded, and afterwards only read
     * in onReceivedError.
     */
    private static IntegerMappingDatas sMappingDatas = new IntegerMappingDatas(); 
    private static boolean sDataLoaded = false;   
    /**
     * Generic code used for system codes that have no entry in the table.
     */
    private int mDefaultErrorCode;
    private BWebViewClient mAppClient;
    private BWebView mWebViewGeneric;

    public WebViewClientOrig(WebViewOrig webView, BWebViewClient appClient) {
        mWebViewGeneric = webView.getGenericWebView();
        mAppClient = appClient;
        createErrorMappingDatas();
    }

    /*
     * Maps the system WebViewClient error codes to the generic error codes.
     * Codes without a mapping are converted to the default error code.
     */
    private void createErrorMappingDatas(){
        // Set on every instance, while the table below is filled only during the first
        // construction.
        mDefaultErrorCode = ERROR_UNKNOWN;
        if (!sDataLoaded) {
            sMappingDatas.addMapping(WebViewClient.ERROR_UNKNOWN, -1);  
            sMappingDatas.addMapping(WebViewClient.ERROR_HOST_LOOKUP, -2);
            sMappingDatas.addMapping(WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME, -3);
            sMappingDatas.addMapping(WebViewClient.ERROR_AUTHENTICATION, -4);
            sMappingDatas.addMapping(WebViewClient.ERROR_PROXY_AUTHENTICATION, -5);
            sMappingDatas.addMapping(WebViewClient.ERROR_CONNECT, -6);
            sMappingDatas.addMapping(WebViewClient.ERROR_IO, -7);
            sMappingDatas.addMapping(WebViewClient.ERROR_TIMEOUT, -8);
            sMappingDatas.addMapping(WebViewClient.ERROR_REDIRECT_LOOP, -9);
            sMappingDatas.addMapping(WebViewClient.ERROR_UNSUPPORTED_SCHEME, -10);
            sMappingDatas.addMapping(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, -11);
            sMappingDatas.addMapping(WebViewClient.ERROR_BAD_URL, -12);
            sMappingDatas.addMapping(WebViewClient.ERROR_FILE, -13);
            sMappingDatas.addMapping(WebViewClient.ERROR_FILE_NOT_FOUND, -14);
            sMappingDatas.addMapping(WebViewClient.ERROR_TOO_MANY_REQUESTS, -15);

            sDataLoaded = true;
        }
    }

    @Override 
    public void onPageFinished(WebView view, String url) {
        mAppClient.onPageFinished(mWebViewGeneric, url);
    }

    @Override 
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The app is notified before the security check starts, and the check is skipped when
        // there is no generic view or it is already destroyed.
        mAppClient.onPageStarted(mWebViewGeneric, url, favicon);
        
        // check security of the url
        if (mWebViewGeneric != null && !mWebViewGeneric.isDestroyed()) {
            // The referer is the view's current URL, or getReferer when that is null.
            String referer = mWebViewGeneric.getUrl();
            if (referer == null) {
                referer = mWebViewGeneric.getReferer();
            }
            UrlSecurityCheckTask.tryCheckUrlSecurityAsync(mWebViewGeneric, url, referer);
        }
    }

    @Override 
    public void doUpdateVisitedHistory(WebView view, String url,
            boolean isReload) {
        mAppClient.doUpdateVisitedHistory(mWebViewGeneric, url, isReload);
    }

    @Override 
    public void onFormResubmission(WebView view, Message dontResend,
            Message resend) {
        mAppClient.onFormResubmission(mWebViewGeneric, dontResend, resend);
    }

    @Override 
    public void onLoadResource(WebView view, String url) {
        mAppClient.onLoadResource(mWebViewGeneric, url);
    }

    @Override 
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        // Example: ERROR_TIMEOUT is looked up in the table and reaches the app as -8; a code with
        // no entry becomes mDefaultErrorCode.
        mAppClient.onReceivedError(mWebViewGeneric, sMappingDatas.convertToGenericData(errorCode, mDefaultErrorCode),
                description, failingUrl);
    }


    @Override 
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
            String host, String realm) {
        // With a null handler the app is not told of the request at all.
        if(null != handler) {
            BHttpAuthHandler authHandler = new HttpAuthHandlerOrig(handler);
            mAppClient.onReceivedHttpAuthRequest(mWebViewGeneric, authHandler, host, realm);
        }
    }

    @Override 
    public void onReceivedLoginRequest(WebView view, String realm,
            String account, String args) {
        mAppClient.onReceivedLoginRequest(mWebViewGeneric, realm, account, args);
    }

    @Override 
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        // If either the handler or the error is null, the event is dropped and the app gets no
        // callback.
        if (handler != null && error != null) {
            BSslErrorHandler genericHandler = new SslErrorHandlerOrig(handler);
            BSslError genericError = new SslErrorOrig(error);
            mAppClient.onReceivedSslError(mWebViewGeneric, genericHandler, genericError);
        }
    }

    @Override 
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        mAppClient.onScaleChanged(mWebViewGeneric, oldScale, newScale);
    }

    @Override 
    public void onTooManyRedirects(WebView view, Message cancelMsg,
            Message continueMsg) {
        mAppClient.onTooManyRedirects(mWebViewGeneric, cancelMsg, continueMsg);
    }

    @Override 
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        mAppClient.onUnhandledKeyEvent(mWebViewGeneric, event);
    }

    @Override 
    public WebResourceResponse shouldInterceptRequest(WebView view,
            String url) {
        BWebResourceResponse response = mAppClient.shouldInterceptRequest(mWebViewGeneric, url);
        
        // The app's response wraps a platform object; a non-null response must carry a
        // WebResourceResponse or the cast throws.
        return (response != null ? (WebResourceResponse)response.getWebKitObj() : null);
    }

    @Override 
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return mAppClient.shouldOverrideKeyEvent(mWebViewGeneric, event);
    }

    @Override 
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret;
        // Matching is case-insensitive; url must be non-null, since toLowerCase on null throws.
        String lowerUrl = url.toLowerCase();
        
        if (lowerUrl.startsWith("file://") && lowerUrl.endsWith("/webviewcookieschromium.db")) {
            // we return TRUE so that webkit will discard this url loading
            ret = true;
        } else {
            // A true result from the app means it handled the URL, so no security check runs for
            // it.
            ret = mAppClient.shouldOverrideUrlLoading(mWebViewGeneric, url);
            
            // check security of the url only when webkit is to load the url
            if (!ret && mWebViewGeneric != null && !mWebViewGeneric.isDestroyed()) {
                String referer = mWebViewGeneric.getUrl();
                if (referer == null) {
                    referer = mWebViewGeneric.getReferer();
                }
                UrlSecurityCheckTask.tryCheckUrlSecurityAsync(mWebViewGeneric, url, referer);
            }
        }
        
        return ret;
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // request is used without a null check; the third argument joins host and port, so host
        // example.com and port 443 give example.com:443.
        BClientCertRequestHandler handlerGeneric = new ClientCertRequestHandlerOrig(request);
        mAppClient.onReceivedClientCertRequest(mWebViewGeneric, handlerGeneric,
                request.getHost() + ":" + request.getPort());
    }

}
