/*
 * Per-view settings follow one pattern: each public wrapper calls a protected abstract *Impl with
 * the same value and adds nothing, so an engine subclass changes behavior by overriding the Impl.
 * Many other settings are public abstract with no Impl layer. Process-wide statics check
 * BWebKitFactory.getCurEngine on every call instead of remembering an engine, so what they touch
 * follows the engine current at that moment. With any other engine code, setters do nothing and
 * getters answer null or false.
 */
package com.baidu.webkit.sdk;

import com.baidu.webkit.sdk.internal.original.WebSettingsOrig;
import com.baidu.webkit.sdk.internal.zeus.WebSettingsGlobalZeus;

/**
 * Settings of one BWebView, implemented by each engine (WebSettingsOrig wraps
 * android.webkit.WebSettings). The public setters below hand over to the engine's *Impl methods.
 * The static members are process-wide settings; they go to the current engine: engine 0 to
 * WebSettingsOrig's statics, engine 1 to WebSettingsGlobalZeus.
 */
public abstract class BWebSettings {

    /**
     * Ordinal order runs from SMALLEST at 0 to LARGEST at 6, with LARGERLITTLE and LARGERMORE
     * between LARGER and LARGEST; code that maps sizes by ordinal changes if constants are
     * reordered.
     */
    public enum BTextSize {
        SMALLEST, SMALLER, NORMAL, LARGER, LARGERLITTLE, LARGERMORE, LARGEST
    }

    /**
     * Read and set only through the public abstract getDefaultZoom and setDefaultZoom.
     */
    public enum BZoomDensity {
        FAR, MEDIUM, CLOSE
    }

    /**
     * Travels through setLayoutAlgorithm to setLayoutAlgorithmImpl, and back through
     * getLayoutAlgorithmImpl.
     */
    public enum BLayoutAlgorithm {
        NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
    }

    /**
     * Set and read through setPluginStateImpl and getPluginStateImpl only.
     */
    public enum BPluginState {
        ON, ON_DEMAND, OFF
    }

    /**
     * Only a setter takes this value; no getter is declared.
     */
    public enum BRenderPriority {
        NORMAL, HIGH, LOW
    }

    public enum BFlingAlgorithm {
        FAST, QUADRATIC, CUBIC
    }

    /**
     * Used by the static setImgQuality, so a choice applies process-wide to the current engine,
     * not to one view.
     */
    public enum BImgQuality {
        NO_COMPRESS, LOW_COMPRESS, MEDIUM_COMPRESS, HIGHT_COMPRESS
    }

    public enum BRemoveAdLevel {
        DISABLE, LOW_LEVEL, HIGH_LEVEL
    }

    /**
     * Like every wrapper below, passes its argument straight to the Impl; no validation or caching
     * happens at this layer.
     */
    public void setJavaScriptEnabled(boolean flag) {
        setJavaScriptEnabledImpl(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        setJavaScriptCanOpenWindowsAutomaticallyImpl(flag);
    }

    public void setLayoutAlgorithm(BLayoutAlgorithm l) {
        setLayoutAlgorithmImpl(l);
    }

    public void setUseGLRendering(boolean flag) {
        setUseGLRenderingImpl(flag);
    }

    /**
     * Returns the Impl's string unchanged; nothing is cached here.
     */
    public String getUserAgentString() {
        return getUserAgentStringImpl();
    }

    public void setUserAgentString(String ua) {
        setUserAgentStringImpl(ua);
    }

    public void setUseWideViewPort(boolean use) {
        setUseWideViewPortImpl(use);
    }

    public void setEnableSmoothTransition(boolean enable) {
        setEnableSmoothTransitionImpl(enable);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        setLoadsImagesAutomaticallyImpl(flag);
    }

    /**
     * Path and enable flag are separate calls, each going to its own Impl in whatever order the
     * caller uses.
     */
    public void setAppCachePath(String appCachePath) {
        setAppCachePathImpl(appCachePath);
    }

    public void setAppCacheEnabled(boolean flag) {
        setAppCacheEnabledImpl(flag);
    }

    /**
     * Universal file-URL access has a public setter here, but its getter stays protected.
     */
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        setAllowUniversalAccessFromFileURLsImpl(flag);
    }

    public void setDatabaseEnabled(boolean flag) {
        setDatabaseEnabledImpl(flag);
    }

    public void setDatabasePath(String databasePath) {
        setDatabasePathImpl(databasePath);
    }

    public void setDomStorageEnabled(boolean flag) {
        setDomStorageEnabledImpl(flag);
    }

    public void setGeolocationEnabled(boolean flag) {
        setGeolocationEnabledImpl(flag);
    }

    /**
     * Turns on the URL security check that runs at each page start of this view.
     */
    public void setUrlSecurityCheckEnabled(boolean status) {
        setUrlSecurityCheckEnabledImpl(status);
    }

    public boolean getUrlSecurityCheckEnabled() {
        return getUrlSecurityCheckEnabledImpl();
    }

    /**
     * Public because callers find it by name (Class.getMethod) to learn whether it exists.
     */
    public void setHardwareAccelSkiaEnabled(boolean flag) {
        setHardwareAccelSkiaEnabledImpl(flag);
    }

    public static void setAppId(String appId) {
        // Example: with engine 1 current, the id goes to WebSettingsGlobalZeus and WebSettingsOrig
        // keeps its old value. While neither engine is current, the call is dropped, not saved for
        // later.
        switch (BWebKitFactory.getCurEngine()) {
            case BWebKitFactory.ENGINE_ORIGINAL:
                WebSettingsOrig.setAppId(appId);
                break;
            case BWebKitFactory.ENGINE_ZEUS:
                WebSettingsGlobalZeus.setAppId(appId);
                break;
            default:
                break;
        }
    }

    public static void setCuid(String cuid) {
        switch (BWebKitFactory.getCurEngine()) {
            case BWebKitFactory.ENGINE_ORIGINAL:
                WebSettingsOrig.setCuid(cuid);
                break;
            case BWebKitFactory.ENGINE_ZEUS:
                WebSettingsGlobalZeus.setCuid(cuid);
                break;
            default:
                break;
        }
    }

    public static String getCuid() {
        // Reads the store of the current engine only, so a cuid set while the other engine was
        // current is not seen here; null when neither engine is current.
        switch (BWebKitFactory.getCurEngine()) {
            case BWebKitFactory.ENGINE_ORIGINAL:
                return WebSettingsOrig.getCuid();
            case BWebKitFactory.ENGINE_ZEUS:
                return WebSettingsGlobalZeus.getCuid();
            default:
                return null;
        }
    }

    /**
     * Whether views expose the engine statistics object; only the separate engine has one.
     */
    public static boolean getEnableEngineStat() {
        // Short-circuits: under any engine but 1 this is false without asking WebSettingsOrig.
        return BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS
                && WebSettingsGlobalZeus.getEnableEngineStat();
    }

    public static boolean shouldAccessNetworkOverSpdy(String url) {
        // Example: engine 0, setEnableSpdy(true), then this call still returns false for every
        // URL, because only engine 1 is asked.
        return BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS
                && WebSettingsGlobalZeus.shouldAccessNetworkOverSpdy(url);
    }

    public static void setEnableSpdy(boolean enable) {
        switch (BWebKitFactory.getCurEngine()) {
            case BWebKitFactory.ENGINE_ORIGINAL:
                // Engine 0 also needs the factory's context, which WebSettingsOrig receives with
                // the flag.
                WebSettingsOrig.setEnableSpdy(enable, BWebKitFactory.getContext());
                break;
            case BWebKitFactory.ENGINE_ZEUS:
                WebSettingsGlobalZeus.setEnableSpdy(enable);
                break;
            default:
                break;
        }
    }

    public static void setImgQuality(BImgQuality quality) {
        switch (BWebKitFactory.getCurEngine()) {
            case BWebKitFactory.ENGINE_ORIGINAL:
                WebSettingsOrig.setImgQuality(quality);
                break;
            case BWebKitFactory.ENGINE_ZEUS:
                WebSettingsGlobalZeus.setImgQuality(quality);
                break;
            default:
                break;
        }
    }

    /**
     * Same routing as setAppId: one engine's store per call, nothing when neither is current.
     */
    public static void setSendEngineUsageInfoEnabled(boolean enabled) {
        switch (BWebKitFactory.getCurEngine()) {
            case BWebKitFactory.ENGINE_ORIGINAL:
                WebSettingsOrig.setSendEngineUsageInfoEnabled(enabled);
                break;
            case BWebKitFactory.ENGINE_ZEUS:
                WebSettingsGlobalZeus.setSendEngineUsageInfoEnabled(enabled);
                break;
            default:
                break;
        }
    }

    /**
     * From here on, public abstract members are implemented directly by each engine with no Impl
     * step. The protected *Impl members include the hooks the wrappers above call; being
     * protected, they are also reachable from this package.
     */
    public abstract int getCacheMode();

    public abstract BZoomDensity getDefaultZoom();

    protected abstract BLayoutAlgorithm getLayoutAlgorithmImpl();

    protected abstract BPluginState getPluginStateImpl();

    protected abstract BTextSize getTextSizeImpl();

    /**
     * The mode int is passed to the engine as is; no range is checked in this class.
     */
    public abstract void setCacheMode(int mode);

    public abstract void setDefaultZoom(BZoomDensity zoom);

    protected abstract void setLayoutAlgorithmImpl(BLayoutAlgorithm l);

    protected abstract void setPluginStateImpl(BPluginState state);

    protected abstract void setRenderPriorityImpl(BRenderPriority priority);

    protected abstract void setTextSizeImpl(BTextSize t);

    /**
     * Getter for the value setEnableSmoothTransition writes through setEnableSmoothTransitionImpl,
     * though its name lacks get.
     */
    protected abstract boolean enableSmoothTransitionImpl();

    protected abstract boolean getAllowContentAccessImpl();

    /**
     * File access itself is public abstract, while access from file URLs, universal and file-only,
     * stays behind protected Impl hooks.
     */
    public abstract boolean getAllowFileAccess();

    protected abstract boolean getAllowFileAccessFromFileURLsImpl();

    protected abstract boolean getAllowUniversalAccessFromFileURLsImpl();

    protected abstract boolean getBlockNetworkImageImpl();

    protected abstract boolean getBlockNetworkLoadsImpl();

    public abstract boolean getBuiltInZoomControls();

    protected abstract String getCursiveFontFamilyImpl();

    protected abstract boolean getDatabaseEnabledImpl();

    protected abstract String getDatabasePathImpl();

    protected abstract int getDefaultFixedFontSizeImpl();

    protected abstract int getDefaultFontSizeImpl();

    protected abstract String getDefaultTextEncodingNameImpl();

    /**
     * A setter declared among the getters, with no public wrapper here.
     */
    protected abstract void setPageCacheCapacityImpl(int size);

    protected abstract boolean getDisplayZoomControlsImpl();

    protected abstract boolean getDomStorageEnabledImpl();

    protected abstract String getFantasyFontFamilyImpl();

    protected abstract String getFixedFontFamilyImpl();

    protected abstract boolean getJavaScriptCanOpenWindowsAutomaticallyImpl();

    protected abstract boolean getJavaScriptEnabledImpl();

    public abstract boolean getLightTouchEnabled();

    public abstract boolean getLoadWithOverviewMode();

    protected abstract boolean getLoadsImagesAutomaticallyImpl();

    protected abstract int getMinimumFontSizeImpl();

    protected abstract int getMinimumLogicalFontSizeImpl();

    public abstract boolean getNavDump();

    protected abstract boolean getPluginsEnabledImpl();

    protected abstract String getPluginsPathImpl();

    protected abstract String getSansSerifFontFamilyImpl();

    public abstract boolean getSaveFormData();

    public abstract boolean getSavePassword();

    protected abstract String getSerifFontFamilyImpl();

    protected abstract String getStandardFontFamilyImpl();

    protected abstract int getTextZoomImpl();

    protected abstract boolean getUseDoubleTreeImpl();

    protected abstract boolean getUseWebViewBackgroundForOverscrollBackgroundImpl();

    protected abstract boolean getUseWideViewPortImpl();

    /**
     * The int form of the user agent, separate from the string one getUserAgentString reads.
     */
    protected abstract int getUserAgentImpl();

    protected abstract String getUserAgentStringImpl();

    protected abstract void setAllowContentAccessImpl(boolean allow);

    public abstract void setAllowFileAccess(boolean allow);

    protected abstract void setAllowFileAccessFromFileURLsImpl(boolean flag);

    protected abstract void setAllowUniversalAccessFromFileURLsImpl(boolean flag);

    protected abstract void setAppCacheEnabledImpl(boolean flag);

    /**
     * No public wrapper in this class; only subclasses or this package can turn private browsing
     * on through it.
     */
    protected abstract void setPrivateBrowsingEnabledImpl(boolean flag);

    protected abstract void setAppCacheMaxSizeImpl(long appCacheMaxSize);

    protected abstract void setAppCachePathImpl(String appCachePath);

    protected abstract void setBlockNetworkImageImpl(boolean flag);

    protected abstract void setBlockNetworkLoadsImpl(boolean flag);

    public abstract void setBuiltInZoomControls(boolean enabled);

    protected abstract void setCursiveFontFamilyImpl(String font);

    protected abstract void setDatabaseEnabledImpl(boolean flag);

    protected abstract void setDatabasePathImpl(String databasePath);

    protected abstract void setDefaultFixedFontSizeImpl(int size);

    protected abstract void setDefaultFontSizeImpl(int size);

    protected abstract void setDefaultTextEncodingNameImpl(String encoding);

    protected abstract void setDisplayZoomControlsImpl(boolean enabled);

    protected abstract void setDomStorageEnabledImpl(boolean flag);

    protected abstract void setEnableSmoothTransitionImpl(boolean enable);

    protected abstract void setFantasyFontFamilyImpl(String font);

    protected abstract void setFixedFontFamilyImpl(String font);

    /**
     * The geolocation database path has no public wrapper, while the enable flag above does.
     */
    protected abstract void setGeolocationDatabasePathImpl(String databasePath);

    protected abstract void setGeolocationEnabledImpl(boolean flag);

    protected abstract void setJavaScriptCanOpenWindowsAutomaticallyImpl(boolean flag);

    protected abstract void setJavaScriptEnabledImpl(boolean flag);

    public abstract void setLightTouchEnabled(boolean enabled);

    public abstract void setLoadWithOverviewMode(boolean overview);

    protected abstract void setLoadsImagesAutomaticallyImpl(boolean flag);

    /**
     * A separate hook from setLoadsImagesAutomaticallyImpl, which the public
     * setLoadsImagesAutomatically calls.
     */
    protected abstract void setImagesEnabledImpl(boolean flag);

    protected abstract void setMinimumFontSizeImpl(int size);

    protected abstract void setMinimumLogicalFontSizeImpl(int size);

    public abstract void setNavDump(boolean enabled);

    public abstract void setNeedInitialFocus(boolean flag);

    protected abstract void setPluginsEnabledImpl(boolean flag);

    protected abstract void setPluginsPathImpl(String pluginsPath);

    protected abstract void setSansSerifFontFamilyImpl(String font);

    public abstract void setSaveFormData(boolean save);

    public abstract void setSavePassword(boolean save);

    protected abstract void setSerifFontFamilyImpl(String font);

    protected abstract void setStandardFontFamilyImpl(String font);

    /**
     * Multiple-window support is a protected pair; its getter is named supportMultipleWindowsImpl,
     * without get.
     */
    protected abstract void setSupportMultipleWindowsImpl(boolean support);

    public abstract void setSupportZoom(boolean support);

    /**
     * Text zoom is an int, separate from the BTextSize step set through setTextSizeImpl.
     */
    protected abstract void setTextZoomImpl(int textZoom);

    protected abstract void setUseDoubleTreeImpl(boolean use);

    protected abstract void setUseWebViewBackgroundForOverscrollBackgroundImpl(boolean view);

    protected abstract void setUseWideViewPortImpl(boolean use);

    protected abstract void setUserAgentImpl(int ua);

    protected abstract void setUserAgentStringImpl(String ua);

    protected abstract boolean supportMultipleWindowsImpl();

    /**
     * Backs setHardwareAccelSkiaEnabled, whose public method must keep its name for callers that
     * look it up.
     */
    protected abstract void setHardwareAccelSkiaEnabledImpl(boolean flag);

    public abstract boolean supportZoom();

    protected abstract void setForcePageCanBeScaledImpl(boolean pageCanScale);

    protected abstract boolean getForcePageCanBeScaledImpl();

    /**
     * Set through the public setUseGLRendering wrapper, but read through the public abstract
     * getUseGLRendering with no Impl; both must agree in a subclass.
     */
    protected abstract void setUseGLRenderingImpl(boolean flag);

    public abstract boolean getUseGLRendering();

    /**
     * Only the setter is protected; getPlayVideoInFullScreenMode is public abstract.
     */
    protected abstract void setPlayVideoInFullScreenModeImpl(boolean flag);

    public abstract boolean getPlayVideoInFullScreenMode();

    /**
     * The public abstract pairs from here to getUseScaleStore are engine features each subclass
     * answers directly.
     */
    public abstract void setMarkSubjectEnabled(boolean mark);

    public abstract boolean getMarkSubjectEnabled();

    public abstract void setNightModeEnabled(boolean flag);

    public abstract boolean getNightModeEnabled();

    public abstract void setCustomFocusEnabled(boolean mark);

    public abstract boolean getCustomFocusEnabled();

    public abstract void setHtml5VideoEnabled(boolean flag);

    public abstract boolean getHtml5VideoEnabled();

    /**
     * Both halves are protected, so HTML5 notifications can only be changed by subclasses or this
     * package.
     */
    protected abstract void setHtml5NotificationEnabledImpl(boolean flag);

    protected abstract boolean getHtml5NotificationEnabledImpl();

    public abstract void setShowUnderLine(boolean flag);

    public abstract boolean getShowUnderLine();

    public abstract void setPreloadEnabled(boolean flag);

    public abstract boolean getPreloadEnabled();

    public abstract void setUseScaleStore(boolean flag);

    public abstract boolean getUseScaleStore();

    protected abstract void setWorkersEnabledImpl(boolean flag);

    protected abstract void setXSSAuditorEnabledImpl(boolean flag);

    public abstract void setPauseAudioEnabled(boolean flag);

    public abstract boolean getPauseAudioEnabled();

    public abstract void setShrinksStandaloneImagesToFit(boolean shrink);

    public abstract void setImageMaxWidth(int maxWidth);

    public abstract void setCollectMainAction(boolean collect);

    public abstract boolean getCollectMainAction();

    protected abstract void setFeatureDatabasePathImpl(String path);

    /**
     * Takes a long and a short form of the statistics text together.
     */
    protected abstract void setStatisticsInfoImpl(String longInfo, String shortInfo);

    protected abstract void setLinkPrefetchEnabledImpl(boolean flag);

    protected abstract void setADblockEnabledImpl(boolean flag);

    /**
     * A float factor, paired with getFastFlingDampFactorImpl, with no range check in this class.
     */
    protected abstract void setFastFlingDampFactorImpl(float factor);

    protected abstract float getFastFlingDampFactorImpl();

    /**
     * Uses BFlingAlgorithm; set and read only through these two protected hooks.
     */
    protected abstract void setFlingAlgorithmImpl(BFlingAlgorithm l);

    protected abstract BFlingAlgorithm getFlingAlgorithmImpl();

    /**
     * Backs the public setUrlSecurityCheckEnabled and getUrlSecurityCheckEnabled; the flag is per
     * view, unlike the static settings above.
     */
    protected abstract void setUrlSecurityCheckEnabledImpl(boolean status);

    protected abstract boolean getUrlSecurityCheckEnabledImpl();

    /**
     * Keyword extension, like text wrap in multi-scale below, is a protected pair with no public
     * wrapper.
     */
    protected abstract void setKeywordExtensionEnabledImpl(boolean status);

    protected abstract boolean getKeywordExtensionEnabledImpl();

    protected abstract void setMultiScaleEnableTextWrapImpl(boolean flag);

    protected abstract boolean getMultiScaleEnableTextWrapImpl();
}
