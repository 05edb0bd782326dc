/*
 * Wraps one platform JsPromptResult; cancel, confirm and confirm with text each pass straight
 * through.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.JsPromptResult;

import com.baidu.webkit.sdk.BJsPromptResult;

/**
 * Hands the app's answer to a JavaScript prompt on to the platform result.
 */
class JsPromptResultOrig extends BJsPromptResult {
    /**
     * Each answer goes to this platform result, which releases the page script waiting on the
     * prompt.
     */
    private final JsPromptResult mResult;

    JsPromptResultOrig(JsPromptResult result) {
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
        mResult.confirm(result);
    }
}
