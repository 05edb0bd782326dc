/*
 * Adapts the SDK's client-certificate handler to one platform ClientCertRequest and passes cancel
 * straight to it.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.ClientCertRequest;

import com.baidu.webkit.sdk.BClientCertRequestHandler;

/**
 * Wraps a platform client certificate request.
 */
class ClientCertRequestHandlerOrig extends BClientCertRequestHandler {
    /**
     * Set once at construction; it must be non-null, because cancel calls it directly.
     */
    private final ClientCertRequest mRequest;

    ClientCertRequestHandlerOrig(ClientCertRequest request) {
        mRequest = request;
    }

    @Override
    public void cancel() {
        mRequest.cancel();
    }
}
