/*
 * Adapts one platform HttpAuthHandler to the SDK's handler type; cancel passes straight to it and
 * abandons the authentication.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.HttpAuthHandler;

import com.baidu.webkit.sdk.BHttpAuthHandler;

/**
 * Wraps a platform HTTP authentication handler.
 */
class HttpAuthHandlerOrig extends BHttpAuthHandler {
    private final HttpAuthHandler mHandler;

    HttpAuthHandlerOrig(HttpAuthHandler handler) {
        mHandler = handler;
    }

    @Override
    public void cancel() {
        mHandler.cancel();
    }
}
