/*
 * Relays each cancel or confirm from the app straight to the wrapped engine result, which must be
 * non-null.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BJsResult;

/**
 * Hands the app's answer to a JavaScript dialog on to the engine result.
 */
class JsResultProxy extends BJsResult {
    private final JsResult mResult;

    JsResultProxy(JsResult result) {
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
