/*
 * Keeps a reference to an engine console message behind the BConsoleMessage type and does nothing
 * else.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BConsoleMessage;

/**
 * Wraps an engine console message.
 */
class ConsoleMessageProxy extends BConsoleMessage {
    private final ConsoleMessage mMessage;

    ConsoleMessageProxy(ConsoleMessage message) {
        mMessage = message;
    }
}
