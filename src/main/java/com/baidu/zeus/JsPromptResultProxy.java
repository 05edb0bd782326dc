/*
 * Relays cancel, plain confirm and confirm with entered text one-to-one to the wrapped engine
 * prompt result.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BJsPromptResult;

/**
 * Hands the app's answer to a JavaScript prompt on to the engine result.
 */
class JsPromptResultProxy extends BJsPromptResult {
    private final JsPromptResult mResult;

    JsPromptResultProxy(JsPromptResult result) {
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

    @Override
    public void confirm(String result) {
        // The entered text is forwarded exactly as given.
        mResult.confirm(result);
    }
}
