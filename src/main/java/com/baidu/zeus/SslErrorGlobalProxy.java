/*
 * Builds an SDK-level SSL error from a Chromium error code by unwrapping the certificate, asking
 * the engine's SslError factory, and wrapping its result.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BSslCertificate;
import com.baidu.webkit.sdk.BSslError;
import com.baidu.webkit.sdk.internal.ISslErrorGlobalBridge;

public class SslErrorGlobalProxy implements ISslErrorGlobalBridge{
	@Override
	public BSslError SslErrorFromChromiumErrorCodeSuper(
			int error, BSslCertificate cert,
			String url) {
		SslCertificate certZeus = null;
		// A missing certificate is passed on as null, and a null engine error yields a null
		// result.
		if(cert != null) {
			certZeus = (SslCertificate)cert.getWebKitObj();
		}
		SslError errorZeus = SslError.SslErrorFromChromiumErrorCode(error, certZeus, url);
		BSslError errorGeneric = null;
		if(errorZeus != null) {
			errorGeneric = new SslErrorProxy(errorZeus);
		}
		return errorGeneric;
	}
}
