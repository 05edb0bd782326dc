/*
 * One callback per download request; contentLength is a long, so sizes past the int range fit.
 */
package com.baidu.webkit.sdk;

/**
 * Told when the page asks for content that the view does not show but downloads, as
 * android.webkit.DownloadListener.
 */
public interface BDownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength);
}
