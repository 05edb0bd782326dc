/*
 * Registers as the platform's DownloadListener and forwards each download's details to the app's
 * listener.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.DownloadListener;

import com.baidu.webkit.sdk.BDownloadListener;

/**
 * Passes the platform's download requests to the app's listener.
 */
class DownloadListenerOrigImpl implements DownloadListener {
    private final BDownloadListener mListener;

    DownloadListenerOrigImpl(BDownloadListener listener) {
        mListener = listener;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // The listener must be non-null; every argument, contentLength included, is passed on
        // exactly as received.
        mListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
    }
}
