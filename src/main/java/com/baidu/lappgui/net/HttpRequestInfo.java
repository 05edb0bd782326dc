/*
 * Holds the url and method of one request; HttpRequester sends a form POST for METHOD_POST and a
 * GET for any other value.
 */
package com.baidu.lappgui.net;

/**
 * A request to send: its url and method.
 */
public class HttpRequestInfo {
    public static final byte METHOD_GET = 1;
    public static final byte METHOD_POST = 2;

    private final String mUrl;
    private final byte mMethod;

    public HttpRequestInfo(String url, byte method) {
        mUrl = url;
        mMethod = method;
    }

    public String getUrl() {
        return mUrl;
    }

    public byte getMethod() {
        return mMethod;
    }
}
