/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.URLUtil. That engine is an
 * outside renderer downloaded and loaded at run time; it never installs here, so the app stays on
 * the original engine and no code runs this. Each method answers with the platform's
 * android.webkit.URLUtil.
 */
package com.baidu.zeus;

/**
 * Holds no state; each result, null and exception is whatever the same-named platform method gives
 * on the running Android version.
 */
public final class URLUtil {
    public static String guessUrl(String inUrl) {
        return android.webkit.URLUtil.guessUrl(inUrl);
    }

    public static String composeSearchUrl(String inQuery, String template,
            String queryPlaceHolder) {
        return android.webkit.URLUtil.composeSearchUrl(inQuery, template, queryPlaceHolder);
    }

    public static byte[] decode(byte[] url) throws IllegalArgumentException {
        return android.webkit.URLUtil.decode(url);
    }

    public static boolean isAssetUrl(String url) {
        return android.webkit.URLUtil.isAssetUrl(url);
    }

    public static boolean isResourceUrl(String url) {
        return android.webkit.URLUtil.isResourceUrl(url);
    }

    public static boolean isCookielessProxyUrl(String url) {
        return android.webkit.URLUtil.isCookielessProxyUrl(url);
    }

    public static boolean isFileUrl(String url) {
        return android.webkit.URLUtil.isFileUrl(url);
    }

    public static boolean isAboutUrl(String url) {
        return android.webkit.URLUtil.isAboutUrl(url);
    }

    public static boolean isDataUrl(String url) {
        return android.webkit.URLUtil.isDataUrl(url);
    }

    public static boolean isJavaScriptUrl(String url) {
        return android.webkit.URLUtil.isJavaScriptUrl(url);
    }

    public static boolean isHttpUrl(String url) {
        return android.webkit.URLUtil.isHttpUrl(url);
    }

    public static boolean isHttpsUrl(String url) {
        return android.webkit.URLUtil.isHttpsUrl(url);
    }

    public static boolean isNetworkUrl(String url) {
        return android.webkit.URLUtil.isNetworkUrl(url);
    }

    public static boolean isContentUrl(String url) {
        return android.webkit.URLUtil.isContentUrl(url);
    }

    public static boolean isValidUrl(String url) {
        return android.webkit.URLUtil.isValidUrl(url);
    }

    public static String stripAnchor(String url) {
        return android.webkit.URLUtil.stripAnchor(url);
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
