/*
 * Wraps one platform JsResult for alert and confirm dialogs and passes cancel and confirm straight
 * to it.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.JsResult;

import com.baidu.webkit.sdk.BJsResult;

/**
 * Hands the app's answer to a JavaScript dialog on to the platform result.
 */
class JsResultOrig extends BJsResult {
    /**
     * The page's script waits until one of these answers reaches the platform result.
     */
    private final JsResult mResult;

    JsResultOrig(JsResult result) {
        mResult = result;
    }

    @Override
    public void cancel() {
        mResult.cancel();
    }

    @Override
    public void confirm() {
        mResult.confirm();
    }
}
