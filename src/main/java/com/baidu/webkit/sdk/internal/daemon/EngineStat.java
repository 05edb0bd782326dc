package com.baidu.webkit.sdk.internal.daemon;

import android.content.Context;

import com.baidu.webkit.sdk.BWebView;
import com.baidu.webkit.sdk.internal.HttpUtils;
import com.baidu.webkit.sdk.internal.LogUtils;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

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
        if (mJsData != null || sUpdating || url == null) {
            return;
        }
        sUpdating = SdkDaemon.post(new Runnable() {
            @Override
            public void run() {
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                boolean ok = new HttpUtils(context, url, new HttpUtils.OnNetListener() {
                    @Override
                    public boolean onConnStart() {
                        return true;
                    }

                    @Override
                    public boolean onResponseCode(int responseCode) {
                        return responseCode == HttpURLConnection.HTTP_OK;
                    }

                    @Override
                    public boolean onReceivedHeaders(Map<String, List<String>> headers) {
                        return true;
                    }

                    @Override
                    public boolean onReceivedData(byte[] data, int offset, int len) {
                        bos.write(data, offset, len);
                        return true;
                    }

                    @Override
                    public boolean onConnShutdown() {
                        return true;
                    }
                }).download();
                if (ok) {
                    mJsData = bos.toByteArray();
                } else {
                    LogUtils.w(TAG, "statistics script not fetched");
                }
                synchronized (EngineStat.class) {
                    sUpdating = false;
                }
            }
        });
    }
}
