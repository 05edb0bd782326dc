/*
 * Wraps an engine-provided resource response bridge that is created only when the running engine
 * supports it. Each getter and setter forwards to the bridge, or degrades to a no-op or null when
 * the bridge was not created.
 */
package com.baidu.webkit.sdk;

import com.baidu.webkit.sdk.internal.IWebResourceResponseBridge;
import com.baidu.webkit.sdk.internal.VersionUtils;

import java.io.InputStream;

public class BWebResourceResponse {
    
    private IWebResourceResponseBridge mWebResourceResponse = null;

    /**
     * On an unsupported engine the bridge stays null after reporting, so the instance remains
     * usable but inert.
     */
    public BWebResourceResponse(String mimeType, String encoding, InputStream data) {
        if (isWebKitVersionNotSupport()) {
            VersionUtils.reportlassNotSupport();
        } else {
            mWebResourceResponse = BWebKitFactory.createWebResourceResponse(BWebKitFactory.getContext(),
                    mimeType, encoding, data);
        }
    }

    /**
     * Returns the bridge field itself, and null when the engine is unsupported.
     */
    public Object getWebKitObj() {
        return mWebResourceResponse;
    }

    /**
     * True only for an engine other than ENGINE_ZEUS with a current version below 11; ENGINE_ZEUS
     * counts as supported at any version.
     */
    private boolean isWebKitVersionNotSupport() {
        return (BWebKitFactory.getCurEngine() != BWebKitFactory.ENGINE_ZEUS
                && VersionUtils.getCurrentVersion() < 11);
    }
    
    public InputStream getData() {
        return (mWebResourceResponse != null ? mWebResourceResponse.getData() : null);
    }

    public String getEncoding() {
        return (mWebResourceResponse != null ? mWebResourceResponse.getEncoding() : null);
    }

    public String getMimeType() {
        return (mWebResourceResponse != null ? mWebResourceResponse.getMimeType() : null);
    }

    public void setData(InputStream data) {
        if (mWebResourceResponse != null) {
            mWebResourceResponse.setData(data);
        }
    }

    public void setEncoding(String encoding) {
        if (mWebResourceResponse != null) {
            mWebResourceResponse.setEncoding(encoding);
        }
    }
    
    public void setMimeType(String mimeType) {
        if (mWebResourceResponse != null) {
            mWebResourceResponse.setMimeType(mimeType);
        }
    }
}
