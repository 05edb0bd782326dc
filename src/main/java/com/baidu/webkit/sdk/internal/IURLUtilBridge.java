/*
 * Groups URL kind checks, one boolean per scheme or kind. It also has string helpers that guess a
 * URL from typed text, fill a search template, strip the anchor and choose a download file name.
 */
package com.baidu.webkit.sdk.internal;

/**
 * URL utilities of the current engine, behind BURLUtil.
 */
public interface IURLUtilBridge {
    String guessUrl(String inUrl);

    String composeSearchUrl(String inQuery, String template, String queryPlaceHolder);

    /**
     * Works on raw bytes and reports malformed input as an IllegalArgumentException.
     */
    byte[] decode(byte[] url) throws IllegalArgumentException;

    boolean isAssetUrl(String url);

    boolean isResourceUrl(String url);

    boolean isCookielessProxyUrl(String url);

    boolean isFileUrl(String url);

    boolean isAboutUrl(String url);

    boolean isDataUrl(String url);

    boolean isJavaScriptUrl(String url);

    boolean isHttpUrl(String url);

    boolean isHttpsUrl(String url);

    boolean isNetworkUrl(String url);

    boolean isContentUrl(String url);

    boolean isValidUrl(String url);

    String stripAnchor(String url);

    String guessFileName(String url, String contentDisposition, String mimeType);
}
