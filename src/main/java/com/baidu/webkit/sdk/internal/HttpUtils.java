/*
 * Runs one HTTP GET over HttpURLConnection and calls the OnNetListener in a fixed order:
 * onConnStart, then onResponseCode, then onReceivedHeaders, then onReceivedData once per chunk
 * read, and finally onConnShutdown. Headers and the timeout must be set on an instance before
 * download() to affect that request. fetch() wraps download() to collect a 200 body in memory.
 * useCmwap() inspects the active network through the Context.
 */
package com.baidu.webkit.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A streaming HTTP GET. Each step is handed to the OnNetListener, and a false answer from it stops
 * the transfer; onConnShutdown() is called at the end whenever the connection was started.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Size of each read. onReceivedData gets at most this many bytes per call, so a 20000-byte
     * body takes at least three calls.
     */
    private static final int BUFFER_SIZE = 8192;

    public interface OnNetListener {
        boolean onConnStart();

        boolean onResponseCode(int responseCode);

        boolean onReceivedHeaders(Map<String, List<String>> headers);

        boolean onReceivedData(byte[] data, int offset, int len);

        boolean onConnShutdown();
    }

    private final Context mContext;
    private final String mUrl;
    private final OnNetListener mListener;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    /**
     * Milliseconds, used for both the connect and the read timeout. The default of 30000 is 30
     * seconds.
     */
    private int mConnTimeOut = 30000;

    /** The whole body of a GET of url, or null unless it answers HTTP 200 in full. */
    public static byte[] fetch(Context context, String url) {
        // Holds the body chunks. The anonymous listener writes into it, so it has to be final to
        // be captured.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        boolean ok = new HttpUtils(context, url, new OnNetListener() {
            @Override
            public boolean onConnStart() {
                return true;
            }

            @Override
            public boolean onResponseCode(int responseCode) {
                // Any other status, such as 404 or 204, stops the transfer before headers or body
                // are read, so fetch returns null.
                return responseCode == HttpURLConnection.HTTP_OK;
            }

            @Override
            public boolean onReceivedHeaders(Map<String, List<String>> headers) {
                return true;
            }

            @Override
            public boolean onReceivedData(byte[] data, int offset, int len) {
                body.write(data, offset, len);
                return true;
            }

            @Override
            public boolean onConnShutdown() {
                return true;
            }
        }).download();
        // A body partly written before a refusal or failure is dropped here, because ok is then
        // false.
        return ok ? body.toByteArray() : null;
    }

    public HttpUtils(Context context, String url, OnNetListener listener) {
        mContext = context;
        mUrl = url;
        mListener = listener;
    }

    public void setConnTimeOut(int timeOut) {
        mConnTimeOut = timeOut;
    }

    public void addHeader(String name, String value) {
        // A second call with the same name replaces the value, and names match case-sensitively.
        // Insertion order is the order in which the properties are set on the connection.
        mHeaders.put(name, value);
    }

    /**
     * A null header always gives false, and so does a null name, because equalsIgnoreCase(null) is
     * false.
     */
    public static boolean isHeaderEqueal(String header, String name) {
        return header != null && header.equalsIgnoreCase(name);
    }

    /** Whether the active mobile connection goes through a WAP gateway APN. */
    public boolean useCmwap() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // No active network, or any non-mobile type such as Wi-Fi, counts as no gateway.
            if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return false;
            }
            String apn = info.getExtraInfo();
            // Matches the lower-cased APN name from getExtraInfo, so "CMWAP" gives true.
            return apn != null && apn.toLowerCase().contains("wap");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * @return true when every step ran to its end and the listener accepted them all
     */
    public boolean download() {
        // Returns before any network work. onConnShutdown is not called on this path.
        if (mUrl == null || mListener == null || !mListener.onConnStart()) {
            return false;
        }
        boolean ret = false;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // openConnection does not connect yet. The request goes out at getResponseCode, which
            // is why the timeouts and headers are set first.
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(mConnTimeOut);
            conn.setReadTimeout(mConnTimeOut);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // The && short-circuits: a refused response code skips onReceivedHeaders and the body,
            // and ret stays false.
            if (mListener.onResponseCode(conn.getResponseCode())
                    && mListener.onReceivedHeaders(conn.getHeaderFields())) {
                in = conn.getInputStream();
                byte[] buf = new byte[BUFFER_SIZE];
                int n;
                // Set before the loop so that an empty body, where the first read returns -1,
                // still counts as success.
                ret = true;
                while ((n = in.read(buf)) != -1) {
                    // The listener gets buf itself and must copy what it keeps, because the next
                    // read overwrites it.
                    if (!mListener.onReceivedData(buf, 0, n)) {
                        ret = false;
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, "download " + mUrl + ": " + t);
            // Timeouts, stream errors and listener exceptions all end here as false. The finally
            // block still closes the stream and disconnects.
            ret = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // onConnShutdown is evaluated first, so it runs whatever ret is. Its answer is ANDed in,
        // so a false from it fails an otherwise complete transfer.
        return mListener.onConnShutdown() && ret;
    }
}
