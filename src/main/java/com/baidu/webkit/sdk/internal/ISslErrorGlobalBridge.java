/*
 * Builds a BSslError from a Chromium error code together with the certificate and the URL it
 * concerns.
 */
package com.baidu.webkit.sdk.internal;

import com.baidu.webkit.sdk.BSslCertificate;
import com.baidu.webkit.sdk.BSslError;

/**
 * The separate engine's static SslError members.
 */
public interface ISslErrorGlobalBridge {
    BSslError SslErrorFromChromiumErrorCodeSuper(int error, BSslCertificate cert, String url);
}
