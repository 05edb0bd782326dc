/*
 * Converts SDK certificates to and from Bundle state, unwrapping to the engine SslCertificate for
 * saving and rewrapping the restored one.
 */
package com.baidu.zeus;

import android.content.Context;
import android.os.Bundle;

import com.baidu.webkit.sdk.BSslCertificate;
import com.baidu.webkit.sdk.internal.ISslCertificateGlobalBridge;

public class SslCertificateGlobalProxy implements ISslCertificateGlobalBridge{
    /**
     * The context is neither stored nor used.
     */
    public SslCertificateGlobalProxy(Context context) {
	}

	@Override
    public Bundle saveState(BSslCertificate certificate) {
        return SslCertificate.saveState(
        		certificate != null?(SslCertificate)certificate.getWebKitObj():null);
    }

    /**
     * A null certificate from the engine comes back as null rather than as an empty wrapper.
     */
    @Override
    public BSslCertificate restoreState(Bundle bundle) {
        SslCertificate cert = SslCertificate.restoreState(bundle);
        return cert != null ? new BSslCertificate(new SslCertificateProxy(cert)) : null;
    }
}
