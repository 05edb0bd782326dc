/*
 * Wraps one platform SslErrorHandler so the app's choice reaches it: proceed loads the page
 * despite the error, and cancel stops the load.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.SslErrorHandler;

import com.baidu.webkit.sdk.BSslErrorHandler;

/**
 * Hands the app's answer to an SSL error on to the platform handler.
 */
class SslErrorHandlerOrig extends BSslErrorHandler {
    private final SslErrorHandler mHandler;

    SslErrorHandlerOrig(SslErrorHandler handler) {
        mHandler = handler;
    }

    @Override
    public void proceed() {
        mHandler.proceed();
    }

    @Override
    public void cancel() {
        mHandler.cancel();
    }
}
