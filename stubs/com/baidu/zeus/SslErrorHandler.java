/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.SslErrorHandler. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. The answer goes to the engine's loader,
 * which is absent, so the methods do nothing.
 */
package com.baidu.zeus;

import android.os.Message;

public class SslErrorHandler {
    public void proceed() {
    }

    public void cancel() {
    }

    public void handleMessage(Message msg) {
    }
}
