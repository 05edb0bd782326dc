/*
 * Runs the check in three hops. The caller's thread filters out destroyed views and disabled
 * settings, the SDK worker builds the query and blocks on the HTTP fetch, and the main thread
 * delivers the verdict. parse turns the answer into a BSecurityInfo or null, and a null at any
 * step ends the check without a call to the client. Both runnables capture the view and URL, so
 * the view is checked again on the main thread before its client is called.
 */
package com.baidu.webkit.sdk.internal.daemon;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.webkit.sdk.BWebSettings;
import com.baidu.webkit.sdk.BWebView;
import com.baidu.webkit.sdk.BWebViewClient;
import com.baidu.webkit.sdk.internal.HttpUtils;
import com.baidu.webkit.sdk.internal.LogUtils;

/**
 * The URL security check of a page load. When the view's settings have the check on, the URL
 * (with its referer) is sent to the check server on the SDK worker, and the verdict reaches the
 * view's client through onSecurityCheckResult on the main thread. The server's address is the
 * system property {@value #SERVER_PROPERTY}; it answers one line "LEVEL [SITE_TYPE [site name]]"
 * with the names of BSecurityLevel and BWebSiteType. With no server set, offline, or with an
 * answer that cannot be read, the check ends here without a verdict.
 */
public class UrlSecurityCheckTask {
    private static final String TAG = "UrlSecurityCheckTask";
    static final String SERVER_PROPERTY = "com.baidu.webkit.urlcheck.url";

    public static void tryCheckUrlSecurityAsync(final BWebView view, final String url,
            final String referer) {
        if (view == null || url == null || view.isDestroyed()) {
            return;
        }
        BWebSettings settings = view.getSettings();
        if (settings == null || !settings.getUrlSecurityCheckEnabled()) {
            return;
        }
        // The main-thread Handler is created here on the caller's thread; the worker job uses it
        // to hop back so the client is called on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        boolean posted = SdkDaemon.post(new Runnable() {
            @Override
            public void run() {
                final BWebViewClient.BSecurityInfo info = check(view, url, referer);
                if (info == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BWebViewClient client = view.getWebViewClient();
                        // The view may have been destroyed, or its client replaced, while the
                        // fetch ran, so both are read again here rather than captured earlier.
                        if (client != null && !view.isDestroyed()) {
                            client.onSecurityCheckResult(view, url, info);
                        }
                    }
                });
            }
        });
        // With the worker stopped, the job is dropped and the page gets no verdict; that case is
        // only logged.
        if (!posted) {
            LogUtils.w(TAG, "SDK worker not running, " + url + " not checked");
        }
    }

    private static BWebViewClient.BSecurityInfo check(BWebView view, String url, String referer) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            LogUtils.d(TAG, "no check server, " + url + " not checked");
            return null;
        }
        // A server address S, url U and referer R give S?url=U&referer=R; each value is
        // percent-encoded, and any query already in S is kept.
        Uri.Builder query = Uri.parse(server).buildUpon().appendQueryParameter("url", url);
        if (referer != null) {
            query.appendQueryParameter("referer", referer);
        }
        byte[] answer = HttpUtils.fetch(view.getContext(), query.build().toString());
        if (answer == null) {
            LogUtils.w(TAG, "check of " + url + " failed");
            return null;
        }
        // new String decodes with the platform default charset; trim drops the line break that
        // ends the one-line answer.
        return parse(new String(answer).trim());
    }

    private static BWebViewClient.BSecurityInfo parse(String answer) {
        // The limit of 3 keeps spaces inside the site name: "L T My Site" splits into L, T and "My
        // Site".
        String[] parts = answer.split("\\s+", 3);
        try {
            BWebViewClient.BSecurityInfo info = new BWebViewClient.BSecurityInfo();
            // valueOf needs the exact constant name; an unknown name throws
            // IllegalArgumentException, which is caught below and turned into null.
            info.setSecurityLevel(BWebViewClient.BSecurityLevel.valueOf(parts[0]));
            if (parts.length > 1) {
                info.setWebSiteInfo(new BWebViewClient.BWebSiteInfo(
                        BWebViewClient.BWebSiteType.valueOf(parts[1]),
                        parts.length > 2 ? parts[2] : null));
            }
            return info;
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "unreadable check answer: " + answer);
            return null;
        }
    }
}
