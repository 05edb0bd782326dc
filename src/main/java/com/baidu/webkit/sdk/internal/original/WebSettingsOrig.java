/*
 * Adapts an android.webkit.WebSettings instance to the BWebSettings API. Most overrides forward to
 * the wrapped object in mWebKitObj, translating between the SDK's generic enums or integer codes
 * and the platform ones through the nested converter enums and a shared IntegerMappingDatas table.
 * Calls that exist only on some Android versions are gated on VersionUtils.getCurrentVersion();
 * below the required level they call VersionUtils.reportMethodNotSupport() and return a fixed
 * value. Hidden platform methods are reached by name through ReflectUtils, and several overrides
 * have empty bodies or return constants. Static members, shared by every instance, hold
 * process-wide values such as ids, ad filtering, image quality and GIF handling, and pass changes
 * on to Http2Wormhole.
 */
package com.baidu.webkit.sdk.internal.original;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebSettings.ZoomDensity;

import com.baidu.webkit.sdk.BWebSettings;
import com.baidu.webkit.sdk.internal.IntegerMappingDatas;
import com.baidu.webkit.sdk.internal.ReflectUtils;
import com.baidu.webkit.sdk.internal.VersionUtils;
import com.baidu.webkit.sdk.internal.wormholeSDK.Http2Wormhole;

/**
 * Each instance wraps one WebSettings at a time, while every static field below is shared by all
 * instances in the process.
 */
public class WebSettingsOrig extends BWebSettings {

	private static final String LOG_TAG = "WebSettingsOrig";	
	
	/**
	 * Guards the one-time filling of sMappingDatas. It is static like the table, so only the first
	 * instance constructed in the process adds the cache-mode pairs.
	 */
	private static boolean sDataLoaded = false;
	
	/**
	 * Holds the last value passed to setEnableSpdy, which getEnableSpdy reports. It is never read
	 * back from Http2Wormhole.
	 */
	private static boolean mSetEnableSpdy = false;
	
	/**
	 * Cached copy of the id last passed to setCuid; getCuid returns it, and it stays null until
	 * setCuid is first called.
	 */
	private static String sCuid = null;
	
	/**
	 * Cached copy of the id last passed to setAppId; it stays null until setAppId is first called.
	 */
	private static String sAppId = null;
	
	/**
	 * Plain flag behind the static setter and getter; no other method in this class reads it.
	 */
	private static boolean sSendEngineUsageInfoEnabled = false;
	
	/**
	 * Mirrors the value last sent by setGifOneFrameEnabled. Because it starts at false, a first
	 * call with false sends nothing to Http2Wormhole.
	 */
	private static boolean mGifOneFrameEnabled = false;
	
	/**
	 * The start values count as already applied: setImgQuality and setRemoveAdLevel call
	 * Http2Wormhole only when the new value differs. So passing NO_COMPRESS or DISABLE before any
	 * other value sends nothing.
	 */
	private static BImgQuality mImgQuality = BImgQuality.NO_COMPRESS;
	private static BRemoveAdLevel mRemoveAdLevel = BRemoveAdLevel.DISABLE;
	
	/**
	 * These two flags are kept per instance and only feed the matching get...Impl methods. Their
	 * setters never touch the wrapped WebSettings.
	 */
	private boolean mUrlSecurityCheckEnabled = false;
	private boolean mKeywordExtensionEnabled = false;
	
	/**
	 * Most overrides delegate to this object, so it must be non-null before any of them runs;
	 * setWebKitObj can replace it later.
	 */
	private WebSettings mWebKitObj;
	
	/**
	 * Shared table pairing platform cache-mode constants with generic codes, filled once by
	 * createCacheModeCodeMaps and read by getCacheMode and setCacheMode.
	 */
	private static IntegerMappingDatas sMappingDatas = new IntegerMappingDatas();
	
	/**
	 * Stores the wrapped object and, on the first construction in the process, fills the shared
	 * cache-mode table.
	 */
	public WebSettingsOrig(WebSettings obj) {
		mWebKitObj = obj;
		
		if(!sDataLoaded) {
			createCacheModeCodeMaps();
			sDataLoaded = true;
		}
	}
	
	/**
	 * Pairs each platform cache mode with a generic code. The platform constants are -1, 0, 1, 2
	 * and 3 in this same order, so every pair links a value to itself. For example,
	 * LOAD_CACHE_ELSE_NETWORK (1) pairs with 1.
	 */
	private void createCacheModeCodeMaps() {
		sMappingDatas.addMapping(WebSettings.LOAD_DEFAULT, -1);
		sMappingDatas.addMapping(WebSettings.LOAD_NORMAL, 0);
		sMappingDatas.addMapping(WebSettings.LOAD_CACHE_ELSE_NETWORK, 1);
		sMappingDatas.addMapping(WebSettings.LOAD_NO_CACHE, 2);
		sMappingDatas.addMapping(WebSettings.LOAD_CACHE_ONLY, 3);
	}
	
	/**
	 * Package-private way to rebind this wrapper to another WebSettings. The static state and the
	 * two instance flags are left as they are.
	 */
	void setWebKitObj(WebSettings obj) {
		mWebKitObj = obj;
	}

	@Override
	public int getCacheMode() {
		int cacheMode = mWebKitObj.getCacheMode();
		// The platform mode goes through the shared table with -1 as the second argument, the same
		// code paired with LOAD_DEFAULT.
		return sMappingDatas.convertToGenericData(cacheMode, -1);
	}

	@Override
	public BZoomDensity getDefaultZoom() {
		ZoomDensity zoomDensity = mWebKitObj.getDefaultZoom();
		// ZoomDensityOrig.toGeneric turns a null or unlisted platform value into MEDIUM.
		return ZoomDensityOrig.toGeneric(zoomDensity);
	}

	@Override
	protected BLayoutAlgorithm getLayoutAlgorithmImpl() {
		LayoutAlgorithm la = mWebKitObj.getLayoutAlgorithm();
		// LayoutAlgorithmOrig.toGeneric turns a null or unlisted platform value into NORMAL.
		return LayoutAlgorithmOrig.toGeneric(la);
	}

	@Override
	protected BPluginState getPluginStateImpl() {
		BPluginState ret = null;
		// The plugin-state getter exists from API 8 (FROYO). Older devices report the call as
		// unsupported and read OFF, not the ON_DEMAND that PluginStateOrig uses for unknown
		// values.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.FROYO) {
			WebSettings.PluginState state = mWebKitObj.getPluginState();
			ret = PluginStateOrig.toGeneric(state);
		} else {
			VersionUtils.reportMethodNotSupport();
			ret = BPluginState.OFF;
		}
		
		return ret;
	}

	@Override
	protected BTextSize getTextSizeImpl() {
		TextSize size = mWebKitObj.getTextSize();
		return TextSizeOrig.toGeneric(size);
	}

	@Override
	public void setCacheMode(int mode) {
		// Reverse lookup in the shared table, again with -1 as the second argument, the generic
		// code paired with LOAD_DEFAULT.
		int mappedMode = sMappingDatas.convertToWebkitData(mode, -1);
		mWebKitObj.setCacheMode(mappedMode);
	}

	@Override
	public void setDefaultZoom(BZoomDensity zoom) {
		ZoomDensity zoomDensity = ZoomDensityOrig.toOriginal(zoom);
		mWebKitObj.setDefaultZoom(zoomDensity);
	}
	
	@Override
	protected void setLayoutAlgorithmImpl(BLayoutAlgorithm l) {
		LayoutAlgorithm la = LayoutAlgorithmOrig.toOriginal(l);
		mWebKitObj.setLayoutAlgorithm(la);
	}

	@Override
	protected void setPluginStateImpl(BPluginState state) {
		// Same API 8 gate as the getter. Below it the requested state is dropped after the
		// unsupported report.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.FROYO) {
			PluginState ps = PluginStateOrig.toOriginal(state);
			mWebKitObj.setPluginState(ps);
		} else {
			VersionUtils.reportMethodNotSupport();
		}
	}

	@Override
	protected void setRenderPriorityImpl(BRenderPriority priority) {
		// RenderPriorityOrig.toOriginal turns null or unlisted priorities into NORMAL.
		RenderPriority rp = RenderPriorityOrig.toOriginal(priority);
		mWebKitObj.setRenderPriority(rp);		
	}

	@Override
	protected void setTextSizeImpl(BTextSize t) {
		TextSize size = TextSizeOrig.toOriginal(t);
		// From API 14 the converted TextSize is not set directly. Its int field named "value" is
		// read by reflection, with 100 as the last argument, and the result goes to setTextZoom.
		// Below API 14 the enum constant itself is set.
		if(VersionUtils.getCurrentVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    mWebKitObj.setTextZoom(ReflectUtils.getDeclaredFieldInt(TextSize.class, size, "value", 100));
		} else {
		    mWebKitObj.setTextSize(size);
		}
	}

	@Override
	public boolean enableSmoothTransitionImpl() {
		boolean ret = false;
		// API 11 (HONEYCOMB) gate. Below it the call is reported as unsupported and false is
		// returned.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.HONEYCOMB) {
			ret = mWebKitObj.enableSmoothTransition();
		}else {
			VersionUtils.reportMethodNotSupport();
		}
		
		return ret;
	}

	@Override
	protected boolean getAllowContentAccessImpl() {
		boolean ret = false;
		// Same API 11 gate; older devices read false.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.HONEYCOMB) {
			ret = mWebKitObj.getAllowContentAccess();
		}else {
			VersionUtils.reportMethodNotSupport();
		}
		
		return ret;
	}

	@Override
	public boolean getAllowFileAccess() {
		return mWebKitObj.getAllowFileAccess();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected boolean getAllowFileAccessFromFileURLsImpl() {
		boolean ret = false;
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.JELLY_BEAN) {
			ret = mWebKitObj.getAllowFileAccessFromFileURLs();
		}else {
			VersionUtils.reportMethodNotSupport();
		}
		
		return ret;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected boolean getAllowUniversalAccessFromFileURLsImpl() {
		boolean ret = false;
		// API 16 gate, as in the file-URL getter above; below it the result is false.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.JELLY_BEAN) {
			ret = mWebKitObj.getAllowUniversalAccessFromFileURLs();
		}else {
			VersionUtils.reportMethodNotSupport();
		}
		
		return ret;
	}
	
	@Override
	protected boolean getBlockNetworkImageImpl() {
		return mWebKitObj.getBlockNetworkImage();
	}

	@Override
	protected boolean getBlockNetworkLoadsImpl() {
		return mWebKitObj.getBlockNetworkLoads();
	}

	@Override
	public boolean getBuiltInZoomControls() {
		return mWebKitObj.getBuiltInZoomControls();
	}

	@Override
	protected String getCursiveFontFamilyImpl() {		
		return mWebKitObj.getCursiveFontFamily();
	}

	@Override
	protected boolean getDatabaseEnabledImpl() {
		return mWebKitObj.getDatabaseEnabled();
	}

	@Override
	protected String getDatabasePathImpl() {
		return mWebKitObj.getDatabasePath();
	}
 
	@Override
	protected int getDefaultFixedFontSizeImpl() {
		return mWebKitObj.getDefaultFixedFontSize();
	}

	@Override
	protected int getDefaultFontSizeImpl() {
		return mWebKitObj.getDefaultFontSize();
	}

	@Override
	protected String getDefaultTextEncodingNameImpl() {
		return mWebKitObj.getDefaultTextEncodingName();
	}

	@Override
	protected void setPageCacheCapacityImpl(int size) {
        
		// The int is boxed into the argument array and matched against the int.class parameter
		// type. The method is looked up as a declared method of the wrapped object's runtime
		// class, not of WebSettings.
		Object[] params = new Object[] { size };

		ReflectUtils.invokeDeclared(mWebKitObj.getClass(), mWebKitObj, "setPageCacheCapacity",
				new Class[] { int.class }, params);
	}

	@Override
	protected boolean getDisplayZoomControlsImpl() {
		boolean ret = false;
		// API 11 gate; below it the zoom-control display flag reads false.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.HONEYCOMB) {
			ret = mWebKitObj.getDisplayZoomControls();
		}else {
			VersionUtils.reportMethodNotSupport();
		}
		
		return ret;
	} 

	@Override
	protected boolean getDomStorageEnabledImpl() {
		return mWebKitObj.getDomStorageEnabled();
	}

	@Override
	protected String getFantasyFontFamilyImpl() {
		return mWebKitObj.getFantasyFontFamily();
	}

	@Override
	protected String getFixedFontFamilyImpl() {
		return mWebKitObj.getFixedFontFamily();
	}

	@Override
	protected boolean getJavaScriptCanOpenWindowsAutomaticallyImpl() {
		return mWebKitObj.getJavaScriptCanOpenWindowsAutomatically();
	}

	@Override
	protected boolean getJavaScriptEnabledImpl() {
		return mWebKitObj.getJavaScriptEnabled();
	}

	@Override
	public boolean getLightTouchEnabled() {
		return mWebKitObj.getLightTouchEnabled();
	}

	@Override
	public boolean getLoadWithOverviewMode() {
		return mWebKitObj.getLoadWithOverviewMode();
	}

	@Override
	protected boolean getLoadsImagesAutomaticallyImpl() {
		return mWebKitObj.getLoadsImagesAutomatically();
	}

	@Override
	protected int getMinimumFontSizeImpl() {
		return mWebKitObj.getMinimumFontSize();
	}

	@Override
	protected int getMinimumLogicalFontSizeImpl() {
		return mWebKitObj.getMinimumLogicalFontSize();
	}

	@Override
	public boolean getNavDump() {
		// The result takes the type of the last argument, so that has to stay a boolean.
		Boolean ret = ReflectUtils.invokeWithResult(WebSettings.class, mWebKitObj, "getNavDump",
				null, null, false);
		return ret.booleanValue();
	}

	@Override
	protected boolean getPluginsEnabledImpl() {
		return mWebKitObj.getPluginsEnabled();
	}

	@Override
	protected String getPluginsPathImpl() {
		return mWebKitObj.getPluginsPath();
	}

	@Override
	protected String getSansSerifFontFamilyImpl() {
		return mWebKitObj.getSansSerifFontFamily();
	}

	@Override
	public boolean getSaveFormData() {
		return mWebKitObj.getSaveFormData();
	}

	@Override
	public boolean getSavePassword() {
		return mWebKitObj.getSavePassword();
	}

	@Override
	protected String getSerifFontFamilyImpl() {
		return mWebKitObj.getSerifFontFamily();
	}

	@Override
	protected String getStandardFontFamilyImpl() {
		return mWebKitObj.getStandardFontFamily();
	}

	@Override
	protected int getTextZoomImpl() {
		// 100 is returned when the platform has no text zoom, the same value given to ReflectUtils
		// as the last argument in setTextSizeImpl.
		int ret = 100;
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ret = mWebKitObj.getTextZoom();
		}else {
			VersionUtils.reportMethodNotSupport();
		}
		
		return ret;
	}

	@Override
	protected boolean getUseDoubleTreeImpl() {
		// The method is found by name on WebSettings with no parameter types or arguments. Passing
		// false as the final argument makes the result a Boolean, which is unboxed on return.
		Boolean ret = ReflectUtils.invokeWithResult(WebSettings.class, mWebKitObj, "getUseDoubleTree",
		        null, null, false);
		return ret.booleanValue();
	}

	@Override
	protected boolean getUseWebViewBackgroundForOverscrollBackgroundImpl() {
	    boolean ret  = false;
        // Both bounds are inclusive, so only API 9 through 16 take the reflective path. API 17 and
        // later, like API 8 and earlier, report the call as unsupported and return false.
        if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.GINGERBREAD &&
            VersionUtils.getCurrentVersion()<=Build.VERSION_CODES.JELLY_BEAN) {
            Boolean result = ReflectUtils.invokeWithResult(WebSettings.class, mWebKitObj,
                "getUseWebViewBackgroundForOverscrollBackground", null, null, false);
            ret = result.booleanValue();
        } else {
            VersionUtils.reportMethodNotSupport();
        }
        
        return ret;
	}

	@Override
	protected boolean getUseWideViewPortImpl() {
		return mWebKitObj.getUseWideViewPort();
	}

	@Override
	protected int getUserAgentImpl() {
		// The result takes the type of the last argument, so that has to stay an int.
		Integer ret = ReflectUtils.invokeWithResult(WebSettings.class , mWebKitObj, "getUserAgent",
				null, null, -1);
		
		return ret.intValue();
	}

	@Override
	protected String getUserAgentStringImpl() {
		return mWebKitObj.getUserAgentString();
	}

	@Override
	protected void setAllowContentAccessImpl(boolean allow) {
		// API 11 gate; on older devices the flag is dropped.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.HONEYCOMB){
			mWebKitObj.setAllowContentAccess(allow);
		}else {
			VersionUtils.reportMethodNotSupport();
		}
		
	}

	@Override
	public void setAllowFileAccess(boolean allow) {
		mWebKitObj.setAllowFileAccess(allow);
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void setAllowFileAccessFromFileURLsImpl(boolean flag) {
		// API 16 gate; the @TargetApi annotation alone would not stop the call on older devices.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.JELLY_BEAN){
			mWebKitObj.setAllowFileAccessFromFileURLs(flag);
		}else {
			VersionUtils.reportMethodNotSupport();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void setAllowUniversalAccessFromFileURLsImpl(boolean flag) {
		// Same API 16 gate as the file-URL setter above.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.JELLY_BEAN){
			mWebKitObj.setAllowUniversalAccessFromFileURLs(flag);
		}else {
			VersionUtils.reportMethodNotSupport();
		}
	}

	@Override
	protected void setAppCacheEnabledImpl(boolean flag) {
		mWebKitObj.setAppCacheEnabled(flag);
	}

	/**
	 * Accepts the flag and drops it; nothing is stored, and there is no matching getter here.
	 */
	@Override
	protected void setPrivateBrowsingEnabledImpl(boolean flag) {
		// TODO: 该类不支持此功能
	}

	@Override
	protected void setAppCacheMaxSizeImpl(long appCacheMaxSize) {
		mWebKitObj.setAppCacheMaxSize(appCacheMaxSize);
	}

	@Override
	protected void setAppCachePathImpl(String appCachePath) {
		mWebKitObj.setAppCachePath(appCachePath);
	}

	@Override
	protected void setBlockNetworkImageImpl(boolean flag) {
		mWebKitObj.setBlockNetworkImage(flag);
	}

	@Override
	protected void setBlockNetworkLoadsImpl(boolean flag) {
		mWebKitObj.setBlockNetworkLoads(flag);
	}

	@Override
	public void setBuiltInZoomControls(boolean enabled) {
		mWebKitObj.setBuiltInZoomControls(enabled);
	}

	@Override
	protected void setCursiveFontFamilyImpl(String font) {
		mWebKitObj.setCursiveFontFamily(font);
	}

	@Override
	protected void setDatabaseEnabledImpl(boolean flag) {
		mWebKitObj.setDatabaseEnabled(flag);
	}

	@Override
	protected void setDatabasePathImpl(String databasePath) {
		mWebKitObj.setDatabasePath(databasePath);
	}

	@Override
	protected void setDefaultFixedFontSizeImpl(int size) {
		mWebKitObj.setDefaultFixedFontSize(size);
	}

	@Override
	protected void setDefaultFontSizeImpl(int size) {
		mWebKitObj.setDefaultFontSize(size);
	}

	@Override
	protected void setDefaultTextEncodingNameImpl(String encoding) {
		mWebKitObj.setDefaultTextEncodingName(encoding);
	}

	@Override
	protected void setDisplayZoomControlsImpl(boolean enabled) {
		// API 11 gate, matching getDisplayZoomControlsImpl.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.HONEYCOMB) {
			mWebKitObj.setDisplayZoomControls(enabled);
		} else {
			VersionUtils.reportMethodNotSupport();
		}
		
	}

	@Override
	protected void setDomStorageEnabledImpl(boolean flag) {
		mWebKitObj.setDomStorageEnabled(flag);
	}

	@Override
	protected void setEnableSmoothTransitionImpl(boolean enable) {
		// API 11 gate, matching enableSmoothTransitionImpl.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.HONEYCOMB) {
			mWebKitObj.setEnableSmoothTransition(enable);
		}else {
			VersionUtils.reportMethodNotSupport();
		}
	}

	@Override
	protected void setFantasyFontFamilyImpl(String font) {
		mWebKitObj.setFantasyFontFamily(font);
	}

	@Override
	protected void setFixedFontFamilyImpl(String font) {
		mWebKitObj.setFixedFontFamily(font);
	}

	@Override
	protected void setGeolocationDatabasePathImpl(String databasePath) {
		mWebKitObj.setGeolocationDatabasePath(databasePath);
	}

	@Override
	protected void setGeolocationEnabledImpl(boolean flag) {
		mWebKitObj.setGeolocationEnabled(flag);
	}

	@Override
	protected void setJavaScriptCanOpenWindowsAutomaticallyImpl(boolean flag) {
		mWebKitObj.setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	@Override
	protected void setJavaScriptEnabledImpl(boolean flag) {
		mWebKitObj.setJavaScriptEnabled(flag);
	}

	@Override
	public void setLightTouchEnabled(boolean enabled) {
		mWebKitObj.setLightTouchEnabled(enabled);
	}

	@Override
	public void setLoadWithOverviewMode(boolean overview) {
		mWebKitObj.setLoadWithOverviewMode(overview);
	}

	@Override
	protected void setLoadsImagesAutomaticallyImpl(boolean flag) {
		mWebKitObj.setLoadsImagesAutomatically(flag);
	}

	/**
	 * Empty body. Image loading reaches the platform only through setLoadsImagesAutomaticallyImpl
	 * and setBlockNetworkImageImpl.
	 */
	@Override
	protected void setImagesEnabledImpl(boolean flag) {
	}

	@Override
	protected void setMinimumFontSizeImpl(int size) {
		mWebKitObj.setMinimumFontSize(size);
	}

	@Override
	protected void setMinimumLogicalFontSizeImpl(int size) {
		mWebKitObj.setMinimumLogicalFontSize(size);
	}

	@Override
	public void setNavDump(boolean enabled) {
		// The primitive boolean.class is the parameter type the lookup matches, while the value
		// itself travels boxed in the params array.
		Class<?>[] types = new Class[] {boolean.class};
		Object[] params = new Object[]  {Boolean.valueOf(enabled)};
		
		ReflectUtils.invoke(WebSettings.class, mWebKitObj, "setNavDump",
				types	, params);
	}

	@Override
	public void setNeedInitialFocus(boolean flag) {
		mWebKitObj.setNeedInitialFocus(flag);
	}

	@Override
	protected void setPluginsEnabledImpl(boolean flag) {
		mWebKitObj.setPluginsEnabled(flag);
	}
	
	@Override
	protected void setPluginsPathImpl(String pluginsPath) {
		mWebKitObj.setPluginsPath(pluginsPath);
	}

	@Override
	protected void setSansSerifFontFamilyImpl(String font) {
		mWebKitObj.setSansSerifFontFamily(font);
	}

	@Override
	public void setSaveFormData(boolean save) {
		mWebKitObj.setSaveFormData(save);
	}

	@Override
	public void setSavePassword(boolean save) {
		mWebKitObj.setSavePassword(save);
	}

	@Override
	protected void setSerifFontFamilyImpl(String font) {
		mWebKitObj.setSerifFontFamily(font);
	}

	@Override
	protected void setStandardFontFamilyImpl(String font) {
		mWebKitObj.setStandardFontFamily(font);
	}

	@Override
	protected void setSupportMultipleWindowsImpl(boolean support) {
		mWebKitObj.setSupportMultipleWindows(support);
	}

	@Override
	public void setSupportZoom(boolean support) {
		mWebKitObj.setSupportZoom(support);
	}

	@Override
	protected void setTextZoomImpl(int textZoom) {
		// From API 14 the percentage goes straight through. Older devices get the nearest TextSize
		// bucket by upper bound: 50 or less is SMALLEST, 51–75 SMALLER, 76–100 NORMAL, 101–150
		// LARGER, and above 150 LARGEST. For example, 80 fails the first two tests and becomes
		// NORMAL, and 200 becomes LARGEST.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mWebKitObj.setTextZoom(textZoom);
		} else {
			TextSize size = TextSize.NORMAL;
			if(textZoom<=50) {
				size = TextSize.SMALLEST;
			} else if(textZoom<=75) {
				size = TextSize.SMALLER;
			} else if(textZoom<=100) {
				size = TextSize.NORMAL;
			} else if(textZoom<=150) {
				size = TextSize.LARGER;
			} else {
				size = TextSize.LARGEST;
			}
			
			mWebKitObj.setTextSize(size);
		}
	}

	@Override
	protected void setUseDoubleTreeImpl(boolean use) {
		// Same reflective pattern as setNavDump: a boolean.class parameter type, a boxed value,
		// and a lookup on WebSettings.
		Class<?>[] types = new Class[] {boolean.class};
		Object[] params = new Object[]  {Boolean.valueOf(use)};
		
		ReflectUtils.invoke(WebSettings.class, mWebKitObj, "setUseDoubleTree",
				types	, params);
	}

	@Override
	protected void setUseWebViewBackgroundForOverscrollBackgroundImpl(boolean view) {
		// Same inclusive API 9–16 window as the getter, so a value set on API 17 or later is not
		// applied.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.GINGERBREAD &&
            VersionUtils.getCurrentVersion()<=Build.VERSION_CODES.JELLY_BEAN) {
			Class<?>[] types = new Class[] {boolean.class};
			Object[] params = new Object[]  {Boolean.valueOf(view)};
			
			ReflectUtils.invoke(WebSettings.class, mWebKitObj, "setUseWebViewBackgroundForOverscrollBackground",
					types	, params);
		} else {
			VersionUtils.reportMethodNotSupport();
		}
	}

	@Override
	protected void setUseWideViewPortImpl(boolean use) {
		mWebKitObj.setUseWideViewPort(use);
	}

	@Override
	protected void setUserAgentImpl(int ua) {
		// The user-agent code is passed as an int by reflection. Its meaning comes from the
		// caller, since the value is passed through unchanged.
		Class<?>[] types = new Class[] {int.class};
		Object[] params = new Object[]  {Integer.valueOf(ua)};
		
		ReflectUtils.invoke(WebSettings.class, mWebKitObj, "setUserAgent",
				types	, params);		
	}

	@Override
	protected void setUserAgentStringImpl(String ua) {
		mWebKitObj.setUserAgentString(ua);
	}

	@Override
	protected boolean supportMultipleWindowsImpl() {
		return mWebKitObj.supportMultipleWindows();
	}

	@Override
	protected void setHardwareAccelSkiaEnabledImpl(boolean flag) {
	    
		// API 14 gate. Like setPageCacheCapacityImpl, the method is looked up as a declared method
		// of the wrapped object's runtime class.
		if(VersionUtils.getCurrentVersion()>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Object[] params = new Object[] { flag };

			ReflectUtils.invokeDeclared(mWebKitObj.getClass(), mWebKitObj, "setHardwareAccelSkiaEnabled",
					new Class[] { boolean.class }, params);
		} else {
			VersionUtils.reportMethodNotSupport();
		}
	}

	@Override
	public boolean supportZoom() {
		return mWebKitObj.supportZoom();
	}

    @Override
    protected void setForcePageCanBeScaledImpl(boolean pageCanScale) {
        // TODO: 该类不支持此功能
    }

    /**
     * Returns false whatever setForcePageCanBeScaledImpl was given, because that setter keeps
     * nothing.
     */
    @Override
    protected boolean getForcePageCanBeScaledImpl() {
        // TODO: 该类不支持此功能
        return false;
    }

    @Override
    protected void setUseGLRenderingImpl(boolean flag) {
        // TODO: 该类不支持此功能
    }

    /**
     * Reports false regardless of setUseGLRenderingImpl, which stores nothing.
     */
    @Override
    public boolean getUseGLRendering() {
        // TODO: 该类不支持此功能  
        return false;
    }

    @Override
    protected void setPlayVideoInFullScreenModeImpl(boolean flag) {
        // TODO: 该类不支持此功能  
    }

    @Override
    public boolean getPlayVideoInFullScreenMode() {
        // TODO: 该类不支持此功能  
        return false;
    }
    
    @Override
    public void setMarkSubjectEnabled(boolean mark) {
        // TODO: 该类不支持此功能
    }

    @Override
    public boolean getMarkSubjectEnabled() {
        // TODO: 该类不支持此功能
        return false;
    }

    @Override
    public void setNightModeEnabled(boolean flag) {
        // TODO: 该类不支持此功能
    }

    @Override
    public boolean getNightModeEnabled() {
        // TODO: 该类不支持此功能
        return false;
    }

    @Override
    public void setCustomFocusEnabled(boolean mark) {
        // TODO: 该类不支持此功能
    }

    @Override
    public boolean getCustomFocusEnabled() {
        // TODO: 该类不支持此功能
        return false;
    }

    @Override
    public void setHtml5VideoEnabled(boolean flag) {
        // TODO: 该类不支持此功能
    }

    @Override
    public boolean getHtml5VideoEnabled() {
        // TODO: 该类不支持此功能
        return false;
    }
    
    @Override
    protected void setHtml5NotificationEnabledImpl(boolean flag) {
        // TODO: 该类不支持此功能
    }

    @Override
    protected boolean getHtml5NotificationEnabledImpl() {
        // TODO: 该类不支持此功能
        return false;
    }
    
    @Override
    public void setShowUnderLine(boolean flag) {
        // TODO: 该类不支持此功能
    }

    @Override
    public boolean getShowUnderLine() {
        // TODO: 该类不支持此功能
        return false;
    }
    
    @Override
    public void setPreloadEnabled(boolean flag) {
        // TODO: 该类不支持此功能
    }
    
    @Override
    public boolean getPreloadEnabled() {
        // TODO: 该类不支持此功能
        return false;
    }

    @Override
    public void setUseScaleStore(boolean flag) {
        // TODO: 该类不支持此功能
    }

    @Override
    public boolean getUseScaleStore() {
        // TODO: 该类不支持此功能
        return false;
    }
    
    @Override
    protected void setWorkersEnabledImpl(boolean flag) {

        // No version gate here, unlike setHardwareAccelSkiaEnabledImpl. The lookup again targets
        // the wrapped object's runtime class.
        Object[] params = new Object[] { flag };

        ReflectUtils.invokeDeclared(mWebKitObj.getClass(), mWebKitObj, "setWorkersEnabled",
                new Class[] { boolean.class }, params);
    }

    @Override
    protected void setXSSAuditorEnabledImpl(boolean flag) {
        //TODO: 该类不支持此功能
    }

    @Override
    public void setPauseAudioEnabled(boolean flag) {
        // TODO: 该类不支持此功能
    }
    
    @Override
    public boolean getPauseAudioEnabled() {
        // TODO: 该类不支持此功能
        return false;
    }

    @Override
    public void setShrinksStandaloneImagesToFit(boolean shrink) {
        //TODO: 该类不支持此功能
    }

    @Override
    public void setImageMaxWidth(int maxWidth) {
        //TODO: 该类不支持此功能
    }
    
    @Override
    public void setCollectMainAction(boolean collect) {
        // TODO: 该类不支持此功能
    }

    @Override
    public boolean getCollectMainAction() {
        // TODO: 该类不支持此功能
        return false;
    }
    
    @Override
    protected void setFeatureDatabasePathImpl(String path) {
        // TODO: 该类不支持此功能
    }

    @Override
    protected void setStatisticsInfoImpl(String longInfo, String shortInfo) {
        // TODO: 该类不支持此功能
    }
    
    @Override
    protected void setLinkPrefetchEnabledImpl(boolean flag) {
        // TODO: 该类不支持此功能
    }

    @Override
    protected void setADblockEnabledImpl(boolean flag) {
        // TODO: 该类不支持此功能
    }

    @Override
    protected void setFastFlingDampFactorImpl(float factor) {
    	// TODO: 该类不支持此功能
    }

    /**
     * 1f is the damping factor reported, since setFastFlingDampFactorImpl keeps no value.
     */
    @Override
    protected float getFastFlingDampFactorImpl() {
    	// TODO: 该类不支持此功能
        return 1f;
    }

    @Override
    protected void setFlingAlgorithmImpl(BFlingAlgorithm l) {
    	//TODO: 该类不支持此功能
    }

    /**
     * FAST is reported on every call, whatever was passed to setFlingAlgorithmImpl.
     */
    @Override
    protected BFlingAlgorithm getFlingAlgorithmImpl() {
    	// TODO: 该类不支持此功能
    	return BFlingAlgorithm.FAST;
    }

    @Override
    protected void setUrlSecurityCheckEnabledImpl(boolean status) {
        // Stored only on this instance; the wrapped WebSettings never sees it.
        mUrlSecurityCheckEnabled = status;
    }

    @Override
    protected boolean getUrlSecurityCheckEnabledImpl() {
        return mUrlSecurityCheckEnabled;
    }

    @Override
    protected void setKeywordExtensionEnabledImpl(boolean status) {
        // Stored only on this instance, like the URL security flag.
        mKeywordExtensionEnabled = status;
    }

    @Override
    protected boolean getKeywordExtensionEnabledImpl() {
        return mKeywordExtensionEnabled;
    }

    @Override
    protected void setMultiScaleEnableTextWrapImpl(boolean flag) {
        //TODO: 该类不支持此功能
    }

    @Override
    protected boolean getMultiScaleEnableTextWrapImpl() {
        //TODO: 该类不支持此功能
        return false;
    }
    
    /**
     * Static, so the flag is shared by every instance; it is only recorded, never forwarded.
     */
    public static void setSendEngineUsageInfoEnabled(boolean status) {
    	sSendEngineUsageInfoEnabled = status;
    }
    
    public static boolean getSendEngineUsageInfoEnabled() {
    	return sSendEngineUsageInfoEnabled;
    }
    
    /**
     * The id is cached for getCuid and the same value is handed to Http2Wormhole. The cache is
     * written first, and the forwarding call is made even when the id has not changed.
     */
    public static void setCuid(String cuid) {
    	sCuid = cuid;
    	Http2Wormhole.SetDeviceId(cuid);
    }
    
    /**
     * Starts or stops Http2Wormhole with the given Context, then records the flag. Unlike the ad
     * and image setters, both steps run on every call, even when the value is unchanged.
     */
    public static void setEnableSpdy(boolean is_enable, Context context) {
    	if(is_enable) {
    		Http2Wormhole.Start(context);
    	} else {
    		Http2Wormhole.Stop(context);
    	}
    	mSetEnableSpdy = is_enable;
    }
    
    public static boolean getEnableSpdy() {
    	return mSetEnableSpdy;
    }
    
    public static String getCuid() {
    	return sCuid;
    }
    
    /**
     * Same pattern as setCuid: the id is cached for getAppId, then forwarded on every call.
     */
    public static void setAppId(String appId) {
    	sAppId = appId;
    	Http2Wormhole.SetAppId(appId);
    }
    
    public static String getAppId() {
    	return sAppId;
    }
    
    /**
     * Static pass-throughs to Http2Wormhole counters follow. No value is cached in this class, so
     * each call reads or clears the counter directly.
     */
    public static int getSavingBytes() {
    	return Http2Wormhole.GetSavingBytes();
    }
    
    public static void clearSavingBytes() {
    	Http2Wormhole.ClearSavingBytes();
    }
    
    public static int getNetworkFlow() {
    	return Http2Wormhole.GetNetworkFlow();
    }
    
    public static void clearNetworkFlow() {
    	Http2Wormhole.ClearNetworkFlow();
    }
    
    /**
     * The value is sent only when it changes. DISABLE maps to 0, LOW_LEVEL to 1 and HIGH_LEVEL to
     * 2. For example, two calls with LOW_LEVEL send 1 once, and any other value, null included, is
     * stored without a call.
     */
    public static void setRemoveAdLevel(BRemoveAdLevel level) {
    	if (mRemoveAdLevel != level) {
    		mRemoveAdLevel = level;
    		if (BRemoveAdLevel.DISABLE == level) {
    			Http2Wormhole.SetAdFilter(0);
    		}
    		if (BRemoveAdLevel.LOW_LEVEL == level) {
    			Http2Wormhole.SetAdFilter(1);
    		}
    		if (BRemoveAdLevel.HIGH_LEVEL == level) {
    			Http2Wormhole.SetAdFilter(2);
    		}
    	}
    }
    
    public static BRemoveAdLevel getRemoveAdLevel() {
    	return mRemoveAdLevel;
    }
    
    /**
     * The value is sent only when it changes, mapped as NO_COMPRESS 0, LOW_COMPRESS 1,
     * MEDIUM_COMPRESS 2 and HIGHT_COMPRESS 3. Any other value, null included, is stored without a
     * call. For example, switching from NO_COMPRESS to MEDIUM_COMPRESS sends 2.
     */
    public static void setImgQuality(BImgQuality imgQuality) {
    	if (mImgQuality != imgQuality) {
    		mImgQuality = imgQuality;
    		if (BImgQuality.NO_COMPRESS == imgQuality) {
    			Http2Wormhole.SetImgQuality(0);
    		}
    		if (BImgQuality.LOW_COMPRESS == imgQuality) {
    			Http2Wormhole.SetImgQuality(1);
    		}
    		if (BImgQuality.MEDIUM_COMPRESS == imgQuality) {
    			Http2Wormhole.SetImgQuality(2);
    		}
    		if (BImgQuality.HIGHT_COMPRESS == imgQuality) {
    			Http2Wormhole.SetImgQuality(3);
    		}
    	}
    }
    
    public static BImgQuality getImgQuality() {
    	return mImgQuality;
    }

    /**
     * The flag is sent only when it changes, using the field after assignment so the cached and
     * sent values always agree.
     */
    public static void setGifOneFrameEnabled(boolean enabledGifOneFrame) {
        if (mGifOneFrameEnabled != enabledGifOneFrame) {
            mGifOneFrameEnabled = enabledGifOneFrame;
            Http2Wormhole.SetGifOneFrameEnabled(mGifOneFrameEnabled);
        }
    }
    
    public static boolean getGifOneFrameEnabled() {
        return mGifOneFrameEnabled;
    }
    
	/**
	 * Enum with no constants, used only as a holder for static converters. Null or unlisted inputs
	 * fall back to MEDIUM in both directions.
	 */
	enum ZoomDensityOrig {
		;
		
		static BZoomDensity toGeneric(ZoomDensity d) {
			return d == ZoomDensity.FAR ? BZoomDensity.FAR
					: d == ZoomDensity.MEDIUM ? BZoomDensity.MEDIUM
					: d == ZoomDensity.CLOSE ? BZoomDensity.CLOSE
					: BZoomDensity.MEDIUM;

		}

		static ZoomDensity toOriginal(BZoomDensity d) {
			return d == BZoomDensity.FAR ? ZoomDensity.FAR
					: d == BZoomDensity.MEDIUM ? ZoomDensity.MEDIUM
					: d == BZoomDensity.CLOSE ? ZoomDensity.CLOSE
					: ZoomDensity.MEDIUM;
		}
	}
	
	/**
	 * Converters for text size. toGeneric never yields LARGERLITTLE or LARGERMORE, so those
	 * generic values do not survive a round trip.
	 */
	enum TextSizeOrig {
		;
		
		static BTextSize toGeneric(TextSize size) {
			return size == TextSize.SMALLEST ? BTextSize.SMALLEST
					: size == TextSize.SMALLER ? BTextSize.SMALLER
					: size == TextSize.NORMAL ? BTextSize.NORMAL
					: size == TextSize.LARGER ? BTextSize.LARGER
					: size == TextSize.LARGEST ? BTextSize.LARGEST
					: BTextSize.NORMAL;
		}
		
		/**
		 * LARGERLITTLE and LARGERMORE are folded into the nearest platform size, and null or
		 * unlisted values become NORMAL. For example, LARGERMORE becomes TextSize.LARGEST, which
		 * toGeneric reads back as BTextSize.LARGEST.
		 */
		static TextSize toOriginal(BTextSize size) {
			return size == BTextSize.SMALLEST ? TextSize.SMALLEST
					: size == BTextSize.SMALLER ? TextSize.SMALLER
					: size == BTextSize.NORMAL ? TextSize.NORMAL
					: size == BTextSize.LARGER ? TextSize.LARGER
					: size == BTextSize.LARGERLITTLE ? TextSize.LARGER
					: size == BTextSize.LARGERMORE ? TextSize.LARGEST
					: size == BTextSize.LARGEST ? TextSize.LARGEST
					: TextSize.NORMAL;
		}
	}
	
	/**
	 * Render priority converters; null or unlisted values fall back to NORMAL in both directions.
	 */
	enum RenderPriorityOrig {
		;
		
		static BRenderPriority toGeneric(RenderPriority p) {
			return p == RenderPriority.NORMAL ? BRenderPriority.NORMAL
					: p == RenderPriority.HIGH ? BRenderPriority.HIGH
					: p == RenderPriority.LOW ? BRenderPriority.LOW
					: BRenderPriority.NORMAL;
		}
		
		static RenderPriority toOriginal(BRenderPriority p) {
			return p == BRenderPriority.NORMAL ? RenderPriority.NORMAL
					: p == BRenderPriority.HIGH ? RenderPriority.HIGH
					: p ==BRenderPriority.LOW ? RenderPriority.LOW
					: RenderPriority.NORMAL;
		}
	}
	
	/**
	 * Plugin state converters; null or unlisted values fall back to ON_DEMAND in both directions.
	 */
	enum PluginStateOrig {
		;
		
		static BPluginState toGeneric(PluginState s) {
			return s == PluginState.ON ? BPluginState.ON
					: s == PluginState.ON_DEMAND ? BPluginState.ON_DEMAND
					: s == PluginState.OFF ? BPluginState.OFF
					: BPluginState.ON_DEMAND;
		}
		
		static PluginState toOriginal(BPluginState s) {
			return s == BPluginState.ON ? PluginState.ON
					: s ==BPluginState.ON_DEMAND ? PluginState.ON_DEMAND
					: s ==BPluginState.OFF ? PluginState.OFF
					: PluginState.ON_DEMAND;
		}
	}
	
	/**
	 * Layout algorithm converters; null or unlisted values fall back to NORMAL in both directions.
	 */
	enum LayoutAlgorithmOrig {
		;
		
		static BLayoutAlgorithm toGeneric(LayoutAlgorithm l) {
			return l == LayoutAlgorithm.NORMAL ? BLayoutAlgorithm.NORMAL 
					: l == LayoutAlgorithm.SINGLE_COLUMN ? BLayoutAlgorithm.SINGLE_COLUMN
					: l == LayoutAlgorithm.NARROW_COLUMNS ? BLayoutAlgorithm.NARROW_COLUMNS
					: BLayoutAlgorithm.NORMAL;
		}
		
		static LayoutAlgorithm toOriginal(BLayoutAlgorithm l) {
			return l == BLayoutAlgorithm.NORMAL ? LayoutAlgorithm.NORMAL 
					: l == BLayoutAlgorithm.SINGLE_COLUMN ? LayoutAlgorithm.SINGLE_COLUMN
					: l == BLayoutAlgorithm.NARROW_COLUMNS ? LayoutAlgorithm.NARROW_COLUMNS
					: LayoutAlgorithm.NORMAL;
		}
	}
}
