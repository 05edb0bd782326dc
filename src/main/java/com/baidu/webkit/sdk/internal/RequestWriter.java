/*
 * Appends the engine and SDK codes to a URL as query parameters, keeping any query the URL already
 * has.
 */
package com.baidu.webkit.sdk.internal;

import android.net.Uri;

/**
 * Adds the engine and SDK codes to an update query.
 */
public class RequestWriter {

    /**
     * A null code is skipped rather than appended, so addVersion(u, null, "5") adds only sdk=5;
     * the builder percent-encodes each value.
     */
    public static String addVersion(String url, String zeusCode, String sdkCode) {
        if (url == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (zeusCode != null) {
            builder.appendQueryParameter("zeus", zeusCode);
        }
        if (sdkCode != null) {
            builder.appendQueryParameter("sdk", sdkCode);
        }
        return builder.build().toString();
    }
}
