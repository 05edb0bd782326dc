/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebSettings. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. A plain holder of one view's settings: each setter
 * the proxies call stores its value and each getter reads it back (starting from the defaults
 * below).
 */
package com.baidu.zeus;

/**
 * Setters here only store the value for the matching getter and pass nothing on. In the engine, a
 * setting changes how the view loads and draws pages.
 */
public class WebSettings {
    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }

    public enum PluginState { ON, ON_DEMAND, OFF }

    public enum RenderPriority { NORMAL, HIGH, LOW }

    public enum TextSize { SMALLEST, SMALLER, NORMAL, LARGER, LARGERLITTLE, LARGERMORE, LARGEST }

    public enum ZoomDensity { FAR, MEDIUM, CLOSE }

    public enum FlingAlgorithm { FAST, QUADRATIC, CUBIC }

    private boolean mCollectMainAction = false;
    private boolean mCustomFocusEnabled = false;
    private boolean mAllowContentAccess = true;
    private boolean mAllowFileAccess = true;
    private boolean mBlockNetworkImage = false;
    private boolean mBlockNetworkLoads = false;
    private boolean mBuiltInZoomControls = false;
    private int mCacheMode = -1;
    private String mCursiveFontFamily = "cursive";
    private boolean mDatabaseEnabled = false;
    private String mDatabasePath = "";
    private int mDefaultFixedFontSize = 13;
    private int mDefaultFontSize = 16;
    private String mDefaultTextEncodingName = "Latin-1";
    private ZoomDensity mDefaultZoom = ZoomDensity.MEDIUM;
    private boolean mDisplayZoomControls = true;
    private boolean mDomStorageEnabled = false;
    private boolean mEnableVideo = true;
    private String mFantasyFontFamily = "fantasy";
    private float mFastFlingDampFactor = 1.0f;
    private String mFixedFontFamily = "monospace";
    private boolean mFlashFullScreenMode = false;
    private FlingAlgorithm mFlingAlgorithm = FlingAlgorithm.FAST;
    private boolean mForcePageCanBeScaled = false;
    private boolean mJavaScriptCanOpenWindowsAutomatically = false;
    private boolean mJavaScriptEnabled = false;
    private boolean mKeywordExtensionEnabled = false;
    private LayoutAlgorithm mLayoutAlgorithm = LayoutAlgorithm.NORMAL;
    private boolean mLightTouchEnabled = false;
    private boolean mLoadWithOverviewMode = false;
    private boolean mLoadsImagesAutomatically = true;
    private int mMinimumFontSize = 8;
    private int mMinimumLogicalFontSize = 8;
    private boolean mMultiScaleEnableTextWrap = false;
    private boolean mNavDump = false;
    private boolean mNotification = false;
    private boolean mPauseAudioEnabled = false;
    private PluginState mPluginState = PluginState.OFF;
    private boolean mPluginsEnabled = false;
    private String mPluginsPath = "";
    private String mSansSerifFontFamily = "sans-serif";
    private boolean mSaveFormData = true;
    private boolean mSavePassword = true;
    private String mSerifFontFamily = "serif";
    private String mStandardFontFamily = "sans-serif";
    private TextSize mTextSize = TextSize.NORMAL;
    private boolean mUrlSecurityCheckEnabled = false;
    private boolean mUseDoubleTree = false;
    private boolean mUseGLRendering = false;
    private boolean mUseWideViewPort = false;
    private int mUserAgent = 0;
    private String mUserAgentString = null;
    private boolean mMarkSubjectEnabled = false;
    private boolean mNightModeEnabled = false;
    private boolean mPreloadEnabled = false;
    private boolean mSupportMultipleWindows = false;
    private boolean mSupportZoom = true;
    private boolean mUseScaleStore = false;
    private boolean mUseUnderLine = false;
    private boolean mADblockEnabled = false;
    private boolean mAppCacheEnabled = false;
    private long mAppCacheMaxSize = Long.MAX_VALUE;
    private String mAppCachePath = null;
    private boolean mEnableSmoothTransition = false;
    private String mFeatureDatabasePath = null;
    private String mGeolocationDatabasePath = null;
    private boolean mGeolocationEnabled = true;
    private boolean mHardwareAccelSkiaEnabled = false;
    private int mImageMaxWidth = 0;
    private boolean mImagesEnabled = true;
    private boolean mLinkPrefetchEnabled = false;
    private boolean mNeedInitialFocus = true;
    private int mPageCacheCapacity = 0;
    private boolean mPrivateBrowsingEnabled = false;
    private RenderPriority mRenderPriority = RenderPriority.NORMAL;
    private boolean mShrinksStandaloneImagesToFit = false;
    private int mTextZoom = 100;
    private boolean mWorkersEnabled = false;
    private String mStatisticsLongInfo;
    private String mStatisticsShortInfo;

    public synchronized void setCollectMainAction(boolean value) {
        mCollectMainAction = value;
    }

    public synchronized boolean collectMainAction() {
        return mCollectMainAction;
    }

    public synchronized void setCustomFocusEnabled(boolean value) {
        mCustomFocusEnabled = value;
    }

    public synchronized boolean customFocusEnabled() {
        return mCustomFocusEnabled;
    }

    public synchronized void setAllowContentAccess(boolean value) {
        mAllowContentAccess = value;
    }

    public synchronized boolean getAllowContentAccess() {
        return mAllowContentAccess;
    }

    public synchronized void setAllowFileAccess(boolean value) {
        mAllowFileAccess = value;
    }

    public synchronized boolean getAllowFileAccess() {
        return mAllowFileAccess;
    }

    public synchronized void setBlockNetworkImage(boolean value) {
        mBlockNetworkImage = value;
    }

    public synchronized boolean getBlockNetworkImage() {
        return mBlockNetworkImage;
    }

    public synchronized void setBlockNetworkLoads(boolean value) {
        mBlockNetworkLoads = value;
    }

    public synchronized boolean getBlockNetworkLoads() {
        return mBlockNetworkLoads;
    }

    public synchronized void setBuiltInZoomControls(boolean value) {
        mBuiltInZoomControls = value;
    }

    public synchronized boolean getBuiltInZoomControls() {
        return mBuiltInZoomControls;
    }

    public synchronized void setCacheMode(int value) {
        mCacheMode = value;
    }

    public synchronized int getCacheMode() {
        return mCacheMode;
    }

    public synchronized void setCursiveFontFamily(String value) {
        mCursiveFontFamily = value;
    }

    public synchronized String getCursiveFontFamily() {
        return mCursiveFontFamily;
    }

    public synchronized void setDatabaseEnabled(boolean value) {
        mDatabaseEnabled = value;
    }

    public synchronized boolean getDatabaseEnabled() {
        return mDatabaseEnabled;
    }

    public synchronized void setDatabasePath(String value) {
        mDatabasePath = value;
    }

    public synchronized String getDatabasePath() {
        return mDatabasePath;
    }

    public synchronized void setDefaultFixedFontSize(int value) {
        mDefaultFixedFontSize = value;
    }

    public synchronized int getDefaultFixedFontSize() {
        return mDefaultFixedFontSize;
    }

    public synchronized void setDefaultFontSize(int value) {
        mDefaultFontSize = value;
    }

    public synchronized int getDefaultFontSize() {
        return mDefaultFontSize;
    }

    public synchronized void setDefaultTextEncodingName(String value) {
        mDefaultTextEncodingName = value;
    }

    public synchronized String getDefaultTextEncodingName() {
        return mDefaultTextEncodingName;
    }

    public synchronized void setDefaultZoom(ZoomDensity value) {
        mDefaultZoom = value;
    }

    public synchronized ZoomDensity getDefaultZoom() {
        return mDefaultZoom;
    }

    public synchronized boolean getDisplayZoomControls() {
        return mDisplayZoomControls;
    }

    public synchronized void setDomStorageEnabled(boolean value) {
        mDomStorageEnabled = value;
    }

    public synchronized boolean getDomStorageEnabled() {
        return mDomStorageEnabled;
    }

    public synchronized void setEnableVideo(boolean value) {
        mEnableVideo = value;
    }

    public synchronized boolean getEnableVideo() {
        return mEnableVideo;
    }

    public synchronized void setFantasyFontFamily(String value) {
        mFantasyFontFamily = value;
    }

    public synchronized String getFantasyFontFamily() {
        return mFantasyFontFamily;
    }

    public synchronized void setFastFlingDampFactor(float value) {
        mFastFlingDampFactor = value;
    }

    public synchronized float getFastFlingDampFactor() {
        return mFastFlingDampFactor;
    }

    public synchronized void setFixedFontFamily(String value) {
        mFixedFontFamily = value;
    }

    public synchronized String getFixedFontFamily() {
        return mFixedFontFamily;
    }

    public synchronized void setEnableFlashFullScreenMode(boolean value) {
        mFlashFullScreenMode = value;
    }

    public synchronized boolean getFlashFullScreenMode() {
        return mFlashFullScreenMode;
    }

    public synchronized void setFlingAlgorithm(FlingAlgorithm value) {
        mFlingAlgorithm = value;
    }

    public synchronized FlingAlgorithm getFlingAlgorithm() {
        return mFlingAlgorithm;
    }

    public synchronized void setForcePageCanBeScaled(boolean value) {
        mForcePageCanBeScaled = value;
    }

    public synchronized boolean getIsForcePageCanBeScaled() {
        return mForcePageCanBeScaled;
    }

    public synchronized void setJavaScriptCanOpenWindowsAutomatically(boolean value) {
        mJavaScriptCanOpenWindowsAutomatically = value;
    }

    public synchronized boolean getJavaScriptCanOpenWindowsAutomatically() {
        return mJavaScriptCanOpenWindowsAutomatically;
    }

    public synchronized void setJavaScriptEnabled(boolean value) {
        mJavaScriptEnabled = value;
    }

    public synchronized boolean getJavaScriptEnabled() {
        return mJavaScriptEnabled;
    }

    public synchronized void setKeywordExtensionEnabled(boolean value) {
        mKeywordExtensionEnabled = value;
    }

    public synchronized boolean getKeywordExtensionEnabled() {
        return mKeywordExtensionEnabled;
    }

    public synchronized void setLayoutAlgorithm(LayoutAlgorithm value) {
        mLayoutAlgorithm = value;
    }

    public synchronized LayoutAlgorithm getLayoutAlgorithm() {
        return mLayoutAlgorithm;
    }

    public synchronized void setLightTouchEnabled(boolean value) {
        mLightTouchEnabled = value;
    }

    public synchronized boolean getLightTouchEnabled() {
        return mLightTouchEnabled;
    }

    public synchronized void setLoadWithOverviewMode(boolean value) {
        mLoadWithOverviewMode = value;
    }

    public synchronized boolean getLoadWithOverviewMode() {
        return mLoadWithOverviewMode;
    }

    public synchronized void setLoadsImagesAutomatically(boolean value) {
        mLoadsImagesAutomatically = value;
    }

    public synchronized boolean getLoadsImagesAutomatically() {
        return mLoadsImagesAutomatically;
    }

    public synchronized void setMinimumFontSize(int value) {
        mMinimumFontSize = value;
    }

    public synchronized int getMinimumFontSize() {
        return mMinimumFontSize;
    }

    public synchronized void setMinimumLogicalFontSize(int value) {
        mMinimumLogicalFontSize = value;
    }

    public synchronized int getMinimumLogicalFontSize() {
        return mMinimumLogicalFontSize;
    }

    public synchronized void setMultiScaleEnableTextWrap(boolean value) {
        mMultiScaleEnableTextWrap = value;
    }

    public synchronized boolean getMultiScaleEnableTextWrap() {
        return mMultiScaleEnableTextWrap;
    }

    public synchronized void setNavDump(boolean value) {
        mNavDump = value;
    }

    public synchronized boolean getNavDump() {
        return mNavDump;
    }

    public synchronized void setEnableNotification(boolean value) {
        mNotification = value;
    }

    public synchronized boolean getNotification() {
        return mNotification;
    }

    public synchronized void setPauseAudioEnabled(boolean value) {
        mPauseAudioEnabled = value;
    }

    public synchronized boolean getPauseAudioEnabled() {
        return mPauseAudioEnabled;
    }

    public synchronized void setPluginState(PluginState value) {
        mPluginState = value;
    }

    public synchronized PluginState getPluginState() {
        return mPluginState;
    }

    public synchronized void setPluginsEnabled(boolean value) {
        mPluginsEnabled = value;
    }

    public synchronized boolean getPluginsEnabled() {
        return mPluginsEnabled;
    }

    public synchronized void setPluginsPath(String value) {
        mPluginsPath = value;
    }

    public synchronized String getPluginsPath() {
        return mPluginsPath;
    }

    public synchronized void setSansSerifFontFamily(String value) {
        mSansSerifFontFamily = value;
    }

    public synchronized String getSansSerifFontFamily() {
        return mSansSerifFontFamily;
    }

    public synchronized void setSaveFormData(boolean value) {
        mSaveFormData = value;
    }

    public synchronized boolean getSaveFormData() {
        return mSaveFormData;
    }

    public synchronized void setSavePassword(boolean value) {
        mSavePassword = value;
    }

    public synchronized boolean getSavePassword() {
        return mSavePassword;
    }

    public synchronized void setSerifFontFamily(String value) {
        mSerifFontFamily = value;
    }

    public synchronized String getSerifFontFamily() {
        return mSerifFontFamily;
    }

    public synchronized void setStandardFontFamily(String value) {
        mStandardFontFamily = value;
    }

    public synchronized String getStandardFontFamily() {
        return mStandardFontFamily;
    }

    public synchronized void setTextSize(TextSize value) {
        mTextSize = value;
    }

    public synchronized TextSize getTextSize() {
        return mTextSize;
    }

    public synchronized void setUrlSecurityCheckEnabled(boolean value) {
        mUrlSecurityCheckEnabled = value;
    }

    public synchronized boolean getUrlSecurityCheckEnabled() {
        return mUrlSecurityCheckEnabled;
    }

    public synchronized void setUseDoubleTree(boolean value) {
        mUseDoubleTree = value;
    }

    public synchronized boolean getUseDoubleTree() {
        return mUseDoubleTree;
    }

    public synchronized void setUseGLRendering(boolean value) {
        mUseGLRendering = value;
    }

    public synchronized boolean getUseGLRendering() {
        return mUseGLRendering;
    }

    public synchronized void setUseWideViewPort(boolean value) {
        mUseWideViewPort = value;
    }

    public synchronized boolean getUseWideViewPort() {
        return mUseWideViewPort;
    }

    public synchronized void setUserAgent(int value) {
        mUserAgent = value;
    }

    public synchronized int getUserAgent() {
        return mUserAgent;
    }

    public synchronized void setUserAgentString(String value) {
        mUserAgentString = value;
    }

    public synchronized String getUserAgentString() {
        return mUserAgentString;
    }

    public synchronized void setMarkSubjectEnabled(boolean value) {
        mMarkSubjectEnabled = value;
    }

    public synchronized boolean markSubjectEnabled() {
        return mMarkSubjectEnabled;
    }

    public synchronized void setNightModeEnabled(boolean value) {
        mNightModeEnabled = value;
    }

    public synchronized boolean nightModeEnabled() {
        return mNightModeEnabled;
    }

    public synchronized void setPreloadEnabled(boolean value) {
        mPreloadEnabled = value;
    }

    public synchronized boolean preloadEnabled() {
        return mPreloadEnabled;
    }

    public synchronized void setSupportMultipleWindows(boolean value) {
        mSupportMultipleWindows = value;
    }

    public synchronized boolean supportMultipleWindows() {
        return mSupportMultipleWindows;
    }

    public synchronized void setSupportZoom(boolean value) {
        mSupportZoom = value;
    }

    public synchronized boolean supportZoom() {
        return mSupportZoom;
    }

    public synchronized void setUseScaleStore(boolean value) {
        mUseScaleStore = value;
    }

    public synchronized boolean useScaleStore() {
        return mUseScaleStore;
    }

    public synchronized void setUseUnderLine(boolean value) {
        mUseUnderLine = value;
    }

    public synchronized boolean useUnderLine() {
        return mUseUnderLine;
    }

    public synchronized void setADblockEnabled(boolean value) {
        mADblockEnabled = value;
    }

    public synchronized void setAppCacheEnabled(boolean value) {
        mAppCacheEnabled = value;
    }

    public synchronized void setAppCacheMaxSize(long value) {
        mAppCacheMaxSize = value;
    }

    public synchronized void setAppCachePath(String value) {
        mAppCachePath = value;
    }

    public synchronized void setEnableSmoothTransition(boolean value) {
        mEnableSmoothTransition = value;
    }

    public synchronized void setFeatureDatabasePath(String value) {
        mFeatureDatabasePath = value;
    }

    public synchronized void setGeolocationDatabasePath(String value) {
        mGeolocationDatabasePath = value;
    }

    public synchronized void setGeolocationEnabled(boolean value) {
        mGeolocationEnabled = value;
    }

    public synchronized void setHardwareAccelSkiaEnabled(boolean value) {
        mHardwareAccelSkiaEnabled = value;
    }

    public synchronized void setImageMaxWidth(int value) {
        mImageMaxWidth = value;
    }

    public synchronized void setImagesEnabled(boolean value) {
        mImagesEnabled = value;
    }

    public synchronized void setLinkPrefetchEnabled(boolean value) {
        mLinkPrefetchEnabled = value;
    }

    public synchronized void setNeedInitialFocus(boolean value) {
        mNeedInitialFocus = value;
    }

    public synchronized void setPageCacheCapacity(int value) {
        mPageCacheCapacity = value;
    }

    public synchronized void setPrivateBrowsingEnabled(boolean value) {
        mPrivateBrowsingEnabled = value;
    }

    public synchronized void setRenderPriority(RenderPriority value) {
        mRenderPriority = value;
    }

    public synchronized void setShrinksStandaloneImagesToFit(boolean value) {
        mShrinksStandaloneImagesToFit = value;
    }

    public synchronized void setTextZoom(int value) {
        mTextZoom = value;
    }

    public synchronized void setWorkersEnabled(boolean value) {
        mWorkersEnabled = value;
    }

    public synchronized void setStatisticsInfo(String longInfo, String shortInfo) {
        mStatisticsLongInfo = longInfo;
        mStatisticsShortInfo = shortInfo;
    }
}
