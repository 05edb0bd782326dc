/*
 * Reports a platform engine start that needs no loading: initWebKit ignores its context and
 * returns true.
 */
package com.baidu.webkit.sdk.internal.original;

import android.content.Context;

import com.baidu.webkit.sdk.BLoadErrorCode;

/**
 * Start of the original engine, android.webkit, which is part of the platform: there is nothing
 * to load, so it always succeeds and its error code stays empty.
 */
public class WebKitInitOrig {
    /**
     * One error-code object, created once with nothing set, is returned by every getLoadErrorCode
     * call.
     */
    private static final BLoadErrorCode sLoadErrorCode = BLoadErrorCode.none("original");

    public static boolean initWebKit(Context context) {
        return true;
    }

    public static BLoadErrorCode getLoadErrorCode() {
        return sLoadErrorCode;
    }
}
