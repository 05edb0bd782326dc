/*
 * Resolves an SSL error object from a Chromium error code by delegating to a bridge that the proxy
 * factory creates on first use and caches in a static field. reset clears that cache, so the next
 * call builds a fresh proxy.
 */
package com.baidu.webkit.sdk.internal.zeus;

import com.baidu.webkit.sdk.BSslCertificate;
import com.baidu.webkit.sdk.BSslError;
import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.internal.ISslErrorGlobalBridge;

public class SslErrorGlobalZeus {
    private static ISslErrorGlobalBridge sSslErrorGlobal = null;

    /*package*/ static void reset() {
        sSslErrorGlobal = null;
    }

    private static ISslErrorGlobalBridge getSslCertificateGlobal() {
        if (sSslErrorGlobal == null) {
            sSslErrorGlobal = BWebKitFactory.getProxyFactory().createSslErrorGlobalProxy();
        }
        return sSslErrorGlobal;
    }

    public static BSslError SslErrorFromChromiumErrorCodeSuper(int error, BSslCertificate cert,
            String url) {
        return getSslCertificateGlobal().SslErrorFromChromiumErrorCodeSuper(error, cert, url);
    }
}
