/*
 * Builds the engine's response object from a MIME type, an encoding and a data stream, all handed
 * to the engine constructor unchanged.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.internal.IWebResourceResponseBridge;

import java.io.InputStream;

/**
 * Is itself the engine's WebResourceResponse, so WebViewClientProxy can hand the bridge that
 * BWebResourceResponse.getWebKitObj returns straight back to the engine.
 */
public class WebResourceResponseProxy extends WebResourceResponse implements
        IWebResourceResponseBridge {

    public WebResourceResponseProxy(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
