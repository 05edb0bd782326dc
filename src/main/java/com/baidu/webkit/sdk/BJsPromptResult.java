/*
 * Adds confirm with the entered text to BJsResult's cancel and confirm.
 */
package com.baidu.webkit.sdk;

/**
 * The user's answer to a JavaScript prompt, with the text entered.
 */
public abstract class BJsPromptResult extends BJsResult {
    public abstract void confirm(String result);
}
