/*
 * One static check: the scheme is parsed from the trimmed URL and compared ignoring case.
 */
package com.baidu.sumeru.nuwa.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks on URLs a page or an intent asks the runtime to load.
 */
public final class URLUtils {

    private URLUtils() {
    }

    /**
     * @return true for an http, https or file URL; false for null, empty or any other scheme
     */
    public static boolean isLoadingUrlValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("file"));
    }
}
