/*
 * Stand-in for the separate browser engine's own view class com.baidu.zeus.WebView. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. A plain AbsoluteLayout with no renderer, holding
 * only the members the app's WebViewProxy calls or inherits: it remembers the URL it is asked to
 * load, its settings, clients, listeners, certificate, state and colours; it runs no page, so page
 * queries (title, progress, history, find, zoom) answer empty, and the static helpers do nothing
 * but findAddress, which asks the platform.
 */
package com.baidu.zeus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * State lives only in this view's own fields: clients and listeners are stored, but only the find
 * listener is ever called, and the settings, core, history list and hit-test result are each
 * created once per view, with the same objects returned on every call.
 */
public class WebView extends AbsoluteLayout {

    public enum SaveAsType { SAVE_AS_WEB_ARCHIVE, SAVE_AS_HTML_FOLDER, SAVE_AS_HTML_ONLY }

    public enum WebViewState { NORMAL_WEBVIEW_STATE, SINGLE_WEBVIEW_STATE, MULTIPLE_WEBVIEW_STATE }

    public enum WebViewType { NORMAL, BIGPLUGIN }

    public interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
                boolean isDoneCounting);
    }

    public interface PictureListener {
        void onNewPicture(WebView view, Picture picture);
    }

    /**
     * Hands the view for a new window back to the engine.
     */
    public class WebViewTransport {
        private WebView mWebview;

        public synchronized void setWebView(WebView webview) {
            mWebview = webview;
        }
    }

    /**
     * What a tap hit: a type code (0 unknown) and up to two extras.
     */
    public static class HitTestResult {
        private int mType;
        private String mExtra;
        private String mExtra2;

        public void setType(int type) {
            mType = type;
        }

        public void setExtra(String extra) {
            mExtra = extra;
        }

        public void setExtra2(String extra) {
            mExtra2 = extra;
        }

        public int getType() {
            return mType;
        }

        public String getExtra() {
            return mExtra;
        }

        public String getExtra2() {
            return mExtra2;
        }
    }

    // Read by WebViewProxy through reflection; this view has no separate provider.
    private Object mProvider;

    private final boolean mPrivateBrowsing;
    private final Map<String, Object> mJavascriptInterfaces = new HashMap<String, Object>();
    private final WebSettings mSettings = new WebSettings();
    private final WebViewCore mWebViewCore = new WebViewCore();
    private final WebBackForwardList mBackForwardList = new WebBackForwardList();
    private final HitTestResult mHitTestResult = new HitTestResult();
    private String mUrl;
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    private DownloadListener mDownloadListener;
    private PictureListener mPictureListener;
    private FindListener mFindListener;
    private WebBackForwardListClient mWebBackForwardListClient;
    private SslCertificate mCertificate;
    private WebViewState mWebViewState = WebViewState.NORMAL_WEBVIEW_STATE;
    private WebViewType mWebViewType = WebViewType.NORMAL;
    private boolean mEnableSelectText;
    private boolean mPaused;
    private boolean mTimersPaused;
    private int mInitialScale;
    private View mEmbeddedTitleBar;
    private CharSequence mTextFieldText;
    private int mBackgroundNightColor;
    private int mBigPluginTextNightColor;
    private int mBorderNightColor;
    private int mDefaultLinkTextNightColor;
    private int mImageNightColor;
    private int mLinkTextNightColor;
    private int mTextNightColor;
    private int mVisitedLinkNightColor;
    private int mNightModeColorStyle;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, false);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        this(context, attrs, defStyle, null, privateBrowsing);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle,
            Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyle);
        if (javaScriptInterfaces != null) {
            mJavascriptInterfaces.putAll(javaScriptInterfaces);
        }
        mPrivateBrowsing = privateBrowsing;
    }

    /* Engine-wide helpers (WebViewGlobalProxy) */

    public static void disablePlatformNotifications() {
    }

    public static void enablePlatformNotifications() {
    }

    public static String findAddress(String addr) {
        return android.webkit.WebView.findAddress(addr);
    }

    public static boolean HasGPU() {
        return false;
    }

    public static void PreconnectUrl(String url, Context context) {
    }

    public static int AdBlock(String type, Context context) {
        return 0;
    }

    public static void ResolveUrl(String url, Context context) {
    }

    public static void clearAllTextureCacheAndGLResource() {
    }

    public static void startPreload(String url) {
    }

    public static void cancelPreload(String url) {
    }

    /* Engine callbacks the proxy overrides */

    public void onUserInfoSent(boolean canSend) {
    }

    public void onClickActionNode(int tappedAnchorNodeDocumentY) {
    }

    public WebViewCore getWebViewCore() {
        return mWebViewCore;
    }

    /* Loading and navigation */

    public void loadUrl(String url) {
        mUrl = url;
    }

    /**
     * The headers are dropped and nothing is fetched, unlike the engine, which sends them with the
     * request; only the URL is stored, and getUrl and getOriginalUrl both return it as given.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loadUrl(url);
    }

    /**
     * The POST body is ignored and no request is made, unlike the engine, which posts the data;
     * the URL is stored just as for a plain load.
     */
    public void postUrl(String url, byte[] postData) {
        loadUrl(url);
    }

    public void loadData(String data, String mimeType, String encoding) {
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
            String encoding, String historyUrl) {
    }

    public String getUrl() {
        return mUrl;
    }

    public String getOriginalUrl() {
        return mUrl;
    }

    public String getTitle() {
        return null;
    }

    public Bitmap getFavicon() {
        return null;
    }

    public String getTouchIconUrl() {
        return null;
    }

    public int getProgress() {
        return 0;
    }

    public void stopLoading() {
    }

    public void reload() {
    }

    public boolean canGoBack() {
        return false;
    }

    public void goBack() {
    }

    public boolean canGoForward() {
        return false;
    }

    public void goForward() {
    }

    public boolean canGoBackOrForward(int steps) {
        return false;
    }

    public void goBackOrForward(int steps) {
    }

    public void clearHistory() {
    }

    public WebBackForwardList copyBackForwardList() {
        return mBackForwardList.clone();
    }

    public WebBackForwardList saveState(Bundle outState) {
        return null;
    }

    public WebBackForwardList restoreState(Bundle inState) {
        return null;
    }

    public boolean savePicture(Bundle b, File dest) {
        return false;
    }

    public boolean restorePicture(Bundle b, File src) {
        return false;
    }

    public void saveWebArchive(String filename) {
    }

    /**
     * Calls back at once with null, the value a failed save reports, because no archive is written
     * here; the engine writes the archive and passes its file name.
     */
    public void saveWebArchive(String basename, boolean autoname,
            ValueCallback<String> callback) {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    public boolean savePageAsLocalFiles(String strBasename, String strPath, SaveAsType type) {
        return false;
    }

    public void setWebBackForwardListClient(WebBackForwardListClient client) {
        mWebBackForwardListClient = client;
    }

    /* Settings, clients and listeners */

    public WebSettings getSettings() {
        return mSettings;
    }

    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClient = client;
    }

    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    public void setPictureListener(PictureListener listener) {
        mPictureListener = listener;
    }

    public void setFindListener(FindListener listener) {
        mFindListener = listener;
    }

    public void addJavascriptInterface(Object object, String name) {
        mJavascriptInterfaces.put(name, object);
    }

    public void removeJavascriptInterface(String name) {
        mJavascriptInterfaces.remove(name);
    }

    public boolean isPrivateBrowsingEnabled() {
        return mPrivateBrowsing;
    }

    public void setCertificate(SslCertificate certificate) {
        mCertificate = certificate;
    }

    public SslCertificate getCertificate() {
        return mCertificate;
    }

    public void setWebViewState(WebViewState state) {
        mWebViewState = state;
    }

    public void setWebViewType(WebViewType type) {
        mWebViewType = type;
    }

    public WebViewType getWebViewType() {
        return mWebViewType;
    }

    public void setNetworkAvailable(boolean networkUp) {
    }

    public void setHttpAuthUsernamePassword(String host, String realm, String username,
            String password) {
    }

    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return null;
    }

    public void savePassword(String host, String username, String password) {
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public void clearFormData() {
    }

    public void clearSslPreferences() {
    }

    public void clearView() {
    }

    public void freeMemory() {
    }

    public void destroy() {
    }

    /* Life cycle and drawing */

    public void onPause() {
        // Only flips the flag that isPaused reads; nothing on the page is paused, as it would be
        // in the engine.
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void pauseTimers() {
        mTimersPaused = true;
    }

    public void resumeTimers() {
        mTimersPaused = false;
    }

    public void pageVisibilityChange(int visibility, boolean timer) {
    }

    public void pauseWebkitDraw() {
    }

    public void resumeWebkitDraw() {
    }

    public void PauseMedia(int type) {
    }

    public void ResumeMedia(int type) {
    }

    public void mediaPlayerTimeChanged(float currtime, float duration) {
    }

    public void mediaPlayerStatusChanged(int status, float currtime, float duration) {
    }

    public void setWebViewVisible(boolean isVisable) {
    }

    public void setCanCachePage(boolean canCache) {
    }

    /**
     * Returns a new empty Picture rather than the page content the engine would record.
     */
    public Picture capturePicture() {
        return new Picture();
    }

    public Bitmap capturePictureZeus() {
        return null;
    }

    public Bitmap capturePictureZeus(int subjectHeight, int panelHeight) {
        return null;
    }

    public Bitmap getCanvasCacheBmp() {
        return null;
    }

    public void destroyCanvasCacheBmp() {
    }

    public void setEmbeddedTitleBar(View v) {
        mEmbeddedTitleBar = v;
    }

    public int getVisibleTitleHeight() {
        return 0;
    }

    public void setIsSubjectWebView() {
    }

    public void setSubjectNeedScrollOnload(int y) {
    }

    public int getLastSubjectClickIndex() {
        return -1;
    }

    /* Zoom and scroll */

    public float getScale() {
        return 1.0f;
    }

    public float getCurrentScale() {
        return 1.0f;
    }

    public float getActualZoomScale() {
        return 1.0f;
    }

    public float getMaxZoomScale() {
        return 1.0f;
    }

    public float getMinZoomScale() {
        return 1.0f;
    }

    public void setInitialScale(int scaleInPercent) {
        mInitialScale = scaleInPercent;
    }

    public boolean canZoomIn() {
        return false;
    }

    public boolean canZoomOut() {
        return false;
    }

    public boolean zoomIn() {
        return false;
    }

    public boolean zoomOut() {
        return false;
    }

    public void invokeZoomPicker() {
    }

    public ZoomButtonsController getZoomButtonsController() {
        return null;
    }

    public boolean ifWapAllowScale() {
        return false;
    }

    public boolean isMobileSite() {
        return false;
    }

    public void setBeginScale() {
    }

    public void setEndScale() {
    }

    public boolean startPreviewZoomScale() {
        return false;
    }

    public boolean setPreviewZoomScale(float scale) {
        return false;
    }

    public int getContentHeight() {
        return 0;
    }

    public int getContentWidth() {
        return 0;
    }

    public int computeMaxScrollX() {
        return 0;
    }

    public int computeMaxScrollY() {
        return 0;
    }

    public boolean pageUp(boolean top) {
        return false;
    }

    public boolean pageDown(boolean bottom) {
        return false;
    }

    public void flingScroll(int vx, int vy) {
    }

    public void setHorizontalScrollbarOverlay(boolean overlay) {
    }

    public void setVerticalScrollbarOverlay(boolean overlay) {
    }

    /**
     * Fixed answers, true here and false below, because the two overlay setters ignore their
     * argument; the engine returns whatever was last set.
     */
    public boolean overlayHorizontalScrollbar() {
        return true;
    }

    public boolean overlayVerticalScrollbar() {
        return false;
    }

    public void setMapTrackballToArrowKeys(boolean setMap) {
    }

    /* Find, selection and hit test */

    public int findAll(String find) {
        return 0;
    }

    /**
     * Reports no matches, with counting done, synchronously on the caller's thread and without
     * searching; the engine counts matches and calls back later.
     */
    public void findAllAsync(String find) {
        if (mFindListener != null) {
            mFindListener.onFindResultReceived(0, 0, true);
        }
    }

    public void findNext(boolean forward) {
    }

    public void clearMatches() {
    }

    public boolean showFindDialog(String text, boolean showIme) {
        return false;
    }

    public void setFindIsUp(boolean isUp) {
    }

    /**
     * Always the same object, which nothing fills in, so its type stays 0 and both extras stay
     * null; the engine fills it from the last touch.
     */
    public HitTestResult getHitTestResult() {
        return mHitTestResult;
    }

    public void requestFocusNodeHref(Message hrefMsg) {
    }

    public void requestImageRef(Message msg) {
    }

    public void documentHasImages(Message response) {
    }

    public void emulateShiftHeld() {
    }

    public void emulateShiftHeldOnLink() {
    }

    public void selectionDone() {
    }

    public boolean enableSelectText() {
        return mEnableSelectText;
    }

    public void setEnableSelectText(boolean enable) {
        mEnableSelectText = enable;
    }

    public int getActionNodesCount() {
        return 0;
    }

    public String getActionNodeText(int index) {
        return null;
    }

    public CharSequence getTextFieldText() {
        return mTextFieldText;
    }

    public void setTextFieldText(CharSequence inputText) {
        mTextFieldText = inputText;
    }

    public void showMagnifier(int midX, int midY, int changeX, int changeY, boolean flag) {
    }

    public void moveMagnifier(int midX, int midY) {
    }

    public void hideMagnifier(int midX, int midY) {
    }

    public Bitmap getMagnifierBmp() {
        return null;
    }

    public boolean notifyNativeExitFullScreenIfNeeded(int type) {
        return false;
    }

    public void exitFullScreenMode() {
    }

    public void changeWapPreloadUrlStyle(int type, String url) {
    }

    /* Night mode colours */

    public boolean setBackgroundNightColor(int rgb) {
        mBackgroundNightColor = rgb;
        return true;
    }

    public int backgroundNightColor() {
        return mBackgroundNightColor;
    }

    public boolean setBigPluginTextNightColor(int rgb) {
        mBigPluginTextNightColor = rgb;
        return true;
    }

    public int bigPluginTextNightColor() {
        return mBigPluginTextNightColor;
    }

    public boolean setBorderNightColor(int rgb) {
        mBorderNightColor = rgb;
        return true;
    }

    public int borderNightColor() {
        return mBorderNightColor;
    }

    public boolean setDefaultLinkTextNightColor(int rgb) {
        mDefaultLinkTextNightColor = rgb;
        return true;
    }

    public int defaultLinkTextNightColor() {
        return mDefaultLinkTextNightColor;
    }

    public boolean setImageNightColor(int mask) {
        mImageNightColor = mask;
        return true;
    }

    public int imageNightColor() {
        return mImageNightColor;
    }

    public boolean setLinkTextNightColor(int rgb) {
        mLinkTextNightColor = rgb;
        return true;
    }

    public int linkTextNightColor() {
        return mLinkTextNightColor;
    }

    public boolean setTextNightColor(int rgb) {
        mTextNightColor = rgb;
        return true;
    }

    public int textNightColor() {
        return mTextNightColor;
    }

    public boolean setVisitedLinkNightColor(int rgb) {
        mVisitedLinkNightColor = rgb;
        return true;
    }

    public int visitedLinkNightColor() {
        return mVisitedLinkNightColor;
    }

    public boolean setNightModeColorStyle(int style) {
        mNightModeColorStyle = style;
        return true;
    }

    public int nightModeColorStyle() {
        return mNightModeColorStyle;
    }

    /* Debugging dumps */

    public void debugDump() {
    }

    public void dumpDisplayTree() {
    }

    public void dumpDomTree(boolean validate) {
    }

    public void dumpRenderTree(boolean allDumps) {
    }
}
