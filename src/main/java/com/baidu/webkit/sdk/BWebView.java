/*
 * Presents an Android layout that stands in for a web view: each constructor asks BWebKitFactory
 * for an engine-specific IWebViewBridge, and init places that bridge's inner view inside this
 * layout as a full-size child. Nearly every public call, and the drawing, touch and scroll
 * overrides, passes through checkValidation and is then forwarded to the bridge. Once destroy has
 * nulled the bridge, these calls return null, false, 0 or 1f, or fall back to the superclass. Many
 * calls are also gated on BWebKitFactory.getCurEngine() and VersionUtils.getCurrentVersion(), and
 * call VersionUtils.reportMethodNotSupport when neither condition holds. Static methods pick an
 * engine-wide helper class by the current engine, and private helpers reach engine internals by
 * reflection, using method and field names.
 */
package com.baidu.webkit.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ZoomButtonsController;

import com.baidu.webkit.sdk.internal.IWebViewBridge;
import com.baidu.webkit.sdk.internal.ReflectUtils;
import com.baidu.webkit.sdk.internal.VersionUtils;
import com.baidu.webkit.sdk.internal.original.WebViewOrig;
import com.baidu.webkit.sdk.internal.zeus.WebViewGlobalZeus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@SuppressWarnings("deprecation")
public class BWebView extends AbsoluteLayout{
	
	private static final String LOG_TAG = "BWebView";

	public static class BWebViewTransport {
		
		public synchronized void setWebView(BWebView webview) {
			
		}
		
		public synchronized BWebView getWebView() {
			return null;
		}
	};
	/**
	 * 对IWebView接口的简单封装
	 */
	private IWebViewBridge mWebViewWrapper = null;
	
    /**
     * Each constructor assigns the bridge before calling init, because init reads mWebViewWrapper;
     * the factory also receives this view.
     */
    public BWebView(Context context) {
		super(context);
		mWebViewWrapper = BWebKitFactory.createConcreteWebView(context, this);
		init();
	}

	public BWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWebViewWrapper = BWebKitFactory.createConcreteWebView(context, attrs, this);
		init();
	}

	public BWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mWebViewWrapper = BWebKitFactory.createConcreteWebView(context, attrs, defStyle, this);
		init();
	}
	
	/**
	 * The JavaScript interface map and the private-browsing flag go only to the factory, while the
	 * superclass receives defStyle.
	 */
	public BWebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
		super(context, attrs, defStyle);
		mWebViewWrapper = BWebKitFactory.createConcreteWebView(context, attrs, defStyle, javaScriptInterfaces, privateBrowsing, this);
		init();
	}
	
	public BWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle);
		mWebViewWrapper = BWebKitFactory.createConcreteWebView(context, attrs, defStyle, privateBrowsing, this);
		init();
	}
	

	/**
	 * Sets up a freshly built view. If the factory returned null, checkValidation fails here, a
	 * stack trace is printed and the view behaves as destroyed from then on.
	 */
	private void init() {
		if (!checkValidation()) {
			return;
		}
		// FILL_PARENT in both directions at position 0,0 makes the inner view cover this layout,
		// which is an AbsoluteLayout.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
	            LayoutParams.FILL_PARENT, 0, 0);
		addView(mWebViewWrapper.getWebView(), lp);
		// Exposes the factory's JavaScript object to pages under the name "t5_engine", but only
		// when BWebSettings.getEnableEngineStat() is true at construction time.
		if (BWebSettings.getEnableEngineStat()) {
			addJavascriptInterface(BWebKitFactory.JavascriptInterface(), "t5_engine");
		}
		getSettings();
		// Hands the value from BWebSettings.getCuid() to the factory on every construction, so
		// each new view passes it again.
		BWebKitFactory.setCuidJs(BWebSettings.getCuid());
		// These two calls change scrollbar and fading-edge behaviour on this outer layout, not on
		// the inner engine view.
		setHorizontalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}
	
	/**
	 * Returns true while the bridge exists. After destroy it builds an exception and catches it at
	 * once, so the printed stack trace shows which caller used a destroyed view, yet nothing
	 * propagates and the caller only sees false.
	 */
	private boolean checkValidation() {
		boolean ret = true;
		if (isDestroyed()) {
			try {
				throw new RuntimeException("BWebView has already been destroyed");
			} catch (Throwable t) {
				t.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Has no destroy check: it returns null after destroy instead of printing a trace.
	 */
	public IWebViewBridge getWebViewWrapper() {
		return mWebViewWrapper;
	}
	
	/**
	 * 实际地址定位在IWebView之下
	 */
	public AbsoluteLayout getWebView() {
		// Returns the inner view that init added as a child of this layout, or null once
		// destroyed.
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getWebView();
	}
	
	public void onResume() {
		if (!checkValidation()) {
			return;
		}
		// Goes to the bridge's onResumeSuper; there is no separate resume step for this layout
		// itself.
		mWebViewWrapper.onResumeSuper();
	}

	public void onPause() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.onPauseSuper();
	}
	
	public CharSequence getTextFieldText() {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getTextFieldText();
	}

	public void setTextFieldText(CharSequence inputText) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setTextFieldText(inputText);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Once destroyed, this layout's own onDraw does nothing at all, not even the superclass
		// drawing.
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.onDrawSuper(canvas);
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.onScrollChangedSuper(l, t, oldl, oldt);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		// After destroy, touches are reported as not handled (false), so they pass to views behind
		// this one.
		if (!checkValidation()) {
			return false;
		}
        return mWebViewWrapper.onTouchEventSuper(ev);
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!checkValidation()) {
			return false;
		}
        return mWebViewWrapper.onInterceptTouchEventSuper(ev);
    }
	
	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Runs for every child the layout draws, including the inner engine view added by init.
		if (!checkValidation()) {
			return false;
		}
		
		// A child whose class name equals this exact string is cast to SurfaceView and given
		// setZOrderOnTop(false), so its surface is not placed above the window. This is done
		// before each draw of that child.
		if (child.getClass().getName().equals("com.adobe.flashplayer.FlashPaintSurface")) {
			SurfaceView fps = (SurfaceView)child;
			fps.setZOrderOnTop(false);
		}
		
		return mWebViewWrapper.drawChildSuper(canvas, child, drawingTime);
	}
	
	public void setWebChromeClient(BWebChromeClient client) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setWebChromeClient(client);
	}
	
	/**
	 * Keeps the last client given to setWebViewClient, so getWebViewClient can answer without
	 * asking the bridge.
	 */
	private BWebViewClient mWebViewClient = null;
	
	public void setWebViewClient(BWebViewClient client) {
		if (!checkValidation()) {
			return;
		}
		// The client is stored before it is forwarded, and it stays stored after destroy.
		mWebViewClient = client;
		mWebViewWrapper.setWebViewClient(client);
	}
	
	/**
	 * Has no destroy check, so after destroy it still returns the last client that was set, or
	 * null if none was set.
	 */
	public BWebViewClient getWebViewClient() {
		return mWebViewClient;
	}
	
	@Deprecated
	public static interface BPictureListener{
		public abstract void onNewPicture(BWebView view, Picture picture);
	}
	
	@Deprecated
	public void setPictureListener(BPictureListener listener){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setPictureListener(listener);
	}
	
	public void setDownloadListener(BDownloadListener listener) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setDownloadListener(listener);
	}
	
	/**
	 * Asynchronous variant; the callback and both name arguments go to the bridge unchanged.
	 */
	public void saveWebArchive(final String basename,boolean autoname,final BValueCallback<String> callback){
		if (!checkValidation()) {
			return;
		}
		// Forwards on ENGINE_ZEUS at any version, or on any engine at version 11 or above. For
		// example, ENGINE_ORIGINAL at version 10 only calls reportMethodNotSupport, and no archive
		// is written.
		if(BWebKitFactory.getCurEngine()==BWebKitFactory.ENGINE_ZEUS||(VersionUtils.getCurrentVersion()>=11))
			mWebViewWrapper.saveWebArchive(basename,autoname,callback);
		else
			VersionUtils.reportMethodNotSupport();
	}
	
	public BWebBackForwardList saveState(Bundle outState) {
		if (!checkValidation()) {
			return null;
		}
		// The Bundle is filled or read by the bridge; restoreState below is its counterpart and
		// uses the same bridge.
		return mWebViewWrapper.saveStateSuper(outState);
	}
	
	public BWebBackForwardList restoreState(Bundle inState) {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.restoreStateSuper(inState);
	}
	
	public BWebSettings getSettings() {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getSettingsSuper();
	}
	
	/**
	 * Holds the "Referer" header of the last call to the two-argument loadUrl that passed its
	 * version gate; getReferer returns it.
	 */
	private String mReferer = null;

	public static final String SCHEME_TEL = "tel:";
    public static final String SCHEME_MAILTO = "mailto:";
	/**
	 * Unlike the other two prefixes, this one already carries a query part, so a search string is
	 * appended directly after "q=".
	 */
	public static final String SCHEME_GEO = "geo:0,0?q=";
	
	/**
	 * Hit-test result codes run from 0 (UNKNOWN_TYPE) to 11. Concrete results come from the bridge
	 * via getHitTestResultSuper, and getExtra2 carries a second string next to getExtra.
	 */
	public static abstract class BHitTestResult {
	    public static final int ANCHOR_TYPE = 1; 
	    public static final int PHONE_TYPE = 2;
	    public static final int GEO_TYPE = 3;
	    public static final int EMAIL_TYPE = 4;
	    public static final int IMAGE_TYPE = 5;
	    public static final int IMAGE_ANCHOR_TYPE = 6;
	    public static final int SRC_ANCHOR_TYPE = 7;
	    public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
	    public static final int EDIT_TEXT_TYPE = 9;
	    public static final int SRC_JS_ANCHOR_TYPE = 11;
	    public static final int UNKNOWN_TYPE = 0;
	    public static final int NORMAL_TEXT_TYPE = 10;
	    
	    public abstract int getType();
	    public abstract String getExtra();
	    public abstract void setType(int type);
	    public abstract void setExtra(String extra);
	    public abstract void setExtra2(String extra2);
	    public abstract String getExtra2();
	}
	
	public BHitTestResult getHitTestResult() {
		if (!checkValidation()) {
			return null;
		}
		// Returns whatever object the bridge builds; it is null once this view is destroyed.
		return mWebViewWrapper.getHitTestResultSuper();
	}
	
	public void setCertificate(BSslCertificate certificate){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setCertificate(certificate);
	}
	
	public BWebBackForwardList copyBackForwardList() {
		if (!checkValidation()) {
			return null;
		}
		// Delegates to copyBackForwardListSuper; when destroyed, null is returned instead of an
		// empty list.
		return mWebViewWrapper.copyBackForwardListSuper();
	}
	
	public boolean isPaused() {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.isPaused();
	}
	
	public String getTouchIconUrl() {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getTouchIconUrl();
	}

	public void addJavascriptInterface(Object obj, String interfaceName) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.addJavascriptInterface(obj, interfaceName);
	}

	public boolean overlayHorizontalScrollbar() {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.overlayHorizontalScrollbar();
	}

	public boolean overlayVerticalScrollbar() {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.overlayVerticalScrollbar();
	}

	public boolean canGoBack() {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.canGoBack();
	}

	public boolean canGoBackOrForward(int steps) {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.canGoBackOrForward(steps);
	}

	public boolean canGoForward() {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.canGoForward();
	}

	public boolean canZoomIn() {
		if (!checkValidation()) {
			return false;
		}
		// Same gate as saveWebArchive: ENGINE_ZEUS, or version 11 or more. In every other case it
		// reports and then falls through to the final return false.
		if(BWebKitFactory.getCurEngine()==BWebKitFactory.ENGINE_ZEUS||(VersionUtils.getCurrentVersion()>=11))
			return mWebViewWrapper.canZoomIn();
		else
			VersionUtils.reportMethodNotSupport();
		// Reached both when the gate fails and never after a successful forward, because the
		// forward returns directly.
		return false;
	}

	public boolean canZoomOut() {
		if (!checkValidation()) {
			return false;
		}
		if(BWebKitFactory.getCurEngine()==BWebKitFactory.ENGINE_ZEUS||(VersionUtils.getCurrentVersion()>=11))
			return mWebViewWrapper.canZoomOut();
		else
			VersionUtils.reportMethodNotSupport();
		return false;
	}

	public Picture capturePicture() {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.capturePicture();
	}

	public Bitmap capturePicture(int width, int height) {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.capturePicture(width, height);
	}

	public void clearCache(boolean includeDiskFiles) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.clearCache(includeDiskFiles);
	}

	public void clearFormData() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.clearFormData();
	}
	
	public void clearHistory() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.clearHistory();
	}

	public void clearMatches() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.clearMatches();
	}
	
	public void clearSslPreferences() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.clearSslPreferences();
	}
	
	public void clearView() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.clearView();
	}
	
	/**
	 * Receives the index of the active match, the number of matches so far, and whether counting
	 * is finished.
	 */
	public static interface BFindListener {                                    /*-FindListener查找结果*/
		void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
	}
	
	public void setFindListener(BFindListener listener){                        
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setFindListener(listener);
	}
	
	@Deprecated
	public static void disablePlatformNotifications() {
		// Below version 14 it dispatches to the engine-wide helper for ENGINE_ORIGINAL or
		// ENGINE_ZEUS; at 14 or above, or for any other engine, nothing happens.
		// enablePlatformNotifications follows the same rule.
		if(VersionUtils.getCurrentVersion()<14){
			switch(BWebKitFactory.getCurEngine()){
				case BWebKitFactory.ENGINE_ORIGINAL:WebViewOrig.disablePlatformNotifications();break;
				case BWebKitFactory.ENGINE_ZEUS:WebViewGlobalZeus.disablePlatformNotifications();break;
			}
		}
	}
	
	@Deprecated
	public void debugDump() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.debugDump();
	}
	
	/**
	 * Order matters: the inner view is removed while the bridge can still return it, then the
	 * bridge is destroyed, and only then is the field cleared.
	 */
	public void destroy() {
		if (!checkValidation()) {
			return;
		}
		removeView(mWebViewWrapper.getWebView());
		mWebViewWrapper.destroy();
		// Setting the field to null is what every checkValidation and isDestroyed call tests. A
		// second destroy call only prints a trace and returns.
		mWebViewWrapper = null;
	}
	
	/**
	 * True exactly when mWebViewWrapper is null, whether after destroy or because the factory
	 * returned null.
	 */
	public boolean isDestroyed() {
		if (mWebViewWrapper != null) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Unlike most overrides, key events still go through normal superclass dispatch after
		// destroy.
		if (!checkValidation()) {
			return super.dispatchKeyEvent(event);
		}
		return mWebViewWrapper.dispatchKeyEvent(event);
	}
	
	public void documentHasImages(Message response) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.documentHasImages(response);
	}
	
	@Deprecated
	public void emulateShiftHeld() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.emulateShiftHeld();
	}

	public int findAll(String find) {
		if (!checkValidation()) {
			// When destroyed it returns 0, the same value as a search with no matches.
			return 0;
		}
		return mWebViewWrapper.findAll(find);
	}

	public void findAllAsync(String find) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.findAllAsync(find);
	}

	public void findNext(boolean forward) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.findNext(forward);
	}
	
	@Deprecated
	public static void enablePlatformNotifications() {
		if(VersionUtils.getCurrentVersion()<14){
			switch(BWebKitFactory.getCurEngine()){
				case BWebKitFactory.ENGINE_ORIGINAL:WebViewOrig.enablePlatformNotifications();break;
				case BWebKitFactory.ENGINE_ZEUS:WebViewGlobalZeus.enablePlatformNotifications();break;
			}
		}
	}
	
	/**
	 * Static, so it works without an instance. For an engine that is neither ENGINE_ORIGINAL nor
	 * ENGINE_ZEUS it returns an empty string instead of a result.
	 */
	public static String findAddress(String addr) {
		switch(BWebKitFactory.getCurEngine()){
		case BWebKitFactory.ENGINE_ORIGINAL:return WebViewOrig.findAddress(addr);
		case BWebKitFactory.ENGINE_ZEUS:return WebViewGlobalZeus.findAddress(addr);
		}
		return "";
	}

	public void flingScroll(int vx, int vy) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.flingScroll(vx, vy);
	}
	
	public void freeMemory() {
		if (!checkValidation()) {
			return;
		}
		// The version threshold here is 7 rather than 11: ENGINE_ORIGINAL at version 6 reports and
		// frees nothing.
		if(BWebKitFactory.getCurEngine()==BWebKitFactory.ENGINE_ZEUS||(VersionUtils.getCurrentVersion()>=7))
			mWebViewWrapper.freeMemory();
		else
			VersionUtils.reportMethodNotSupport();
	}
	
	public BSslCertificate getCertificate() {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getCertificateSuper();
	}
	
	public int getContentHeight() {
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.getContentHeight();
	}

	public int getContentWidth() {
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.getContentWidth();
	}
	
	public Bitmap getFavicon() {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getFavicon();
	}

	public String[] getHttpAuthUsernamePassword(String host, String realm) {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getHttpAuthUsernamePassword(host, realm);
	}
	
	public String getOriginalUrl() {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getOriginalUrl();
	}
	
	public int getProgress() {
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.getProgress();
	}

	public float getScale() {
		if (!checkValidation()) {
			// 1f is returned as the neutral scale when destroyed. getCurrentScale and the
			// zoom-scale getters further down use the same default.
			return 1f;
		}
		return mWebViewWrapper.getScale();
	}

	public String getTitle() {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getTitle();
	}
	
	public String getUrl() {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getUrl();
	}
	
	@Deprecated
	public int getVisibleTitleHeight() {
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.getVisibleTitleHeightSuper();
	}
	
	public static void startPreload(String url) {      /*-启动预加载*/
		// Only ENGINE_ZEUS has a preload helper; on other engines startPreload and cancelPreload
		// silently do nothing, without reporting.
		if(BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS){
			WebViewGlobalZeus.startPreload(url);
		}
	} 
	
	public static void cancelPreload(String url) {    /*-取消预加载*/
		if(BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS){
			WebViewGlobalZeus.cancelPreload(url);
		}
	}
	
	@Deprecated
	public View getZoomControls() {
		if (!checkValidation()) {
			return null;
		}
		// Calls a public method named "getZoomControls" by reflection on the inner view's runtime
		// class with no arguments, and casts the result to View.
		return (View)ReflectUtils.invokeWithResult(mWebViewWrapper.getWebView().getClass(), mWebViewWrapper.getWebView(), "getZoomControls",  null, null, null);
	}

	public void goBack() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.goBack();
	}

	public void goBackOrForward(int steps) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.goBackOrForward(steps);
	}

	public void goForward() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.goForward();
	}
	
	public void invokeZoomPicker() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.invokeZoomPicker();
	}
	
	public boolean isPrivateBrowsingEnabled() {
		if (!checkValidation()) {
			return false;
		}
		if(BWebKitFactory.getCurEngine()==BWebKitFactory.ENGINE_ZEUS||(VersionUtils.getCurrentVersion()>=11))
			return mWebViewWrapper.isPrivateBrowsingEnabled();
		else
			VersionUtils.reportMethodNotSupport();
		return false;
	}
	
	public void loadData(String data, String mimeType, String encoding) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.loadData(data, mimeType, encoding);
	}
	
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
	
	/**
	 * Returns the referer recorded by the two-argument loadUrl; the one-argument loadUrl, postUrl
	 * and loadData never change it.
	 */
	public String getReferer(){
		if (!checkValidation()) {
			return null;
		}
		return mReferer;
	}
	
	/**
	 * Filter shared by both loadUrl variants and postUrl: it rejects null and one specific local
	 * database file, and allows everything else.
	 */
	private boolean isAllowedUrl(String url)
	{
		if(url == null)
		{
			return false;
		}
		
		if( url.startsWith( "file:///" ) && url.endsWith("/webviewCookiesChromium.db") )
		{
			return false; 
		}
		
		return true;
	}
	
	public void loadUrl(String url, Map<String,String> additionalHttpHeaders) {
		if (!checkValidation()) {
			return;
		}
		// ENGINE_ZEUS, or version 8 or more; otherwise it reports, and neither mReferer nor the
		// page changes.
		if(BWebKitFactory.getCurEngine()==BWebKitFactory.ENGINE_ZEUS||(VersionUtils.getCurrentVersion()>=8)){
			if(additionalHttpHeaders != null){
				// Map.get returns null when the map has no "Referer" key, so a headers map without
				// one clears the stored referer. A null map leaves the previous value in place.
				mReferer = additionalHttpHeaders.get("Referer");
			}
			
			// The referer is recorded before this check, so a rejected URL still updates what
			// getReferer returns.
			if ( !isAllowedUrl(url)) 
			{
				return; 
			}
			
			if(!url.startsWith("http://")){
				if(url.startsWith("https://")){
					
				}
			}
			
			mWebViewWrapper.loadUrl(url, additionalHttpHeaders);
		}
		else
			VersionUtils.reportMethodNotSupport();
	}

	/**
	 * There is no version gate here, and the stored referer is left unchanged.
	 */
	public void loadUrl(String url){
		if (!checkValidation()) {
			return;
		}
		if (!isAllowedUrl(url)) 
		{
			return; 
		}
		mWebViewWrapper.loadUrl(url);
	}
	
	public boolean pageDown(boolean bottom) {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.pageDown(bottom);
	}

	public boolean pageUp(boolean top) {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.pageUp(top);
	}

	public void pauseTimers() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.pauseTimers();
	}
	
	@Override
	public boolean performLongClick() {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.performLongClick();
	}
	
	public void postUrl(String url, byte[] postData) {
		if (!checkValidation()) {
			return;
		}
		// postUrl uses the same filter, so a null URL or the blocked database file posts nothing
		// and postData is dropped.
		if(!isAllowedUrl(url))
		{
			return; 
		}
		
		mWebViewWrapper.postUrl(url, postData);
	}
	
	public void reload() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.reload();
	}
	
	public void removeJavascriptInterface(String interfaceName) {
		if (!checkValidation()) {
			return;
		}
		// Adding an interface is never gated, but removing one needs ENGINE_ZEUS or version 11 or
		// more.
		if(BWebKitFactory.getCurEngine()==BWebKitFactory.ENGINE_ZEUS||(VersionUtils.getCurrentVersion()>=11))
			mWebViewWrapper.removeJavascriptInterface(interfaceName);
		else
			VersionUtils.reportMethodNotSupport();
	}
	
	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.requestChildRectangleOnScreen(child, rect, immediate);
	}

	public void requestImageRef(Message msg) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.requestImageRef(msg);
	}

	@Deprecated
	public boolean restorePicture(Bundle b, File src) {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.restorePicture(b, src);
	}

	public void resumeTimers() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.resumeTimers();
	}
	public void savePassword(String host, String username, String password) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.savePassword(host, username, password);
	}

	@Deprecated                                   
	public boolean savePicture(Bundle b, File dest) {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.savePicture(b, dest);
	}
	

	public void saveWebArchive(String filename){
		if (!checkValidation()) {
			return;
		}
		if(BWebKitFactory.getCurEngine()==BWebKitFactory.ENGINE_ZEUS||(VersionUtils.getCurrentVersion()>=11))
			mWebViewWrapper.saveWebArchive(filename);
		else
		VersionUtils.reportMethodNotSupport();
	}

	public void setHorizontalScrollbarOverlay(boolean overlay) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setHorizontalScrollbarOverlay(overlay);
	}

	public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setHttpAuthUsernamePassword(host, realm, username, password);
	}

	public void setInitialScale(int scaleInPercent) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setInitialScale(scaleInPercent);
	}
	
	public void setMapTrackballToArrowKeys(boolean setMap) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setMapTrackballToArrowKeys(setMap);
	}
	
	public void setNetworkAvailable(boolean networkUp) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setNetworkAvailable(networkUp);
	}
	
	@Override
	public void setOverScrollMode(int mode) {
		// Uses isDestroyed directly, so a destroyed view skips this quietly without printing a
		// trace. The version-below-9 check ignores the engine, so even ENGINE_ZEUS reports at
		// version 8.
		if (!isDestroyed()) {
			if(VersionUtils.getCurrentVersion()<9)
				VersionUtils.reportMethodNotSupport();
			else
				mWebViewWrapper.setOverScrollMode(mode);
		}
	}
	
	@Override
	public void setScrollBarStyle(int style) {
		// When destroyed, the style is applied to this layout through the superclass; otherwise it
		// goes only to the bridge.
		if (!checkValidation()) {
			super.setScrollBarStyle(style);
		} else {
			mWebViewWrapper.setScrollBarStyle(style);
		}
		
	}

	public void setVerticalScrollbarOverlay(boolean overlay) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setVerticalScrollbarOverlay(overlay);
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		if (!checkValidation()) {
			return false;
		}
		// The threshold here is 14. A failed gate reports and returns false, meaning child pressed
		// state is not delayed.
		if(BWebKitFactory.getCurEngine()==BWebKitFactory.ENGINE_ZEUS||(VersionUtils.getCurrentVersion()>=14))
			return mWebViewWrapper.shouldDelayChildPressedState();
		else
			VersionUtils.reportMethodNotSupport();
		return false;
	}

	public boolean showFindDialog(String text, boolean showIme) {
		if (!checkValidation()) {
			return false;
		}
		if(BWebKitFactory.getCurEngine()==BWebKitFactory.ENGINE_ZEUS||(VersionUtils.getCurrentVersion()>=11))
			return mWebViewWrapper.showFindDialog(text, showIme);
		else
			VersionUtils.reportMethodNotSupport();
		return false;
	}

	public void stopLoading() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.stopLoading();
	}

	public boolean zoomIn() {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.zoomIn();
	}

	public boolean zoomOut() {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.zoomOut();
	}
	
	public void completeSelection()
	{
		if (!checkValidation()) {
			return ;
		}
		mWebViewWrapper.completeSelection();
	}
	
	public void resume(boolean onTimer) {
		if (!checkValidation()) {
			return ;
		}
		mWebViewWrapper.resume(onTimer);
	}
	
	public void pause(boolean onTimer) {
		if (!checkValidation()) {
			return ;
		}
		mWebViewWrapper.pause(onTimer);
	}
    
    /**
     * Private and not called anywhere in this class; it only forwards the flag to the bridge.
     */
    private void setEnableSelectText(boolean enable) {
    	if (!checkValidation()) {
			return ;
		}
    	mWebViewWrapper.setEnableSelectText(enable);
    }
    
    private boolean getEnableSelectText() {
    	if (!checkValidation()) {
			return false;
		}
    	return mWebViewWrapper.getEnableSelectText();
    }

    private void setEmbeddedTitleBar(View v) {
		if (!checkValidation()) {
			return;
		}
    	mWebViewWrapper.setEmbeddedTitleBarSuper(v);
    }

    private ZoomButtonsController getZoomButtonsController() {
		if (!checkValidation()) {
			return null;
		}
    	return mWebViewWrapper.getZoomButtonsControllerSuper();
    }
    
    
    // private method in Android Native
    private Object getWebKitObj() {
		// Supplies the target object for the reflection helpers below; it is null after destroy.
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getWebKitObj();
	}
	
	private Class getWebKitClass() {
		// Supplies the class those helpers search for methods and fields, paired with
		// getWebKitObj; it is null after destroy.
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getWebKitClass();
	}
    private void clearActionModes()
    {
    	  // None of the reflection helpers from here down do their own destroy check. After
    	  // destroy they pass the nulls from getWebKitClass and getWebKitObj to ReflectUtils.
    	  ReflectUtils.invokeDeclared(getWebKitClass(), getWebKitObj(), "clearActionModes", 
    			  null, null);
    }
    
    private String nativeGetSelection()
    {
    	// Calls a declared no-argument method by name and returns its String result; the final
    	// null is the value passed for the fallback argument.
    	return ReflectUtils.invokeDeclaredWithResult(getWebKitClass(), getWebKitObj(), "nativeGetSelection", null, null, null);
    }
    
    private void abortAnimation()
    {
    	 ReflectUtils.invokeDeclared(getWebKitClass(), getWebKitObj(), "abortAnimation", 
    			  null, null);
    }
    
    private boolean getTouchSelection()
    {
    	// Runs only for ENGINE_ORIGINAL at version 7 or 8. Every other combination, such as
    	// ENGINE_ZEUS or ENGINE_ORIGINAL at version 9, returns false without reporting, unlike the
    	// helpers below.
    	if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ORIGINAL)||(VersionUtils.getCurrentVersion()!=8&&VersionUtils.getCurrentVersion()!=7)){
    		return false;
    	}
    	return ReflectUtils.getDeclaredFieldBoolean(getWebKitClass(), getWebKitObj(), "mTouchSelection", false);
    }
    
    private boolean setTouchSelection(boolean touchSelection)
    {
    	if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ORIGINAL)||(VersionUtils.getCurrentVersion()!=8&&VersionUtils.getCurrentVersion()!=7)){
    		return false;
    	}
    	// Uses the same engine and version rule as the getter, and returns the boolean result of
    	// ReflectUtils' set call.
    	return ReflectUtils.setDeclaredFieldBoolean(getWebKitClass(), getWebKitObj(), "mTouchSelection", touchSelection);
    }
    
    /**
     * Static, so the Field is looked up from the class of the first instance whose getter runs,
     * and every instance reuses it after that.
     */
    private static Field fieldMExtendSelection = null;
    private boolean getExtendSelection()
    {
		// Refuses only a non-ZEUS engine above version 15. For example, ENGINE_ORIGINAL at version
		// 16 reports and returns false, while at version 15 the field is read.
		if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ZEUS)&&(VersionUtils.getCurrentVersion()>15)){
			VersionUtils.reportFieldNotSupport();
			return false;
		}
		if(fieldMExtendSelection==null)
			fieldMExtendSelection = ReflectUtils.getField(getWebKitClass(), "mExtendSelection");
		return ReflectUtils.getFieldValueBoolean(fieldMExtendSelection, getWebKitObj(), false);
    }
    
    private boolean setExtendSelection(boolean extendSelection)
    {
		// Same condition as getExtendSelection, so the getter and setter refuse the same engine
		// and version pairs.
		if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ZEUS)&&(VersionUtils.getCurrentVersion()>15)){
			VersionUtils.reportFieldNotSupport();
			return false;
		}
    	return ReflectUtils.setDeclaredFieldBoolean(getWebKitClass(), getWebKitObj(), "mExtendSelection", extendSelection);
    }
	
    // 默认false
    private static Field fieldMSelectionStarted = null;
    private boolean getSelectionStarted()
    {
    	// The gate here points the other way: a non-ZEUS engine below version 9 is refused, so
    	// ENGINE_ORIGINAL at version 8 reports and returns false.
    	if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ZEUS)&&(VersionUtils.getCurrentVersion()<9)){
    		VersionUtils.reportFieldNotSupport();
    		return false;
    	}
    	if(fieldMSelectionStarted==null)
    		fieldMSelectionStarted = ReflectUtils.getField(getWebKitClass(), "mSelectionStarted");
    	return ReflectUtils.getFieldValueBoolean(fieldMSelectionStarted, getWebKitObj(), false);
    }
    
    private boolean setSelectionStarted(boolean selectionStarted)
    {
    	if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ZEUS)&&(VersionUtils.getCurrentVersion()<9)){
    		VersionUtils.reportFieldNotSupport();
    		return false;
    	}
    	return ReflectUtils.setDeclaredFieldBoolean(getWebKitClass(), getWebKitObj(), "mSelectionStarted", selectionStarted);
    }
    
    // 默认false 
    private static Field fieldMSelectingText = null;
    private boolean getSelectingText()
    {
    	// A non-ZEUS engine below version 10 is refused; the Field is cached statically in
    	// fieldMSelectingText.
    	if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ZEUS)&&(VersionUtils.getCurrentVersion()<10)){
    		VersionUtils.reportFieldNotSupport();
    		return false;
    	}
		if(fieldMSelectingText == null)
			fieldMSelectingText = ReflectUtils.getField(getWebKitClass(), "mSelectingText");
    	return ReflectUtils.getFieldValueBoolean(fieldMSelectingText, getWebKitObj(), false);
    }
    
    private boolean setSelectingText(boolean selectingText)
    {
    	// Same version-10 gate as the getter, but the field is looked up by name on each call.
    	if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ZEUS)&&(VersionUtils.getCurrentVersion()<10)){
    		VersionUtils.reportFieldNotSupport();
    		return false;
    	}
    	return ReflectUtils.setDeclaredFieldBoolean(getWebKitClass(), getWebKitObj(), "mSelectingText", selectingText);
    }
    
    // 默认false 
    private boolean getDrawSelectionPointer()
    {
    	// A non-ZEUS engine is accepted only at versions 10 to 15 inclusive. For example, 9 and 16
    	// both report and return false; ENGINE_ZEUS is always accepted.
    	if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ZEUS)&&(VersionUtils.getCurrentVersion()<10||VersionUtils.getCurrentVersion()>15)){
    		VersionUtils.reportFieldNotSupport();
    		return false;
    	}
    	// No Field cache is kept here; the declared field is resolved again on every read.
    	return ReflectUtils.getDeclaredFieldBoolean(getWebKitClass(), getWebKitObj(), "mDrawSelectionPointer", false);
    }
    
    private boolean setDrawSelectionPointer(boolean drawSelectionPointer)
    {
    	if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ZEUS)&&(VersionUtils.getCurrentVersion()<10||VersionUtils.getCurrentVersion()>15)){
    		VersionUtils.reportFieldNotSupport();
    		return false;
    	}
    	return ReflectUtils.setDeclaredFieldBoolean(getWebKitClass(), getWebKitObj(), "mDrawSelectionPointer", drawSelectionPointer);
    }
    
    // 默认false 
    private boolean getShiftIsPressed()
    {
       	// Refuses a non-ZEUS engine above version 15, the same bound as the extend-selection
       	// helpers, and has no lower bound.
       	if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ZEUS)&&(VersionUtils.getCurrentVersion()>15)){
    		VersionUtils.reportFieldNotSupport();
    		return false;
    	}
    	return ReflectUtils.getDeclaredFieldBoolean(getWebKitClass(), getWebKitObj(), "mShiftIsPressed", false);
    }
    
    private boolean setShiftIsPressed(boolean shiftIsPressed)
    {
       	if((BWebKitFactory.getCurEngine()!=BWebKitFactory.ENGINE_ZEUS)&&(VersionUtils.getCurrentVersion()>15)){
    		VersionUtils.reportFieldNotSupport();
    		return false;
    	}
    	return ReflectUtils.setDeclaredFieldBoolean(getWebKitClass(), getWebKitObj(), "mShiftIsPressed", shiftIsPressed);
    }
	
    
    // 默认7
    private int getTouchMode()
    {
    	// Has no engine or version gate at all; 7 is the fallback value passed to ReflectUtils, as
    	// the comment above states.
    	return ReflectUtils.getDeclaredFieldInt(getWebKitClass(), getWebKitObj(), "mTouchMode", 7);
    }
    
    private boolean setTouchMode(int value)
    {
    	// Also has no gate; it writes any int value through reflection.
    	return ReflectUtils.setDeclaredFieldInt(getWebKitClass(), getWebKitObj(), "mTouchMode", value);
    }
    //  private method End
    
    
    public void setTouchInterval(int value)
    {
    	 // Public, but it has no destroy check. The int is passed boxed, with int.class as the
    	 // parameter type used to find the method.
    	 ReflectUtils.invoke(getWebKitClass(), getWebKitObj(), "setTouchInterval", 
    			 new Class[] {int.class}, new Object[] {value});
    }
    
    
    public void useMockDeviceOrientation()
    {
    	// Calls the same reflective method, "setUseMockDeviceOrientation" with no arguments, as
    	// setUseMockDeviceOrientation below; the two public methods have the same effect.
    	ReflectUtils.invoke(getWebKitClass(), getWebKitObj(), "setUseMockDeviceOrientation", 
   			  null, null);
    }
    
    public void setUseMockDeviceOrientation() {
    	ReflectUtils.invoke(getWebKitClass(), getWebKitObj(), "setUseMockDeviceOrientation",
   			  null, null);
    }
    
    public void setUseMockGeolocation() {
    	// A no-argument reflective call; any outcome is left to ReflectUtils, and nothing is
    	// returned.
    	ReflectUtils.invoke(getWebKitClass(), getWebKitObj(), "setUseMockGeolocation",
  			  		null, null);
    }

    public void documentAsText(Message callback) {
    	// The Message is passed through as the single argument, with Message.class used to find
    	// the method.
    	ReflectUtils.invoke(getWebKitClass(), getWebKitObj(), "documentAsText",
    			new Class[] {Message.class}, new Object[] {callback});
    }

    public void setMockDeviceOrientation(boolean canProvideAlpha, double alpha, 
										boolean canProvideBeta, double beta, 
										boolean canProvideGamma, double gamma) {
    	// The six values are boxed in the same order as the six parameter types, so each flag
    	// stays paired with the angle that follows it.
    	ReflectUtils.invoke(getWebKitClass(), getWebKitObj(), "setMockDeviceOrientation", 
    							new Class[]{boolean.class, double.class, boolean.class, double.class, boolean.class, double.class}, 
									new Object[]{canProvideAlpha, alpha, canProvideBeta, beta, canProvideGamma, gamma});
	}

    private boolean selectText() {
    	// Accepted at version 14 or above on any engine, or at any version on an engine other than
    	// ENGINE_ORIGINAL; only ENGINE_ORIGINAL below 14 reports. The false passed in is
    	// ReflectUtils' fallback result.
    	if(VersionUtils.getCurrentVersion() >= 14 || BWebKitFactory.getCurEngine() != BWebKitFactory.ENGINE_ORIGINAL){
    		return ReflectUtils.invokeWithResult(getWebKitClass(), getWebKitObj(), "selectText", null, null, false);
    	}
    	else{
    		VersionUtils.reportMethodNotSupport();
    		return false;
    	}		
	}
    
    private void setActive(boolean active) {
		// Uses invokeDeclared, so the method is looked up among the declared methods of the engine
		// class, with one boolean parameter.
		ReflectUtils.invokeDeclared(getWebKitClass(), getWebKitObj(), "setActive", new Class[]{boolean.class}, new Object[]{active});
	}
    
    public float getCurrentScale() {
    	if (!checkValidation()) {
			// Returns 1f when destroyed, matching getScale.
			return 1f;
		}
       	return mWebViewWrapper.getCurrentScale();
    }

    public abstract static interface BOnGenericMotionListener {
		abstract boolean onGenericMotion(View v, MotionEvent event);
	}
    
    public void setSubjectScrollToOnload(int pos) {
    	if (!checkValidation()) {
			return;
		}
    	mWebViewWrapper.setSubjectScrollToOnload(pos);
    }
    
    public void exitFullScreenMode(){
    	if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.exitFullScreenMode();
	}
    
    public void pauseMedia(){
    	if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.pauseMedia();
	}
    
    public void resumeMedia(){
    	if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.resumeMedia();
	}
    
    public void mediaPlayerTimeChanged(float timeStamp,float currentPlayedTime){
    	if (!checkValidation()) {
			return;
		}
    	mWebViewWrapper.mediaPlayerTimeChanged(timeStamp,currentPlayedTime);
	}

	public void mediaPlayerStatusChanged(int inFullScreen,float timeStamp,float currentPlayedTime) {
    	if (!checkValidation()) {
			return;
		}
    	mWebViewWrapper.mediaPlayerStatusChanged(inFullScreen,timeStamp,currentPlayedTime);
    }
    
    public static void preconnectUrl(String url, Context context) {
    	// Static and switched on the current engine; only ENGINE_ZEUS does anything, and other
    	// engines ignore the URL.
    	switch (BWebKitFactory.getCurEngine()) {
    	case BWebKitFactory.ENGINE_ZEUS:WebViewGlobalZeus.preconnectUrl(url, context); break;
    	}
    }
    
    public int computeMaxScrollX() {
    	if (!checkValidation()) {
			// Returns 0 when destroyed, meaning no horizontal scrolling; computeMaxScrollY below
			// does the same.
			return 0;
		}
    	return mWebViewWrapper.computeMaxScrollXSuper();
    }
    
    public int computeMaxScrollY() {
    	if (!checkValidation()) {
			return 0;
		}
    	return mWebViewWrapper.computeMaxScrollYSuper();
    }
    
    public enum BWebViewType{
		NORMAL,		/*-常规WebView*/
		BIGPLUGIN	/*-大型控件 显示scrollView*/
	}
	
	public BWebViewType getWebViewType(){
		if (!checkValidation()) {
			return null;
		}
		// Returns null, not NORMAL, once destroyed, so callers comparing the result should expect
		// null.
		return mWebViewWrapper.getWebViewTypeSuper();
	}
	
	public void setWebViewType(BWebViewType type){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setWebViewType(type);
	}
	
	/* magnifier start */
	public Bitmap getMagnifierBmp() {
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getMagnifierBmp();
	}

	/**
	 * Position and panel size go to the bridge unchanged; hideMagnifier later takes the panel size
	 * again, not the position.
	 */
	public void showMagnifier(int posX, int posY, int panelWidth,
			int panelHeight, boolean fromLongClick) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.showMagnifier(posX, posY, panelWidth, panelHeight,
				fromLongClick);
	}

	public void moveMagnifier(int newposX, int newposY) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.moveMagnifier(newposX, newposY);
	}

	public void hideMagnifier(int panelWidth, int panelHeight) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.hideMagnifier(panelWidth, panelHeight);
	}
	
	/* magnifier end */
	
	public static boolean hasGPU() {
		// False for every engine except ENGINE_ZEUS, which asks its engine-wide helper.
		boolean ret = false;
		switch (BWebKitFactory.getCurEngine()) {
		case BWebKitFactory.ENGINE_ZEUS:
			ret = WebViewGlobalZeus.hasGPU();
			break;
		default:
			break;
		}
		return ret;
	}
	
	public static int AdBlock(String url, Context context) {
		// For engines other than ENGINE_ZEUS the result is -1, so a caller can tell "not checked"
		// apart from the helper's own results.
		switch (BWebKitFactory.getCurEngine()) {
		case BWebKitFactory.ENGINE_ZEUS:
			return WebViewGlobalZeus.AdBlock(url, context);
		default:
			break;
		}
		return -1;
	}
	
	public static void resolveUrl(String url, Context context) {
		switch (BWebKitFactory.getCurEngine()) {
		case BWebKitFactory.ENGINE_ZEUS:
			WebViewGlobalZeus.resolveUrl(url, context); break;
		}
	}
	
	public static void clearAllTextureCacheAndGLResource() {
		// Has no effect on engines other than ENGINE_ZEUS, and nothing reports that the call was
		// skipped.
		switch (BWebKitFactory.getCurEngine()) {
		case BWebKitFactory.ENGINE_ZEUS:
			WebViewGlobalZeus.clearAllTextureCacheAndGLResource();
			break;
		default:
			break;
		}
	}
	
	public boolean setPreviewZoomScale(float scale){
		if (!checkValidation()) {
			return false;
		}
		// Returns false both when destroyed and when the bridge itself returns false.
		return mWebViewWrapper.setPreviewZoomScale(scale);
	}
	
	public void setBeginScale(){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setBeginScale();
	}
	
	public void setEndScale(){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setEndScale();
	}
	
	public float getActualZoomScale(){
		if (!checkValidation()) {
			// All three zoom-scale getters return 1f when destroyed.
			return 1f;
		}
		return mWebViewWrapper.getActualZoomScale();
	}
	
	public float getMinZoomScale(){
		if (!checkValidation()) {
			return 1f;
		}
		return mWebViewWrapper.getMinZoomScale();
	}
	
	public float getMaxZoomScale(){
		if (!checkValidation()) {
			return 1f;
		}
		return mWebViewWrapper.getMaxZoomScale();
	}
	
	public void changeWapPreloadUrlStyle(int style, String appendUA){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.changeWapPreloadUrlStyle(style, appendUA);
	}
	
	private void pauseDraw(){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.pauseDraw();
	}
	
	private void resumeDraw(){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.resumeDraw();
	}
	
	private void setFindIsUp(boolean isUp){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setFindIsUpSuper(isUp);
	}
	
	public interface BOnHoverListener {
        boolean onHover(View v, MotionEvent event);
    }
	
	public interface BOnDragListener {
        boolean onDrag(View v, DragEvent event);
    }
	
	private void setAsSubjectWebView(){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setAsSubjectWebView();
	}
	
	public int backgroundNightColor(){
		if (!checkValidation()) {
			// When destroyed, each night-colour getter returns 0 and each setter further down
			// returns false, without reaching the bridge.
			return 0;
		}
		return mWebViewWrapper.backgroundNightColor();
	}
	
	public int imageNightColor(){
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.imageNightColor();
	}
	
	public int textNightColor(){
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.textNightColor();
	}
	
	public int linkTextNightColor(){
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.linkTextNightColor();
	}
	
	public int bigPluginTextNightColor(){
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.bigPluginTextNightColor();
	}
	
	public int borderNightColor(){
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.borderNightColor();
	}
	
	public int visitedLinkNightColor(){
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.visitedLinkNightColor();
	}
	
	public int defaultLinkTextNightColor(){
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.defaultLinkTextNightColor();
	}
	
	public int nightModeColorStyle(){
		if (!checkValidation()) {
			return 0;
		}
		return mWebViewWrapper.nightModeColorStyle();
	}
	
	public boolean setBackgroundNightColor(int backgroundNightColor){
		if (!checkValidation()) {
			return false;
		}
		// The int colour is passed through unchanged, and the bridge's boolean becomes the result.
		return mWebViewWrapper.setBackgroundNightColor(backgroundNightColor);
	}
	
	public boolean setImageNightColor(int imageNightColor){
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.setImageNightColor(imageNightColor);
	}
	
	public boolean setTextNightColor(int textNightColor){
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.setTextNightColor(textNightColor);
	}
	
	public boolean setLinkTextNightColor(int linkTextNightColor){
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.setLinkTextNightColor(linkTextNightColor);
	}
	
	public boolean setBigPluginTextNightColor(int bigPluginTextNightColor){
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.setBigPluginTextNightColor(bigPluginTextNightColor);
	}
	
	public boolean setBorderNightColor(int borderNightColor){
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.setBorderNightColor(borderNightColor);
	}
	
	public boolean setVisitedLinkNightColor(int visitedLinkNightColor){
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.setVisitedLinkNightColor(visitedLinkNightColor);
	}
	
	public boolean setDefaultLinkTextNightColor(int defaultLinkTextNightColor){
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.setDefaultLinkTextNightColor(defaultLinkTextNightColor);
	}
	
	public boolean setNightModeColorStyle(int nightModeColorStyle){
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.setNightModeColorStyle(nightModeColorStyle);
	}
	
	private int getLastSubjectClickIndex(){
		if (!checkValidation()) {
			// -1 is the value returned when destroyed, distinct from any index the bridge returns.
			return -1;
		}
		return mWebViewWrapper.getLastSubjectClickIndex();
	}
	
	public boolean startPreviewZoomScale(){
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.startPreviewZoomScale();
	}
	
	public void emulateShiftHeldOnLink(){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.emulateShiftHeldOnLink();
	}
	
	public enum BWebViewState{
		NORMAL_WEBVIEW_STATE,/*-WebView状态*/
		SINGLE_WEBVIEW_STATE,
		MULTIPLE_WEBVIEW_STATE;
	}
	
	public void setWebViewState(BWebViewState state){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setWebViewState(state);
	}
	
	public int getActionNodesCount(){
		if (!checkValidation()) {
			// When destroyed it returns 0, so a loop over node ids up to this count never calls
			// the private getActionNodeText.
			return 0;
		}
		return mWebViewWrapper.getActionNodesCount();
	}
	
	private String getActionNodeText(int actionNodeId){
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getActionNodeText(actionNodeId);
	}
	
	private void onClickActionNode(int actionNodeId){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.onClickActionNodeSuper(actionNodeId);
	}
	
	public Bitmap getCanvasCacheBmp(){
		if (!checkValidation()) {
			return null;
		}
		return mWebViewWrapper.getCanvasCacheBmp();
	}
	
	public void destroyCanvasCacheBmp(){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.destroyCanvasCacheBmp();
	}
	
	private void setWebViewVisible(boolean bVisible){
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setWebViewVisible(bVisible);
	}
	
	public boolean savePageAsLocalFiles(String folderPath, String baseFileName, BSaveAsType saveAsType){
		if (!checkValidation()) {
			return false;
		}
		// Returns false when destroyed; otherwise the bridge's result for the chosen BSaveAsType.
		return mWebViewWrapper.savePageAsLocalFiles(folderPath, baseFileName, saveAsType);
	}
	
	private void setCanCachePage(boolean bCanCachePage) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setCanCachePage(bCanCachePage);
	}
	
	public boolean isWapAllowScale() {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.isWapAllowScale();
	}
	
	public boolean notifyNativeExitFullScreenIfNeeded(int i) {
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.notifyNativeExitFullScreenIfNeeded(i);
	}
	
	public boolean isMobileSite(){
		if (!checkValidation()) {
			return false;
		}
		return mWebViewWrapper.isMobileSite();
	}
	
	public void setWebBackForwardListClient( BWebBackForwardListClient client ) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setWebBackForwardListClient(client);
	}
	
	public void requestFocusNodeHref(Message title) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.requestFocusNodeHref(	title);
	}
	
	/**
	 * 保存文件的方式
	 */
	public enum BSaveAsType {
		SAVE_AS_WEB_ARCHIVE,
		SAVE_AS_HTML_FOLDER,
		SAVE_AS_HTML_ONLY;
	}

	
	/******=================================ReflectWebView start========================================*******/
	/******=================================ReflectWebView start========================================*******/
	/******=================================ReflectWebView start========================================*******/
	
	// Public WebView view Except View标准类的方法
	@Override
	public void setBackgroundColor(int color) {
		// When destroyed the colour is dropped rather than passed to the superclass, so this
		// layout's own background is left unchanged.
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.setBackgroundColor(color);
	}
	
	@Override
	public void setLayerType(int layerType, Paint paint) {
		if (!checkValidation()) {
			return;
		}
		// The gate here ignores the engine: below version 11 even ENGINE_ZEUS reports, and the
		// layer type is not set.
		if (VersionUtils.getCurrentVersion() < 11) {
			VersionUtils.reportMethodNotSupport();
		} else {
			mWebViewWrapper.setLayerType(layerType, paint);
		}
	}
	
	public void setOnGenericMotionListener(BOnGenericMotionListener l) {
		if (!checkValidation()) {
			return;
		}
		// Needs ENGINE_ZEUS or version 12. The hover listener below needs 14, and the drag and
		// system-UI listeners need 11.
		if (BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS
				|| (VersionUtils.getCurrentVersion() >= 12)) {
			mWebViewWrapper.setOnGenericMotionListener(l);
		} else {
			VersionUtils.reportMethodNotSupport();
		}
	}
	
	public void setOnHoverListener(BOnHoverListener l) {
		if (!checkValidation()) {
			return;
		}
		if (BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS
				|| (VersionUtils.getCurrentVersion() >= 14)) {
			mWebViewWrapper.setOnHoverListener(l);
		} else {
			VersionUtils.reportMethodNotSupport();
		}
	}
	
	public void setOnDragListener(BOnDragListener l) {
		if (!checkValidation()) {
			return;
		}
		if (BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS
				|| (VersionUtils.getCurrentVersion() >= 11)) {
			mWebViewWrapper.setOnDragListener(l);
		} else {
			VersionUtils.reportMethodNotSupport();
		}
	}
	
	public int getScrollState(){
		if (!checkValidation()) {
			return 0;
		}
		// Returns 0 when destroyed; the value comes straight from the bridge.
		return mWebViewWrapper.getScrollState();
	}

	public static interface BOnSystemUiVisibilityChangeListener {
        public abstract void onSystemUiVisibilityChange(int visibility);
	}

	public void setOnSystemUiVisibilityChangeListener(BOnSystemUiVisibilityChangeListener l) {
		if (!checkValidation()) {
			return;
		}
		if (BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS 
				|| (VersionUtils.getCurrentVersion() >= 11)) {
			mWebViewWrapper.setOnSystemUiVisibilityChangeListener(l);
		} else {
			VersionUtils.reportMethodNotSupport();
		}		
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#computeHorizontalScrollExtent()
	 */
	@Override
	public int computeHorizontalScrollExtent() {
		// These six scroll computations fall back to the superclass when destroyed, so scrollbars
		// describe this layout's own bounds instead of the page.
		if (!checkValidation()) {
			return super.computeHorizontalScrollExtent();
		}
		return mWebViewWrapper.computeHorizontalScrollExtent();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#computeVerticalScrollExtent()
	 */
	@Override
	public int computeVerticalScrollExtent() {
		if (!checkValidation()) {
			return super.computeVerticalScrollExtent();
		}
		return mWebViewWrapper.computeVerticalScrollExtent();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#computeHorizontalScrollRange()
	 */
	@Override
	public int computeHorizontalScrollRange() {
		if (!checkValidation()) {
			return super.computeHorizontalScrollRange();
		}
		return mWebViewWrapper.computeHorizontalScrollRange();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#computeVerticalScrollRange()
	 */
	@Override
	public int computeVerticalScrollRange() {
		if (!checkValidation()) {
			return super.computeVerticalScrollRange();
		}
		return mWebViewWrapper.computeVerticalScrollRange();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#computeHorizontalScrollOffset()
	 */
	@Override
	public int computeHorizontalScrollOffset() {
		if (!checkValidation()) {
			return super.computeHorizontalScrollOffset();
		}
		return mWebViewWrapper.computeHorizontalScrollOffset();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#computeVerticalScrollOffset()
	 */
	@Override
	public int computeVerticalScrollOffset() {
		if (!checkValidation()) {
			return super.computeVerticalScrollOffset();
		}
		return mWebViewWrapper.computeVerticalScrollOffset();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDrawVerticalScrollBar(android.graphics.Canvas, android.graphics.drawable.Drawable, int, int, int, int)
	 */
	@Override
	public void onDrawVerticalScrollBar(Canvas canvas,
			Drawable scrollBar, int l, int t, int r, int b) {
		if (!checkValidation()) {
			return;
		}
		// When destroyed, the vertical scrollbar is not drawn at all, unlike draw below, which
		// falls back to the superclass.
		mWebViewWrapper.onDrawVerticalScrollBarSuper(canvas, scrollBar, l, t, r, b);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		// A destroyed view still draws itself through the superclass, so its remaining children
		// and background are painted.
		if (!checkValidation()) {
			super.draw(canvas);
		} else {
			mWebViewWrapper.drawSuper(canvas);
		}	
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#awakenScrollBars(int, boolean)
	 */
	@Override
	public boolean awakenScrollBars(int startDelay, boolean invalidate) {
		if (!checkValidation()) {
			return super.awakenScrollBars(startDelay, invalidate);
		} else {
			// Returns the bridge's answer on whether the scrollbars were awakened; when destroyed,
			// the superclass decides.
			return mWebViewWrapper.awakenScrollBarsSuper(startDelay, invalidate);
		}
	}

	
	// WebView Webview 私有类
	public void dumpDomTree(boolean b) {
		if (!checkValidation()) {
			return;
		}
		// The flag is passed to the bridge unchanged; dumpRenderTree below takes its flag the same
		// way.
		mWebViewWrapper.dumpDomTree(b);
	}
	
	public void dumpDisplayTree() {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.dumpDisplayTree();
	}
	
	public Bitmap capturePictureZeus() {
		if (!checkValidation()) {
			return null;
		}
		// Returns null when destroyed; otherwise the bridge's result, with no engine check made
		// here.
		return mWebViewWrapper.capturePictureZeus();
	}
	
	public void dumpRenderTree(boolean b) {
		if (!checkValidation()) {
			return;
		}
		mWebViewWrapper.dumpRenderTree(b);
	}
	
	/******=================================ReflectWebView end========================================*******/
	/******=================================ReflectWebView end========================================*******/
	/******=================================ReflectWebView end========================================*******/
}
