/*
 * Gathers stateless static helpers for the GUI code. Each method stands alone and either wraps a
 * platform or library call or does a small text or stream transformation.
 */
package com.baidu.lappgui.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.baidu.lappgui.Constants;
import com.baidu.lappgui.net.ProxyHttpClient;
import com.baidu.sumeru.lightapp.stat.StatUtils;
import com.baidu.webkit.sdk.BWebKitFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Small helpers shared by the GUI classes.
 */
public class Utility {
    private static final String TAG = "Utility";

    /**
     * A null argument does nothing, and a failed close only prints the stack trace, so it can be
     * used in finally blocks without hiding the first error.
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Trims the url, drops empty trailing separators ("?" or "&") and encodes spaces; the query and
     * fragment stay. Null stays null.
     */
    public static String fixUrl(String url) {
        if (url == null) {
            return null;
        }
        // E.g. " a b?&" trims to "a b?&", loses "&" and then "?", and becomes "a%20b".
        String fixed = url.trim();
        while (fixed.endsWith("?") || fixed.endsWith("&")) {
            fixed = fixed.substring(0, fixed.length() - 1);
        }
        return fixed.replace(" ", "%20");
    }

    /**
     * Returns null for a null stream; otherwise the stream is read to its end and not closed.
     */
    public static byte[] getByteFromInputStream(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static boolean isNetworkConnected(Context context) {
        return StatUtils.isNetworkConnected(context);
    }

    public static int getDensityDpi(Context context) {
        // The densityDpi of the context's display metrics, e.g. 240 on an hdpi screen.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * True when the separate browser engine (engine 1) is the current one.
     */
    public static boolean isZeusEngineLoad() {
        return BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS;
    }

    public static ProxyHttpClient createHttpClient(Context context) {
        return new ProxyHttpClient(context);
    }

    /**
     * Prefixes "http://" to a url that has no scheme. Null or empty stays as it is.
     */
    public static String addSchemeIfNeed(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        if (trimmed.contains("://") || trimmed.startsWith("javascript:") || trimmed.startsWith("about:")) {
            return trimmed;
        }
        return "http://" + trimmed;
    }

    public static Thread newThread(Runnable runnable, String name) {
        return new Thread(runnable, name);
    }

    /**
     * Marks in the flag file under LAPP_TEMP_FILE_PATH that the message center has been seen.
     */
    public static void writeFlagToFile() {
        // Each call recreates the file: FileOutputStream truncates it and writeInt stores the 1 as
        // four big-endian bytes. Failures are logged, not thrown.
        DataOutputStream dos = null;
        try {
            File dir = new File(Constants.LAPP_TEMP_FILE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, Constants.LAPP_MESSAGE_TEMP_FILE_NAME);
            dos = new DataOutputStream(new FileOutputStream(file));
            dos.writeInt(1);
        } catch (IOException e) {
            GuiLog.e(TAG, "FlagError: writeFlagToFile");
        } finally {
            closeSafely(dos);
        }
    }

    /**
     * Date of a message time (milliseconds), as "yyyy-MM-dd kk:mm".
     */
    public static String getReadableDate(long time) {
        // The time is in milliseconds since the epoch and is shown in the device's default time
        // zone.
        return DateFormat.format("yyyy-MM-dd kk:mm", new Date(time)).toString();
    }
}
