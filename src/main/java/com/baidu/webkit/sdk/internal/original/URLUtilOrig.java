/*
 * Forwards each IURLUtilBridge call to the matching static helper of android.webkit.URLUtil and
 * returns its result unchanged. Only isResourceUrl goes through reflection, with false as its
 * default result. A single shared instance is created lazily by getInstance.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.URLUtil;

import com.baidu.webkit.sdk.internal.IURLUtilBridge;
import com.baidu.webkit.sdk.internal.ReflectUtils;

public class URLUtilOrig implements IURLUtilBridge {

	private static IURLUtilBridge sInstance = null;

	public static IURLUtilBridge getInstance() {
		// The first call builds the instance; later calls return the same object.
		if (sInstance == null) {
			sInstance = new URLUtilOrig();
		}
		return sInstance;
	}

	public String guessUrl(String inUrl) {
		return URLUtil.guessUrl(inUrl);
	}

	public String composeSearchUrl(String inQuery, String template,
			String queryPlaceHolder) {
		return URLUtil.composeSearchUrl(inQuery, template, queryPlaceHolder);
	}

	/**
	 * An IllegalArgumentException from the platform decoder passes straight through to the caller.
	 */
	public byte[] decode(byte[] url) throws IllegalArgumentException {
		return URLUtil.decode(url);
	}

	public boolean isAssetUrl(String url) {
		return URLUtil.isAssetUrl(url);
	}

	/**
	 * False is the default handed to the reflective call, so a call that yields nothing reads as a
	 * non-resource URL.
	 */
	public boolean isResourceUrl(String url) {
		// Reached through reflection rather than a direct call. The result is unboxed to the
		// primitive return type.
		return ReflectUtils.invokeStaticWithResult(URLUtil.class,
				"isResourceUrl", new Class[] { String.class },
				new Object[] { url }, false);
	}

	public boolean isCookielessProxyUrl(String url) {
		return URLUtil.isCookielessProxyUrl(url);
	}

	public boolean isFileUrl(String url) {
		return URLUtil.isFileUrl(url);
	}

	public boolean isAboutUrl(String url) {
		return URLUtil.isAboutUrl(url);
	}

	public boolean isDataUrl(String url) {
		return URLUtil.isDataUrl(url);
	}

	public boolean isJavaScriptUrl(String url) {
		return URLUtil.isJavaScriptUrl(url);
	}

	public boolean isHttpUrl(String url) {
		return URLUtil.isHttpUrl(url);
	}

	public boolean isHttpsUrl(String url) {
		return URLUtil.isHttpsUrl(url);
	}

	public boolean isNetworkUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	public boolean isContentUrl(String url) {
		return URLUtil.isContentUrl(url);
	}

	public boolean isValidUrl(String url) {
		return URLUtil.isValidUrl(url);
	}

	public String stripAnchor(String url) {
		return URLUtil.stripAnchor(url);
	}

	public String guessFileName(String url, String contentDisposition,
			String mimeType) {
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

}
