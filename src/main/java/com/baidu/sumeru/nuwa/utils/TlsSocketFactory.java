/*
 * Adapts the Apache HttpClient SSLSocketFactory so that its sockets come from a TLS SSLContext
 * built over the given trust store. The super constructor receives the same store, but both
 * createSocket overrides bypass it and delegate to sslContext's socket factory.
 */
package com.baidu.sumeru.nuwa.utils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TlsSocketFactory extends SSLSocketFactory {
    private SSLContext sslContext;

    public TlsSocketFactory(KeyStore truststore) throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        super(truststore);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null or empty store becomes init(null), which makes the factory use the platform's
        // default trusted certificates; no key managers are given, so no client certificate is
        // offered.
        tmf.init(truststore != null && truststore.size() > 0 ? truststore : null);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }
    
    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
