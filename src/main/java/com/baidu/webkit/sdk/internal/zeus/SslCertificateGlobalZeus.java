/*
 * Static access to the engine's SSL certificate bridge, used to save a BSslCertificate into a
 * Bundle and restore it. The factory creates the proxy on first use and it is cached. The context
 * from the first call builds the proxy, and later calls ignore their context until reset clears
 * the cache.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;
import android.os.Bundle;

import com.baidu.webkit.sdk.BSslCertificate;
import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.internal.ISslCertificateGlobalBridge;

public class SslCertificateGlobalZeus {
    private static ISslCertificateGlobalBridge sSslCertificateGlobal = null;

    static void reset() {
        // function:
        //    to reset this object
        // params:
        // return:

        sSslCertificateGlobal = null;
    }

    private static ISslCertificateGlobalBridge getSslCertificateGlobal(Context context) {
        if (sSslCertificateGlobal == null) {
            sSslCertificateGlobal = BWebKitFactory.getProxyFactory().createSslCertificateGlobalProxy(context);
        }
        return sSslCertificateGlobal;
    }

    public static Bundle saveState(Context context, BSslCertificate cert) {
        return getSslCertificateGlobal(context).saveState(cert);
    }

    public static BSslCertificate restoreState(Context context, Bundle bundle) {
        return getSslCertificateGlobal(context).restoreState(bundle);
    }
}
