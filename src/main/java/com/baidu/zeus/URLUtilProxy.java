/*
 * Exposes the engine's static URLUtil helpers through the IURLUtilBridge interface. The class
 * holds no state, and every method passes its arguments straight to the URLUtil method of the same
 * name and returns its result unchanged.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.internal.IURLUtilBridge;

public class URLUtilProxy implements IURLUtilBridge{
	@Override
	public String guessUrl(String inUrl) {
		return URLUtil.guessUrl(inUrl);
	}

	/**
	 * The query, template and placeholder are passed in the same order; no substitution happens
	 * here.
	 */
	@Override
	public String composeSearchUrl(String inQuery, String template,
			String queryPlaceHolder) {
		return URLUtil.composeSearchUrl(inQuery, template, queryPlaceHolder);
	}

	/**
	 * Any IllegalArgumentException raised by URLUtil.decode propagates to the caller.
	 */
	@Override
	public byte[] decode(byte[] url) throws IllegalArgumentException {
		return URLUtil.decode(url);
	}

	@Override
	public boolean isAssetUrl(String url) {
		return URLUtil.isAssetUrl(url);
	}

	@Override
	public boolean isResourceUrl(String url) {
		return URLUtil.isResourceUrl(url);
	}

	@Override
	public boolean isCookielessProxyUrl(String url) {
		return URLUtil.isCookielessProxyUrl(url);
	}

	@Override
	public boolean isFileUrl(String url) {
		return URLUtil.isFileUrl(url);
	}

	@Override
	public boolean isAboutUrl(String url) {
		return URLUtil.isAboutUrl(url);
	}

	@Override
	public boolean isDataUrl(String url) {
		return URLUtil.isDataUrl(url);
	}

	@Override
	public boolean isJavaScriptUrl(String url) {
		return URLUtil.isJavaScriptUrl(url);
	}

	@Override
	public boolean isHttpUrl(String url) {
		return URLUtil.isHttpUrl(url);
	}

	@Override
	public boolean isHttpsUrl(String url) {
		return URLUtil.isHttpsUrl(url);
	}

	@Override
	public boolean isNetworkUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	@Override
	public boolean isContentUrl(String url) {
		return URLUtil.isContentUrl(url);
	}

	@Override
	public boolean isValidUrl(String url) {
		return URLUtil.isValidUrl(url);
	}

	@Override
	public String stripAnchor(String url) {
		return URLUtil.stripAnchor(url);
	}

	/**
	 * All three arguments reach URLUtil.guessFileName as given, nulls included, since nothing is
	 * checked here.
	 */
	@Override
	public String guessFileName(String url, String contentDisposition,
			String mimeType) {
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

}
