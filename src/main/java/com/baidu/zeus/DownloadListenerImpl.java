/*
 * Adapts a client BDownloadListener to the engine's DownloadListener interface, so the engine can
 * report downloads to it.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BDownloadListener;

/**
 * Passes the engine's download requests on to the client's BDownloadListener unchanged.
 */
class DownloadListenerImpl implements DownloadListener {

    private BDownloadListener mClientListener = null;

    public DownloadListenerImpl(BDownloadListener clientListener) {
        mClientListener = clientListener;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // The client listener is not null-checked; all five values are passed on in the same
        // order.
        mClientListener.onDownloadStart(url, userAgent, contentDisposition, mimetype,
                contentLength);
    }
}
