/*
 * Engines implement cancel; no method here sends credentials.
 */
package com.baidu.webkit.sdk;

/**
 * Answers a page's HTTP authentication request.
 */
public abstract class BHttpAuthHandler {
    public abstract void cancel();
}
