/*
 * Holds a MIME type, an encoding and a data stream, each of which can be read and replaced after
 * creation.
 */
package com.baidu.webkit.sdk.internal;

import java.io.InputStream;

/**
 * A resource response of the current engine, behind BWebResourceResponse.
 */
public interface IWebResourceResponseBridge {
    InputStream getData();

    String getEncoding();

    String getMimeType();

    void setData(InputStream data);

    void setEncoding(String encoding);

    void setMimeType(String mimeType);
}
