/*
 * Sets or clears the JVM proxy system properties for HTTP and HTTPS together, which affects every
 * connection in the process that reads them.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;

/**
 * Points the process's HTTP(S) traffic at a proxy (the local network accelerator) and back.
 */
public class ProxySettings {
    private static final String[] HOST_KEYS = {"http.proxyHost", "https.proxyHost"};
    private static final String[] PORT_KEYS = {"http.proxyPort", "https.proxyPort"};

    public static void setProxy(Context context, String host, int port) {
        for (String key : HOST_KEYS) {
            System.setProperty(key, host);
        }
        for (String key : PORT_KEYS) {
            // Example: port 8080 is stored as the text "8080"; System.setProperty throws on a null
            // host, so host must be non-null.
            System.setProperty(key, String.valueOf(port));
        }
    }

    public static void resetProxy(Context context) {
        for (String key : HOST_KEYS) {
            // clearProperty removes the keys outright, so connections that read them go direct
            // again.
            System.clearProperty(key);
        }
        for (String key : PORT_KEYS) {
            System.clearProperty(key);
        }
    }
}
