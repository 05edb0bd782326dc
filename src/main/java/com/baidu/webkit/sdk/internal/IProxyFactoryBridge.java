/*
 * Serves as the single point through which the SDK obtains every engine-side object. These are
 * view proxies bound to a BWebView, resource responses, SSL certificates, the B-prefixed managers
 * and databases, and the Global bridges that stand for the engine's static members. The SDK's
 * public classes forward their calls to the objects returned here. Exposing a further engine
 * feature therefore means adding a method here along with the bridge type it returns.
 */
package com.baidu.webkit.sdk.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.webkit.sdk.BCookieManager;
import com.baidu.webkit.sdk.BCookieSyncManager;
import com.baidu.webkit.sdk.BGeolocationPermissions;
import com.baidu.webkit.sdk.BMimeTypeMap;
import com.baidu.webkit.sdk.BWebIconDatabase;
import com.baidu.webkit.sdk.BWebStorage;
import com.baidu.webkit.sdk.BWebView;
import com.baidu.webkit.sdk.BWebViewDatabase;

import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

/**
 * The separate engine's factory (its class is looked up by name): every object the SDK needs from
 * that engine is made or handed out here.
 */
public interface IProxyFactoryBridge {
    /**
     * The overloads follow the platform WebView constructors, with the owning BWebView passed last
     * in each one.
     */
    IWebViewBridge createWebViewProxy(Context context, BWebView webView);

    IWebViewBridge createWebViewProxy(Context context, AttributeSet attrs, BWebView webView);

    IWebViewBridge createWebViewProxy(Context context, AttributeSet attrs, int defStyle,
            BWebView webView);

    IWebViewBridge createWebViewProxy(Context context, AttributeSet attrs, int defStyle,
            boolean privateBrowsing, BWebView webView);

    /**
     * javaScriptInterfaces maps interface names to the objects registered under them.
     */
    IWebViewBridge createWebViewProxy(Context context, AttributeSet attrs, int defStyle,
            Map<String, Object> javaScriptInterfaces, boolean privateBrowsing, BWebView webView);

    IWebResourceResponseBridge createWebResourceResponse(String mimeType, String encoding,
            InputStream data);

    /**
     * This form takes the validity bounds as strings, the next as Dates, and the one after builds
     * everything from an X.509 certificate.
     */
    ISslCertificateBridge createSslCertificateProxy(String issuedTo, String issuedBy,
            String validNotBefore, String validNotAfter);

    ISslCertificateBridge createSslCertificateProxy(String issuedTo, String issuedBy,
            Date validNotBefore, Date validNotAfter);

    ISslCertificateBridge createSslCertificateProxy(X509Certificate certificate);

    BWebIconDatabase getWebIconDatabaseProxyInstance();

    BWebViewDatabase getWebViewDatabaseProxyInstance(Context context);

    BCookieManager getCookieManagerProxyInstance(Context context);

    /**
     * Unlike getCookieSyncManagerProxyInstance below, this variant takes a Context.
     */
    BCookieSyncManager createCookieSyncManagerProxyInstance(Context context);

    BMimeTypeMap getMimeTypeMapProxyInstance();

    BCookieSyncManager getCookieSyncManagerProxyInstance();

    BWebStorage getWebStorageProxyInstance();

    BGeolocationPermissions getGeolocationPermissionsProxyInstance();

    IURLUtilBridge createURLUtilProxy();

    IDateSorterBridge createDateSorterProxy(Context context);

    ICacheResultBridge createCacheResultProxy();

    IWebSettingsGlobalBridge createWebSettingsGlobalProxy();

    IWebViewGlobalBridge createWebViewGlobalProxy();

    ICookieManagerGlobalBridge createCookieManagerGlobalProxy(Context context);

    ISslCertificateGlobalBridge createSslCertificateGlobalProxy(Context context);

    ICacheManagerGlobalBridge createCacheManagerGlobalProxy();

    IMimeTypeMapGlobalBridge createMimeTypeMapGlobalProxy();

    IWebKitInitBridge createWebKitInitProxy();

    INotificationManagerThreadBridge getNotificationManagerThreadProxyInstance();

    IWebKitVersionBridge createWebKitVersionGlobalProxy();

    /**
     * Takes the raw address text, and the returned bridge exposes its parts.
     */
    IWebAddressBridge creteWebAddress(String address);

    ISslErrorGlobalBridge createSslErrorGlobalProxy();

    /**
     * The result is a plain Object, so callers must cast it to the type they expect.
     */
    Object getLocationServiceProxyInstance(Context context);
}
