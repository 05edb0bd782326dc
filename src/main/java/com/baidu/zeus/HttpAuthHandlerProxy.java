/*
 * Passes the client's cancel of an HTTP authentication request on to the engine handler, which
 * must be non-null.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BHttpAuthHandler;

/**
 * Wraps an engine HTTP authentication handler.
 */
class HttpAuthHandlerProxy extends BHttpAuthHandler {
    private final HttpAuthHandler mHandler;

    HttpAuthHandlerProxy(HttpAuthHandler handler) {
        mHandler = handler;
    }

    @Override
    public void cancel() {
        mHandler.cancel();
    }
}
