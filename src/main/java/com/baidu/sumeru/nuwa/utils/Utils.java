/*
 * Stateless helpers: null-or-empty checks, and parsing a URL's query or fragment into a JSONObject
 * of string pairs. It also builds a URL-encoded query string from a Bundle, tests for http or
 * https URIs, and checks for other services in the calling process. The last two judge external
 * storage fullness and keep a once-per-day flag in shared preferences.
 */
package com.baidu.sumeru.nuwa.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final public class Utils {

    public static <T> boolean isEmpty(Collection<T> l) {
        return (l == null || l.size() == 0);
    }

    public static <T> boolean isEmpty(T[] a) {
        return (a == null || a.length == 0);
    }

    public static boolean isEmpty(byte[] a) {
        return (a == null || a.length == 0);
    }

    public static boolean isEmpty(Bundle b) {
        return (b == null || b.isEmpty());
    }

    /**
     * An unparsable URL or a missing fragment gives an empty JSONObject. getFragment returns
     * decoded text, so an encoded "%26" is already "&" when the pairs are split.
     */
    public static JSONObject getFragmentParams(String url) {
        JSONObject params = null;
        try {
            params = decodeAsJSONObject(new URI(url).getFragment());
        } catch (URISyntaxException e) {
            params = new JSONObject();
        }
        return params;
    }

    public static JSONObject getQueryParams(String url) {
        JSONObject params = null;
        try {
            params = decodeAsJSONObject(new URI(url).getQuery());
        } catch (URISyntaxException e) {
            params = new JSONObject();
        }
        return params;
    }

    /**
     * Splits on "&" and then "=", keeping only pieces with exactly one "=". For example,
     * "a=1&b&c=2=3&d=" gives only a=1, because split drops the trailing empty string of "d=".
     * Values stay strings, and a repeated key keeps its last value.
     */
    public static JSONObject decodeAsJSONObject(String s) {
        JSONObject result = new JSONObject();
        if (null != s) {
            String[] params = s.split("&");
            String[] keyAndValues = null;
            for (String param : params) {
                keyAndValues = param.split("=");
                if (null != keyAndValues
                        && keyAndValues.length == 2) {
                    try {
                        result.put(keyAndValues[0], keyAndValues[1]);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * params must not be null. Keys, or values that are empty or not strings, are skipped, and "&"
     * goes only between kept pairs. For example, a="1", b="", c="x y" gives "a=1&c=x+y", in keySet
     * order. The one-argument URLEncoder.encode uses the platform default charset.
     */
    public static String getQueryString(Bundle params) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String val = params.getString(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(val));
            }
        }
        return sb.toString();
    }

    public static boolean isUrl(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when some running service in this process has a class name other than className; only
     * the first 100 services the system returns are examined. The do/while(false) lets each failed
     * precondition exit with false through break.
     */
    public static boolean hasOtherServiceRuninMyPid(final Context context,
                                                    final String className) {
        boolean ret = false;

        do {
            if (context == null || TextUtils.isEmpty(className)) {
                break;
            }
            final ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            if (am == null) {
                break;
            }
            final List<ActivityManager.RunningServiceInfo> procs = am.getRunningServices(100);
            for (final ActivityManager.RunningServiceInfo proc : procs) {
                if (proc.pid == Process.myPid()) {
                    if (!TextUtils.equals(proc.service.getClassName(), className)) {
                        ret = true;
                        break;
                    }
                }
            }
        } while (false);

        return ret;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * True only when external storage is mounted and at most 90% of its blocks are used. For
     * example, 1000 blocks with 150 free gives 0.85 used, so true; with 50 free it gives 0.95, so
     * false. Zero total blocks give false.
     */
    public static boolean canAddInSDCard() {
        boolean result = false;
        if (isExternalStorageMounted()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long available = sf.getAvailableBlocks();
            long total = sf.getBlockCount();
            if (total != 0) {
                result = ((double) (total - available) / total <= 0.9);
            }
        }

        return result;
    }

    /**
     * Returns true on the first call of each local calendar day and stores today's yyyyMMdd under
     * "date" in the "statistic" preferences, so later calls that day return false. Any mismatch
     * counts, so a clock set backwards also returns true.
     */
    public static boolean isFirstTime(Context context) {
        boolean result = false;
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        String todayDateString = format.format(new Date());
        SharedPreferences preference = context.getSharedPreferences("statistic", Context.MODE_PRIVATE);
        String lastTimeStamp = preference.getString("date", "");
        if (lastTimeStamp == null || lastTimeStamp.equalsIgnoreCase("")
                || !lastTimeStamp.equals(todayDateString)) {
            result = true;
            preference.edit().putString("date", todayDateString).commit();
        }

        return result;
    }
}
