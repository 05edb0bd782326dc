/*
 * Passes a client's cancel of a certificate request on to the engine handler, and does nothing
 * when the handler given was null.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BClientCertRequestHandler;

/**
 * Wraps an engine client certificate request handler, which may be null.
 */
class ClientCertRequestHandlerProxy extends BClientCertRequestHandler {
    private final ClientCertRequestHandler mHandler;

    ClientCertRequestHandlerProxy(ClientCertRequestHandler handler) {
        mHandler = handler;
    }

    @Override
    public void cancel() {
        if (mHandler != null) {
            mHandler.cancel();
        }
    }
}
