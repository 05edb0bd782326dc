package com.baidu.webkit.sdk;

import com.baidu.webkit.sdk.internal.IWebAddressBridge;

/**
 * Thin wrapper. Every getter and setter reads or writes the engine-specific address held by the
 * bridge, and this class stores nothing else.
 */
public class BWebAddress {

    private IWebAddressBridge mWebAddressWrapper;

    public BWebAddress(String address) {
        // The factory call is used under its existing name. No method checks mWebAddressWrapper
        // for null, so a null from the factory makes every later call throw NullPointerException.
        mWebAddressWrapper = BWebKitFactory.creteWebAddress(address);
    }

    /**
     * Hands back the bridge's underlying engine object so it can be passed to engine-level APIs.
     */
    public Object getWebKitObj() {
        return mWebAddressWrapper.getWebKitObj();
    }

    @Override
    public String toString() {
        return mWebAddressWrapper.toString();
    }

    /**
     * Sets the scheme part of the WebAddress, e.g., "http"
     * @param scheme The scheme for the WebAddress
     */
    /**
     * 设置scheme,一般设置http
     * @param scheme  输入
     */
    public void setScheme(String scheme) {
        mWebAddressWrapper.setScheme(scheme);
    }

    /**
     * Get the scheme part of the WebAddress, e.g., "http".
     */
    public String getScheme() {
        return mWebAddressWrapper.getScheme();
    }

    /**
     * Sets the host name part of the WebAddress
     * @param host The host name for the WebAddress
     */
    public void setHost(String host) {
        mWebAddressWrapper.setHost(host);
    }

    /**
     * Gets the host name part of the WebAddress
     */
    public String getHost() {
        return mWebAddressWrapper.getHost();
    }

    /**
     * Sets the port part of the WebAddress
     * @param port The integer port number
     */
    public void setPort(int port) {
        mWebAddressWrapper.setPort(port);
    }

    /**
     * Gets the port part of the WebAddress
     */
    public int getPort() {
        return mWebAddressWrapper.getPort();
    }

    /**
     * Sets the path part of the WebAddress, e.g., "/true/article"
     * @param path The path string for the WebAddress
     */
    public void setPath(String path) {
        mWebAddressWrapper.setPath(path);
    }

    /**
     * Gets the path part of the WebAddress, e.g., "/true/article"
     */
    public String getPath() {
        return mWebAddressWrapper.getPath();
    }

    /**
     * Sets the authInfo part of the WebAddress
     * @param authInfo The authInfo string for the WebAddress
     */
    public void setAuthInfo(String authInfo) {
        mWebAddressWrapper.setAuthInfo(authInfo);
    }

    /**
     * Gets the authInfo part of the WebAddress
     */
    public String getAuthInfo() {
        return mWebAddressWrapper.getAuthInfo();
    }
}
