/*
 * Engine subclasses implement both; the dialog's answer is one of these calls.
 */
package com.baidu.webkit.sdk;

/**
 * The user's answer to a JavaScript dialog.
 */
public abstract class BJsResult {
    public abstract void cancel();

    public abstract void confirm();
}
