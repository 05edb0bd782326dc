/*
 * Engines supply cancel, the only answer this type declares.
 */
package com.baidu.webkit.sdk;

/**
 * Answers a server's request for a client certificate.
 */
public abstract class BClientCertRequestHandler {
    public abstract void cancel();
}
