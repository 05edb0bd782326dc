/*
 * Wraps the platform android.webkit.WebView so that it can stand behind a BWebView. Touch, draw,
 * scroll and lifecycle callbacks that the platform makes on this view are forwarded to the
 * BWebView held in mGenericWebView. The methods ending in Super call the platform implementation
 * directly, so the BWebView side can still reach default behaviour. Listeners, clients and
 * callbacks of the B* types are wrapped in adapters before the platform gets them, and platform
 * results such as back/forward lists, certificates and hit-test results are wrapped the other way.
 * Internals that the public API lacks are reached through ReflectUtils, which targets either
 * WebView itself or its mProvider object depending on the platform version. Many bridge feature
 * methods do nothing here and return false, 0, -1 or null.
 */
package com.baidu.webkit.sdk.internal.original;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ZoomButtonsController;

import com.baidu.webkit.sdk.BDownloadListener;
import com.baidu.webkit.sdk.BSslCertificate;
import com.baidu.webkit.sdk.BValueCallback;
import com.baidu.webkit.sdk.BWebBackForwardList;
import com.baidu.webkit.sdk.BWebBackForwardListClient;
import com.baidu.webkit.sdk.BWebChromeClient;
import com.baidu.webkit.sdk.BWebSettings;
import com.baidu.webkit.sdk.BWebView;
import com.baidu.webkit.sdk.BWebViewClient;
import com.baidu.webkit.sdk.internal.IWebViewBridge;
import com.baidu.webkit.sdk.internal.IWebViewCallback;
import com.baidu.webkit.sdk.internal.IntegerMappingDatas;
import com.baidu.webkit.sdk.internal.ReflectUtils;
import com.baidu.webkit.sdk.internal.VersionUtils;

import java.util.Iterator;
import java.util.Map;

public class WebViewOrig extends WebView implements IWebViewBridge, IWebViewCallback {
	/**
	 * Reflection target for members declared on WebView itself rather than on this subclass.
	 */
	private static final Class sClass = WebView.class;

	private Context mContext;
	/**
	 * The BWebView that receives forwarded view callbacks and is reported to wrapped listeners;
	 * every constructor sets it and no method reassigns it.
	 */
	private BWebView mGenericWebView;
	/**
	 * Current title bar view, written by setEmbeddedTitleBarSuper and addTitleForJellyBean and
	 * read by getTitleHeight and drawChild.
	 */
	private View mTitleBar = null;
	// Not named mProvider: a field of that name here would hide WebView's own from code that
	// sets it by name.
	private Object mProviderObj = null;
	/**
	 * Cached WebViewCore found by reflection; while the lookup yields null nothing is cached, so
	 * the lookup is repeated on the next call.
	 */
	private Object mWebViewCore = null;
	/**
	 * Single settings wrapper that getSettingsSuper reuses across calls.
	 */
	private WebSettingsOrig mWebSettings = null;

	/**
	 * Each constructor passes the platform arguments to WebView and keeps the BWebView that
	 * callbacks are forwarded to.
	 */
	public WebViewOrig(Context context, BWebView genericWebView) {
		super(context);
		mContext = context;
		mGenericWebView = genericWebView;
	}

	public WebViewOrig(Context context, AttributeSet attrs,
			BWebView genericWebView) {
		super(context, attrs);
		mContext = context;
		mGenericWebView = genericWebView;
	}

	public WebViewOrig(Context context, AttributeSet attrs, int defStyle,
			BWebView genericWebView) {
		super(context, attrs, defStyle);
		mContext = context;
		mGenericWebView = genericWebView;
	}

	public WebViewOrig(Context context, AttributeSet attrs, int defStyle,
                       Map<String, Object> javaScriptInterfaces,
                       boolean privateBrowsing, BWebView genericWebView) {
		// Each map entry is registered as a JavaScript interface under its key, before the fields
		// below are set; a null map adds nothing.
		super(context, attrs, defStyle, privateBrowsing);
		if (null != javaScriptInterfaces) {
			Iterator<String> iter = javaScriptInterfaces.keySet().iterator();
			while (iter.hasNext()) {
				String name = iter.next();
				Object inter = javaScriptInterfaces.get(name);
				super.addJavascriptInterface(inter, name);
			}
		}
		
		mContext = context;
		mGenericWebView = genericWebView;
	}

	public WebViewOrig(Context context, AttributeSet attrs, int defStyle,
                       boolean privateBrowsing, BWebView genericWebView) {
		super(context, attrs, defStyle, privateBrowsing);
		mContext = context;
		mGenericWebView = genericWebView;
	}

	/**
	 * Package-private; the picture listener adapter reads it so it can report the BWebView instead
	 * of the platform view.
	 */
	BWebView getGenericWebView() {
		return mGenericWebView;
	}

	/**
	 * Returns this view itself, typed as the platform's layout base class.
	 */
	public AbsoluteLayout getWebView() {
		return this;
	}

	/**
	 * Reads WebView's private mProvider field once and caches it; a null result is not cached, so
	 * a failed lookup runs again on the next call.
	 */
	private Object getProvider() {
		if (null == mProviderObj) {
			mProviderObj = ReflectUtils.getDeclaredFieldObject(sClass, this,
					"mProvider", null);
		}
		return mProviderObj;
	}

	/**
	 * Up to API 15 the core object is a field of WebView itself; from 16 on it is read from the
	 * provider object, so the lookup goes through getProvider.
	 */
	private Object getWebViewCore() {
		if (null == mWebViewCore) {
			if (VersionUtils.getCurrentVersion() <= 15) {
				mWebViewCore = ReflectUtils.getDeclaredFieldObject(sClass, this,
						"mWebViewCore", null);
			} else {
				mWebViewCore = ReflectUtils.getDeclaredFieldObject(
						getProvider().getClass(), getProvider(), "mWebViewCore",
						null);
			}
		}
		return mWebViewCore;
	}

	@Override
	public Object getWebKitObj() {
		// Object that the reflective helpers call on: this view up to API 15, the provider from
		// 16. getWebKitClass applies the same version test, so the object and the class always
		// correspond.
		return (VersionUtils.getCurrentVersion() <= 15) ? this.getWebView()
				: this.getProvider();
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public Class getWebKitClass() {
		// The superclass of this subclass is WebView, the class where the reflected members are
		// declared.
		return (VersionUtils.getCurrentVersion() <= 15) ? this.getWebView()
				.getClass().getSuperclass() : this.getProvider().getClass();
	}

	public void onSetEmbeddedTitleBar(final View title) {
		// Do nothing.
	}

	public int getTitleHeight() {
		// Zero when no title bar is set; otherwise the bar's current laid-out height, which is
		// also 0 until the bar has been laid out.
		return (null != mTitleBar) ? mTitleBar.getHeight() : 0;
	}

	public void setEmbeddedTitleBarSuper(View titleBar) {
		// Passing the bar that is already set does nothing. Below API 16 the bar goes to WebView's
		// own setEmbeddedTitleBar through reflection; from 16 it is added as an ordinary child and
		// a layout pass is requested.
		if (this.mTitleBar != titleBar) {
			if (VersionUtils.getCurrentVersion() < 16) {
				this.mTitleBar = titleBar;
				ReflectUtils.invoke(sClass, this, "setEmbeddedTitleBar",
						new Class[] { View.class }, new Object[] { titleBar });
			} else { // 4.1 or later
				this.addTitleForJellyBean(titleBar);
				super.requestLayout();
			}
		}
	}

	// post jellybean
	private void addTitleForJellyBean(final View view) {
		// The previous bar is detached first, so at most one bar is ever a child; passing null
		// only removes it. A new bar spans the full width at position 0,0 and keeps its own
		// height.
		if (null != mTitleBar) {
			this.removeView(mTitleBar);
		}
		if (null != view) {
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
			addView(view, params);
		}
		this.mTitleBar = view;
	}

	@Override
	public void onPause() {
		// Goes to the BWebView rather than the platform; onPauseSuper below is the route to
		// WebView.onPause. The other forwarding overrides follow the same pattern.
		mGenericWebView.onPause();
	}

	@Override
	public void onResume() {
		mGenericWebView.onResume();
	}

	@Override
	public void onClickActionNode(int index) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Whether the touch is consumed is decided by the BWebView, which can reach the platform
		// handling through onTouchEventSuper.
		return mGenericWebView.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mGenericWebView.onInterceptTouchEvent(event);
	}

	public boolean drawChild(Canvas canvas, View view, long drawingTime) {
		// Keep the title bar's left offset in line with the horizontal
		// scroll position.
		if (view == mTitleBar) {
			// Shifts the bar by the gap between the scroll position and its left edge. For
			// example, with scrollX 120 and the bar's left at 100 it moves by 20, so the bar stays
			// pinned to the visible left edge.
			mTitleBar.offsetLeftAndRight(super.getScrollX()
					- mTitleBar.getLeft());
		}
		return mGenericWebView.drawChild(canvas, view, drawingTime);
	}

	public void onDraw(Canvas canvas) {
		mGenericWebView.onDraw(canvas);
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		mGenericWebView.onScrollChanged(l, t, oldl, oldt);
	}

	public void draw(Canvas canvas) {
		mGenericWebView.draw(canvas);
	}

	public boolean awakenScrollBars(int startDelay, boolean invalidate) {
		return mGenericWebView.awakenScrollBars(startDelay, invalidate);
	}

	/**
	 * The Super methods below call the platform WebView implementation directly and bypass the
	 * overrides above, which would otherwise send the call back to the BWebView.
	 */
	public void onPauseSuper() {
		super.onPause();
	}

	public void onResumeSuper() {
		super.onResume();
	}

	public void onClickActionNodeSuper(int index) {
	}

	public boolean onTouchEventSuper(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public boolean onInterceptTouchEventSuper(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	public boolean drawChildSuper(Canvas canvas, View view, long drawingTime) {
		return super.drawChild(canvas, view, drawingTime);
	}

	public void onDrawSuper(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void onScrollChangedSuper(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void drawSuper(Canvas canvas) {
		super.draw(canvas);
	}

	public boolean awakenScrollBarsSuper(int startDelay, boolean invalidate) {
		return super.awakenScrollBars(startDelay, invalidate);
	}

	public void setWebChromeClient(BWebChromeClient client) {
		// A null client clears the platform client; a non-null one is wrapped in an adapter that
		// is also given this view.
		if (client != null) {
			super.setWebChromeClient(new WebChromeClientOrig(this, client));
		} else {
			super.setWebChromeClient(null);
		}
	}

	public void setWebViewClient(BWebViewClient client) {
		if (client != null) {
			super.setWebViewClient(new WebViewClientOrig(this, client));
		} else {
			super.setWebViewClient(null);
		}
	}

	public void saveWebArchive(String filename, boolean autoname,
                               final BValueCallback<String> callback) {
		// The platform callback stays null when no callback is given, so the platform receives
		// null rather than an empty wrapper.
		ValueCallback<String> newCallback = null;
		if (callback != null) {
			newCallback = new ValueCallbackOrigImpl<String>(callback);
		}
		super.saveWebArchive(filename, autoname, newCallback);
	}

	public void findAllAsync(String find) {
		if (VersionUtils.getCurrentVersion() >= 16) {
			super.findAllAsync(find);
        } else {
            // Do nothing. The method[findAllAsync] isn't defined before 4.1 (API 16).
		}
	}

	public void setFindListener(BWebView.BFindListener listener) {
		if (VersionUtils.getCurrentVersion() >= 16) {
			FindListener FindListener = null;
			if (listener != null) {
				FindListener = new FindListenerImpl(listener);
			}
			super.setFindListener(FindListener);
        } else {
            // Do nothing. The method[setFindListener] isn't defined before 4.1 (API 16).
		}
	}

	/**
	 * Passes each platform find result to the B listener unchanged. It is built only with a
	 * non-null listener, which is called without a check.
	 */
	class FindListenerImpl implements FindListener {
		private BWebView.BFindListener mListener;

		public FindListenerImpl(final BWebView.BFindListener listener) {
			mListener = listener;
		}

		@Override
		public void onFindResultReceived(int activeMatchOrdinal,
				int numberOfMatches, boolean isDoneCounting) {
			mListener.onFindResultReceived(activeMatchOrdinal, numberOfMatches,
					isDoneCounting);
		}

	}

	public void setOnGenericMotionListener(BWebView.BOnGenericMotionListener listener) {
		if (listener != null) {
			super.setOnGenericMotionListener(new OnGenericMotionListenerOrigImpl(listener));
		} else {
			super.setOnGenericMotionListener(null);
		}
	}

	/**
	 * Same adapter shape as the find listener: the return value passes straight through, so the B
	 * listener decides whether the event is consumed.
	 */
	class OnGenericMotionListenerOrigImpl implements OnGenericMotionListener {
		private BWebView.BOnGenericMotionListener mListener;

		public OnGenericMotionListenerOrigImpl(BWebView.BOnGenericMotionListener l) {
			mListener = l;
		}

		@Override
		public boolean onGenericMotion(View v, MotionEvent event) {
			return mListener.onGenericMotion(v, event);
		}
	}

	public void setOnHoverListener(BWebView.BOnHoverListener listener) {
		if (listener != null) {
			super.setOnHoverListener(new OnHoverListenerOrigImpl(listener));
		} else {
			super.setOnHoverListener(null);
		}
	}

	class OnHoverListenerOrigImpl implements OnHoverListener {
		private BWebView.BOnHoverListener mListener;

		public OnHoverListenerOrigImpl(BWebView.BOnHoverListener l) {
			mListener = l;
		}

		@Override
		public boolean onHover(View v, MotionEvent event) {
			return mListener.onHover(v, event);
		}
	}

	public void setOnSystemUiVisibilityChangeListener(
                                                      BWebView.BOnSystemUiVisibilityChangeListener listener) {
		if (listener != null) {
			super
					.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListenerOrigImpl(
							listener));
		} else {
			super.setOnSystemUiVisibilityChangeListener(null);
		}
	}

	class OnSystemUiVisibilityChangeListenerOrigImpl implements
			View.OnSystemUiVisibilityChangeListener {
		private BWebView.BOnSystemUiVisibilityChangeListener mListener;

		public OnSystemUiVisibilityChangeListenerOrigImpl(
				BWebView.BOnSystemUiVisibilityChangeListener l) {
			mListener = l;
		}

		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			mListener.onSystemUiVisibilityChange(visibility);
		}
	}

	public void setOnDragListener(BWebView.BOnDragListener listener) {
		if (listener != null) {
			super.setOnDragListener(new OnDragListenerOrigImpl(listener));
		} else {
			super.setOnDragListener(null);
		}
	}

	class OnDragListenerOrigImpl implements View.OnDragListener {
		private BWebView.BOnDragListener mListener;

		public OnDragListenerOrigImpl(BWebView.BOnDragListener l) {
			mListener = l;
		}

		@Override
		public boolean onDrag(View v, DragEvent event) {
			return mListener.onDrag(v, event);
		}
	}

	public void setScrollBarDefaultDelayBeforeFade(
			int scrollBarDefaultDelayBeforeFade) {
		if (VersionUtils.getCurrentVersion() >= 16) {
			super
					.setScrollBarDefaultDelayBeforeFade(scrollBarDefaultDelayBeforeFade);
        } else {
			// Below API 16, write the value into View's private mScrollCache field.
			Object scrollCache = ReflectUtils.getDeclaredFieldObject(
					android.view.View.class, this, "mScrollCache", null);
			// If the platform scroll cache field is null, the new delay is dropped without notice.
			if (null != scrollCache) {
				ReflectUtils.setDeclaredFieldInt(scrollCache.getClass(),
						scrollCache, "scrollBarDefaultDelayBeforeFade",
						scrollBarDefaultDelayBeforeFade);
			}
		}
	}

	public int getScrollBarDefaultDelayBeforeFade() {
		// Starts at 0, which is also the result below API 16 when the scroll cache is null or its
		// field cannot be read.
		int result = 0;
		if (VersionUtils.getCurrentVersion() >= 16) {
			result = super.getScrollBarDefaultDelayBeforeFade();
        } else {
			// Below API 16, read the value from View's private mScrollCache field.
			Object scrollCache = ReflectUtils.getDeclaredFieldObject(
					android.view.View.class, this, "mScrollCache", null);
			if (null != scrollCache) {
				result = ReflectUtils.getDeclaredFieldInt(
						scrollCache.getClass(), scrollCache,
						"scrollBarDefaultDelayBeforeFade", 0);
			}
		}
		return result;
	}

	public int getScrollState() {
		// Reads the scroll cache state on every API level. 1 is both the fallback for a failed
		// read and the result when the cache is null, so callers cannot tell those cases apart
		// from a real state of 1.
		Object scrollCache = ReflectUtils.getDeclaredFieldObject(
				android.view.View.class, this, "mScrollCache", null);
		if (null != scrollCache) {
			return ReflectUtils.getDeclaredFieldInt(scrollCache.getClass(),
					scrollCache, "state", 1);
		} else {
			return 1;
		}
	}

	public BWebBackForwardList saveStateSuper(Bundle outState) {
		// A null from the platform stays null; otherwise the list is wrapped.
		// copyBackForwardListSuper and restoreStateSuper below follow the same rule.
		WebBackForwardList webBackForwardList = super.saveState(outState);
		if (null != webBackForwardList) {
			return new WebBackForwardListOrig(webBackForwardList);
		} else {
			return null;
		}
	}

	public BWebBackForwardList copyBackForwardListSuper() {
		WebBackForwardList webBackForwardList = super.copyBackForwardList();
		if (null != webBackForwardList) {
			return new WebBackForwardListOrig(webBackForwardList);
		} else {
			return null;
		}
	}

	public BWebBackForwardList restoreStateSuper(Bundle inState) {
		WebBackForwardList webBackForwardList = super.restoreState(inState);
		if (null != webBackForwardList) {
			return new WebBackForwardListOrig(webBackForwardList);
		} else {
			return null;
		}
	}

	public void setDownloadListener(BDownloadListener listener) {
		if (listener != null) {
			super.setDownloadListener(new DownloadListenerOrigImpl(listener));
		} else {
			super.setDownloadListener(null);
		}
	}

	public void setCertificate(BSslCertificate certificate) {
		SslCertificate certificateOrig = null;
		if (certificate != null) {
			// The B certificate's underlying object must be a platform SslCertificate, or the cast
			// throws ClassCastException.
			certificateOrig = (SslCertificate) certificate.getWebKitObj();
		}
		super.setCertificate(certificateOrig);
	}

	public BWebSettings getSettingsSuper() {
		// One wrapper is created for the first non-null settings and afterwards only repointed at
		// the current platform settings, so callers may keep it. When the platform returns null,
		// the earlier wrapper, or null if none exists, is returned unchanged.
		WebSettings webSettings = super.getSettings();
		if (null != webSettings) {
			if (null == mWebSettings) {
				mWebSettings = new WebSettingsOrig(webSettings);
			} else {
				mWebSettings.setWebKitObj(webSettings);
			}
		}
		return mWebSettings;
	}

	public BWebView.BHitTestResult getHitTestResultSuper() {
		HitTestResult webViewOrigResult = super.getHitTestResult();
		if (null != webViewOrigResult) {
			// A VerifyError while building the wrapper is turned into a null result, the same as
			// having no hit-test result at all.
			try {
				return new HitTestResultOrig(webViewOrigResult);
			} catch (VerifyError e) {
				return null;
			}
		} else {
			return null;
		}
	}

	public void setPictureListener(BWebView.BPictureListener listener) {
		if (listener != null) {
			// The adapter reports the BWebView instead of the platform view that produced the
			// picture.
			super.setPictureListener(new PictureListenerOrigImpl(this, listener));
		} else {
			super.setPictureListener(null);
		}
	}

	class PictureListenerOrigImpl implements PictureListener {
		private BWebView.BPictureListener mClientListener = null;
		private BWebView mWebViewGeneric = null;

		public PictureListenerOrigImpl(WebViewOrig webViewOrig,
				BWebView.BPictureListener clientListener) {
			// Read once at construction; because mGenericWebView is never reassigned, the stored
			// value cannot go stale.
			mWebViewGeneric = webViewOrig.getGenericWebView();
			mClientListener = clientListener;
		}

		@Override
		public void onNewPicture(WebView view, Picture picture) {
			mClientListener.onNewPicture(mWebViewGeneric, picture);
		}
	}

	public BSslCertificate getCertificateSuper() {
		SslCertificate cert = super.getCertificate();
		if (null != cert) {
			return new BSslCertificate(new SslCertificateOrig(cert));
		} else {
			return null;
		}
	}

	/**
	 * Always null here; capturePictureZeus below also returns null.
	 */
	public Bitmap capturePicture(int w, int h) {
		return null;
	}

	public ZoomButtonsController getZoomButtonsControllerSuper() {
		// The result of the reflective call is cast as it is, and a null result casts to null.
		return (ZoomButtonsController) ReflectUtils.invokeWithResult(sClass,
				this, "getZoomButtonsController", null, null, null);
	}

	/**
	 * Always NORMAL; setWebViewType below ignores its argument.
	 */
	public BWebView.BWebViewType getWebViewTypeSuper() {
		return BWebView.BWebViewType.NORMAL;
	}

	public void setWebViewType(BWebView.BWebViewType webViewType) {
	}

	public int computeMaxScrollXSuper() {
		// Invoked on the object and class from getWebKitObj and getWebKitClass, with -1 passed as
		// the default value. computeMaxScrollYSuper does the same.
		return ReflectUtils.invokeDeclaredWithResult(
				this.getWebKitClass(), this.getWebKitObj(),
				"computeMaxScrollX", null, null, -1).intValue();
	}

	public int computeMaxScrollYSuper() {
		return ReflectUtils.invokeDeclaredWithResult(
				this.getWebKitClass(), this.getWebKitObj(),
				"computeMaxScrollY", null, null, -1).intValue();
	}

	public void setFindIsUpSuper(boolean findIsUp) {
		// Goes to the same version-dependent target as the other reflective helpers, with the flag
		// boxed into a one-element argument array.
		ReflectUtils.invokeDeclared(this.getWebKitClass(), this.getWebKitObj(),
				"setFindIsUp", new Class[]{boolean.class},
				new Object[]{findIsUp});
	}

	public int getVisibleTitleHeightSuper() {
		int v = VersionUtils.getCurrentVersion();
		// Below API 11 the method is reached through reflection with 0 as the default; from 11 on
		// the public method is called.
		if (v < 11) {
			return ReflectUtils.invokeDeclaredWithResult(sClass, this,
					"getVisibleTitleHeight", null, null, 0);
		}
		return super.getVisibleTitleHeight();
	}

	public boolean isMobileSite() {
		boolean result = true;

		boolean viewportUserScalable = reflectGetViewportUserScalable();
		int viewportWidth = reflectGetViewportWidth();
		String currentUrl = getUrl();

		if (null != currentUrl) {
			Uri mCurrentUrl = Uri.parse(currentUrl);
			String mCurrentHost = mCurrentUrl.getHost();
			if (null != mCurrentHost) {
				if (viewportWidth == -1) {
					if (mCurrentHost.startsWith("m.")
							|| mCurrentHost.startsWith("mobile.")
							|| mCurrentHost.startsWith("wap.")
							|| mCurrentHost.startsWith("3g.")
							|| mCurrentHost.contains(".m.")
							|| mCurrentHost.contains(".mobile.")
							|| mCurrentHost.contains(".wap.")
							|| mCurrentHost.contains(".3g.")) {
						viewportWidth = 0;
					}
				}
			}
		}

		if ((!viewportUserScalable) || viewportWidth == 0) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	protected boolean reflectGetViewportUserScalable() {
		// Defaults to true when WebViewCore cannot be found; this default does not by itself make
		// a page count as mobile.
		boolean result = true;

		Object webViewCore = getWebViewCore();
		if (null != webViewCore) {
			result = ReflectUtils.getDeclaredFieldBoolean(webViewCore.getClass(),
					webViewCore, "mViewportUserScalable", true);
		}

		return result;
	}

	protected int reflectGetViewportWidth() {
		// -1 when WebViewCore cannot be found, which lets isMobileSite fall back to the host name
		// test.
		int result = -1;

		Object webViewCore = getWebViewCore();
		if (null != webViewCore) {
			result = ReflectUtils.getDeclaredFieldInt(webViewCore.getClass(),
					webViewCore, "mViewportWidth", -1);
		}

		return result;
	}

	public boolean notifyNativeExitFullScreenIfNeeded(int type) {
		return false;
	}
	
	public boolean isWapAllowScale() {
		return false;
	}

	public void setWebViewVisible(boolean isVisable) {
	}

	public void setCanCachePage(boolean canCache) {
	}

	public Bitmap getCanvasCacheBmp() {
		return null;
	}

	public void destroyCanvasCacheBmp() {
	}

	public boolean startPreviewZoomScale() {
		return false;
	}

	public void changeWapPreloadUrlStyle(int type, String url) {
	}

	public void setEnableSelectText(boolean enable) {
	}

	public boolean getEnableSelectText() {
		return false;
	}

	public void completeSelection() {
		// Calls selectionDone on the version-dependent target from getWebKitObj, like the other
		// reflective helpers.
		ReflectUtils.invokeDeclared(this.getWebKitClass(), this.getWebKitObj(),
				"selectionDone", null, null);
	}

	/**
	 * Wraps a platform HitTestResult and translates its type codes through a static
	 * IntegerMappingDatas table that the first instance fills.
	 */
	static class HitTestResultOrig extends BWebView.BHitTestResult {
		private WebView.HitTestResult mResult;
		// The platform result has no second extra; it is kept here.
		private String mExtra2;

		public HitTestResultOrig(final WebView.HitTestResult result) {
			mResult = result;
			if (!sDataLoaded) {
				createHitTestResultCodeMaps();
				sDataLoaded = true;
			}
		}

		@Override
		public String getExtra() {
			return mResult.getExtra();
		}

		@Override
		public int getType() {
			// Platform type converted to the generic code; an unmapped type gives 0.
			return sMappingDatas.convertToGenericData(mResult.getType(), 0);
		}

		@Override
		public String getExtra2() {
			return mExtra2;
		}

		@Override
		public void setType(int type) {
			// The reverse conversion; a code with no mapping becomes UNKNOWN_TYPE.
			mResult.setType(sMappingDatas.convertToWebkitData(type,
					HitTestResult.UNKNOWN_TYPE));
		}

		@Override
		public void setExtra(String extra) {
			mResult.setExtra(extra);
		}

		@Override
		public void setExtra2(String extra) {
			mExtra2 = extra;
		}

		/**
		 * Shared by all instances; the flag is set only after the table is built, so the table is
		 * filled on first construction.
		 */
		private static boolean sDataLoaded = false;
		private static IntegerMappingDatas sMappingDatas = new IntegerMappingDatas();

		private void createHitTestResultCodeMaps() {
			// Ten pairs match codes 0 to 9 with themselves; two more pair 0 with 10 and with 11,
			// so three values share 0 on one side and the two conversions cannot all round-trip.
			sMappingDatas.addMapping(0, 0);
			sMappingDatas.addMapping(1, 1);
			sMappingDatas.addMapping(2, 2);
			sMappingDatas.addMapping(3, 3);
			sMappingDatas.addMapping(4, 4);
			sMappingDatas.addMapping(5, 5);
			sMappingDatas.addMapping(6, 6);
			sMappingDatas.addMapping(7, 7);
			sMappingDatas.addMapping(8, 8);
			sMappingDatas.addMapping(9, 9);
			sMappingDatas.addMapping(0, 10);
			sMappingDatas.addMapping(0, 11);
		}
	}

	/**
	 * Bridges the platform transport used to hand over a new window's view. setWebView stores the
	 * BWebView for getWebView and gives the platform the WebView behind it.
	 */
	static class WebViewTransportOrig extends BWebView.BWebViewTransport {
		private WebView.WebViewTransport mTransport;
		private BWebView mWebViewGeneric;

		public WebViewTransportOrig(WebView.WebViewTransport transport) {
			mTransport = transport;
		}

		@Override
		public synchronized void setWebView(BWebView webviewGeneric) {
			mWebViewGeneric = webviewGeneric;
			// The BWebView's wrapper must be a WebViewOrig, or the cast throws ClassCastException.
			WebViewOrig webviewWrapper = (WebViewOrig) webviewGeneric
					.getWebViewWrapper();
			WebView webView = (WebView) webviewWrapper.getWebView();
			mTransport.setWebView(webView);
		}

		@Override
		public synchronized BWebView getWebView() {
			return mWebViewGeneric;
		}

		WebView.WebViewTransport getTransport() {
			return mTransport;
		}
	}

	public void setWebBackForwardListClient(BWebBackForwardListClient client) {
        // The platform has no back/forward list client any more (nor below API 8), so nothing is
        // set and the lack of support is reported.
        if (VersionUtils.getCurrentVersion() >= 8) {
			WebBackForwardListClientOrig webClientOrigImpl = null;

			if (client != null) {
				webClientOrigImpl = new WebBackForwardListClientOrig(client);
			}

			VersionUtils.reportMethodNotSupport();
		} else {
			VersionUtils.reportMethodNotSupport();
		}
	}

	public void resume(boolean onTimer) {
	}

	public void pause(boolean onTimer) {
	}

	public void setAsSubjectWebView() {
	}

	/**
	 * The night-colour setters here all return false and change nothing, and the matching getters
	 * below return 0.
	 */
	public boolean setBackgroundNightColor(int rgb) {
		return false;
	}

	public boolean setImageNightColor(int mask) {
		return false;
	}

	public boolean setTextNightColor(int rgb) {
		return false;
	}

	public boolean setLinkTextNightColor(int rgb) {
		return false;
	}

	public boolean setBigPluginTextNightColor(int rgb) {
		return false;
	}

	public boolean setBorderNightColor(int rgb) {
		return false;
	}

	public boolean setVisitedLinkNightColor(int rgb) {
		return false;
	}

	public boolean setDefaultLinkTextNightColor(int rgb) {
		return false;
	}

	public boolean setNightModeColorStyle(int style) {
		return false;
	}

	public int backgroundNightColor() {
		return 0;
	}

	public int imageNightColor() {
		return 0;
	}

	public int textNightColor() {
		return 0;
	}

	public int linkTextNightColor() {
		return 0;
	}

	public int bigPluginTextNightColor() {
		return 0;
	}

	public int borderNightColor() {
		return 0;
	}

	public int visitedLinkNightColor() {
		return 0;
	}

	public int defaultLinkTextNightColor() {
		return 0;
	}

	public int nightModeColorStyle() {
		return 0;
	}

	/**
	 * Always 0, like the zoom scale getters further down.
	 */
	public float getCurrentScale() {
		return 0;
	}

	public void setSubjectScrollToOnload(int y) {
	}

	public void dumpDomTree(boolean validate) {
	}

	public void dumpDisplayTree() {
	}

	public Bitmap capturePictureZeus() {
		return null;
	}

	public void dumpRenderTree(boolean allDumps) {
	}

	public void exitFullScreenMode() {
	}

	public CharSequence getTextFieldText() {
		return null;
	}

	public void setTextFieldText(CharSequence inputText) {
	}

	public void pauseMedia() {
	}

	public void resumeMedia() {
	}

	public void mediaPlayerTimeChanged(float currentTime, float duration) {
	}

	public void mediaPlayerStatusChanged(int status, float currentTime,
			float duration) {
	}

	public Bitmap getMagnifierBmp() {
		return null;
	}

	public void showMagnifier(int midX, int midY, int changeX, int changeY,
			boolean flag) {
	}

	public void moveMagnifier(int midX, int midY) {
	}

	public void hideMagnifier(int midX, int midY) {
	}

	public boolean setPreviewZoomScale(float scale) {
		return false;
	}

	public void setBeginScale() {
	}

	public void setEndScale() {
	}

	public float getActualZoomScale() {
		return 0;
	}

	public float getMinZoomScale() {
		return 0;
	}

	public float getMaxZoomScale() {
		return 0;
	}

	public void pauseDraw() {
	}

	public void resumeDraw() {
	}

	/**
	 * Returns -1, as getActionNodesCount does; getActionNodeText returns null.
	 */
	public int getLastSubjectClickIndex() {
		return -1;
	}

	public void emulateShiftHeldOnLink() {
	}

	public void setWebViewState(BWebView.BWebViewState state) {
	}

	public int getActionNodesCount() {
		return -1;
	}

	public String getActionNodeText(int index) {
		return null;
	}

	public boolean savePageAsLocalFiles(String dir, String srcFileName,
			BWebView.BSaveAsType type) {
		return false;
	}
	
	/**
	 * These scroll metrics override protected View methods with public ones so code outside the
	 * view can call them; each only returns the platform value.
	 */
	public int computeHorizontalScrollExtent(){
		return super.computeHorizontalScrollExtent();
	}
	
	public int computeVerticalScrollExtent(){
		return super.computeVerticalScrollExtent();
	}
	
	public int computeHorizontalScrollRange(){
		return super.computeHorizontalScrollRange();
	}
	
	public int computeVerticalScrollRange(){
		return super.computeVerticalScrollRange();
	}
	
	public int computeHorizontalScrollOffset(){
		return super.computeHorizontalScrollOffset();
	}
	
	public int computeVerticalScrollOffset(){
		return super.computeVerticalScrollOffset();
	}
	
	public void onDrawVerticalScrollBarSuper(Canvas canvas, Drawable scrollBar, int l,
            int t, int r, int b){
		super.onDrawVerticalScrollBar(canvas, scrollBar, l, t, r, b);
	}
	
	/**
	 * Scrollbar drawing is routed to the BWebView, and onDrawVerticalScrollBarSuper above draws it
	 * the platform way.
	 */
	protected void onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar, int l,
            int t, int r, int b){
		mGenericWebView.onDrawVerticalScrollBar(canvas, scrollBar, l, t, r, b);
	}
	
	public void destroy() {
        super.destroy();
    }
	
	/**
	 * Static calls passed straight to WebView.
	 */
	@Deprecated
	public static void disablePlatformNotifications() {
		WebView.disablePlatformNotifications();
	}
	
	@Deprecated
	public static void enablePlatformNotifications() {
		WebView.enablePlatformNotifications();
	}
	
	public static String findAddress(String addr){
		return WebView.findAddress(addr);
	}

}
