/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.SslError. That engine is an
 * outside renderer downloaded and loaded at run time; it never installs here, so the app stays on
 * the original engine and no code runs this. A plain set of SSL error codes (the platform's
 * numbering) for one certificate and URL.
 */
package com.baidu.zeus;

public class SslError {
    public static final int SSL_NOTYETVALID = 0;
    public static final int SSL_EXPIRED = 1;
    public static final int SSL_IDMISMATCH = 2;
    public static final int SSL_UNTRUSTED = 3;
    public static final int SSL_DATE_INVALID = 4;
    public static final int SSL_INVALID = 5;
    public static final int SSL_MAX_ERROR = 6;

    private int mErrors;
    private final SslCertificate mCertificate;
    private final String mUrl;

    public SslError(int error, SslCertificate certificate, String url) {
        mCertificate = certificate;
        mUrl = url;
        addError(error);
    }

    /**
     * Maps a Chromium net error code (-200 name mismatch, -201 date invalid, -202 untrusted
     * authority, others in -299..-203 invalid) to an SslError.
     */
    public static SslError SslErrorFromChromiumErrorCode(int error, SslCertificate cert,
            String url) {
        if (error == -200) {
            return new SslError(SSL_IDMISMATCH, cert, url);
        }
        if (error == -201) {
            return new SslError(SSL_DATE_INVALID, cert, url);
        }
        if (error == -202) {
            return new SslError(SSL_UNTRUSTED, cert, url);
        }
        return new SslError(SSL_INVALID, cert, url);
    }

    public SslCertificate getCertificate() {
        return mCertificate;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean addError(int error) {
        boolean rval = (0 <= error && error < SSL_MAX_ERROR);
        if (rval) {
            mErrors |= (0x1 << error);
        }
        return rval;
    }

    public boolean hasError(int error) {
        return (0 <= error && error < SSL_MAX_ERROR) && (mErrors & (0x1 << error)) != 0;
    }

    public int getPrimaryError() {
        for (int error = SSL_MAX_ERROR - 1; error >= 0; --error) {
            if ((mErrors & (0x1 << error)) != 0) {
                return error;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "primary error: " + getPrimaryError() + " certificate: " + getCertificate()
                + " on URL: " + getUrl();
    }
}
