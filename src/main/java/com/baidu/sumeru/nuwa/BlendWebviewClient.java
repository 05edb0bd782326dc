/*
 * Forwards page-start and page-finish events, tagged with a web view id, to an optional callback
 * after the parent client has handled them. setWebviewId changes the id that later events carry,
 * and a null callback leaves only the parent behaviour.
 */
package com.baidu.sumeru.nuwa;

import android.graphics.Bitmap;

import com.baidu.webkit.sdk.BWebView;

public class BlendWebviewClient extends NuwaWebViewClient{

	private IBlendWebviewClientCallback callback = null;
	private String webviewId = "";
	
	public BlendWebviewClient(NuwaWebview nuwaWebview, String webviewId,  IBlendWebviewClientCallback callback) {
		super(nuwaWebview);
		this.callback = callback;
		this.webviewId = webviewId;
	}
	
	public void setWebviewId(String webpageId) {
		webviewId = webpageId;
	}
	
	@Override
	public void onPageFinished(BWebView view, String url) {
		super.onPageFinished(view, url);
		if (callback != null) {
			callback.onPageFinished(webviewId, view, url);
		}
	}

	@Override
	public void onPageStarted(BWebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (callback != null) {
			callback.onPageStarted(webviewId, view, url, favicon);
		}
	}

}
