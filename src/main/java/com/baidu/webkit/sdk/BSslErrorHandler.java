/*
 * Engines implement proceed and cancel; handleMessage does nothing unless a subclass overrides it.
 */
package com.baidu.webkit.sdk;

import android.os.Message;

/**
 * Answers an SSL error of a page load: go on or cancel.
 */
public abstract class BSslErrorHandler {
    public abstract void proceed();

    public abstract void cancel();

    public void handleMessage(Message msg) {
    }
}
