/*
 * Exposes the issuer and subject names, each validity bound both as a String and as a Date, and
 * the wrapped engine object and its class.
 */
package com.baidu.webkit.sdk.internal;

import com.baidu.webkit.sdk.BSslCertificate;

import java.util.Date;

/**
 * An SSL certificate of the current engine, behind BSslCertificate.
 */
public interface ISslCertificateBridge {
    BSslCertificate.BDName getIssuedBy();

    BSslCertificate.BDName getIssuedTo();

    String getValidNotAfter();

    Date getValidNotAfterDate();

    String getValidNotBefore();

    Date getValidNotBeforeDate();

    String toString();

    Object getWebKitObj();

    Class getWebKitClass();
}
