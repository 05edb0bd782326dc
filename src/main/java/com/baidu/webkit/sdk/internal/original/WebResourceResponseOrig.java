/*
 * Builds a platform WebResourceResponse from a MIME type, encoding and data stream and offers it
 * through IWebResourceResponseBridge.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.WebResourceResponse;

import com.baidu.webkit.sdk.internal.IWebResourceResponseBridge;

import java.io.InputStream;

public class WebResourceResponseOrig extends WebResourceResponse implements
		IWebResourceResponseBridge {

	private WebResourceResponse mResponse = null;

	public WebResourceResponseOrig(String mimeType, String encoding,
			InputStream data) {
		super(mimeType, encoding, data);
	}

}
