/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebResourceResponse. That
 * engine is an outside renderer downloaded and loaded at run time; it never installs here, so the
 * app stays on the original engine and no code runs this. A plain holder of a response's MIME
 * type, encoding and data.
 */
package com.baidu.zeus;

import java.io.InputStream;

public class WebResourceResponse {
    private String mMimeType;
    private String mEncoding;
    private InputStream mInputStream;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        mMimeType = mimeType;
        mEncoding = encoding;
        mInputStream = data;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public void setData(InputStream data) {
        mInputStream = data;
    }

    public InputStream getData() {
        return mInputStream;
    }
}
