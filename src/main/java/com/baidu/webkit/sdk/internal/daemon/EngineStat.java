/*
 * Caches the statistics script in a static byte array that other threads read, and starts at most
 * one download at a time.
 */
package com.baidu.webkit.sdk.internal.daemon;

import android.content.Context;

import com.baidu.webkit.sdk.BWebView;
import com.baidu.webkit.sdk.internal.HttpUtils;
import com.baidu.webkit.sdk.internal.LogUtils;

/**
 * The engine statistics script, which the separate engine's pages load. It is fetched once on the
 * SDK worker from the address in the system property {@value #JS_URL_PROPERTY}; with no address
 * set, or offline, mJsData stays null and no script is loaded.
 */
public class EngineStat {
    private static final String TAG = "EngineStat";
    static final String JS_URL_PROPERTY = "com.baidu.webkit.enginestat.url";

    public static volatile byte[] mJsData = null;
    private static boolean sUpdating = false;

    public static synchronized void tryToUpdataJsAsync(BWebView view, final Context context) {
        final String url = System.getProperty(JS_URL_PROPERTY);
        // Returns at once when the script is cached, a fetch is in flight, or no address is set;
        // the class lock covers this check and the set below, so two callers never both post.
        if (mJsData != null || sUpdating || url == null) {
            return;
        }
        // post answers false when the worker is not running, so sUpdating stays false and a later
        // call can try again.
        sUpdating = SdkDaemon.post(new Runnable() {
            @Override
            public void run() {
                byte[] script = HttpUtils.fetch(context, url);
                if (script != null) {
                    mJsData = script;
                } else {
                    LogUtils.w(TAG, "statistics script not fetched");
                }
                // The job runs on the worker thread, so clearing the flag takes the same class
                // lock the caller held; a failed fetch leaves mJsData null and lets the next call
                // retry.
                synchronized (EngineStat.class) {
                    sUpdating = false;
                }
            }
        });
    }
}
