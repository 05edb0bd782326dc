/*
 * Reads the system proxy host and port once, at construction, and keeps them for HTTP clients. A
 * proxy counts only when the host is non-empty and the port is positive, so the getters and
 * isWapNetwork always agree.
 */
package com.baidu.android.common.net;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.baidu.sumeru.nuwa.utils.NetworkCheck;

/**
 * The network's proxy settings, as the HTTP clients need them.
 */
public class ConnectManager {
    private String proxy;
    private String proxyPort;

    public ConnectManager(Context context) {
        proxy = Proxy.getHost(context);
        int port = Proxy.getPort(context);
        // A host with port -1 ends with both proxy and proxyPort null.
        if (!TextUtils.isEmpty(proxy) && port > 0) {
            proxyPort = String.valueOf(port);
        } else {
            proxy = null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkCheck.isNetworkAvailable(context);
    }

    public boolean isWapNetwork() {
        return proxy != null;
    }

    public String getProxy() {
        return proxy;
    }

    public String getProxyPort() {
        return proxyPort;
    }
}
