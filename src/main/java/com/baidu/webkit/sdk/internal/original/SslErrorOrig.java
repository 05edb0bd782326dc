/*
 * Adapts the platform SslError to the BSslError contract: each query goes to the wrapped mError,
 * and error codes pass through a shared static mapping table in both directions. The first
 * constructor call fills the table. The base class reads the table and the fallback code through
 * getMappingDatas and getDefaultWebKitData. A static factory builds an instance from a raw error
 * code through a reflective platform call.
 */
package com.baidu.webkit.sdk.internal.original;

import android.annotation.SuppressLint;
import android.net.http.SslCertificate;
import android.net.http.SslError;

import com.baidu.webkit.sdk.BSslCertificate;
import com.baidu.webkit.sdk.BSslError;
import com.baidu.webkit.sdk.internal.IntegerMappingDatas;
import com.baidu.webkit.sdk.internal.ReflectUtils;
import com.baidu.webkit.sdk.internal.VersionUtils;

public class SslErrorOrig extends BSslError {

	SslError mError = null;

	SslErrorOrig(SslError error) {

		mError = error;

		// Static guard so the shared table gets its seven entries only on the first construction;
		// later instances reuse them.
		if (!sDataLoaded) {
			createErrorMappingDatas();
			sDataLoaded= true;
		}
	}
	
	private static boolean sDataLoaded = false;

	private static IntegerMappingDatas sMappingDatas = new IntegerMappingDatas();

	/**
	 * Stays 0 until the first instance is built; after that getDefaultWebKitData returns 5.
	 */
	private static int mDefaultWebKitError;

	private void createErrorMappingDatas() {

		// Codes 0 through 6 map to themselves, so for example addError(3) passes 3 to the platform
		// object.
		sMappingDatas.addMapping(0, 0);
		sMappingDatas.addMapping(1, 1);
		sMappingDatas.addMapping(2, 2);
		sMappingDatas.addMapping(3, 3);
		sMappingDatas.addMapping(4, 4);
		sMappingDatas.addMapping(5, 5);
		sMappingDatas.addMapping(6, 6);

		mDefaultWebKitError = 5;
	}
	
	@Override
	protected IntegerMappingDatas getMappingDatas() {
		return sMappingDatas;
	}
	
	@Override
	protected int getDefaultWebKitData() {
		return mDefaultWebKitError;
	}

	@Override
	public boolean addError(int error) {
		error = convertToWebKitError(error);
		return mError.addError(error);

	}

	@Override
	public BSslCertificate getCertificate() {

		SslCertificate ret = mError.getCertificate();
		return (ret != null) ? new BSslCertificate(new SslCertificateOrig(ret))
				: null;
	}

	@Override
	public int getPrimaryError() {
		return convertToGenericError(mError.getPrimaryError());
	}

	@SuppressLint("NewApi")
	@Override
	public String getUrl() {
		
		String ret = null;

		// Below API level 14 the platform call is not used; the absence is reported and null is
		// returned.
		if (VersionUtils.getCurrentVersion() < 14) {
			VersionUtils.reportMethodNotSupport();
		} else {
			ret = mError.getUrl();
		}
		return ret;
	}

	@Override
	public boolean hasError(int error) {

		error = convertToWebKitError(error);
		return mError.hasError(error);
	}

	@Override
	public String toString() {

		return mError.toString();
	}

	// FIXME, 调用了hide方法
	public static BSslError SslErrorFromChromiumErrorCodeSuper(int error,
			BSslCertificate cert, String url) {

		SslCertificate origCert = null;

		if (cert != null) {
			// The certificate's underlying object must be a platform SslCertificate, or this cast
			// throws ClassCastException.
			origCert = (SslCertificate) cert.getWebKitObj();
		}

		// Null is given as the default result; when the reflective call yields null, the factory
		// returns null instead of a wrapper.
		SslError origData = ReflectUtils
				.invokeStaticWithResult(SslError.class, "SslErrorFromChromiumErrorCode",
						new Class[] { int.class, SslCertificate.class,
								String.class }, new Object[] { error,
								origCert, url }, null);

		SslErrorOrig ret = null;

		if (origData != null)
			ret = new SslErrorOrig(origData);

		return ret;

	}

}
