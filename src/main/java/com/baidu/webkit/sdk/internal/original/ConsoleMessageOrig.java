/*
 * Holds one platform ConsoleMessage behind the SDK's console message type, set once at
 * construction.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.ConsoleMessage;

import com.baidu.webkit.sdk.BConsoleMessage;

/**
 * Wraps a platform console message.
 */
class ConsoleMessageOrig extends BConsoleMessage {
    private final ConsoleMessage mMessage;

    ConsoleMessageOrig(ConsoleMessage message) {
        mMessage = message;
    }
}
