/*
 * Declares everything a BWebView drives on its engine view. That covers navigation and history,
 * loading, zoom and scale, find-in-page, scrolling and drawing, saved state, listeners and
 * clients, magnifier, media and action-node calls, and a set of night-mode colors. getWebView
 * returns the engine's view itself as an AbsoluteLayout. getWebKitObj and getWebKitClass return
 * the engine object and its class, a pair in the form ReflectUtils' class-and-object calls take.
 */
package com.baidu.webkit.sdk.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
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

import java.io.File;
import java.util.Map;

/**
 * The engine view behind a BWebView: everything BWebView forwards to its engine. The *Super
 * methods run the engine's own implementation, bypassing the overrides with which the engine view
 * hands its callbacks back to the BWebView.
 */
public interface IWebViewBridge {
    void addJavascriptInterface(Object obj, String interfaceName);

    boolean awakenScrollBarsSuper(int startDelay, boolean invalidate);

    /**
     * Each night-color getter pairs with a set method further down, and those setters return a
     * boolean result.
     */
    int backgroundNightColor();

    int bigPluginTextNightColor();

    int borderNightColor();

    boolean canGoBack();

    /**
     * steps counts history entries, negative for back and positive for forward, as goBackOrForward
     * does.
     */
    boolean canGoBackOrForward(int steps);

    boolean canGoForward();

    boolean canZoomIn();

    boolean canZoomOut();

    /**
     * There are three capture forms: a Bitmap of the given width and height, a Picture of the
     * content, and capturePictureZeus with no size.
     */
    Bitmap capturePicture(int w, int h);

    Picture capturePicture();

    Bitmap capturePictureZeus();

    void changeWapPreloadUrlStyle(int type, String url);

    /**
     * With includeDiskFiles false, only the in-memory cache is cleared and disk files stay.
     */
    void clearCache(boolean includeDiskFiles);

    void clearFormData();

    void clearHistory();

    void clearMatches();

    void clearSslPreferences();

    void clearView();

    void completeSelection();

    int computeHorizontalScrollExtent();

    int computeHorizontalScrollOffset();

    int computeHorizontalScrollRange();

    int computeMaxScrollXSuper();

    int computeMaxScrollYSuper();

    int computeVerticalScrollExtent();

    int computeVerticalScrollOffset();

    int computeVerticalScrollRange();

    BWebBackForwardList copyBackForwardListSuper();

    void debugDump();

    int defaultLinkTextNightColor();

    void destroy();

    void destroyCanvasCacheBmp();

    boolean dispatchKeyEvent(KeyEvent event);

    /**
     * The Message is the reply channel, so the answer comes back through it rather than as a
     * return value.
     */
    void documentHasImages(Message response);

    boolean drawChildSuper(Canvas canvas, View view, long drawingTime);

    void drawSuper(Canvas canvas);

    void dumpDisplayTree();

    void dumpDomTree(boolean validate);

    void dumpRenderTree(boolean allDumps);

    void emulateShiftHeld();

    void emulateShiftHeldOnLink();

    void exitFullScreenMode();

    /**
     * findAll returns a match count directly. findAllAsync returns nothing, and its results go to
     * the listener set through setFindListener.
     */
    int findAll(String find);

    void findAllAsync(String find);

    /**
     * With forward false, the search steps to the previous match.
     */
    void findNext(boolean forward);

    void flingScroll(int vx, int vy);

    void freeMemory();

    String getActionNodeText(int index);

    int getActionNodesCount();

    float getActualZoomScale();

    Bitmap getCanvasCacheBmp();

    BSslCertificate getCertificateSuper();

    int getContentHeight();

    int getContentWidth();

    float getCurrentScale();

    boolean getEnableSelectText();

    Bitmap getFavicon();

    BWebView.BHitTestResult getHitTestResultSuper();

    /**
     * Returns the username and password stored for this host and realm. It is the read side of
     * setHttpAuthUsernamePassword.
     */
    String[] getHttpAuthUsernamePassword(String host, String realm);

    int getLastSubjectClickIndex();

    Bitmap getMagnifierBmp();

    float getMaxZoomScale();

    float getMinZoomScale();

    String getOriginalUrl();

    int getProgress();

    float getScale();

    int getScrollState();

    BWebSettings getSettingsSuper();

    CharSequence getTextFieldText();

    String getTitle();

    String getTouchIconUrl();

    String getUrl();

    int getVisibleTitleHeightSuper();

    Class getWebKitClass();

    Object getWebKitObj();

    AbsoluteLayout getWebView();

    BWebView.BWebViewType getWebViewTypeSuper();

    ZoomButtonsController getZoomButtonsControllerSuper();

    void goBack();

    void goBackOrForward(int steps);

    void goForward();

    /**
     * Showing, moving and hiding the magnifier all take the same midX and midY midpoint.
     */
    void hideMagnifier(int midX, int midY);

    int imageNightColor();

    void invokeZoomPicker();

    boolean isMobileSite();

    boolean isPaused();

    boolean isPrivateBrowsingEnabled();

    boolean isWapAllowScale();

    int linkTextNightColor();

    void loadData(String data, String mimeType, String encoding);

    /**
     * baseUrl resolves relative links inside data, and historyUrl becomes the URL of the history
     * entry.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    /**
     * The extra headers go with this one request.
     */
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void loadUrl(String url);

    /**
     * currentTime and duration arrive as floats in the same unit in both media callbacks.
     */
    void mediaPlayerStatusChanged(int status, float currentTime, float duration);

    void mediaPlayerTimeChanged(float currentTime, float duration);

    void moveMagnifier(int midX, int midY);

    int nightModeColorStyle();

    boolean notifyNativeExitFullScreenIfNeeded(int type);

    void onClickActionNodeSuper(int index);

    void onDrawSuper(Canvas canvas);

    void onDrawVerticalScrollBarSuper(Canvas canvas, Drawable scrollBar, int l, int t, int r, int b);

    boolean onInterceptTouchEventSuper(MotionEvent event);

    void onPauseSuper();

    void onResumeSuper();

    void onScrollChangedSuper(int l, int t, int oldl, int oldt);

    boolean onTouchEventSuper(MotionEvent event);

    boolean overlayHorizontalScrollbar();

    boolean overlayVerticalScrollbar();

    boolean pageDown(boolean bottom);

    boolean pageUp(boolean top);

    void pause(boolean onTimer);

    void pauseDraw();

    void pauseMedia();

    void pauseTimers();

    boolean performLongClick();

    /**
     * postData is sent as the body of a POST to url.
     */
    void postUrl(String url, byte[] postData);

    void reload();

    void removeJavascriptInterface(String interfaceName);

    boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate);

    /**
     * As with documentHasImages, the result comes back through the Message.
     */
    void requestFocusNodeHref(Message title);

    void requestImageRef(Message msg);

    /**
     * Reads the picture from the File that savePicture wrote, together with the Bundle saved
     * alongside it.
     */
    boolean restorePicture(Bundle b, File src);

    BWebBackForwardList restoreStateSuper(Bundle inState);

    void resume(boolean onTimer);

    void resumeDraw();

    void resumeMedia();

    void resumeTimers();

    /**
     * BSaveAsType selects the form of the output written under dir, with srcFileName as the name.
     */
    boolean savePageAsLocalFiles(String dir, String srcFileName, BWebView.BSaveAsType type);

    void savePassword(String host, String username, String password);

    boolean savePicture(Bundle b, File dest);

    BWebBackForwardList saveStateSuper(Bundle outState);

    /**
     * With autoname true, filename is treated as a directory. The chosen path, or null on failure,
     * is then passed to callback.
     */
    void saveWebArchive(String filename, boolean autoname, BValueCallback<String> callback);

    void saveWebArchive(String filename);

    void setAsSubjectWebView();

    void setBackgroundColor(int color);

    /**
     * The night-color setters take a packed RGB int, except setImageNightColor, which takes a
     * mask.
     */
    boolean setBackgroundNightColor(int rgb);

    void setBeginScale();

    boolean setBigPluginTextNightColor(int rgb);

    boolean setBorderNightColor(int rgb);

    void setCanCachePage(boolean canCache);

    void setCertificate(BSslCertificate certificate);

    boolean setDefaultLinkTextNightColor(int rgb);

    void setDownloadListener(BDownloadListener listener);

    void setEmbeddedTitleBarSuper(View titleBar);

    void setEnableSelectText(boolean enable);

    void setEndScale();

    void setFindIsUpSuper(boolean findIsUp);

    void setFindListener(BWebView.BFindListener listener);

    void setHorizontalScrollbarOverlay(boolean overlay);

    void setHttpAuthUsernamePassword(String host, String realm, String username, String password);

    boolean setImageNightColor(int mask);

    /**
     * The value is a percentage, so 100 means a scale of 1.0.
     */
    void setInitialScale(int scaleInPercent);

    /**
     * layerType and paint follow View.setLayerType.
     */
    void setLayerType(int layerType, Paint paint);

    boolean setLinkTextNightColor(int rgb);

    void setMapTrackballToArrowKeys(boolean setMap);

    void setNetworkAvailable(boolean networkUp);

    boolean setNightModeColorStyle(int style);

    void setOnDragListener(BWebView.BOnDragListener listener);

    void setOnGenericMotionListener(BWebView.BOnGenericMotionListener listener);

    void setOnHoverListener(BWebView.BOnHoverListener listener);

    void setOnSystemUiVisibilityChangeListener(BWebView.BOnSystemUiVisibilityChangeListener listener);

    /**
     * mode takes the View.OVER_SCROLL_* constants.
     */
    void setOverScrollMode(int mode);

    void setPictureListener(BWebView.BPictureListener listener);

    boolean setPreviewZoomScale(float scale);

    /**
     * style takes the View.SCROLLBARS_* constants.
     */
    void setScrollBarStyle(int style);

    void setSubjectScrollToOnload(int y);

    void setTextFieldText(CharSequence inputText);

    boolean setTextNightColor(int rgb);

    void setVerticalScrollbarOverlay(boolean overlay);

    boolean setVisitedLinkNightColor(int rgb);

    void setWebBackForwardListClient(BWebBackForwardListClient client);

    void setWebChromeClient(BWebChromeClient client);

    void setWebViewClient(BWebViewClient client);

    void setWebViewState(BWebView.BWebViewState state);

    void setWebViewType(BWebView.BWebViewType webViewType);

    void setWebViewVisible(boolean isVisable);

    boolean shouldDelayChildPressedState();

    boolean showFindDialog(String text, boolean showIme);

    void showMagnifier(int midX, int midY, int changeX, int changeY, boolean flag);

    boolean startPreviewZoomScale();

    void stopLoading();

    int textNightColor();

    int visitedLinkNightColor();

    /**
     * zoomIn and zoomOut report whether the scale changed, while canZoomIn and canZoomOut ask in
     * advance.
     */
    boolean zoomIn();

    boolean zoomOut();
}
