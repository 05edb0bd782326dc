/*
 * Builds an HTTP client on the Apache DefaultHttpClient with 30-second timeouts, a pool of at most
 * 10 connections, an optional proxy taken from ConnectManager, and transparent gzip handling. The
 * constructor fills the shared HttpParams, which the lazily built connection manager and the
 * request pipeline read later. A request interceptor asks for gzip, and a response interceptor
 * replaces a gzip-encoded entity with GzipResponseEntity, which inflates the body as it is read.
 * Call close() when done so the connection pool is shut down.
 */
package com.baidu.sumeru.nuwa.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * Network request client that extend from DefaultHttpClient
 */
public class FrontiaHttpClient extends DefaultHttpClient {

  protected static final String DEFAULT_USER_AGENT = "Baidu-Frontia-Android";
  private boolean wapNetwork = false;

  protected static final int DEFAULT_MAX_CONNECTIONS = 10;
  protected static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
  protected static final int DEFAULT_MAX_RETRIES = 3;
  protected static final int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;

  protected static final String ENCODING_GZIP = "gzip";
  protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

  /**
   * Never thrown; close() uses it only as a one-shot flag, nulling it after the first shutdown so
   * later calls do nothing.
   */
  private RuntimeException leakTrace = new IllegalStateException("ProxyHttpClient created and never closed");

  /**
   * Default constructor
   */
  public FrontiaHttpClient() {
    this(null, null, null);
  }

  /**
   * Constructor
   * 
   * @param context
   *          The Context in which this client was created.
   */
  public FrontiaHttpClient(Context context) {
    this(context, null, null);
  }

  /**
   * Constructor
   * 
   * @param context
   *          The Context in which this client was created.
   * @param userAgent
   *          The user agent used in HTTP request headers.
   */
  public FrontiaHttpClient(final Context context, String userAgent) {
    this(context, userAgent, null);
  }

  /**
   * Every other constructor delegates here. The first getParams() call makes DefaultHttpClient
   * call createHttpParams() below, so Expect-continue is already off before these settings are
   * added.
   */
  public FrontiaHttpClient(Context context, String userAgent, ConnectManager networkConnManager) {
    String proxy = null;
    String proxyPort = null;

    HttpParams httpParams = getParams();
    HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECT_TIMEOUT); // 30 * 1000, Connect time
    HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_CONNECT_TIMEOUT); // 30 * 1000, Socket time
    HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE); // 8 * 1024

    // A manager passed in wins over the context; with only a context a new ConnectManager is built
    // from it; with neither, no proxy is set and wapNetwork stays false.
    if (context != null || networkConnManager != null) {
      if (networkConnManager == null && context != null) {
        networkConnManager = new ConnectManager(context);
      }

      if (networkConnManager != null) {
        wapNetwork = networkConnManager.isWapNetwork();
        proxy = networkConnManager.getProxy();
        proxyPort = networkConnManager.getProxyPort();
      }
    }

    // use wifiproxy
    if (!TextUtils.isEmpty(proxy) && !TextUtils.isEmpty(proxyPort)) {
      // Both host and port must be non-empty. Integer.valueOf turns "8080" into 8080 but throws
      // NumberFormatException out of the constructor for a non-numeric port.
      HttpHost proxyHost = new HttpHost(proxy, Integer.valueOf(proxyPort));
      httpParams.setParameter (ConnRoutePNames.DEFAULT_PROXY, proxyHost);
    }

    // A null or empty userAgent falls back to DEFAULT_USER_AGENT; getParams() and httpParams are
    // the same object, so both branches write the same params.
    if (!TextUtils.isEmpty(userAgent)) {
      HttpProtocolParams.setUserAgent(getParams(), userAgent);
    } else {
      HttpProtocolParams.setUserAgent(httpParams, DEFAULT_USER_AGENT);
    }

    // Waits at most 30000 ms for a pooled connection and caps both per-route and total connections
    // at 10, so a single host can take the whole pool.
    ConnManagerParams.setTimeout(httpParams, DEFAULT_CONNECT_TIMEOUT);
    ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
    ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
    HttpConnectionParams.setTcpNoDelay(httpParams, true);
    HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);

    // Adds Accept-Encoding: gzip only when the caller has not set that header, so an explicit
    // value is kept.
    addRequestInterceptor(new HttpRequestInterceptor() {
      public void process(org.apache.http.HttpRequest request, HttpContext context) throws HttpException, IOException {
        // Add header to accept gzip encoding
        if (!request.containsHeader(HEADER_ACCEPT_ENCODING))
          request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
      }
    });
    // Wraps the entity when any Content-Encoding element equals gzip, ignoring case: "GZIP"
    // matches, while a missing header or "deflate" leaves the response untouched.
    addResponseInterceptor(new HttpResponseInterceptor() {
      public void process(final HttpResponse response, final HttpContext context) throws HttpException,
          IOException {
        final HttpEntity entity = response.getEntity();

        if (entity == null) {
          return;
        }

        final Header encoding = entity.getContentEncoding();
        if (encoding != null) {
          for (HeaderElement element : encoding.getElements()) {
            if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
              response.setEntity(new GzipResponseEntity(entity));
              break;
            }
          }
        }
      }
    });
  }

  /**
   * DefaultHttpClient calls this when it first builds its connection manager.
   */
  @Override
  protected ClientConnectionManager createClientConnectionManager() {
    // Registers plain sockets on port 80 and TLS on 443. TlsSocketFactory gets a freshly loaded
    // empty key store and strict host-name checking; if building it throws anything, the library's
    // default SSLSocketFactory is used instead.
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    SSLSocketFactory socketFactory;
    try {
      KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      trustStore.load(null, null);

      socketFactory = new TlsSocketFactory(trustStore);
      socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    } catch (Exception e) {
      socketFactory = SSLSocketFactory.getSocketFactory();
    }

    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https", socketFactory, 443));

    // Lets several threads share this client; the pool limits set in the constructor are read from
    // getParams().
    return new ThreadSafeClientConnManager(getParams(), schemeRegistry);
  }

  /**
   * Set request timeout
   * 
   * @param timeout
   *          Max waiting time (milliseconds)
   */
  public void setTimeout(int timeout) {
    // Zero or negative resets to 30000 ms. One value bounds the pool wait, the connect and each
    // socket read separately, so setTimeout(5000) does not cap the whole request at 5 s.
    if (timeout <= 0) {
      timeout = DEFAULT_CONNECT_TIMEOUT;
    }
    // timeout on client
    final HttpParams httpParams = getParams();
    ConnManagerParams.setTimeout(httpParams, timeout);
    HttpConnectionParams.setSoTimeout(httpParams, timeout);
    HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
  }

  /**
   * Set request user agent
   * 
   * @param userAgent
   *          User agent of HTTP request headers
   */
  public void setUserAgent(String userAgent) {
    HttpProtocolParams.setUserAgent(getParams(), userAgent);
  }

  /**
   * Set maximum of retries
   * 
   * @param maxRetries
   *          Maximum of retries
   */
  public void setMaxRetries(int maxRetries) {
    if (maxRetries <= 0) {
      maxRetries = DEFAULT_MAX_RETRIES;
    }
    // Zero or negative became 3 above; false tells DefaultHttpRequestRetryHandler not to retry a
    // request once it has been fully sent.
    setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(maxRetries, false));
  }

  /**
   * Is wap proxy or not
   * 
   * @return If using wap proxy, return true; otherwise return false
   */
  public boolean isWap() {
    return wapNetwork;
  }

  @Override
  protected HttpParams createHttpParams() {
    // Turning off Expect: 100-continue makes a request with a body send it at once instead of
    // waiting for an interim server reply.
    HttpParams httpParams = super.createHttpParams();
    HttpProtocolParams.setUseExpectContinue(httpParams, false);
    return httpParams;
  }

  public HttpResponse executeSafely(HttpUriRequest request) throws ClientProtocolException, IOException {
    try {
      // A NullPointerException from inside execute becomes a ClientProtocolException, so callers
      // handle only the declared checked exceptions; other runtime exceptions still pass through.
      return execute(request);
    } catch (NullPointerException e) {
      throw new ClientProtocolException(e);
    }
  }

  public void close() {
    // Free the source of httpclient
    if (leakTrace != null) {
      // getConnectionManager() builds the manager if it does not exist yet, so closing an unused
      // client creates a pool and shuts it down.
      getConnectionManager().shutdown();
      leakTrace = null;
    }
  }

  private static final class GzipResponseEntity extends HttpEntityWrapper {
    public GzipResponseEntity(final HttpEntity entity) {
      super(entity);
    }

    @Override
    public final InputStream getContent() throws IOException {
      return new GZIPInputStream(wrappedEntity.getContent());
    }

    @Override
    public final long getContentLength() {
      // The inflated size is unknown in advance, so -1 is reported instead of the compressed
      // length sent by the server.
      return -1;
    }
  }
}
