/*
 * Holds scheme, host, port, path and auth info as separately settable parts. toString gives the
 * whole address and getWebKitObj gives the engine object behind it.
 */
package com.baidu.webkit.sdk.internal;

/**
 * A parsed web address of the current engine, behind BWebAddress.
 */
public interface IWebAddressBridge {
    Object getWebKitObj();

    String toString();

    void setScheme(String scheme);

    String getScheme();

    void setHost(String host);

    String getHost();

    void setPort(int port);

    int getPort();

    void setPath(String path);

    String getPath();

    void setAuthInfo(String authInfo);

    String getAuthInfo();
}
