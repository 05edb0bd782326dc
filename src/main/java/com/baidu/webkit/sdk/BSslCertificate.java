/*
 * Holds a bridge and passes calls through to it; BDName is left to each engine to implement.
 */
package com.baidu.webkit.sdk;

import com.baidu.webkit.sdk.internal.ISslCertificateBridge;

/**
 * An SSL certificate, held by the engine's certificate object behind the bridge.
 */
public class BSslCertificate {

    /**
     * A distinguished name: common, full, organisation and unit names.
     */
    public static abstract class BDName {
        public abstract String getCName();

        public abstract String getDName();

        public abstract String getOName();

        public abstract String getUName();
    }

    private ISslCertificateBridge mCertificate;

    /**
     * The bridge is kept as given, null included.
     */
    public BSslCertificate(ISslCertificateBridge certificate) {
        mCertificate = certificate;
    }

    /** The engine's own certificate object. */
    public Object getWebKitObj() {
        // A certificate built with a null bridge answers null here instead of throwing.
        return mCertificate != null ? mCertificate.getWebKitObj() : null;
    }
}
