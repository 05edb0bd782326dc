/*
 * WebViewProxy subclasses the zeus WebView and bridges it to the generic BWebView SDK. Overridable
 * view callbacks such as touch, draw, scroll, pause and resume are passed on to the BWebView held
 * in mChild, while each matching *Super method calls the WebView's own implementation and skips
 * that forwarding. Setters that take SDK types wrap them in zeus-side adapters (the inner listener
 * classes and the client proxies) before handing them to super, with null passed straight through
 * to clear. The *Super getters do the reverse: they wrap zeus results in SDK types and return null
 * for null. The nested enums translate save, state and type values between the two APIs, and
 * init() probes for a provider object that getWebKitObj() and getWebKitClass() expose when
 * present.
 */
package com.baidu.zeus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.baidu.webkit.sdk.internal.daemon.SdkLog;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 这个类主要用于代理WebView类.
 */
public class WebViewProxy extends WebView implements IWebViewBridge,
IWebViewCallback{

    /**
     * Target of every forwarded callback such as onTouchEvent, draw and onPause; a null child
     * makes each of those calls throw.
     */
    private BWebView mChild; // BWebView的子类可能会用到的WebView的方法，都放在了BWebView里面，
    // 然后通过mChild指针，在WebViewProxy里面调用.
    private Class mClass = null;
    /**
     * Lazily filled cache of the base WebView's private mProvider field; see getProvider().
     */
    private Object mProvider = null;
    /**
     * Set once in init() when a provider object exists, and then used to choose between the
     * provider and the view itself in getWebKitObj() and getWebKitClass().
     */
    private boolean mSupportProvider = false;

    /**
     * Has no constants and serves only as a holder for the static SaveAsType conversions.
     */
    public enum SaveAsTypeProxy{
        ;

        /**
         * A null or unrecognised zeus value falls through to SAVE_AS_WEB_ARCHIVE, so the result is
         * never null.
         */
        static BWebView.BSaveAsType toGeneric(SaveAsType type){
            if(type == SaveAsType.SAVE_AS_WEB_ARCHIVE)
                return BWebView.BSaveAsType.SAVE_AS_WEB_ARCHIVE;
            if(type == SaveAsType.SAVE_AS_HTML_FOLDER)
                return BWebView.BSaveAsType.SAVE_AS_HTML_FOLDER;
            if(type == SaveAsType.SAVE_AS_HTML_ONLY)
                return BWebView.BSaveAsType.SAVE_AS_HTML_ONLY;
            return BWebView.BSaveAsType.SAVE_AS_WEB_ARCHIVE;
        }

        /**
         * Mirror of toGeneric. A null generic type also yields SAVE_AS_WEB_ARCHIVE, so
         * savePageAsLocalFiles never passes a null type to super.
         */
        static SaveAsType toZeus(BWebView.BSaveAsType type){
            if(type == BWebView.BSaveAsType.SAVE_AS_WEB_ARCHIVE)
                return SaveAsType.SAVE_AS_WEB_ARCHIVE;
            if(type == BWebView.BSaveAsType.SAVE_AS_HTML_FOLDER)
                return SaveAsType.SAVE_AS_HTML_FOLDER;
            if(type == BWebView.BSaveAsType.SAVE_AS_HTML_ONLY)
                return SaveAsType.SAVE_AS_HTML_ONLY;
            return SaveAsType.SAVE_AS_WEB_ARCHIVE;
        }

    }


    /* BaiduWebView上层代理的方法集合 */
    public WebViewProxy(Context context, AttributeSet attrs, int defStyle, BWebView child){
        // Every constructor runs the matching WebView constructor first and then init(child), so
        // mChild and the provider flag are set only after the base view is built.
        super(context, attrs, defStyle);
        init(child);
    }

    /**
     * @param javaScriptInterfaces is a Map of interface names, as keys, and
     *            object implementing those interfaces, as values
     */
    public WebViewProxy(Context context, AttributeSet attrs, int defStyle,
            Map<String, Object> javaScriptInterfaces, boolean privateBrowsing, BWebView child) {
        // The interface map and the private-browsing flag go straight to the WebView constructor
        // and are not kept here.
        super(context, attrs, defStyle, javaScriptInterfaces, privateBrowsing);
        init(child);
    }

    /**
     * @param privateBrowsing If true the web view will be initialized in
     *            private / incognito mode.
     */
    public WebViewProxy(Context context, AttributeSet attrs, int defStyle,
            boolean privateBrowsing, BWebView child) {
        super(context, attrs, defStyle, privateBrowsing);
        init(child);
    }

    public WebViewProxy(Context context, AttributeSet attrs, BWebView child) {
        super(context, attrs);
        init(child);
    }

    public WebViewProxy(Context context, BWebView child) {
        super(context);
        init(child);
    }

    /**
     * Stores the child and its runtime class. That class is what onClickActionNode later searches
     * for its reflective target. The provider probe then sets mSupportProvider when the base
     * WebView holds a non-null mProvider.
     */
    private void init(BWebView child) {
        mChild = child;
        if(mClass == null) {
            mClass = mChild.getClass();
        }
        Object objProvider = getProvider();
        if (objProvider != null ){
            mSupportProvider = true;
        }
    }

    /**
     * The proxy is itself the AbsoluteLayout-based view, so the cast returns this.
     */
    @Override
    public AbsoluteLayout getWebView() {
        return (AbsoluteLayout) this;
    }

    /**
     * Reads the private mProvider field declared on WebView by reflection, passing null as the
     * fallback. A non-null result is cached. A null result is not cached, so the lookup repeats on
     * each later call.
     */
    public Object getProvider () {
        if (mProvider == null) {
            mProvider = ReflectUtils.getDeclaredFieldObject(WebView.class, this,"mProvider",null);
        }
        return mProvider;
    }

    /**
     * Gives the bridge the underlying webkit object: the provider when one was found at init,
     * otherwise this view.
     */
    @Override
    public Object getWebKitObj() {
        return mSupportProvider? getProvider() : getWebView();
    }

    /**
     * Without a provider this returns the superclass of the runtime class. For a plain
     * WebViewProxy instance that is WebView, not the proxy class.
     */
    @Override
    public Class getWebKitClass(){
        if (mSupportProvider) {
            return getProvider().getClass();
        } else {
            return getWebView().getClass().getSuperclass();
        }
    }

    @Override
    public void onPause(){
        // Lifecycle and view events go to the child first; the child can reach the base behaviour
        // through the *Super methods below.
        mChild.onPause();
    }

    @Override
    public void onResume(){
        mChild.onResume();
    }

    @Override
    public void onUserInfoSent(boolean canSend) {
        // Only records the send permission in SdkLog; the view itself is left untouched.
        SdkLog.setLongLogSendStatus(canSend);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // The return value is the child's, so the child decides whether the event counts as
        // consumed.
        return mChild.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        return mChild.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return mChild.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt){
        mChild.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onDraw(Canvas canvas){
        mChild.onDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        mChild.draw(canvas);
    }

    @Override
    public boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return mChild.awakenScrollBars(startDelay, invalidate);
    }

    @Override
    public boolean onTouchEventSuper(MotionEvent ev){
        // The *Super methods call WebView directly and skip the forwarding above, so a child
        // calling them avoids sending the event back to itself.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEventSuper(MotionEvent ev){
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean drawChildSuper(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void onPauseSuper(){
        super.onPause();
    }

    @Override
    public void onResumeSuper(){
        super.onResume();
    }

    @Override
    public void onClickActionNodeSuper(int tappedAnchorNodeDocumentY) {
        super.onClickActionNode(tappedAnchorNodeDocumentY);
    }

    @Override
    public void onScrollChangedSuper(int l, int t, int oldl, int oldt){
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onDrawSuper(Canvas canvas){
        super.onDraw(canvas);
    }

    @Override
    public void drawSuper(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean awakenScrollBarsSuper(int startDelay, boolean invalidate) {
        return super.awakenScrollBars(startDelay, invalidate);
    }

    /**
     * A static cache, so it is shared by all proxies. It is resolved from the mClass of the first
     * proxy that calls onClickActionNode.
     */
    private static Method methodOnClickActionNode = null;

    @Override
    public void onClickActionNode(int tappedAnchorNodeDocumentY) {
        // Looks up onClickActionNode(int) on the child's class once, then invokes it on mChild
        // with the tapped document Y. This lets a BWebView subclass that declares the method
        // receive the event.
        if(methodOnClickActionNode == null) {
            methodOnClickActionNode = ReflectUtils.getMethod(mClass, "onClickActionNode", int.class);
        }
        ReflectUtils.invoke(methodOnClickActionNode,
                mChild, tappedAnchorNodeDocumentY);
    }

    @Override
    public int getScrollState() {
        // Reads View's private mScrollCache and then its int field state, passing 1 as the
        // fallback. When the cache object is absent, 1 is returned without any field read.
        Object scrollCache = ReflectUtils.getDeclaredFieldObject(View.class, this,"mScrollCache",null);
        return scrollCache!=null?ReflectUtils.getDeclaredFieldInt(scrollCache.getClass(), scrollCache, "state", 1):1;
    }

    /* BWebView与WebView公共的方法 */
    @Override
    public Bitmap capturePicture(int subjectHeight,int panelHeight) {
        // Uses the zeus-specific capture method, passing the subject and panel heights unchanged.
        return super.capturePictureZeus(subjectHeight, panelHeight);
    }

    @Override
    public boolean savePageAsLocalFiles(String strBasename, String strPath, BWebView.BSaveAsType type) {
        // The SDK save type is converted first, because super accepts only the zeus SaveAsType.
        SaveAsType typeZeus = SaveAsTypeProxy.toZeus(type);
        return super.savePageAsLocalFiles(strBasename, strPath, typeZeus);
    }

    @Override
    public void setCertificate(BSslCertificate certificate) {
        // Unwraps the SDK certificate to the zeus SslCertificate it carries. The cast requires
        // getWebKitObj() to hold that type, or a ClassCastException is thrown.
        if (certificate != null) {
            super.setCertificate((SslCertificate) certificate.getWebKitObj());
        } else {
            super.setCertificate(null);
        }
    }

    @Override
    public void setDownloadListener(BDownloadListener l) {
        // Each call creates a new adapter, so the zeus view never sees the SDK listener directly.
        // Passing null clears the listener in super.
        if (l != null) {
            DownloadListenerImpl listenerZeus = new DownloadListenerImpl(l);
            super.setDownloadListener(listenerZeus);
        } else {
            super.setDownloadListener(null);
        }
    }

    @Override
    public void setOnDragListener(BWebView.BOnDragListener l) {
        if (l != null) {
            // The drag, generic-motion, hover and system-UI setters follow the same pattern: wrap
            // a non-null SDK listener, pass null through.
            OnDragListenerImpl listenerZeus = new OnDragListenerImpl(l);
            super.setOnDragListener(listenerZeus);
        } else {
            super.setOnDragListener(null);
        }
    }

    @Override
    public void setOnGenericMotionListener(BWebView.BOnGenericMotionListener l) {
        if (l != null) {
            OnGenericMotionListenerImpl listenerZeus = new OnGenericMotionListenerImpl(l);
            super.setOnGenericMotionListener(listenerZeus);
        } else {
            super.setOnGenericMotionListener(null);
        }
    }

    @Override
    public void setOnHoverListener(BWebView.BOnHoverListener l) {
        if (l != null) {
            OnHoverListenerImpl listenerZeus = new OnHoverListenerImpl(l);
            super.setOnHoverListener(listenerZeus);
        } else {
            super.setOnHoverListener(null);
        }
    }

    @Override
    public void setOnSystemUiVisibilityChangeListener(
            BWebView.BOnSystemUiVisibilityChangeListener l) {
        if (l != null) {
            OnSystemUiVisibilityChangeListenerImpl listenerZeus = new OnSystemUiVisibilityChangeListenerImpl(l);
            super.setOnSystemUiVisibilityChangeListener(listenerZeus);
        } else {
            super.setOnSystemUiVisibilityChangeListener(null);
        }
    }

    @Override
    public void setPictureListener(BWebView.BPictureListener l) {
        if (l != null) {
            // The adapter is given mChild, so picture callbacks report the BWebView rather than
            // this zeus view.
            super.setPictureListener(new PictureListenerImpl(mChild, l));
        } else {
            super.setPictureListener(null);
        }
    }

    @Override
    public void setSubjectScrollToOnload(int y) {
        // Passes y to the zeus method setSubjectNeedScrollOnload.
        super.setSubjectNeedScrollOnload(y);
    }

    @Override
    public void setWebChromeClient(BWebChromeClient client) {
        if (client != null) {
            // Both client proxies receive mChild, so callbacks can be delivered against the SDK
            // view.
            super.setWebChromeClient(new WebChromeClientProxy(mChild, client));
        } else {
            super.setWebChromeClient(null);
        }
    }

    @Override
    public void setWebViewClient(BWebViewClient client) {
        if (client != null) {
            super.setWebViewClient(new WebViewClientProxy(mChild, client));
        } else {
            super.setWebViewClient(null);
        }
    }

    @Override
    public void setWebViewState(BWebView.BWebViewState state) {
        // Unrecognised or null states become NORMAL_WEBVIEW_STATE before reaching super.
        WebViewState stateZeus = WebViewStateProxy.toZeus(state);
        super.setWebViewState(stateZeus);
    }

    @Override
    public void setWebViewType(BWebView.BWebViewType type) {
        WebViewType typeZeus = WebViewTypeProxy.toZeus(type);
        super.setWebViewType(typeZeus);
    }

    @Override
    public BWebView.BWebViewType getWebViewTypeSuper() {
        // Reads the zeus type and maps it back; anything other than BIGPLUGIN reports NORMAL.
        WebViewType ret = super.getWebViewType();
        return WebViewTypeProxy.toGeneric(ret);
    }

    @Override
    public BSslCertificate getCertificateSuper() {
        SslCertificate cert = super.getCertificate();
        // Wraps the zeus certificate twice: first in SslCertificateProxy, then in BSslCertificate.
        return (cert != null) ? new BSslCertificate(new SslCertificateProxy(cert)) : null;
    }

    @Override
    public BWebBackForwardList saveStateSuper(Bundle outState) {
        // saveState, copyBackForwardList and restoreState all wrap a non-null zeus list in
        // WebBackForwardListProxy and return null when super returns null.
        WebBackForwardList ret = super.saveState(outState);
        return (ret != null) ? new WebBackForwardListProxy(ret) : null;
    }

    @Override
    public BWebBackForwardList copyBackForwardListSuper() {
        WebBackForwardList ret = super.copyBackForwardList();
        return (ret != null) ? new WebBackForwardListProxy(ret) : null;
    }

    @Override
    public BWebBackForwardList restoreStateSuper(Bundle inState) {
        WebBackForwardList ret = super.restoreState(inState);
        return (ret != null) ? new WebBackForwardListProxy(ret) : null;
    }

    @Override
    public BWebSettings getSettingsSuper() {
        // A new WebSettingsProxy is built on every call, so callers should not rely on getting the
        // same wrapper instance each time.
        WebSettings ret = super.getSettings();
        return (ret != null) ? new WebSettingsProxy(ret) : null;
    }

    @Override
    public BWebView.BHitTestResult getHitTestResultSuper() {
        // Each call creates a new HitTestResultProxy; the first one also fills the shared
        // type-code table.
        HitTestResult ret = super.getHitTestResult();
        return (ret != null) ? new HitTestResultProxy(ret) : null;
    }

    @Override
    public void completeSelection() {
        super.selectionDone();
    }

    @Override
    public void setWebBackForwardListClient(BWebBackForwardListClient client) {
        // A null SDK client stays null, so super receives null and the client is cleared.
        WebBackForwardListClientProxy zeusClient = null;
        if (client != null) {
            zeusClient = new WebBackForwardListClientProxy(client);
        }
        super.setWebBackForwardListClient(zeusClient);
    }

    @Override
    public boolean getEnableSelectText() {
        // Maps the SDK names onto the zeus method names enableSelectText and ifWapAllowScale.
        return super.enableSelectText();
    }

    @Override
    public boolean isWapAllowScale() {
        return super.ifWapAllowScale();
    }

    @Override
    public void pause(boolean pauseTimer) {
        // pause passes 0 and resume passes 1 as the first argument to pageVisibilityChange, with
        // the timer flag passed unchanged.
        super.pageVisibilityChange(0, pauseTimer);
    }

    @Override
    public void pauseDraw() {
        super.pauseWebkitDraw();
    }

    @Override
    public void pauseMedia() {
        // pauseMedia and resumeMedia both pass 0 to the zeus media calls.
        super.PauseMedia(0);
    }

    @Override
    public void resume(boolean resumeTimer) {
        super.pageVisibilityChange(1, resumeTimer);
    }

    @Override
    public void resumeDraw() {
        super.resumeWebkitDraw();
    }

    @Override
    public void resumeMedia() {
        super.ResumeMedia(0);
    }

    @Override
    public void mediaPlayerTimeChanged(float currtime, float duration) {
        super.mediaPlayerTimeChanged(currtime, duration);
    }

    @Override
    public void mediaPlayerStatusChanged(int status, float currtime, float duration) {
        super.mediaPlayerStatusChanged(status, currtime, duration);
    }

    @Override
    public void saveWebArchive(String basename, boolean autoname, BValueCallback<String> callback) {
        // Wraps a non-null SDK callback so the zeus save can report the result string back to it.
        ValueCallback<String> zeusCallback = null;
        if (callback != null) {
            zeusCallback = new ValueCallbackProxyImpl<String>(callback);
        }
        super.saveWebArchive(basename, autoname, zeusCallback);
    }

    @Override
    public void setFindListener(BWebView.BFindListener l) {
        // A null listener clears the find listener in super; otherwise FindListenerImpl passes
        // each result through.
        FindListener listener = null;
        if (l != null) {
            listener = new FindListenerImpl(l);
        }
        super.setFindListener(listener);
    }

    @Override
    public void setAsSubjectWebView() {
        super.setIsSubjectWebView();
    }

    @Override
    public ZoomButtonsController getZoomButtonsControllerSuper() {
        return super.getZoomButtonsController();
    }

    @Override
    public  int computeMaxScrollXSuper(){
        return super.computeMaxScrollX();
    }

    @Override
    public int computeMaxScrollYSuper(){
        return super.computeMaxScrollY();
    }

    @Override
    public void setFindIsUpSuper(boolean isUp) {
        super.setFindIsUp(isUp);
    }

    @Override
    public int computeHorizontalScrollExtent(){
        return super.computeHorizontalScrollExtent();
    }

    @Override
    public int computeVerticalScrollExtent(){
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeHorizontalScrollRange(){
        return super.computeHorizontalScrollRange();
    }

    @Override
    public int computeVerticalScrollRange(){
        return super.computeVerticalScrollRange();
    }

    @Override
    public int computeHorizontalScrollOffset(){
        return super.computeHorizontalScrollOffset();
    }

    @Override
    public int computeVerticalScrollOffset(){
        return super.computeVerticalScrollOffset();
    }

    @Override
    public void destroy(){
        super.destroy();
    }

    @Override
    public void onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar, int l, int t, int r,
            int b) {
        // The child chooses how the vertical scrollbar is drawn; onDrawVerticalScrollBarSuper
        // gives it the default drawing.
        mChild.onDrawVerticalScrollBar(canvas, scrollBar, l, t, r, b);
    }

    @Override
    public void onDrawVerticalScrollBarSuper(Canvas canvas, Drawable scrollBar, int l, int t, int r,
            int b) {
        super.onDrawVerticalScrollBar(canvas, scrollBar, l, t, r, b);
    }
    @Override
    public int getVisibleTitleHeightSuper(){
        return super.getVisibleTitleHeight();
    }
    @Override
    public void setEmbeddedTitleBarSuper(View layout) {
        super.setEmbeddedTitleBar(layout);
    }

    /**
     * A holder for the static WebViewState conversions; it has no constants of its own.
     */
    public enum WebViewStateProxy {
        ;

        /**
         * Three states are matched by identity. Null or any other value defaults to
         * NORMAL_WEBVIEW_STATE.
         */
        static WebViewState toZeus(BWebView.BWebViewState stateGeneric) {
            if (stateGeneric == BWebView.BWebViewState.NORMAL_WEBVIEW_STATE)
                return WebViewState.NORMAL_WEBVIEW_STATE;
            if (stateGeneric == BWebView.BWebViewState.SINGLE_WEBVIEW_STATE)
                return WebViewState.SINGLE_WEBVIEW_STATE;
            if (stateGeneric == BWebView.BWebViewState.MULTIPLE_WEBVIEW_STATE)
                return WebViewState.MULTIPLE_WEBVIEW_STATE;
            return WebViewState.NORMAL_WEBVIEW_STATE;
        }

        static BWebView.BWebViewState toGeneric(WebViewState stateZeus) {
            if (stateZeus == WebViewState.NORMAL_WEBVIEW_STATE)
                return BWebView.BWebViewState.NORMAL_WEBVIEW_STATE;
            if (stateZeus == WebViewState.SINGLE_WEBVIEW_STATE)
                return BWebView.BWebViewState.SINGLE_WEBVIEW_STATE;
            if (stateZeus == WebViewState.MULTIPLE_WEBVIEW_STATE)
                return BWebView.BWebViewState.MULTIPLE_WEBVIEW_STATE;
            return BWebView.BWebViewState.NORMAL_WEBVIEW_STATE;
        }
    }

    public enum WebViewTypeProxy {
        ;

        /**
         * Only NORMAL and BIGPLUGIN are matched; any other value, including null, becomes NORMAL
         * in both directions.
         */
        static WebViewType toZeus(BWebView.BWebViewType typeGeneric) {
            if (typeGeneric == BWebView.BWebViewType.NORMAL)
                return WebViewType.NORMAL;
            if (typeGeneric == BWebView.BWebViewType.BIGPLUGIN)
                return WebViewType.BIGPLUGIN;
            return WebViewType.NORMAL;
        }

        static BWebView.BWebViewType toGeneric(WebViewType typeZeus) {
            if (typeZeus == WebViewType.NORMAL)
                return BWebView.BWebViewType.NORMAL;
            if (typeZeus == WebViewType.BIGPLUGIN)
                return BWebView.BWebViewType.BIGPLUGIN;
            return BWebView.BWebViewType.NORMAL;
        }
    }

    /* BWebViewTransport的Proxy类 */
    static class WebViewTransportProxy extends BWebView.BWebViewTransport {

        /**
         * mWebViewGeneric is what getWebView() returns, and mTransport is the zeus transport that
         * receives the unwrapped view.
         */
        private BWebView mWebViewGeneric;
        private WebView.WebViewTransport mTransport;

        public WebViewTransportProxy(WebView.WebViewTransport transport) {
            mTransport = transport;
        }

        @Override
        public synchronized void setWebView(BWebView webviewGeneric) {
            mWebViewGeneric = webviewGeneric;
            WebViewProxy webviewWrapper = (WebViewProxy)webviewGeneric.getWebViewWrapper();
            WebView webView = (WebView) webviewWrapper.getWebView();
            mTransport.setWebView(webView);
        }

        @Override
        public synchronized BWebView getWebView() {
            return mWebViewGeneric;
        }

        /**
         * Package-level access to the wrapped zeus transport.
         */
        WebView.WebViewTransport getTransport() {
            return mTransport;
        }
    };

    /* FindListener的实现类 */
    class FindListenerImpl implements WebView.FindListener {

        private BWebView.BFindListener mListener;

        public FindListenerImpl(BWebView.BFindListener listener) {
            mListener = listener;
        }

        @Override
        public void onFindResultReceived(int activeMatchOrdinal,
                int numberOfMatches,
                boolean isDoneCounting) {
            // The three find values are passed through unchanged.
            mListener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
        }

    };

    /**
     * Turns zeus picture callbacks into SDK callbacks against the stored BWebView.
     */
    class PictureListenerImpl implements WebView.PictureListener {
        private BWebView.BPictureListener mClientListener = null;
        private BWebView mWebViewGeneric = null;

        public PictureListenerImpl(BWebView webView, BWebView.BPictureListener clientListener) {
            mWebViewGeneric = webView;
            mClientListener = clientListener;
        }

        @Override
        public void onNewPicture(WebView view, Picture picture) {
            // The zeus view argument is ignored; the listener receives the BWebView given at
            // construction together with the same Picture.
            mClientListener.onNewPicture(mWebViewGeneric, picture);
        }

    };

    class OnDragListenerImpl implements OnDragListener {
        private BWebView.BOnDragListener mListener;

        public OnDragListenerImpl(BWebView.BOnDragListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onDrag(View view, DragEvent event) {
            // The drag, generic-motion and hover adapters pass the Android View and event through
            // as-is; only the listener type changes.
            return mListener.onDrag(view, event);
        }
    };

    class OnGenericMotionListenerImpl implements OnGenericMotionListener {
        private BWebView.BOnGenericMotionListener mListener;

        public OnGenericMotionListenerImpl(BWebView.BOnGenericMotionListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onGenericMotion(View view, MotionEvent event) {
            return mListener.onGenericMotion(view, event);
        }
    };

    class OnHoverListenerImpl implements OnHoverListener {
        private BWebView.BOnHoverListener mListener;

        public OnHoverListenerImpl(BWebView.BOnHoverListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onHover(View view, MotionEvent event) {
            return mListener.onHover(view, event);
        }
    };

    class OnSystemUiVisibilityChangeListenerImpl implements OnSystemUiVisibilityChangeListener {
        private BWebView.BOnSystemUiVisibilityChangeListener mListener;

        public OnSystemUiVisibilityChangeListenerImpl(BWebView.BOnSystemUiVisibilityChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            mListener.onSystemUiVisibilityChange(visibility);
        }
    };

    /**
     * Adapts a zeus HitTestResult to the SDK type, translating type codes through a static table
     * shared by all instances.
     */
    static class HitTestResultProxy extends BWebView.BHitTestResult {

        /**
         * Static flag that makes the table get filled once, by the first instance created.
         */
        private static boolean sDataLoaded = false;
        private static IntegerMappingDatas sMappingDatas = new IntegerMappingDatas();

        private HitTestResult mResult;

        public HitTestResultProxy(HitTestResult result) {
            mResult = result;
            if (!sDataLoaded) {
                createHitTestResultCodeMaps();
                sDataLoaded = true;
            }
        }

        // Zeus and generic hit test type codes are identical
        private void createHitTestResultCodeMaps() {
            // Registers identity pairs for codes 0 through 11, so for example zeus type 5 converts
            // to generic 5.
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
            sMappingDatas.addMapping(10, 10);
            sMappingDatas.addMapping(11, 11);
        }

        @Override
        public String getExtra() {
            return mResult.getExtra();
        }

        @Override
        public int getType() {
            // Converts the zeus type code through the table, passing 0 as the fallback.
            return sMappingDatas.convertToGenericData(mResult.getType(), 0);
        }

        @Override
        public String getExtra2() {
            return mResult.getExtra2();
        }

        @Override
        public void setType(int type) {
            // Converts the SDK code back to the zeus code, with 0 as the fallback, before storing
            // it.
            mResult.setType(sMappingDatas.convertToWebkitData(type, 0));
        }

        @Override
        public void setExtra(String extra) {
            // The extra strings are stored on the wrapped zeus result without conversion.
            mResult.setExtra(extra);
        }

        @Override
        public void setExtra2(String extra) {
            mResult.setExtra2(extra);
        }

    };
}
