/*
 * Works in the opposite direction to ValueCallbackProxyImpl, wrapping an engine callback so the
 * client can answer it.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BValueCallback;

/**
 * Lets the client answer an engine ValueCallback through the BValueCallback interface.
 */
class ValueCallbackProxyWrapper<T> implements BValueCallback<T> {

    private ValueCallback<T> mWebKitCallback = null;

    public ValueCallbackProxyWrapper(ValueCallback<T> webKitCallback) {
        mWebKitCallback = webKitCallback;
    }

    /**
     * Returns the wrapped engine callback, so the original can be handed back to the engine
     * instead of this wrapper.
     */
    public ValueCallback<T> getWebKitObj() {
        return mWebKitCallback;
    }

    @Override
    public void onReceiveValue(T value) {
        mWebKitCallback.onReceiveValue(value);
    }
}
