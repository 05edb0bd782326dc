/*
 * Abstract SSL error whose concrete class depends on the active engine. The static factory picks
 * an engine-specific subclass, and each subclass supplies a mapping table and a default code that
 * the two protected converters use to translate between the generic SSL_* constants and the
 * engine's own codes.
 */
package com.baidu.webkit.sdk;

import com.baidu.webkit.sdk.internal.IntegerMappingDatas;
import com.baidu.webkit.sdk.internal.original.SslErrorOrig;
import com.baidu.webkit.sdk.internal.zeus.SslErrorGlobalZeus;

public abstract class BSslError {
    public static final int SSL_NOTYETVALID = 0; // The certificate is not yet valid.
    public static final int SSL_EXPIRED = 1; // The certificate has expired.
    public static final int SSL_IDMISMATCH = 2; // Hostname mismatch.
    public static final int SSL_UNTRUSTED = 3; // The certificate authority is not trusted.
    
    public static final int SSL_DATE_INVALID = 4; // The date of the certificate is invalid.
    public static final int SSL_INVALID = 5; // A generic error occurred.
    
    @Deprecated
    public static final int SSL_MAX_ERROR = 6; // The number of different SSL errors.

    public abstract boolean hasError(int error);
    
    public abstract boolean addError(int error);
    
    public abstract int getPrimaryError();
    
    public abstract String toString();
    
    public abstract BSslCertificate getCertificate();
    
    public abstract String getUrl();
    
    /**
     * Translates a generic SSL_* code through the subclass table, passing getDefaultWebKitData()
     * as the fallback; with no table (null) the fallback is returned directly.
     */
    protected int convertToWebKitError(int genericError) {
        IntegerMappingDatas mappingDatas = getMappingDatas();
        return (mappingDatas != null ? mappingDatas.convertToWebkitData(genericError, getDefaultWebKitData()) : getDefaultWebKitData());
    }

    /**
     * Reverse translation: SSL_INVALID (5) is both the table fallback and the result when
     * getMappingDatas() returns null.
     */
    protected int convertToGenericError(int webkitError) {
        IntegerMappingDatas mappingDatas = getMappingDatas();
        return (mappingDatas != null ? mappingDatas.convertToGenericData(webkitError, SSL_INVALID) : SSL_INVALID);
    }

    protected abstract IntegerMappingDatas getMappingDatas();

    protected abstract int getDefaultWebKitData();
    
    /**
     * Chooses the subclass factory from BWebKitFactory.getCurEngine(); any engine value other than
     * ENGINE_ORIGINAL or ENGINE_ZEUS falls through to a null return, so callers must handle null.
     */
    public static BSslError SslErrorFromChromiumErrorCode(int error, BSslCertificate cert, String url) {
        int engineLevel = BWebKitFactory.getCurEngine();
        switch (engineLevel) {
            case BWebKitFactory.ENGINE_ORIGINAL: 
                return SslErrorOrig.SslErrorFromChromiumErrorCodeSuper(error, cert, url);
            case BWebKitFactory.ENGINE_ZEUS:
                return SslErrorGlobalZeus.SslErrorFromChromiumErrorCodeSuper(error, cert, url);
        }
        return null;
    }
}
