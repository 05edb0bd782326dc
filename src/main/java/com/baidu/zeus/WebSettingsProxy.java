/*
 * Adapts an engine-side WebSettings object to the generic BWebSettings API, so callers work with
 * generic types while every read and write lands on one wrapped settings instance. Setters receive
 * a generic value, convert it with a toZeus helper when the type is an enum, and pass it down.
 * Getters read the engine value and return it through the matching toGeneric helper. Integer cache
 * modes take a separate route through a static IntegerMappingDatas table. That table is shared by
 * every instance and is filled by the first constructor call, before any cache-mode accessor can
 * run on that object.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BWebSettings;
import com.baidu.webkit.sdk.internal.IntegerMappingDatas;

/**
 * Adds no settings state of its own beyond the wrapped object and the shared cache-mode table.
 * Each override is a thin bridge, so the wrapped object's current value is always what a getter
 * reports, except where a method returns a constant.
 */
public class WebSettingsProxy extends BWebSettings {
    /**
     * Assigned once in the constructor and never reassigned. Nearly every accessor dereferences it
     * without a check, so constructing with null leads to a NullPointerException at the first
     * forwarded call rather than at construction.
     */
    private WebSettings mWebSettings;

    /**
     * Static, so the guard covers the whole class rather than one instance. It flips to true only
     * after the table has been filled, which keeps later constructions from adding the same five
     * pairs again.
     */
    private static boolean sDataLoaded = false;
    /**
     * Shared by all instances and filled once. getCacheMode and setCacheMode both depend on it
     * being populated, which the constructor guarantees before any instance method can be called.
     */
    private static IntegerMappingDatas sMappingDatas = new IntegerMappingDatas();

    /**
     * The wrapped object is stored before the table check. Only the first construction pays for
     * filling the mapping table.
     */
    public WebSettingsProxy(WebSettings webSettings) {
        mWebSettings = webSettings;

        // Filling happens before the flag is set, so a constructor that completes always leaves
        // the table populated.
        if (!sDataLoaded) {
            createCacheModeCodeMaps();
            sDataLoaded = true;
        }
    }

    /**
     * Registers pairs for the cache-mode codes -1 through 3, each mapped to itself. A generic code
     * in this range therefore reaches the engine unchanged, and an engine code comes back
     * unchanged. For example, setCacheMode(2) sends 2 down, and a later getCacheMode() that reads
     * 2 returns 2.
     */
    private void createCacheModeCodeMaps() {
        // -1 is registered here as an ordinary pair. It is also the second argument the two
        // conversion calls pass alongside each code.
        sMappingDatas.addMapping(-1, -1);
        sMappingDatas.addMapping(0, 0);
        sMappingDatas.addMapping(1, 1);
        sMappingDatas.addMapping(2, 2);
        sMappingDatas.addMapping(3, 3);
    }

    /**
     * A constant-free enum can never be instantiated, so it serves as a holder for static
     * converters. Both directions compare by reference and fall back to NORMAL, so null or any
     * value not listed maps to NORMAL instead of throwing.
     */
    static enum LayoutAlgorithmProxy {
        ;
        /**
         * Checks the three known values in order. For example, SINGLE_COLUMN fails the first test,
         * matches the second and yields BLayoutAlgorithm.SINGLE_COLUMN, while null fails all three
         * and yields NORMAL.
         */
        static BLayoutAlgorithm toGeneric(WebSettings.LayoutAlgorithm l) {
            return WebSettings.LayoutAlgorithm.NORMAL == l ? BLayoutAlgorithm.NORMAL :
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN == l ? BLayoutAlgorithm.SINGLE_COLUMN :
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS == l ? BLayoutAlgorithm.NARROW_COLUMNS :
                BLayoutAlgorithm.NORMAL;
        }
        /**
         * Mirror of toGeneric, so a value that round-trips through both helpers comes back as
         * itself for the three listed constants.
         */
        static WebSettings.LayoutAlgorithm toZeus(BLayoutAlgorithm l) {
            return BLayoutAlgorithm.NORMAL == l ? WebSettings.LayoutAlgorithm.NORMAL :
                BLayoutAlgorithm.SINGLE_COLUMN == l ? WebSettings.LayoutAlgorithm.SINGLE_COLUMN :
                BLayoutAlgorithm.NARROW_COLUMNS == l ? WebSettings.LayoutAlgorithm.NARROW_COLUMNS :
                WebSettings.LayoutAlgorithm.NORMAL;
        }
    };

    // WebSettings.LayoutAlgorithm to BLayoutAlgorithm
    @Override
    protected BLayoutAlgorithm getLayoutAlgorithmImpl() {
        // Reads the engine's current algorithm on every call rather than caching it, so the result
        // always reflects the wrapped object.
        WebSettings.LayoutAlgorithm ret = mWebSettings.getLayoutAlgorithm();
        return LayoutAlgorithmProxy.toGeneric(ret);
    }

    /**
     * Converts plugin states in both directions. Unlike the other converters here, the fallback is
     * ON_DEMAND rather than the first constant tested, so null or an unknown state becomes
     * ON_DEMAND.
     */
    static enum PluginStateProxy {
        ;
        /**
         * Example: OFF fails the ON and ON_DEMAND tests and matches the third, giving
         * BPluginState.OFF, while null gives BPluginState.ON_DEMAND.
         */
        static BPluginState toGeneric(WebSettings.PluginState s) {
            return WebSettings.PluginState.ON == s ? BPluginState.ON :
                WebSettings.PluginState.ON_DEMAND == s ? BPluginState.ON_DEMAND :
                WebSettings.PluginState.OFF == s ? BPluginState.OFF :
                BPluginState.ON_DEMAND;
        }
        /**
         * Uses the same ON_DEMAND fallback as toGeneric, keeping the two directions symmetric for
         * unknown input.
         */
        static WebSettings.PluginState toZeus(BPluginState s) {
            return BPluginState.ON == s ? WebSettings.PluginState.ON :
                BPluginState.ON_DEMAND == s ? WebSettings.PluginState.ON_DEMAND :
                BPluginState.OFF == s ? WebSettings.PluginState.OFF :
                WebSettings.PluginState.ON_DEMAND;
        }
    };

    // WebSettings.PluginState to BPluginState
    @Override
    protected BPluginState getPluginStateImpl() {
        // The engine value may be any constant the helper does not list. The fallback in toGeneric
        // decides the reported state in that case.
        WebSettings.PluginState ret = mWebSettings.getPluginState();
        return PluginStateProxy.toGeneric(ret);
    }

    /**
     * Converts render priorities in both directions, with NORMAL as the fallback for null or any
     * value not listed.
     */
    static enum RenderPriorityProxy {
        ;
        /**
         * Example: LOW fails the NORMAL and HIGH tests and yields BRenderPriority.LOW.
         */
        static BRenderPriority toGeneric(WebSettings.RenderPriority p) {
            return WebSettings.RenderPriority.NORMAL == p ? BRenderPriority.NORMAL :
                WebSettings.RenderPriority.HIGH == p ? BRenderPriority.HIGH :
                WebSettings.RenderPriority.LOW == p ? BRenderPriority.LOW :
                BRenderPriority.NORMAL;
        }
        /**
         * Used by setRenderPriorityImpl. A null priority is sent down as NORMAL.
         */
        static WebSettings.RenderPriority toZeus(BRenderPriority p) {
            return BRenderPriority.NORMAL == p ? WebSettings.RenderPriority.NORMAL :
                BRenderPriority.HIGH == p ? WebSettings.RenderPriority.HIGH :
                BRenderPriority.LOW == p ? WebSettings.RenderPriority.LOW :
                WebSettings.RenderPriority.NORMAL;
        }
    };

    /**
     * Covers seven text sizes, including LARGERLITTLE and LARGERMORE alongside the usual five.
     * Unlisted values and null fall back to NORMAL in both directions.
     */
    static enum TextSizeProxy {
        ;
        /**
         * Tests run from smallest to largest, and the first match wins. For example, LARGERMORE
         * passes five failed tests and matches the sixth.
         */
        static BTextSize toGeneric(WebSettings.TextSize size) {
            return WebSettings.TextSize.SMALLEST == size ? BTextSize.SMALLEST :
                WebSettings.TextSize.SMALLER == size ? BTextSize.SMALLER :
                WebSettings.TextSize.NORMAL == size ? BTextSize.NORMAL :
                WebSettings.TextSize.LARGER == size ? BTextSize.LARGER :
                WebSettings.TextSize.LARGERLITTLE == size ? BTextSize.LARGERLITTLE :
                WebSettings.TextSize.LARGERMORE == size ? BTextSize.LARGERMORE :
                WebSettings.TextSize.LARGEST == size ? BTextSize.LARGEST :
                BTextSize.NORMAL;
        }
        /**
         * Mirror of toGeneric with the same order and the same NORMAL fallback, so each of the
         * seven sizes round-trips to itself.
         */
        static WebSettings.TextSize toZeus(BTextSize size) {
            return BTextSize.SMALLEST == size ? WebSettings.TextSize.SMALLEST :
                BTextSize.SMALLER == size ? WebSettings.TextSize.SMALLER :
                BTextSize.NORMAL == size ? WebSettings.TextSize.NORMAL :
                BTextSize.LARGER == size ? WebSettings.TextSize.LARGER :
                BTextSize.LARGERLITTLE == size ? WebSettings.TextSize.LARGERLITTLE :
                BTextSize.LARGERMORE == size ? WebSettings.TextSize.LARGERMORE :
                BTextSize.LARGEST == size ? WebSettings.TextSize.LARGEST :
                WebSettings.TextSize.NORMAL;
        }
    };

    // WebSettings.TextSize to BTextSize
    @Override
    protected BTextSize getTextSizeImpl() {
        // The returned size is always one of the seven generic constants because of the NORMAL
        // fallback.
        WebSettings.TextSize ret = mWebSettings.getTextSize();
        return TextSizeProxy.toGeneric(ret);
    }

    // BLayoutAlgorithm to WebSettings.LayoutAlgorithm
    @Override
    protected void setLayoutAlgorithmImpl(com.baidu.webkit.sdk.BWebSettings.BLayoutAlgorithm l) {
        // Converts before handing the value down, so the engine only ever receives one of its own
        // three constants, even for null input.
        WebSettings.LayoutAlgorithm ret = LayoutAlgorithmProxy.toZeus(l);
        mWebSettings.setLayoutAlgorithm(ret);
    }

    // BPluginState to WebSettings.PluginState
    @Override
    protected void setPluginStateImpl(com.baidu.webkit.sdk.BWebSettings.BPluginState state) {
        // Null or an unknown generic state is written as ON_DEMAND.
        WebSettings.PluginState ret = PluginStateProxy.toZeus(state);
        mWebSettings.setPluginState(ret);
    }

    // BRenderPriority to WebSettings.RenderPriority
    @Override
    protected void setRenderPriorityImpl(com.baidu.webkit.sdk.BWebSettings.BRenderPriority renderPriority) {
        // Null or an unknown priority is written as NORMAL.
        WebSettings.RenderPriority ret = RenderPriorityProxy.toZeus(renderPriority);
        mWebSettings.setRenderPriority(ret);
    }

    // BTextSize to WebSettings.TextSize
    @Override
    protected void setTextSizeImpl(com.baidu.webkit.sdk.BWebSettings.BTextSize t) {
        // Conversion and forwarding happen in one expression. The engine receives NORMAL for null
        // or an unlisted size.
        mWebSettings.setTextSize(TextSizeProxy.toZeus(t));
    }

    // Smooth transition is always reported as disabled
    @Override
    protected boolean enableSmoothTransitionImpl() {
        return false;
    }

    // WebSettings.getBlockNetworkImage
    @Override
    protected boolean getBlockNetworkImageImpl() {
        return mWebSettings.getBlockNetworkImage();
    }

    // WebSettings.getBlockNetworkLoads
    @Override
    protected boolean getBlockNetworkLoadsImpl() {
        return mWebSettings.getBlockNetworkLoads();
    }

    // WebSettings.getCursiveFontFamily
    @Override
    protected String getCursiveFontFamilyImpl() {
        return mWebSettings.getCursiveFontFamily();
    }

    // WebSettings.getDatabaseEnabled
    @Override
    protected boolean getDatabaseEnabledImpl() {
        return mWebSettings.getDatabaseEnabled();
    }
    // WebSettings.getDatabasePath
    @Override
    protected String getDatabasePathImpl() {
        return mWebSettings.getDatabasePath();
    }

    // WebSettings.getDefaultFixedFontSize
    @Override
    protected int getDefaultFixedFontSizeImpl() {
        return mWebSettings.getDefaultFixedFontSize();
    }

    // WebSettings.getDefaultFontSize
    @Override
    protected int getDefaultFontSizeImpl() {
        return mWebSettings.getDefaultFontSize();
    }

    // WebSettings.getDefaultTextEncodingName
    @Override
    protected String getDefaultTextEncodingNameImpl() {
        return mWebSettings.getDefaultTextEncodingName();
    }

    // WebSettings.getDisplayZoomControls
    @Override
    protected boolean getDisplayZoomControlsImpl() {
        return mWebSettings.getDisplayZoomControls();
    }

    // WebSettings.setPageCacheCapacity
    @Override
    protected void setPageCacheCapacityImpl(int size) {
        // The capacity is forwarded unchanged, with no range check in this layer.
        mWebSettings.setPageCacheCapacity(size);
    }

    // WebSettings.getDomStorageEnabled
    @Override
    protected boolean getDomStorageEnabledImpl() {
        return mWebSettings.getDomStorageEnabled();
    }

    // WebSettings.getFantasyFontFamily
    @Override
    protected String getFantasyFontFamilyImpl() {
        return mWebSettings.getFantasyFontFamily();
    }

    // WebSettings.getFixedFontFamily
    @Override
    protected String getFixedFontFamilyImpl() {
        return mWebSettings.getFixedFontFamily();
    }

    // WebSettings.getJavaScriptCanOpenWindowsAutomatically
    @Override
    protected boolean getJavaScriptCanOpenWindowsAutomaticallyImpl() {
        return mWebSettings.getJavaScriptCanOpenWindowsAutomatically();
    }

    // WebSettings.getJavaScriptEnabled
    @Override
    protected boolean getJavaScriptEnabledImpl() {
        return mWebSettings.getJavaScriptEnabled();
    }

    // WebSettings.getLoadsImagesAutomatically
    @Override
    protected boolean getLoadsImagesAutomaticallyImpl() {
        return mWebSettings.getLoadsImagesAutomatically();
    }

    // WebSettings.getMinimumFontSize
    @Override
    protected int getMinimumFontSizeImpl() {
        return mWebSettings.getMinimumFontSize();
    }

    // WebSettings.getMinimumLogicalFontSize
    @Override
    protected int getMinimumLogicalFontSizeImpl() {
        return mWebSettings.getMinimumLogicalFontSize();
    }

    // WebSettings.getPluginsEnabled
    @Override
    protected boolean getPluginsEnabledImpl() {
        return mWebSettings.getPluginsEnabled();
    }

    // WebSettings.getPluginsPath
    @Override
    protected String getPluginsPathImpl() {
        return mWebSettings.getPluginsPath();
    }

    // WebSettings.getSansSerifFontFamily
    @Override
    protected String getSansSerifFontFamilyImpl() {
        return mWebSettings.getSansSerifFontFamily();
    }

    // WebSettings.getSerifFontFamily
    @Override
    protected String getSerifFontFamilyImpl() {
        return mWebSettings.getSerifFontFamily();
    }

    // WebSettings.getStandardFontFamily
    @Override
    protected String getStandardFontFamilyImpl() {
        return mWebSettings.getStandardFontFamily();
    }

    // Text zoom is not read back; always 100 percent
    @Override
    protected int getTextZoomImpl() {
        return 100;
    }

    // WebSettings.getUseDoubleTree
    @Override
    protected boolean getUseDoubleTreeImpl() {
        return mWebSettings.getUseDoubleTree();
    }

    // WebSettings.getUseWideViewPort
    @Override
    protected boolean getUseWideViewPortImpl() {
        return mWebSettings.getUseWideViewPort();
    }

    // WebSettings.getUserAgent
    @Override
    protected int getUserAgentImpl() {
        // Returns the engine's integer user-agent code, which is separate from the string returned
        // by getUserAgentStringImpl.
        return mWebSettings.getUserAgent();
    }

    // WebSettings.getUserAgentString
    @Override
    protected String getUserAgentStringImpl() {
        return mWebSettings.getUserAgentString();
    }

    // WebSettings.setAppCacheEnabled
    @Override
    protected void setAppCacheEnabledImpl(boolean flag) {
        mWebSettings.setAppCacheEnabled(flag);
    }

    // WebSettings.setPrivateBrowsingEnabled
    @Override
    protected void setPrivateBrowsingEnabledImpl(boolean flag) {
        mWebSettings.setPrivateBrowsingEnabled(flag);
    }

    // WebSettings.setAppCacheMaxSize;
    @Override
    protected void setAppCacheMaxSizeImpl(long appCacheMaxSize) {
        // The long size is passed through without clamping, so any limits are the engine's
        // concern.
        mWebSettings.setAppCacheMaxSize(appCacheMaxSize);
    }

    // WebSettings.setAppCachePath;
    @Override
    protected void setAppCachePathImpl(String appCachePath) {
        mWebSettings.setAppCachePath(appCachePath);
    }

    // WebSettings.setBlockNetworkImage
    @Override
    protected void setBlockNetworkImageImpl(boolean flag) {
        mWebSettings.setBlockNetworkImage(flag);
    }

    // WebSettings.setBlockNetworkLoads
    @Override
    protected void setBlockNetworkLoadsImpl(boolean flag) {
        mWebSettings.setBlockNetworkLoads(flag);
    }

    // WebSettings.setCursiveFontFamily
    @Override
    protected void setCursiveFontFamilyImpl(String font) {
        mWebSettings.setCursiveFontFamily(font);
    }

    // WebSettings.setDatabaseEnabled
    @Override
    protected void setDatabaseEnabledImpl(boolean flag) {
        mWebSettings.setDatabaseEnabled(flag);
    }

    // WebSettings.setDatabasePath
    @Override
    protected void setDatabasePathImpl(String databasePath) {
        mWebSettings.setDatabasePath(databasePath);
    }

    // WebSettings.setDefaultFixedFontSize
    @Override
    protected void setDefaultFixedFontSizeImpl(int size) {
        mWebSettings.setDefaultFixedFontSize(size);
    }

    // WebSettings.setDefaultFontSize
    @Override
    protected void setDefaultFontSizeImpl(int size) {
        mWebSettings.setDefaultFontSize(size);
    }

    // WebSettings.setDefaultTextEncodingName
    @Override
    protected void setDefaultTextEncodingNameImpl(String encoding) {
        mWebSettings.setDefaultTextEncodingName(encoding);
    }

    // Display zoom controls setting is ignored
    @Override
    protected void setDisplayZoomControlsImpl(boolean enabled) {
    }

    // WebSettings.setDomStorageEnabled
    @Override
    protected void setDomStorageEnabledImpl(boolean flag) {
        mWebSettings.setDomStorageEnabled(flag);
    }

    // WebSettings.setEnableSmoothTransition
    @Override
    protected void setEnableSmoothTransitionImpl(boolean enable) {
        mWebSettings.setEnableSmoothTransition(enable);
    }

    // WebSettings.setFantasyFontFamily
    @Override
    protected void setFantasyFontFamilyImpl(
            String font) {
        mWebSettings.setFantasyFontFamily(font);
    }

    // WebSettings.setFixedFontFamily
    @Override
    protected void setFixedFontFamilyImpl(String font) {
        mWebSettings.setFixedFontFamily(font);
    }

    // WebSettings.setGeolocationDatabasePath
    @Override
    protected void setGeolocationDatabasePathImpl(String databasePath) {
        mWebSettings.setGeolocationDatabasePath(databasePath);
    }

    // WebSettings.setGeolocationEnabled
    @Override
    protected void setGeolocationEnabledImpl(boolean flag) {
        mWebSettings.setGeolocationEnabled(flag);
    }

    // WebSettings.setJavaScriptCanOpenWindowsAutomatically
    @Override
    protected void setJavaScriptCanOpenWindowsAutomaticallyImpl(boolean flag) {
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    // WebSettings.setJavaScriptEnabled
    @Override
    protected void setJavaScriptEnabledImpl(boolean flag) {
        mWebSettings.setJavaScriptEnabled(flag);
    }

    // WebSettings.setLinkPrefetchEnabled
    @Override
    protected void setLinkPrefetchEnabledImpl(boolean flag) {
        mWebSettings.setLinkPrefetchEnabled(flag);
    }

    /**
     * Forwards the ad-block flag to the engine unchanged.
     */
    @Override
    protected void setADblockEnabledImpl(boolean flag) {
        mWebSettings.setADblockEnabled(flag);
    }

    // WebSettings.setLoadsImagesAutomatically
    @Override
    protected void setLoadsImagesAutomaticallyImpl(boolean flag) {
        mWebSettings.setLoadsImagesAutomatically(flag);
    }

    // WebSettings.setImagesEnabled
    @Override
    protected void setImagesEnabledImpl(boolean flag) {
        mWebSettings.setImagesEnabled(flag);
    }

    // WebSettings.setMinimumFontSize
    @Override
    protected void setMinimumFontSizeImpl(int size) {
        mWebSettings.setMinimumFontSize(size);
    }

    // WebSettings.setMinimumLogicalFontSize
    @Override
    protected void setMinimumLogicalFontSizeImpl(int size) {
        mWebSettings.setMinimumLogicalFontSize(size);
    }

    // WebSettings.setPluginsEnabled
    @Override
    protected void setPluginsEnabledImpl(boolean flag) {
        mWebSettings.setPluginsEnabled(flag);
    }

    // WebSettings.setPluginsPath
    @Override
    protected void setPluginsPathImpl(String pluginsPath) {
        mWebSettings.setPluginsPath(pluginsPath);
    }

    // WebSettings.setSansSerifFontFamily
    @Override
    protected void setSansSerifFontFamilyImpl(String font) {
        mWebSettings.setSansSerifFontFamily(font);
    }

    // WebSettings.setSerifFontFamily
    @Override
    protected void setSerifFontFamilyImpl(String font) {
        mWebSettings.setSerifFontFamily(font);
    }

    // WebSettings.setStandardFontFamily
    @Override
    protected void setStandardFontFamilyImpl(String font) {
        mWebSettings.setStandardFontFamily(font);
    }

    // WebSettings.setSupportMultipleWindows
    @Override
    protected void setSupportMultipleWindowsImpl(boolean support) {
        mWebSettings.setSupportMultipleWindows(support);
    }

    // WebSettings.setTextZoom
    @Override
    protected void setTextZoomImpl(int textZoom) {
        mWebSettings.setTextZoom(textZoom);
    }

    // WebSettings.setUseDoubleTree
    @Override
    protected void setUseDoubleTreeImpl(boolean use) {
        mWebSettings.setUseDoubleTree(use);
    }

    // WebSettings.setUseWideViewPort
    @Override
    protected void setUseWideViewPortImpl(boolean use) {
        mWebSettings.setUseWideViewPort(use);
    }

    // WebSettings.setUserAgent;
    @Override
    protected void setUserAgentImpl(int ua) {
        // The integer code is passed as is, without mapping, unlike cache modes.
        mWebSettings.setUserAgent(ua);
    }

    // WebSettings.setUserAgentString
    @Override
    protected void setUserAgentStringImpl(String ua) {
        mWebSettings.setUserAgentString(ua);
    }

    // WebSettings.supportMultipleWindows
    @Override
    protected boolean supportMultipleWindowsImpl() {
        return mWebSettings.supportMultipleWindows();
    }

    // WebSettings.setForcePageCanBeScaled
    @Override
    protected void setForcePageCanBeScaledImpl(boolean pageCanScale) {
        mWebSettings.setForcePageCanBeScaled(pageCanScale);
    }

    // WebSettings.getIsForcePageCanBeScaled
    @Override
    protected boolean getForcePageCanBeScaledImpl() {
        return mWebSettings.getIsForcePageCanBeScaled();
    }

    // WebSettings.setUseGLRendering
    @Override
    protected void setUseGLRenderingImpl(boolean useGL) {
        mWebSettings.setUseGLRendering(useGL);
    }

    /**
     * Public override whose name still carries the Impl suffix. It forwards the flag unchanged.
     */
    @Override
    public void setUrlSecurityCheckEnabledImpl(boolean status) {
        mWebSettings.setUrlSecurityCheckEnabled(status);
    }

    /**
     * Reads back the value the wrapped object holds for the setting written by
     * setUrlSecurityCheckEnabledImpl.
     */
    @Override
    public boolean getUrlSecurityCheckEnabledImpl() {
        return mWebSettings.getUrlSecurityCheckEnabled();
    }

    @Override
    public void setKeywordExtensionEnabledImpl(boolean status) {
        mWebSettings.setKeywordExtensionEnabled(status);
    }

    @Override
    public boolean getKeywordExtensionEnabledImpl() {
        return mWebSettings.getKeywordExtensionEnabled();
    }

    /**
     * The generic full-screen video flag is stored in the engine's flash full-screen setting.
     * getPlayVideoInFullScreenMode reads the same setting back.
     */
    @Override
    protected void setPlayVideoInFullScreenModeImpl(boolean flag) {
        mWebSettings.setEnableFlashFullScreenMode(flag);
    }

    /**
     * Generic notification flag maps onto the engine's setEnableNotification. The getter below
     * reads it through getNotification.
     */
    @Override
    protected void setHtml5NotificationEnabledImpl(boolean flag) {
        mWebSettings.setEnableNotification(flag);
    }

    @Override
    protected boolean getHtml5NotificationEnabledImpl() {
        return mWebSettings.getNotification();
    }

    /**
     * Forwards the workers flag unchanged.
     */
    @Override
    protected void setWorkersEnabledImpl(boolean flag) {
        mWebSettings.setWorkersEnabled(flag);
    }

    /**
     * Forwards the hardware-accelerated Skia flag unchanged.
     */
    @Override
    protected void setHardwareAccelSkiaEnabledImpl(boolean flag) {
        mWebSettings.setHardwareAccelSkiaEnabled(flag);
    }

    @Override
    protected void setXSSAuditorEnabledImpl(boolean flag) {
        // TODO this isn't implemented
    }

    /**
     * Reads the engine's integer code and translates it through the shared table. With the
     * identity pairs from createCacheModeCodeMaps, an engine value of 1 is returned as 1.
     */
    @Override
    public int getCacheMode() {
        // Depends on the table having been filled in the constructor. Otherwise no pair would
        // match the engine code.
        int ret = mWebSettings.getCacheMode();
        return sMappingDatas.convertToGenericData(ret, -1);
    }

    /**
     * Converts zoom densities in both directions, with MEDIUM as the fallback for null or unlisted
     * values.
     */
    static enum ZoomDensityProxy {
        ;
        /**
         * Example: CLOSE fails the FAR and MEDIUM tests and yields BZoomDensity.CLOSE, while null
         * yields MEDIUM.
         */
        static BZoomDensity toGeneric(WebSettings.ZoomDensity zoomDensity) {
            return WebSettings.ZoomDensity.FAR == zoomDensity ? BZoomDensity.FAR :
                WebSettings.ZoomDensity.MEDIUM == zoomDensity ? BZoomDensity.MEDIUM :
                WebSettings.ZoomDensity.CLOSE == zoomDensity ? BZoomDensity.CLOSE :
                BZoomDensity.MEDIUM;
        }
        static WebSettings.ZoomDensity toZeus(BZoomDensity zoomDensity) {
            return BZoomDensity.FAR == zoomDensity ? WebSettings.ZoomDensity.FAR :
                BZoomDensity.MEDIUM == zoomDensity ? WebSettings.ZoomDensity.MEDIUM :
                BZoomDensity.CLOSE == zoomDensity ? WebSettings.ZoomDensity.CLOSE :
                WebSettings.ZoomDensity.MEDIUM;
        }
    };

    @Override
    public BZoomDensity getDefaultZoom() {
        // Reads the engine density on every call, and toGeneric turns it into one of the three
        // generic constants.
        WebSettings.ZoomDensity ret = mWebSettings.getDefaultZoom();
        return ZoomDensityProxy.toGeneric(ret);
    }

    @Override
    public void setCacheMode(int mode) {
        // Generic code to engine code through the same table as getCacheMode. For example, -1 is
        // registered, so it is sent down as -1.
        int ret = sMappingDatas.convertToWebkitData(mode, -1);
        mWebSettings.setCacheMode(ret);
    }

    @Override
    public void setDefaultZoom(BZoomDensity zoom) {
        // A null zoom density reaches the engine as MEDIUM because of the converter's fallback.
        mWebSettings.setDefaultZoom(ZoomDensityProxy.toZeus(zoom));
    }

    @Override
    protected boolean getAllowContentAccessImpl() {
        return mWebSettings.getAllowContentAccess();
    }

    /**
     * Public override without the Impl suffix. It forwards straight to the engine.
     */
    @Override
    public boolean getAllowFileAccess() {
        return mWebSettings.getAllowFileAccess();
    }

    @Override
    protected boolean getAllowFileAccessFromFileURLsImpl() {
        // TODO this is not impl
        return false;
    }

    @Override
    protected boolean getAllowUniversalAccessFromFileURLsImpl() {
        // TODO this is not impl
        return false;
    }

    @Override
    public boolean getBuiltInZoomControls() {
        return mWebSettings.getBuiltInZoomControls();
    }

    @Override
    public boolean getLightTouchEnabled() {
        return mWebSettings.getLightTouchEnabled();
    }

    @Override
    public boolean getLoadWithOverviewMode() {
        return mWebSettings.getLoadWithOverviewMode();
    }

    @Override
    public boolean getNavDump() {
        return mWebSettings.getNavDump();
    }

    @Override
    public boolean getSaveFormData() {
        return mWebSettings.getSaveFormData();
    }

    @Override
    public boolean getSavePassword() {
        return mWebSettings.getSavePassword();
    }

    @Override
    protected boolean getUseWebViewBackgroundForOverscrollBackgroundImpl() {
        // TODO not implement
        return false;
    }

    @Override
    protected void setAllowContentAccessImpl(boolean allow) {
        // Forwards the content-access flag unchanged. getAllowContentAccessImpl reads the same
        // setting back.
        mWebSettings.setAllowContentAccess(allow);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        // Paired with getAllowFileAccess, and both go to the same engine setting.
        mWebSettings.setAllowFileAccess(allow);
    }

    @Override
    protected void setAllowFileAccessFromFileURLsImpl(boolean flag) {
        // TODO this isn't implemented
    }

    @Override
    protected void setAllowUniversalAccessFromFileURLsImpl(boolean flag) {
        // TODO this isn't implemented
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        mWebSettings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setLightTouchEnabled(boolean enabled) {
        mWebSettings.setLightTouchEnabled(enabled);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        mWebSettings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setNavDump(boolean enabled) {
        mWebSettings.setNavDump(enabled);
    }

    /**
     * Forwards the initial-focus flag. No getter for it is shown in this class.
     */
    @Override
    public void setNeedInitialFocus(boolean flag) {
        mWebSettings.setNeedInitialFocus(flag);
    }

    @Override
    public void setSaveFormData(boolean save) {
        mWebSettings.setSaveFormData(save);
    }

    @Override
    public void setSavePassword(boolean save) {
        mWebSettings.setSavePassword(save);
    }

    /**
     * Paired with supportZoom, which reads the same engine setting back.
     */
    @Override
    public void setSupportZoom(boolean support) {
        mWebSettings.setSupportZoom(support);
    }

    @Override
    protected void setUseWebViewBackgroundForOverscrollBackgroundImpl(boolean view) {
        // TODO this isn't implemented
    }

    @Override
    public boolean supportZoom() {
        return mWebSettings.supportZoom();
    }

    @Override
    public boolean getUseGLRendering() {
        return mWebSettings.getUseGLRendering();
    }

    /**
     * Reads the flash full-screen setting written by setPlayVideoInFullScreenModeImpl, keeping the
     * generic pair consistent.
     */
    @Override
    public boolean getPlayVideoInFullScreenMode() {
        return mWebSettings.getFlashFullScreenMode();
    }

    /**
     * Generic setter and getter names differ from the engine's. This one writes through
     * setMarkSubjectEnabled and is read back through markSubjectEnabled.
     */
    @Override
    public void setMarkSubjectEnabled(boolean mark){
        mWebSettings.setMarkSubjectEnabled(mark);
    }

    @Override
    public boolean getMarkSubjectEnabled(){
        return mWebSettings.markSubjectEnabled();
    }

    /**
     * Night mode is written with setNightModeEnabled and read back through nightModeEnabled below.
     */
    @Override
    public void setNightModeEnabled(boolean flag){
        mWebSettings.setNightModeEnabled(flag);
    }

    @Override
    public boolean getNightModeEnabled(){
        return mWebSettings.nightModeEnabled();
    }

    /**
     * Custom focus follows the same pattern: the engine setter is paired with the engine's
     * customFocusEnabled query.
     */
    @Override
    public void setCustomFocusEnabled(boolean mark){
        mWebSettings.setCustomFocusEnabled(mark);
    }

    @Override
    public boolean getCustomFocusEnabled(){
        return mWebSettings.customFocusEnabled();
    }

    /**
     * The generic HTML5 video flag is stored in the engine's setEnableVideo setting, and
     * getHtml5VideoEnabled reads it via getEnableVideo.
     */
    @Override
    public void setHtml5VideoEnabled(boolean flag){
        mWebSettings.setEnableVideo(flag);
    }

    @Override
    public boolean getHtml5VideoEnabled(){
        return mWebSettings.getEnableVideo();
    }

    /**
     * The generic underline flag maps onto the engine's setUseUnderLine, and the getter below
     * reads useUnderLine.
     */
    @Override
    public void setShowUnderLine(boolean flag){
        mWebSettings.setUseUnderLine(flag);
    }

    @Override
    public boolean getShowUnderLine(){
        return mWebSettings.useUnderLine();
    }

    /**
     * Preload flag is written here and read back through preloadEnabled.
     */
    @Override
    public void setPreloadEnabled(boolean flag){
        mWebSettings.setPreloadEnabled(flag);
    }

    @Override
    public boolean getPreloadEnabled(){
        return mWebSettings.preloadEnabled();
    }

    /**
     * Scale-store flag is written here and read back through useScaleStore.
     */
    @Override
    public void setUseScaleStore(boolean flag){
        mWebSettings.setUseScaleStore(flag);
    }

    @Override
    public boolean getUseScaleStore(){
        return mWebSettings.useScaleStore();
    }

    /**
     * Pause-audio flag is forwarded unchanged, and the getter below reads the same engine setting.
     */
    @Override
    public void setPauseAudioEnabled(boolean flag){
        mWebSettings.setPauseAudioEnabled(flag);
    }

    @Override
    public boolean getPauseAudioEnabled(){
        return mWebSettings.getPauseAudioEnabled();
    }

    @Override
    public void setShrinksStandaloneImagesToFit(boolean shrink){
        mWebSettings.setShrinksStandaloneImagesToFit(shrink);
    }

    /**
     * The width is forwarded without validation, so any range rule lies in the engine.
     */
    @Override
    public void setImageMaxWidth(int maxWidth){
        mWebSettings.setImageMaxWidth(maxWidth);
    }

    /**
     * Written here and read back through the engine's collectMainAction query.
     */
    @Override
    public void setCollectMainAction(boolean collect){
        mWebSettings.setCollectMainAction(collect);
    }

    @Override
    public boolean getCollectMainAction(){
        return mWebSettings.collectMainAction();
    }

    @Override
    protected void setFeatureDatabasePathImpl(String path) {
        mWebSettings.setFeatureDatabasePath(path);
    }

    /**
     * Both strings are passed in the same order they arrive, long form first and short form
     * second.
     */
    @Override
    public void setStatisticsInfoImpl(String longInfo, String shortInfo) {
        mWebSettings.setStatisticsInfo(longInfo, shortInfo);
    }

    @Override
    protected void setFastFlingDampFactorImpl(float factor) {
        // The float factor is passed through unchanged. getFastFlingDampFactorImpl returns
        // whatever the engine then reports.
        mWebSettings.setFastFlingDampFactor(factor);
    }

    @Override
    protected float getFastFlingDampFactorImpl() {
        return mWebSettings.getFastFlingDampFactor();
    }

    /**
     * Converts fling algorithms in both directions. FAST is both the first constant tested and the
     * fallback for null or unlisted values.
     */
    static enum FlingAlgorithmProxy {
        ;
        /**
         * Example: CUBIC fails the FAST and QUADRATIC tests and yields BFlingAlgorithm.CUBIC,
         * while null yields FAST.
         */
        static BFlingAlgorithm toGeneric(WebSettings.FlingAlgorithm l) {
            return WebSettings.FlingAlgorithm.FAST == l ? BFlingAlgorithm.FAST :
                WebSettings.FlingAlgorithm.QUADRATIC == l ? BFlingAlgorithm.QUADRATIC :
                WebSettings.FlingAlgorithm.CUBIC== l ? BFlingAlgorithm.CUBIC :
                BFlingAlgorithm.FAST;
        }
        static WebSettings.FlingAlgorithm toZeus(BFlingAlgorithm l) {
            return BFlingAlgorithm.FAST == l ? WebSettings.FlingAlgorithm.FAST :
                BFlingAlgorithm.QUADRATIC == l ? WebSettings.FlingAlgorithm.QUADRATIC :
                BFlingAlgorithm.CUBIC == l ? WebSettings.FlingAlgorithm.CUBIC :
                WebSettings.FlingAlgorithm.FAST;
        }
    };

    @Override
    protected void setFlingAlgorithmImpl(BFlingAlgorithm l) {
        // A null algorithm reaches the engine as FAST.
        mWebSettings.setFlingAlgorithm(FlingAlgorithmProxy.toZeus(l));
    }

    @Override
    protected BFlingAlgorithm getFlingAlgorithmImpl() {
        // The engine value is converted inline, so the result is always one of the three generic
        // constants.
        return FlingAlgorithmProxy.toGeneric(mWebSettings.getFlingAlgorithm());
    }

    @Override
    protected void setMultiScaleEnableTextWrapImpl(boolean flag) {
        // Forwards the text-wrap flag. The getter below reads the same engine setting.
        mWebSettings.setMultiScaleEnableTextWrap(flag);
    }

    @Override
    protected boolean getMultiScaleEnableTextWrapImpl() {
        return mWebSettings.getMultiScaleEnableTextWrap();
    }

    /**
     * Converts ad-removal levels between the engine's ZeusSettings.RemoveAdLevel and the generic
     * BRemoveAdLevel, with DISABLE as the fallback in both directions.
     */
    static enum RemoveAdLevelProxy {
        ;
        /**
         * Example: HIGH_LEVEL fails the DISABLE and LOW_LEVEL tests and maps to
         * BRemoveAdLevel.HIGH_LEVEL, while null maps to DISABLE.
         */
        static BRemoveAdLevel toGeneric(ZeusSettings.RemoveAdLevel adLevel) {
            return ZeusSettings.RemoveAdLevel.DISABLE == adLevel? BRemoveAdLevel.DISABLE :
                    ZeusSettings.RemoveAdLevel.LOW_LEVEL == adLevel? BRemoveAdLevel.LOW_LEVEL :
                    ZeusSettings.RemoveAdLevel.HIGH_LEVEL == adLevel? BRemoveAdLevel.HIGH_LEVEL :
                        BRemoveAdLevel.DISABLE;
        }
        static ZeusSettings.RemoveAdLevel toZeus(BRemoveAdLevel adLevel) {
            return BRemoveAdLevel.DISABLE == adLevel? ZeusSettings.RemoveAdLevel.DISABLE :
                BRemoveAdLevel.LOW_LEVEL == adLevel? ZeusSettings.RemoveAdLevel.LOW_LEVEL :
                BRemoveAdLevel.HIGH_LEVEL == adLevel? ZeusSettings.RemoveAdLevel.HIGH_LEVEL :
                    ZeusSettings.RemoveAdLevel.DISABLE;
        }
    };

    /**
     * Converts image compression levels between ZeusSettings.ImgQuality and BImgQuality for four
     * levels. NO_COMPRESS is both the first test and the fallback.
     */
    static enum ImgQualityProxy {
        ;
        /**
         * Example: MEDIUM_COMPRESS matches on the third test, and null or an unlisted value
         * becomes NO_COMPRESS.
         */
        static BImgQuality toGeneric(ZeusSettings.ImgQuality imgQuality) {
            return ZeusSettings.ImgQuality.NO_COMPRESS == imgQuality? BImgQuality.NO_COMPRESS :
                ZeusSettings.ImgQuality.LOW_COMPRESS == imgQuality? BImgQuality.LOW_COMPRESS :
                ZeusSettings.ImgQuality.MEDIUM_COMPRESS == imgQuality? BImgQuality.MEDIUM_COMPRESS :
                ZeusSettings.ImgQuality.HIGHT_COMPRESS == imgQuality? BImgQuality.HIGHT_COMPRESS :
                    BImgQuality.NO_COMPRESS;
        }
        /**
         * Mirror of toGeneric with the same order, so each of the four levels round-trips to
         * itself, including the HIGHT_COMPRESS constant as named.
         */
        static ZeusSettings.ImgQuality toZeus(BImgQuality imgQuality) {
            return BImgQuality.NO_COMPRESS == imgQuality? ZeusSettings.ImgQuality.NO_COMPRESS :
                BImgQuality.LOW_COMPRESS == imgQuality? ZeusSettings.ImgQuality.LOW_COMPRESS :
                BImgQuality.MEDIUM_COMPRESS == imgQuality? ZeusSettings.ImgQuality.MEDIUM_COMPRESS :
                BImgQuality.HIGHT_COMPRESS == imgQuality? ZeusSettings.ImgQuality.HIGHT_COMPRESS :
                    ZeusSettings.ImgQuality.NO_COMPRESS;
        }
    };
}
