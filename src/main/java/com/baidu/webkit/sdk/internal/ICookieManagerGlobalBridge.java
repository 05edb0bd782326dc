/*
 * Reads and sets, for the whole engine, whether cookies are accepted for file-scheme URLs.
 */
package com.baidu.webkit.sdk.internal;

/**
 * The separate engine's static CookieManager members.
 */
public interface ICookieManagerGlobalBridge {
    boolean allowFileSchemeCookies();

    void setAcceptFileSchemeCookies(boolean accept);
}
