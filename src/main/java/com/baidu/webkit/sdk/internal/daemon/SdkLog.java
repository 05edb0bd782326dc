/*
 * Keeps a single process-wide flag, volatile so that a write on one thread is seen by readers on
 * other threads.
 */
package com.baidu.webkit.sdk.internal.daemon;

/**
 * The engine's log settings: whether the user agreed that long logs may be sent.
 */
public class SdkLog {
    private static volatile boolean sLongLogSendEnabled = false;

    public static void setLongLogSendStatus(boolean canSend) {
        sLongLogSendEnabled = canSend;
    }
}
