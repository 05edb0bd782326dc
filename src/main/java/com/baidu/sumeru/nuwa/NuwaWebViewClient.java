/*
 * State here is the domain URL, set by the first page start after prepareNavigation and keying
 * every interceptor lookup, and a map of auth tokens by host and realm. The other callbacks keep
 * none: they forward each page event to the NuwaWebview, to plugins through its pluginManager, and
 * to PluginCenter's error page handler.
 */
package com.baidu.sumeru.nuwa;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.baidu.sumeru.blend.builtin.db.BuiltinCacheWrapper;
import com.baidu.sumeru.blend.builtin.db.BuiltinInterceptorWrapper;
import com.baidu.sumeru.lightapp.gui.api.ILAErrorPageHandler;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.webkit.sdk.BWebResourceResponse;
import com.baidu.webkit.sdk.BWebView;
import com.baidu.webkit.sdk.BWebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page callbacks of a NuwaWebview: tells the web view, its plugins and the screen (through
 * postMessage) when a page starts, finishes or fails, lets plugins take over navigations and serves
 * requests from the builtin cache when the page turned its interceptor on.
 */
public class NuwaWebViewClient extends BWebViewClient {
    private static final String TAG = "NuwaWebViewClient";
    // error code NuwaWebview.startTimeoutTrigger reports a load timeout with
    private static final int ERROR_TIMEOUT = -8;

    private final NuwaWebview webView;
    // the URL the current top-level navigation started on
    private volatile String domainUrl = null;
    /**
     * All four token methods lock this map, so none of them runs against another concurrently.
     */
    private final HashMap<String, AuthToken> authenticationTokens = new HashMap<String, AuthToken>();

    public NuwaWebViewClient(NuwaWebview webView) {
        this.webView = webView;
    }

    /**
     * The next page that starts is a new top-level navigation: it sets the domain URL.
     */
    void prepareNavigation() {
        domainUrl = null;
    }

    String getDomainUrl() {
        return domainUrl;
    }

    @Override
    public void onPageStarted(BWebView view, String url, Bitmap favicon) {
        LogUtils.d(TAG, "onPageStarted %s: %s", webView.getBlendId(), url);
        // Only the first start after a reset is kept, and the initial null means the view's first
        // page sets it too. A redirect or later start keeps the earlier URL, and the interceptor
        // keeps using it, until prepareNavigation clears it again.
        if (domainUrl == null) {
            domainUrl = url;
        }
        webView.isBorn = true;
        if (webView.env != null) {
            webView.env.sendEnvToHost();
        }
        webView.restoreInjekt();
        // The timer starts at every page start with its URL; a timeout it reports carries
        // ERROR_TIMEOUT, which onReceivedError below routes to onLoadTimeout.
        webView.startTimeoutTrigger(url);
        webView.postMessage("onPageStarted", url);
    }

    @Override
    public void onPageFinished(BWebView view, String url) {
        LogUtils.d(TAG, "onPageFinished %s: %s", webView.getBlendId(), url);
        webView.loadNotify();
        webView.postMessage("onPageFinished", url);
        webView.postMessage("onPageLoaded", url);
        webView.notifyTitleChanged();
    }

    @Override
    public void onReceivedError(BWebView view, int errorCode, String description, String failingUrl) {
        LogUtils.e(TAG, "onReceivedError %d %s: %s", errorCode, description, failingUrl);
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", errorCode);
            data.put("description", description);
            data.put("url", failingUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.postMessage("onReceivedError", data);

        ILAErrorPageHandler handler = PluginCenter.getInstance(webView.getContext()).getErrorPageHandler();
        // Without a registered handler, only the postMessage above reports the error.
        // ERROR_TIMEOUT goes to onLoadTimeout; every other code, including other negative ones,
        // goes to onLoadFailure.
        if (handler != null) {
            if (errorCode == ERROR_TIMEOUT) {
                handler.onLoadTimeout(webView.getBlendId());
            } else {
                handler.onLoadFailure(webView.getBlendId());
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(BWebView view, String url) {
        // Plugins get first say, and with no plugin manager nothing is overridden. A URL left to
        // the engine is passed to webView.pushUrl unless useBrowserHistory is set, and false lets
        // the engine load it.
        boolean override = webView.pluginManager != null && webView.pluginManager.shouldOverrideUrl(url);
        if (!override && !webView.useBrowserHistory) {
            webView.pushUrl(url);
        }
        return override;
    }

    /**
     * With the page's interceptor on, a request whose URL the builtin cache maps to a file (value
     * {"fileUrl": "./static/test.html"}, relative to the page) is answered from that file, if it
     * lies inside the static pack root.
     */
    @Override
    public BWebResourceResponse shouldInterceptRequest(BWebView view, String url) {
        String domain = getDomainUrl();
        try {
            if (!TextUtils.isEmpty(domain)
                    && BuiltinInterceptorWrapper.getInstance(webView.getContext()).isInterceptorOn(domain)) {
                String value = BuiltinCacheWrapper.getInstance(webView.getContext()).getInterceptUrl(domain, url);
                if (!TextUtils.isEmpty(value)) {
                    String fileUrl = new JSONObject(value).optString("fileUrl", "");
                    if (!TextUtils.isEmpty(fileUrl)) {
                        File file = new File(Uri.parse(URI.create(domain).resolve(fileUrl).toString()).getPath());
                        String root = RuntimeStaticPackHostPreprocessor.getRootPath();
                        // An empty root (before setContext) serves nothing. Canonical paths undo
                        // ../ and links, and the added separator means /sdcard/baidu/hybrid/app2/x
                        // does not pass for root /sdcard/baidu/hybrid/app/. Directories and
                        // missing files fall through too.
                        if (root.length() > 0
                                && file.getCanonicalPath().startsWith(new File(root).getCanonicalPath() + File.separator)
                                && file.isFile()) {
                            // The type comes from the file's extension, for example test.png gives
                            // image/png; an unknown extension is served as text/html.
                            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                            return new BWebResourceResponse(mime != null ? mime : "text/html", "UTF-8",
                                    new FileInputStream(file));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed domain URI, bad JSON or an unopenable file, is
            // logged and ends in the null return below, the same as no match.
            LogUtils.e(TAG, "intercept failed for " + url, e);
        }
        return null;
    }

    void setAuthenticationToken(AuthToken authToken, String host, String realm) {
        synchronized (authenticationTokens) {
            // A second token for the same host and realm replaces the first.
            authenticationTokens.put(tokenKey(host, realm), authToken);
        }
    }

    AuthToken removeAuthenticationToken(String host, String realm) {
        synchronized (authenticationTokens) {
            return authenticationTokens.remove(tokenKey(host, realm));
        }
    }

    AuthToken getAuthenticationToken(String host, String realm) {
        synchronized (authenticationTokens) {
            return authenticationTokens.get(tokenKey(host, realm));
        }
    }

    void clearAuthenticationTokens() {
        synchronized (authenticationTokens) {
            authenticationTokens.clear();
        }
    }

    private static String tokenKey(String host, String realm) {
        // A null host or realm counts as empty, and the newline keeps pairs apart: ("a", "b")
        // gives "a\nb" while ("ab", "") gives "ab\n".
        return (host == null ? "" : host) + "\n" + (realm == null ? "" : realm);
    }
}
