/*
 * Adapts a client BValueCallback to the engine's ValueCallback, delivering each value unchanged.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BValueCallback;

/**
 * Hands a value the engine delivers on to the client's BValueCallback unchanged.
 */
class ValueCallbackProxyImpl<T> implements ValueCallback<T> {

    private BValueCallback<T> mClientValueCallback = null;

    public ValueCallbackProxyImpl(BValueCallback<T> clientValueCallback) {
        mClientValueCallback = clientValueCallback;
    }

    @Override
    public void onReceiveValue(T value) {
        // There is no null check here: WebStorageProxy passes a null engine callback rather than
        // wrapping a null client one.
        mClientValueCallback.onReceiveValue(value);
    }
}
