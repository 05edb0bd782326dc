/*
 * Receives page-start and page-finish events together with the id of the web view that raised
 * them.
 */
package com.baidu.sumeru.nuwa;

import android.graphics.Bitmap;

import com.baidu.webkit.sdk.BWebView;

public interface IBlendWebviewClientCallback {
	public void onPageFinished(String webviewId, BWebView view, String url);

	public void onPageStarted(String webviewId, BWebView view, String url, Bitmap favicon);
}
