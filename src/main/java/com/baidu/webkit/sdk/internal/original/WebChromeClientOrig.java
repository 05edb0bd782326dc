/*
 * Receives platform WebChromeClient callbacks and forwards each one to the app's BWebChromeClient.
 * Platform arguments become SDK types on the way: the platform WebView parameter is ignored in
 * favour of the generic BWebView taken at construction. Callbacks, results and messages are
 * wrapped in the matching Orig wrappers, and null is passed on as null. Return values from the app
 * client go back to the platform unchanged. onCreateWindow alters a platform object, swapping the
 * transport in the result message while the app handles it.
 */
package com.baidu.webkit.sdk.internal.original;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.baidu.webkit.sdk.BConsoleMessage;
import com.baidu.webkit.sdk.BJsPromptResult;
import com.baidu.webkit.sdk.BJsResult;
import com.baidu.webkit.sdk.BWebChromeClient;
import com.baidu.webkit.sdk.BWebView;

public class WebChromeClientOrig extends WebChromeClient {

	private BWebView mWebViewGeneric;
	private BWebChromeClient mAppClient;

	/**
	 * Captures the generic view once; every view-taking callback passes this object to the app
	 * client.
	 */
	public WebChromeClientOrig(WebViewOrig webView, BWebChromeClient appClient) {
		mWebViewGeneric = webView.getGenericWebView();
		mAppClient = appClient;
	}

	/**
	 * Without a WebViewOrig the generic view stays null, so callbacks such as onProgressChanged
	 * hand the app client a null view.
	 */
	public WebChromeClientOrig(BWebChromeClient appClient) {
		mAppClient = appClient;
	}

	@SuppressLint("NewApi")
	@Override
	public Bitmap getDefaultVideoPoster() {
		return mAppClient.getDefaultVideoPoster();
	}

	@SuppressLint("NewApi")
	@Override
	public View getVideoLoadingProgressView() {
		return mAppClient.getVideoLoadingProgressView();
	}

	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public void getVisitedHistory(ValueCallback<String[]> callback) {

		// The app client gets a wrapper whose onReceiveValue calls the platform callback, so
		// answering it completes the platform request.
		ValueCallbackOrigWrapper<String[]> callbackOrig = null;

		if (callback != null) {
			callbackOrig = new ValueCallbackOrigWrapper<String[]>(callback);
		}

		mAppClient.getVisitedHistory(callbackOrig);
	}

	@Override
	public void onCloseWindow(WebView window) {
		mAppClient.onCloseWindow(mWebViewGeneric);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

		// A null console message reaches the app client as null; the client's boolean answer is
		// returned to the platform as is.
		BConsoleMessage msg = null;

		if (consoleMessage != null) {
			msg = new ConsoleMessageOrig(consoleMessage);
		}

		return mAppClient.onConsoleMessage(msg);
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		mAppClient.onConsoleMessage(message, lineNumber, sourceID);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		
		
		int sdk = android.os.Build.VERSION.SDK_INT;
		
		Object o = null;
		// The app client expects the SDK transport type, so the platform transport is saved in o
		// and replaced by a WebViewTransportOrig around it; a message with no obj is left as is
		// and o stays null.
		if(resultMsg != null && resultMsg.obj != null)
		{
			o = resultMsg.obj;
			resultMsg.obj = new WebViewOrig.WebViewTransportOrig((android.webkit.WebView.WebViewTransport)resultMsg.obj);
		}
		
		boolean ret = mAppClient.onCreateWindow(mWebViewGeneric, isDialog, isUserGesture,
				resultMsg);
		
		// From API 19 on, the original transport object is handed back
		if ( sdk >= 19 && resultMsg != null )
		{
			// Below API 19 the wrapper stays in the message after the app client returns; at 19
			// and above obj goes back to the saved value, which is null if there was no transport.
			resultMsg.obj = o;
		}
		
		return ret;
	}

	@Override
	public void onExceededDatabaseQuota(String url,
			String databaseIdentifier, long currentQuota, long estimatedSize,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

		// Quota updaters are wrapped so the app client's answer reaches the platform updater; a
		// null updater stays null.
		WebStorageOrig.QuotaUpdaterOrigWrapper updaterOrig = null;

		if (quotaUpdater != null) {
			updaterOrig = new WebStorageOrig.QuotaUpdaterOrigWrapper(
					quotaUpdater);
		}

		mAppClient.onExceededDatabaseQuota(url, databaseIdentifier,
				currentQuota, estimatedSize, totalUsedQuota, updaterOrig);
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {

		mAppClient.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {

		GeolocationPermissionsOrig.CallbackOrigWrapper callbackOrig = null;

		if (callback != null) {
			callbackOrig = new GeolocationPermissionsOrig.CallbackOrigWrapper(
					callback);
		}

		mAppClient.onGeolocationPermissionsShowPrompt(origin, callbackOrig);

	}

	@Override
	public void onHideCustomView() {
		mAppClient.onHideCustomView();
	}

	public void setupAutoFill(Message msg) {
		mAppClient.setupAutoFill(msg);
	}
	
	public void setInstallableWebApp(){
		mAppClient.setInstallableWebApp();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {

		// Each JavaScript dialog result is wrapped so the app client confirms or cancels the
		// platform result through it; onJsBeforeUnload, onJsConfirm and onJsPrompt follow the same
		// pattern.
		BJsResult ret = null;

		if (result != null) {
			ret = new JsResultOrig(result);
		}

		return mAppClient.onJsAlert(mWebViewGeneric, url, message, ret);

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {

		BJsResult ret = null;

		if (result != null) {
			ret = new JsResultOrig(result);
		}

		return mAppClient.onJsBeforeUnload(mWebViewGeneric, url, message, ret);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {

		BJsResult ret = null;

		if (result != null) {
			ret = new JsResultOrig(result);
		}

		return mAppClient.onJsConfirm(mWebViewGeneric, url, message, ret);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {

		BJsPromptResult ret = null;

		if (result != null) {
			ret = new JsPromptResultOrig(result);
		}

		return mAppClient.onJsPrompt(mWebViewGeneric, url, message,
				defaultValue, ret);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onJsTimeout() {
		return mAppClient.onJsTimeout();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mAppClient.onProgressChanged(mWebViewGeneric, newProgress);
	}

	@SuppressLint("NewApi")
	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

		WebStorageOrig.QuotaUpdaterOrigWrapper updaterOrig = null;

		if (quotaUpdater != null) {
			updaterOrig = new WebStorageOrig.QuotaUpdaterOrigWrapper(
					quotaUpdater);
		}

		mAppClient.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota,
				updaterOrig);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		mAppClient.onReceivedIcon(mWebViewGeneric, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		mAppClient.onReceivedTitle(mWebViewGeneric, title);
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		mAppClient.onReceivedTouchIconUrl(mWebViewGeneric, url, precomposed);
	}

	@Override
	public void onRequestFocus(WebView view) {
		mAppClient.onRequestFocus(mWebViewGeneric);
	}

	/**
	 * Inner, non-static class, so each wrapper keeps a reference to its enclosing client;
	 * getWebKitObj exposes the platform callback for code that needs to unwrap it.
	 */
	class CustomViewCallbackOrigWrapper implements BWebChromeClient.BCustomViewCallback {

		private CustomViewCallback mCallback = null;

		public CustomViewCallbackOrigWrapper(CustomViewCallback webkitCallback) {
			mCallback = webkitCallback;
		}

		@SuppressLint("NewApi")
		@Override
		public void onCustomViewHidden() {
			mCallback.onCustomViewHidden();
		}

		public Object getWebKitObj() {

			return mCallback;
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onShowCustomView(View view,
			WebChromeClient.CustomViewCallback callback) {

		CustomViewCallbackOrigWrapper callbackOrig = null;

		if (callback != null) {
			callbackOrig = new CustomViewCallbackOrigWrapper(callback);
		}

		mAppClient.onShowCustomView(view, callbackOrig);
	}

	@SuppressLint("NewApi")
	@Override
	public void onShowCustomView(View view, int requestedOrientation,
			WebChromeClient.CustomViewCallback callback) {

		CustomViewCallbackOrigWrapper callbackOrig = null;

		if (callback != null) {
			callbackOrig = new CustomViewCallbackOrigWrapper(callback);
		}

		mAppClient.onShowCustomView(view, requestedOrientation, callbackOrig);

	}

	/**
	 * The three openFileChooser overloads share one pattern: the platform upload callback is
	 * wrapped so the app client delivers the chosen Uri to it, and the accept type and capture
	 * arguments pass through unchanged.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile) {

		ValueCallbackOrigWrapper<Uri> callbackOrig = null;

		if (uploadFile != null) {
			callbackOrig = new ValueCallbackOrigWrapper<Uri>(uploadFile);
		}

		mAppClient.openFileChooser(callbackOrig);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType) {

		ValueCallbackOrigWrapper<Uri> callbackOrig = null;

		if (uploadFile != null) {
			callbackOrig = new ValueCallbackOrigWrapper<Uri>(uploadFile);
		}

		mAppClient.openFileChooser(callbackOrig, acceptType);
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType, String capture) {

		ValueCallbackOrigWrapper<Uri> callbackOrig = null;

		if (uploadFile != null) {
			callbackOrig = new ValueCallbackOrigWrapper<Uri>(uploadFile);
		}

		mAppClient.openFileChooser(callbackOrig, acceptType, capture);
	}

}
