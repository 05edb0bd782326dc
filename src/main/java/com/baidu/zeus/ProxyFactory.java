/*
 * Engine-side factory that hands the SDK layer its implementation objects through the
 * IProxyFactoryBridge interface. Callers obtain the one factory via getInstance and then ask it
 * for wrappers. Each method either builds a fresh proxy from its arguments, passing them on
 * unchanged, or returns the shared object kept by that proxy class's own getInstance. The factory
 * holds no state beyond its own singleton reference.
 */
package com.baidu.zeus;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.webkit.sdk.BWebView;
import com.baidu.webkit.sdk.internal.ICacheManagerGlobalBridge;
import com.baidu.webkit.sdk.internal.ICookieManagerGlobalBridge;
import com.baidu.webkit.sdk.internal.IMimeTypeMapGlobalBridge;
import com.baidu.webkit.sdk.internal.INotificationManagerThreadBridge;
import com.baidu.webkit.sdk.internal.IProxyFactoryBridge;
import com.baidu.webkit.sdk.internal.ISslCertificateGlobalBridge;
import com.baidu.webkit.sdk.internal.ISslErrorGlobalBridge;
import com.baidu.webkit.sdk.internal.IWebAddressBridge;
import com.baidu.webkit.sdk.internal.IWebKitInitBridge;
import com.baidu.webkit.sdk.internal.IWebKitVersionBridge;
import com.baidu.webkit.sdk.internal.IWebSettingsGlobalBridge;
import com.baidu.webkit.sdk.internal.IWebViewGlobalBridge;

import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

public class ProxyFactory implements IProxyFactoryBridge{
	/**
	 * Created on the first call to getInstance and reused afterwards; the private constructor
	 * leaves getInstance as the only way to obtain one.
	 */
	private static ProxyFactory sInstance = null;
	
	private ProxyFactory() {
	}
	
	/**
	 * Lazily builds the factory: the first call sees null and creates it, and later calls return
	 * that same object.
	 */
	public static ProxyFactory getInstance() {
		if(sInstance == null) {
			sInstance = new ProxyFactory();
		}
		
		return sInstance;
	}

	/**
	 * Five WebViewProxy overloads follow; each forwards its arguments in the same order to the
	 * matching WebViewProxy constructor, with the SDK-level BWebView passed last.
	 */
	@Override
	public WebViewProxy createWebViewProxy(Context context, BWebView child) {
		return new WebViewProxy(context, child);
	}

	@Override
	public WebViewProxy createWebViewProxy(Context context,
									AttributeSet attrs, BWebView genericWebView) {
		return new WebViewProxy(context, attrs, genericWebView);
	}

	@Override
	public WebViewProxy createWebViewProxy(Context context,
			AttributeSet attrs, int defStyle, BWebView genericWebView) {
		return new WebViewProxy(context, attrs, defStyle, genericWebView);
	}
	

	@Override
	public WebViewProxy createWebViewProxy(Context context, AttributeSet attrs,
			int defStyle, boolean privateBrowsing,
			BWebView genericWebView) {
		return new WebViewProxy(context, attrs, defStyle, privateBrowsing, genericWebView);
	}

	@Override
	public WebViewProxy createWebViewProxy(Context context, AttributeSet attrs,
			int defStyle, Map<String, Object> javascriptInterfaces,
			boolean privateBrowsing, BWebView genericWebView) {
		return new WebViewProxy(context, attrs, defStyle, javascriptInterfaces, privateBrowsing, genericWebView);
	}

	@Override
	public WebResourceResponseProxy createWebResourceResponse(String mimeType,
			String encoding, InputStream data) {
		return new WebResourceResponseProxy(mimeType, encoding, data);
	}

	/**
	 * Three certificate overloads mirror the SslCertificateProxy constructors: validity bounds
	 * given as strings, as Date objects, or taken from an X509Certificate.
	 */
	@Override
	public SslCertificateProxy createSslCertificateProxy(String issuedTo,
			String issuedBy, String validNotBefore, String validNotAfter) {
		return new SslCertificateProxy(issuedTo, issuedBy, validNotBefore, validNotAfter);
	}

	@Override
	public SslCertificateProxy createSslCertificateProxy(String issuedTo,
			String issuedBy, Date validNotBefore, Date validNotAfter) {
		return new SslCertificateProxy(issuedTo, issuedBy, validNotBefore, validNotAfter);
	}

	@Override
	public SslCertificateProxy createSslCertificateProxy(
			X509Certificate certificate) {
		return new SslCertificateProxy(certificate);
	}

	/**
	 * Methods named get...Instance return the shared object kept by the target class rather than a
	 * new one, so repeated calls hand back whatever that class's getInstance returns.
	 */
	@Override
	public WebIconDatabaseProxy getWebIconDatabaseProxyInstance() {
		return WebIconDatabaseProxy.getInstance();
	}

	@Override
	public WebViewDatabaseProxy getWebViewDatabaseProxyInstance(Context context) {
		return WebViewDatabaseProxy.getInstance(context);
	}

	@Override
	public CookieManagerProxy getCookieManagerProxyInstance(Context context) {
		return CookieManagerProxy.getInstance(context);
	}

	/**
	 * Cookie sync has two entry points: this one passes a Context to
	 * CookieSyncManagerProxy.createInstance, while getCookieSyncManagerProxyInstance below calls
	 * getInstance with no arguments.
	 */
	@Override
	public CookieSyncManagerProxy createCookieSyncManagerProxyInstance(Context context) {
		return CookieSyncManagerProxy.createInstance(context);
	}

	@Override
	public MimeTypeMapProxy getMimeTypeMapProxyInstance() {
		return MimeTypeMapProxy.getInstance();
	}

	@Override
	public CookieSyncManagerProxy getCookieSyncManagerProxyInstance() {
		return CookieSyncManagerProxy.getInstance();
	}

	@Override
	public WebStorageProxy getWebStorageProxyInstance() {
		return WebStorageProxy.getInstance();
	}

	@Override
	public GeolocationPermissionsProxy getGeolocationPermissionsProxyInstance() {
		return GeolocationPermissionsProxy.getInstance();
	}

	@Override
	public URLUtilProxy createURLUtilProxy() {
		return new URLUtilProxy();
	}

	@Override
	public DateSorterProxy createDateSorterProxy(Context context) {
		return new DateSorterProxy(context);
	}

	/**
	 * CacheResultProxy is a nested class of CacheManagerGlobalProxy and is built here without
	 * arguments.
	 */
	@Override
	public CacheManagerGlobalProxy.CacheResultProxy createCacheResultProxy() {
		return new CacheManagerGlobalProxy.CacheResultProxy();
	}

	@Override
	public IWebSettingsGlobalBridge createWebSettingsGlobalProxy() {
		return new WebSettingsGlobalProxy();
	}

	@Override
	public IWebViewGlobalBridge createWebViewGlobalProxy() {
		return new WebViewGlobalProxy();
	}

	@Override
	public ICookieManagerGlobalBridge createCookieManagerGlobalProxy(
			Context context) {
		return new CookieManagerGlobalProxy(context);
	}

	@Override
	public ISslCertificateGlobalBridge createSslCertificateGlobalProxy(
			Context context) {
		return new SslCertificateGlobalProxy(context);
	}

	@Override
	public ICacheManagerGlobalBridge createCacheManagerGlobalProxy() {
		return new CacheManagerGlobalProxy();
	}

	/**
	 * Despite the create prefix, this returns the same shared MimeTypeMapProxy as
	 * getMimeTypeMapProxyInstance, so one object serves both the global bridge and the
	 * per-instance role.
	 */
	@Override
	public IMimeTypeMapGlobalBridge createMimeTypeMapGlobalProxy() {
		return MimeTypeMapProxy.getInstance();
	}

	@Override
	public IWebKitInitBridge createWebKitInitProxy() {
		return new WebKitInitProxy();
	}

	@Override
	public INotificationManagerThreadBridge getNotificationManagerThreadProxyInstance() {
		return NotificationManagerThreadProxy.getInstance();
	}

	@Override
	public IWebKitVersionBridge createWebKitVersionGlobalProxy() {
		return new WebKitVersionProxy();
	}

	/**
	 * Wraps the address string in a WebAddressProxy, which is itself the engine's WebAddress.
	 */
	@Override
	public IWebAddressBridge creteWebAddress(String address) {
		return new WebAddressProxy(address);
	}

	@Override
	public ISslErrorGlobalBridge createSslErrorGlobalProxy() {
		return new SslErrorGlobalProxy();
	}

	@Override
	public GeolocationServiceProxy getLocationServiceProxyInstance(
			Context context) {
		return GeolocationServiceProxy.getInstance(context);
	}
}
