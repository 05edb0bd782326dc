/*
 * Wraps an engine SslError as an SDK BSslError, translating SDK error codes through a shared
 * mapping table before they reach the engine. The table is static and is filled by the first
 * instance constructed. After that, every instance returns it from getMappingDatas.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BSslCertificate;
import com.baidu.webkit.sdk.BSslError;
import com.baidu.webkit.sdk.internal.IntegerMappingDatas;
import com.baidu.webkit.sdk.internal.VersionUtils;

class SslErrorProxy extends BSslError {
	private SslError mSslError = null;
	
	SslErrorProxy(SslError error) {
		mSslError = error;
		// The flag keeps the mappings from being added again by later instances.
		if(!sDataLoaded) {
			createErrorMappingDatas();
			sDataLoaded = true;
		}
	}
	
	private void createErrorMappingDatas() {
		// generic error codes map one-to-one onto the engine's codes
	    sMappingDatas.addMapping(0, 0);
	    sMappingDatas.addMapping(1, 1);
	    sMappingDatas.addMapping(2, 2);
	    sMappingDatas.addMapping(3, 3);
	    sMappingDatas.addMapping(4, 4);
	    sMappingDatas.addMapping(5, 5);
	    sMappingDatas.addMapping(6, 6);
	}
	
	@Override
	protected IntegerMappingDatas getMappingDatas() {
		return sMappingDatas;
	}
	
	/**
	 * Returns 5, a value that also appears in the mapping table above.
	 */
	@Override
	protected int getDefaultWebKitData() {
		return 5;
	}
	
	private static boolean sDataLoaded = false;
	private static IntegerMappingDatas sMappingDatas = new IntegerMappingDatas();
	
	
	/**
	 * The SDK code is translated by the inherited convertToWebKitError before the engine sees it;
	 * hasError below does the same.
	 */
	@Override
	public boolean addError(int error) {
		int webkitError = convertToWebKitError(error);
		return mSslError.addError(webkitError);
	}
	
	@Override
	public BSslCertificate getCertificate() {
		SslCertificate ret =  mSslError.getCertificate();
		return ret != null ? new BSslCertificate(new SslCertificateProxy(ret)) : null;
	}
	
	@Override
	public int getPrimaryError() {
		return mSslError.getPrimaryError();
	}
	
	/**
	 * Below current version 14, as read from VersionUtils, the call is reported as unsupported and
	 * returns null without touching the engine error.
	 */
	@Override
	public String getUrl() {
		if (VersionUtils.getCurrentVersion() < 14) {
			VersionUtils.reportMethodNotSupport();
			return null;
		} else {
			return mSslError.getUrl();
		}
	}
	
	@Override
	public boolean hasError(int error) {
		int webkitError = convertToWebKitError(error);
		return mSslError.hasError(webkitError);
	}
	
	@Override
	public String toString() {
		return mSslError.toString();
	}
}
