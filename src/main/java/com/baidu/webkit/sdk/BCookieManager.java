package com.baidu.webkit.sdk;

/**
 * The current engine's cookie store.
 */
public abstract class BCookieManager {
}
