/*
 * Wraps a platform SslCertificate and answers the SDK's certificate bridge from it. The
 * certificate is built from name and validity strings or dates, built from an X509Certificate, or
 * taken as given. Name getters wrap the platform DName in DNameOrig, while validity getters and
 * toString pass straight through. getWebKitObj and getWebKitClass hand the platform object and its
 * class to code that works with the platform type directly.
 */
package com.baidu.webkit.sdk.internal.original;

import android.net.http.SslCertificate;

import com.baidu.webkit.sdk.BSslCertificate;
import com.baidu.webkit.sdk.internal.ISslCertificateBridge;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Wraps the platform SslCertificate.
 */
@SuppressWarnings("deprecation")
public class SslCertificateOrig implements ISslCertificateBridge {
    private final SslCertificate mCertificate;

    public SslCertificateOrig(String issuedTo, String issuedBy, String validNotBefore,
            String validNotAfter) {
        mCertificate = new SslCertificate(issuedTo, issuedBy, validNotBefore, validNotAfter);
    }

    public SslCertificateOrig(String issuedTo, String issuedBy, Date validNotBefore,
            Date validNotAfter) {
        mCertificate = new SslCertificate(issuedTo, issuedBy, validNotBefore, validNotAfter);
    }

    public SslCertificateOrig(X509Certificate certificate) {
        mCertificate = new SslCertificate(certificate);
    }

    /**
     * Stores the given object itself, so the wrapper and the caller share one certificate.
     */
    public SslCertificateOrig(SslCertificate certificate) {
        mCertificate = certificate;
    }

    @Override
    public BSslCertificate.BDName getIssuedBy() {
        SslCertificate.DName name = mCertificate.getIssuedBy();
        // A missing issuer name gives null rather than an empty name object, so callers must
        // check; getIssuedTo does the same.
        return name != null ? new DNameOrig(name) : null;
    }

    @Override
    public BSslCertificate.BDName getIssuedTo() {
        SslCertificate.DName name = mCertificate.getIssuedTo();
        return name != null ? new DNameOrig(name) : null;
    }

    @Override
    public String getValidNotAfter() {
        return mCertificate.getValidNotAfter();
    }

    @Override
    public Date getValidNotAfterDate() {
        // The Date form of the same bound that getValidNotAfter gives as text; both come from the
        // platform object.
        return mCertificate.getValidNotAfterDate();
    }

    @Override
    public String getValidNotBefore() {
        return mCertificate.getValidNotBefore();
    }

    @Override
    public Date getValidNotBeforeDate() {
        return mCertificate.getValidNotBeforeDate();
    }

    @Override
    public String toString() {
        return mCertificate.toString();
    }

    @Override
    public Object getWebKitObj() {
        return mCertificate;
    }

    @Override
    public Class getWebKitClass() {
        // Returns the class literal rather than getClass(), so a platform subclass instance still
        // reports SslCertificate.
        return SslCertificate.class;
    }

    /**
     * Forwards the common, distinguished, organization and organizational-unit names from one
     * platform DName.
     */
    static class DNameOrig extends BSslCertificate.BDName {
        private final SslCertificate.DName mName;

        DNameOrig(SslCertificate.DName name) {
            mName = name;
        }

        @Override
        public String getCName() {
            return mName.getCName();
        }

        @Override
        public String getDName() {
            return mName.getDName();
        }

        @Override
        public String getOName() {
            return mName.getOName();
        }

        @Override
        public String getUName() {
            return mName.getUName();
        }
    }
}
