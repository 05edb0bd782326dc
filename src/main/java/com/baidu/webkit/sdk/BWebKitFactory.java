/*
 * Selects and holds the process-wide web engine, either ENGINE_ORIGINAL through the *Orig classes
 * or ENGINE_ZEUS through a proxy factory loaded by reflection, and hands out engine-specific
 * bridge objects for views, certificates, cookies, storage and other services. init must run
 * first: it stores the application context and app id, starts SdkDaemon, creates the shared
 * JavaScriptInterface and selects ENGINE_ORIGINAL. setEngine can later switch engines; it
 * initializes the new one before tearing down the old. All static state lives in this class, and
 * every create/get method switches on sCurEngine, returning null while no engine is set. The
 * nested JavaScriptInterface collects app, device and timing data into a key=value string for page
 * script and accepts one-time global network switches from it.
 */
package com.baidu.webkit.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.baidu.android.common.util.CommonParam;
import com.baidu.webkit.sdk.internal.CommonUtils;
import com.baidu.webkit.sdk.internal.CpuInfo;
import com.baidu.webkit.sdk.internal.ICacheResultBridge;
import com.baidu.webkit.sdk.internal.IDateSorterBridge;
import com.baidu.webkit.sdk.internal.IProxyFactoryBridge;
import com.baidu.webkit.sdk.internal.ISslCertificateBridge;
import com.baidu.webkit.sdk.internal.IURLUtilBridge;
import com.baidu.webkit.sdk.internal.IWebAddressBridge;
import com.baidu.webkit.sdk.internal.IWebResourceResponseBridge;
import com.baidu.webkit.sdk.internal.IWebViewBridge;
import com.baidu.webkit.sdk.internal.LogUtils;
import com.baidu.webkit.sdk.internal.ReflectUtils;
import com.baidu.webkit.sdk.internal.daemon.SdkDaemon;
import com.baidu.webkit.sdk.internal.original.CacheManagerOrig;
import com.baidu.webkit.sdk.internal.original.CookieManagerOrig;
import com.baidu.webkit.sdk.internal.original.CookieSyncManagerOrig;
import com.baidu.webkit.sdk.internal.original.DateSorterOrig;
import com.baidu.webkit.sdk.internal.original.EngineManagerOrig;
import com.baidu.webkit.sdk.internal.original.GeolocationPermissionsOrig;
import com.baidu.webkit.sdk.internal.original.MimeTypeMapOrig;
import com.baidu.webkit.sdk.internal.original.MockGeolocationOrig;
import com.baidu.webkit.sdk.internal.original.SslCertificateOrig;
import com.baidu.webkit.sdk.internal.original.URLUtilOrig;
import com.baidu.webkit.sdk.internal.original.WebAddressOrig;
import com.baidu.webkit.sdk.internal.original.WebIconDatabaseOrig;
import com.baidu.webkit.sdk.internal.original.WebKitInitOrig;
import com.baidu.webkit.sdk.internal.original.WebResourceResponseOrig;
import com.baidu.webkit.sdk.internal.original.WebStorageOrig;
import com.baidu.webkit.sdk.internal.original.WebViewDatabaseOrig;
import com.baidu.webkit.sdk.internal.original.WebViewOrig;
import com.baidu.webkit.sdk.internal.zeus.EngineManagerZeus;
import com.baidu.webkit.sdk.internal.zeus.MockGeolocationZeus;
import com.baidu.webkit.sdk.internal.zeus.ReflectUtilsZeus;
import com.baidu.webkit.sdk.internal.zeus.UtilsZeus;
import com.baidu.webkit.sdk.internal.zeus.WebKitInitZeus;
import com.baidu.webkit.sdk.internal.zeus.WebSettingsGlobalZeus;
import com.baidu.webkit.sdk.internal.zeus.ZeusConstants;

import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

/**
 * This class provided interacting between sdk and engine.
 */
public class BWebKitFactory {
    
    private static final String TAG = "BWebKitFactory";
    /**
     * Original webkit engine.
     */
    public static final int ENGINE_ORIGINAL = 0;
    /**
     * ZeusSDK webkit engine.
     */
    public static final int ENGINE_ZEUS = 1;
    /**
     * Marks that no engine has been selected yet; sCurEngine and JavaScriptInterface.mCurEngine
     * start at this value, and every per-engine factory method below returns null while it is
     * current.
     */
    private static final int ENGINE_INVALID = -1;

    /**
     * Changed in this class only by setApkLibLoadType, which can move it to LOAD_FROM_APK_LIB but
     * never back to LOAD_INVALID.
     */
    public static ReflectUtilsZeus.LoadType sLoadType = ReflectUtilsZeus.LoadType.LOAD_INVALID;

    /**
     * Check whether the engine could be used in this environment.
     * 
     * @return Return true is engine could be used in this environment. Otherwise return false.
     */
    public static boolean isZeusEngineSupported() {
        // The architecture check runs once per process; later calls return the cached
        // sZeusSupported, so any change to the environment after the first call is not seen.
        if (!sZeusSupportedLoaded) {
            boolean arm7 = false;
            String arch = System.getProperty(OS_ARCH);
            if (!TextUtils.isEmpty(arch) && (arch.toLowerCase().contains(ARCH_ARM))) {
                // Takes the single character right after the first four characters as the ARM
                // version digit, e.g. "armv7l" gives "7", so 7 >= ARCH_ARM_INT and arm7 becomes
                // true, while "armv6l" gives 6 and arm7 stays false.
                String ret = arch.substring(ARCH_ARM.length(), ARCH_ARM.length() + 1);
                try {
                    int arch_num = Integer.valueOf(ret).intValue();
                    arm7 = arch_num >= ARCH_ARM_INT;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Both conditions are required: an ARMv7-or-later CPU and a platform accepted by
            // WebKitInitZeus. An arch string without "armv", such as x86, never reaches the digit
            // check and yields false.
            if (arm7 && WebKitInitZeus.isPlatformSupported()) {
                sZeusSupported = true;
            } else {
                sZeusSupported = false;
            }
            // Set only after the result is stored, so every later call skips the whole block and
            // just returns the cached value.
            sZeusSupportedLoaded = true;
        }
        return sZeusSupported;
    }

    /**
     * Upload the crash log.
     * 
     * @return Return true is upload successfully. Otherwise return false.
     */
    public static boolean uploadCrashLog() {
        // Crash upload is delegated only while ENGINE_ZEUS is current; before any engine is set,
        // or with ENGINE_ORIGINAL, it returns false without doing anything.
        if (getCurEngine() != ENGINE_INVALID && getCurEngine() != ENGINE_ORIGINAL) {
            return WebKitInitZeus.uploadCrashLog();
        } else {
            return false;
        }
    }

    /**
     * Get the sdk version name.
     * 
     * @return Return the sdk version name.
     */
    public static String getSdkVersionName() {
        // Fixed literal; init logs it and passes it to setSdkVerJs, so it is also what
        // getEngineInfo reports as sdk_ver.
        return "6.0.2.175";
    }

    /**
     * Get the sdk version code.
     * 
     * @return Return the sdk version code.
     */
    public static String getSdkVersionCode() {
        // Same literal that checkZeusCompatibility passes to CommonUtils.isSdkMatchKernel, so the
        // two strings must be changed together.
        return "11.1.0.0";
    }

    /**
     * Check whether the engine version is compatible with the sdk version.
     * 
     * @return Return true is compatible. Otherwise return false.
     */
    public static boolean checkZeusCompatibility(String zeusvercode) {
        // Compares against a hard-coded copy of the version code rather than calling
        // getSdkVersionCode; the matching rule itself lives in CommonUtils.isSdkMatchKernel.
        return CommonUtils.isSdkMatchKernel("11.1.0.0", zeusvercode);
    }

    /**
     * Initialize SDK.
     * 
     * @param appctx
     *            The application's Context instance.
     * 
     * @param appId
     *            The application Id register by Baidu.
     * 
     * @return Return true is succeeded and otherwise false.
     */
    public static boolean init(Context appctx, String appId) {
        // A null appId is rejected before any static state is touched, so the failed call leaves
        // the SDK uninitialized and a later call with a valid id does the full setup.
        if (appId == null) {
            throw new NullPointerException("appId is null");
        }
		
		boolean ret = true;
        // The first call does the one-time setup. sInited is set before setEngine runs, so if
        // engine setup fails, a later call skips this block and only retries setEngine through the
        // else branch.
        if (!sInited) {
            LogUtils.i(TAG, "zeus sdk version name: " + getSdkVersionName());
            LogUtils.i(TAG, "zeus sdk version code: " + getSdkVersionCode());
            // Storing the application context keeps the static field free of any Activity
            // reference. A null appctx throws NullPointerException here, after the version lines
            // were logged but before sInited is set.
            sContext = appctx.getApplicationContext();
            sInited = true;
            sAppId = appId;
            SdkDaemon.start();
            // The JavaScriptInterface must exist before the set*Js calls below and before
            // setEngine, which calls setEngineJs, because every *Js helper dereferences it without
            // a null check.
            mJavaScriptInterface = new JavaScriptInterface();
            setAppidJs(appId);
            setCpuTypeJs(CpuInfo.getCpuInfoString());
            setSdkVerJs(getSdkVersionName());

            // Every first init selects ENGINE_ORIGINAL; using ENGINE_ZEUS needs a separate
            // setEngine call afterwards.
            ret = setEngine(ENGINE_ORIGINAL);
        } else if (sCurEngine == ENGINE_INVALID) {
            // Reached on repeat calls only when no engine was ever set successfully; if one
            // already is, the call returns true and changes nothing, and a different appId is
            // ignored.
            ret = setEngine(ENGINE_ORIGINAL);
        }
        return ret;
    }

    /**
     * Only a true argument has an effect, moving sLoadType to LOAD_FROM_APK_LIB; passing false
     * does not restore LOAD_INVALID.
     */
    public static void setApkLibLoadType(boolean s) {
        if(s) {
            sLoadType = ReflectUtilsZeus.LoadType.LOAD_FROM_APK_LIB;
        }
    }
	
	static class JavaScriptInterface {
        private String mAppid;
        private String mPacUrl;
        private String mCuid;
        private String mCpuType;
        private String mNetType;
        private String mSdkVer;
        private String mZeusVer;
        /**
         * Mirrors BWebKitFactory.sCurEngine through setEngineJs; getEngineInfo reports it as
         * zeus_state and adds engine-specific items only when it equals ENGINE_ZEUS.
         */
        private int mCurEngine = ENGINE_INVALID;

        /**
         * Gate for all other cloud switches: while it is false, every set*Enabled call below
         * except setUsingCloudSettingsEnabled is ignored.
         */
        private boolean mUsingCloudSettings = true;
        /**
         * Each *AlreadySet flag makes its setter apply at most once. The first call wins, and
         * later calls with any value do nothing until setAlreadySetEnabled(false) clears the flag.
         */
        private boolean mUsingCloudSettingsAlreadySet = false;
        private boolean mSpdyAlreadySet = false;
        private boolean mMainLinkDirectAlreadySet = false;
        private boolean mSpdyCompressAlreadySet = false;
        private boolean mWebessenseAlreadySet = false;
        private boolean mSessionHeaderAlreadySet = false;
        private boolean mOnePacketAlreadySet = false;
        private boolean mSpdyEncryptionAlreadySet = false;
        /**
         * When non-null, getEngineInfo asks BWebSettings whether this URL goes over SPDY instead
         * of reading the global SPDY setting.
         */
        private String mCurrentUrl = null;

        private long mPageFinishedTime;
        private long mFirstScreenTime;
        /**
         * Incremented by addUploadNum and reported as upload_num; nothing in this class resets it.
         */
        private int mUpLoadNum = 0;

        @JavascriptInterface
        public void setUsingCloudSettingsEnabled(boolean using) {
            // Applied only once. For example, a first call with false followed by one with true
            // leaves cloud settings off and blocks all the other switches.
            if (!mUsingCloudSettingsAlreadySet) {
                mUsingCloudSettingsAlreadySet = true;
                Log.d(TAG, "setUsingCloudSettingsEnabled " + using);
                mUsingCloudSettings = using;
            }
        }

        @JavascriptInterface
        public void setMainLinkDirectEnabled(boolean e) {
            // Both checks are needed: the call is dropped if cloud settings were turned off, and
            // it is also dropped after one earlier call got through. The flag is set only when the
            // value is actually forwarded.
            if (mUsingCloudSettings && !mMainLinkDirectAlreadySet) {
                mMainLinkDirectAlreadySet = true;
                Log.d(TAG, "setMainLinkDirectEnabled " + e);
                WebSettingsGlobalZeus.setMainLinkDirectEnabled(e);
            }
        }

        @JavascriptInterface
        public void setSpdyCompressEnabled(boolean e) {
            // Same once-only, cloud-gated rule as setMainLinkDirectEnabled; the value goes to
            // WebSettingsGlobalZeus and is later read back by getEngineInfo as the compress item.
            if (mUsingCloudSettings && !mSpdyCompressAlreadySet) {
                mSpdyCompressAlreadySet = true;
                Log.d(TAG, "setSpdyCompressEnabled " + e);
                WebSettingsGlobalZeus.setSpdyCompressEnabled(e);
            }
        }

        @JavascriptInterface
        public void setWebessenseEnabled(boolean e) {
            // Same once-only, cloud-gated rule; the value is forwarded to WebSettingsGlobalZeus
            // and is not reported by getEngineInfo.
            if (mUsingCloudSettings && !mWebessenseAlreadySet) {
                mWebessenseAlreadySet = true;
                Log.d(TAG, "setWebessenseEnabled " + e);
                WebSettingsGlobalZeus.setWebessenseEnabled(e);
            }
        }

        @JavascriptInterface
        public void setSessionHeaderEnabled(boolean e) {
            // Same once-only, cloud-gated rule; a call made after cloud settings were disabled
            // neither forwards the value nor sets the flag.
            if (mUsingCloudSettings && !mSessionHeaderAlreadySet) {
                mSessionHeaderAlreadySet = true;
                Log.d(TAG, "setSessionHeaderEnabled " + e);
                WebSettingsGlobalZeus.setSessionHeaderEnabled(e);
            }
        }

        @JavascriptInterface
        public void setOnePacketEnabled(boolean e) {
            // Same once-only, cloud-gated rule; the value is forwarded to WebSettingsGlobalZeus.
            if (mUsingCloudSettings && !mOnePacketAlreadySet) {
                mOnePacketAlreadySet = true;
                Log.d(TAG, "setOnePacketEnabled " + e);
                WebSettingsGlobalZeus.setOnePacketEnabled(e);
            }
        }

        @JavascriptInterface
        public void setSpdyEncryptionEnabled(boolean e) {
            // Same once-only, cloud-gated rule; the value is forwarded to WebSettingsGlobalZeus.
            if (mUsingCloudSettings && !mSpdyEncryptionAlreadySet) {
                mSpdyEncryptionAlreadySet = true;
                Log.d(TAG, "setSpdyEncryptionEnabled " + e);
                WebSettingsGlobalZeus.setSpdyEncryptionEnabled(e);
            }
        }

        @JavascriptInterface
        public void setSpdyEnabled(boolean e) {
            // The one switch whose flag can be read from outside, through getSpdyAlreadySet, so
            // Java callers can tell whether script already chose a SPDY setting. Java can also
            // call it through setSpdyEnabledJs, which consumes the same once-only flag.
            if (mUsingCloudSettings && !mSpdyAlreadySet) {
                mSpdyAlreadySet = true;
                Log.d(TAG, "setSpdyEnabled " + e);
                WebSettingsGlobalZeus.setEnableSpdy(e);
            }
        }

        public void setPageFinishedTime(long time) {
            // Stored as given and reported as page_finished; no unit conversion happens here.
            mPageFinishedTime = time;
        }

        public void setFirstScreenTime(long time) {
            // Reported as first_screen, but only when the current engine is ENGINE_ZEUS.
            mFirstScreenTime = time;
        }

        public void addUploadNum() {
            mUpLoadNum ++;
        }

        public void setCpuType(String cpuType) {
            // Null never overwrites a stored value, and an equal value is simply skipped; the same
            // rule holds for the other string setters below.
            if (cpuType != null && !cpuType.equals(mCpuType)) {
                mCpuType = cpuType;
            }
        }

        public void setCurrentUrl(String url) {
            // Unlike the other setters, null is accepted here, and it switches getEngineInfo back
            // to the global SPDY setting.
            mCurrentUrl = url;
        }

        public void setSdkVer(String sdkVer) {
            if (sdkVer != null && !sdkVer.equals(mSdkVer)) {
                mSdkVer = sdkVer;
            }
        }

        public void setZeusVer(String zeusVer) {
            if (zeusVer != null && !zeusVer.equals(mZeusVer)) {
                mZeusVer = zeusVer;
            }
        }

        public void setAppid(String appid) {
            if (appid != null && !appid.equals(mAppid)) {
                mAppid = appid;
            }
        }

        public void setCuid(String cuid) {
            if (cuid != null && !cuid.equals(mCuid)) {
                mCuid = cuid;
            }
        }

        public void setEngine(int engine) {
            // The comparison only avoids a redundant write; any int, including ENGINE_INVALID, is
            // stored.
            if (mCurEngine != engine) {
                mCurEngine = engine;
            }
        }

        public void setNetType(String netType) {
            if (netType != null && !netType.equals(mNetType)) {
                mNetType = netType;
            }
        }

        /**
         * Appends one key=value pair, prefixed by & unless the builder is still empty, so the
         * first item has no leading separator. For example, appid "a1" then cuid null gives
         * appid=a1&cuid=null, since StringBuilder writes a null String as null.
         */
        private void addRawLogItem(StringBuilder sb,
                String key, String value) {
            if (sb.length() > 0) {
                sb.append(ETAG_ITEM_SEPARATOR);
            }
            sb.append(key);
            sb.append(ETAG_EQUAL);
            sb.append(value);
        }

        /**
         * Long overload; int values such as mCurEngine, mUpLoadNum and Build.VERSION.SDK_INT are
         * widened to long and land here.
         */
        private void addRawLogItem(StringBuilder sb,
                String key, long value) {
            if (sb.length() > 0) {
                sb.append(ETAG_ITEM_SEPARATOR);
            }
            sb.append(key);
            sb.append(ETAG_EQUAL);
            sb.append(value);
        }

        /**
         * Boolean overload; values are written as the text true or false.
         */
        private void addRawLogItem(StringBuilder sb,
                String key, boolean value) {
            if (sb.length() > 0) {
                sb.append(ETAG_ITEM_SEPARATOR);
            }
            sb.append(key);
            sb.append(ETAG_EQUAL);
            sb.append(value);
        }

        /**
         * Builds the report for script. Ten items always appear; spdy, zeus_ver and first_screen
         * are added only under ENGINE_ZEUS, and six more network items only when SPDY is on. Under
         * ENGINE_ORIGINAL, for example, the string has exactly the ten items from appid through
         * sys_proxy.
         */
        @JavascriptInterface
        public String getEngineInfo() {
            final StringBuilder sb = new StringBuilder();
            // The initial true is always replaced by one of the two branches below.
            boolean isEnableSpdy = true;
            if (mCurrentUrl == null) {
                isEnableSpdy = WebSettingsGlobalZeus.getEnableSpdy();
            } else {
                isEnableSpdy = BWebSettings.shouldAccessNetworkOverSpdy(mCurrentUrl);
                Log.d(TAG, "getEngineInfo " + mCurrentUrl + " spdy " + isEnableSpdy);
            }
            addRawLogItem(sb, ETAG_KEY_APP_ID, mAppid);
            addRawLogItem(sb, ETAG_KEY_CUID, mCuid);
            addRawLogItem(sb, ETAG_KEY_CPU_TYPE, mCpuType);
            addRawLogItem(sb, ETAG_KEY_NET_TYPE, mNetType);
            addRawLogItem(sb, ETAG_KEY_ZEUS_STATE, mCurEngine);        
            addRawLogItem(sb, ETAG_KEY_DEV_VER, Build.VERSION.SDK_INT);
            addRawLogItem(sb, ETAG_KEY_SDK_VER, mSdkVer);
            addRawLogItem(sb, ETAG_KEY_PAGE_FINISHED, mPageFinishedTime);
            addRawLogItem(sb, ETAG_KEY_UPLOAD_NUM, mUpLoadNum);
            addRawLogItem(sb, ETAG_KEY_SYS_PROXY, WebSettingsGlobalZeus.getSysProxyEnabled());
            // Engine-specific items are added only for ENGINE_ZEUS; mCurEngine changes only when
            // setEngine succeeds and calls setEngineJs.
            if (mCurEngine == ENGINE_ZEUS) {
                addRawLogItem(sb, ETAG_KEY_SPDY, isEnableSpdy);
                addRawLogItem(sb, ETAG_KEY_ZEUS_VER, mZeusVer);
                addRawLogItem(sb, ETAG_KEY_FIRST_SCREEN, mFirstScreenTime);
                // Detailed SPDY and QUIC items are added only when SPDY is on, so their absence
                // from the string also means SPDY was off for the current URL or globally.
                if (isEnableSpdy) {
                    addRawLogItem(sb, ETAG_KEY_SPDY_COMPRESS, WebSettingsGlobalZeus.getSpdyCompressEnabled());
                    addRawLogItem(sb, ETAG_KEY_QUIC, WebSettingsGlobalZeus.getQuicEnabled());
                    addRawLogItem(sb, ETAG_KEY_SPDY_HOST, WebSettingsGlobalZeus.getCloudHost());
                    addRawLogItem(sb, ETAG_KEY_QUIC_HOST, WebSettingsGlobalZeus.getQuicHost());
                    addRawLogItem(sb, ETAG_KEY_HTTP_CODE, WebSettingsGlobalZeus.getHttpCode());
                    addRawLogItem(sb, ETAG_KEY_SEND_REQUEST, WebSettingsGlobalZeus.getSendRequestEnabled());

                }
            }
            return sb.toString();
        }

        public boolean getSpdyAlreadySet() {
            return mSpdyAlreadySet;
        }

        public boolean getUsingCloudSettings() {
            return mUsingCloudSettings;
        }

        /**
         * Sets or clears the once-only flags together, for the cloud-settings gate and the SPDY,
         * main-link, webessense, session-header, one-packet and encryption switches. Passing false
         * lets script apply those settings again; passing true blocks them.
         */
        public void setAlreadySetEnabled(boolean enabled) {
            mUsingCloudSettingsAlreadySet = enabled;
            mSpdyAlreadySet = enabled;
            mMainLinkDirectAlreadySet = enabled;
            mWebessenseAlreadySet = enabled;
            mSessionHeaderAlreadySet = enabled;
            mOnePacketAlreadySet = enabled;
            mSpdyEncryptionAlreadySet = enabled;
        }
    }
    /**
     * Null until init runs. Every static *Js wrapper below dereferences it directly, so calling
     * one before init throws NullPointerException.
     */
    private static JavaScriptInterface mJavaScriptInterface = null;

    /**
     * Returns the shared instance, or null before init, typed as Object since JavaScriptInterface
     * is package-private.
     */
    public static Object JavascriptInterface() {
        return mJavaScriptInterface != null ? mJavaScriptInterface : mJavaScriptInterface;
    }

    /**
     * Each *Js method forwards its argument unchanged to the shared JavaScriptInterface and adds
     * no logic of its own.
     */
    public static void setPageFinishedTimeJs(long time) {
        mJavaScriptInterface.setPageFinishedTime(time);
    }

    public static void setFirstScreenTimeJs(long time) {
        mJavaScriptInterface.setFirstScreenTime(time);
    }

    public static void addUploadNumJs() {
        mJavaScriptInterface.addUploadNum();
    }

    public static void setCpuTypeJs(String cpuType) {
        mJavaScriptInterface.setCpuType(cpuType);
    }

    public static void setSdkVerJs(String sdkVer) {
        mJavaScriptInterface.setSdkVer(sdkVer);
    }

    public static void setCurrentUrlJs(String url) {
        mJavaScriptInterface.setCurrentUrl(url);
    }

    public static void setZeusVerJs(String zeusVer) {
        mJavaScriptInterface.setZeusVer(zeusVer);
    }

    public static void setAppidJs(String appid) {
        mJavaScriptInterface.setAppid(appid);
    }

    public static void setCuidJs(String cuid) {
        mJavaScriptInterface.setCuid(cuid);
    }

    public static void setSpdyEnabledJs(boolean e) {
        // Goes through the same once-only, cloud-gated check as a call from script, so it is
        // ignored if script already set SPDY.
        mJavaScriptInterface.setSpdyEnabled(e);
    }

    public static void setEngineJs(int engine) {
        mJavaScriptInterface.setEngine(engine);
    }

    public static void setNetTypeJs(String netType) {
        mJavaScriptInterface.setNetType(netType);
    }

    /**
     * Read side of the cloud-settings gate, letting Java code see whether script disabled cloud
     * settings.
     */
    public static boolean getUsingCloudSettingsJs() {
        return mJavaScriptInterface.getUsingCloudSettings();
    }

    public static boolean getSpdyAlreadySetJs() {
        return mJavaScriptInterface.getSpdyAlreadySet();
    }

    public static void setAlreadySetEnabledJs(boolean enabled) {
        mJavaScriptInterface.setAlreadySetEnabled(enabled);
    }

    /**
     * Destroy the SDK. Call this function when the SDK will not use any more in this process.
     */
    public static void destroy() {
        // Stops the daemon first, then tears down the engine. sCurEngine, sInited and the proxy
        // factory cache are left as they are, so a later setEngine with the same type returns true
        // without reinitializing.
        SdkDaemon.stop();
        doDestroy();
    }

    private static void doDestroy() {
        // sWebKitDestroyed makes teardown run at most once per engine selection. It starts true,
        // so the doDestroy inside the first setEngine does nothing, and setEngine clears it after
        // each switch.
        if (!sWebKitDestroyed) {
            switch (sCurEngine) {
                // Only ENGINE_ZEUS has a teardown step; ENGINE_ORIGINAL and ENGINE_INVALID fall to
                // default and are just marked destroyed.
                case ENGINE_ZEUS:
                    WebKitInitZeus.destroyWebKit(sContext);
                    break;
                default:
                    break;
            }
            sWebKitDestroyed = true;
        }
    }

    /**
     * Get the register by Baidu appId String.
     * 
     * @return The appId.
     */
    public static String getAppIdString() {
        // Null before init; set by the first init call only.
        return sAppId;
    }

    /**
     * Get the current engine type.
     * 
     * @return The engine type.
     */
    public static int getCurEngine() {
        // ENGINE_INVALID until a setEngine call succeeds.
        return sCurEngine;
    }

    /**
     * Set the current engine type. This function will initialize the corresponding engine.
     * 
     * @param engineType
     *            The engine type to be set. Could be ENGINE_ORIGINAL or ENGINE_ZEUS.
     * 
     * @return Return true is succeded. Otherwise return false.
     */
    public static boolean setEngine(int engineType) {
        boolean ret = false;
        // Any other value, including ENGINE_INVALID, returns false and leaves all state unchanged.
        if (engineType == ENGINE_ZEUS || engineType == ENGINE_ORIGINAL) {
            //only initWebKit when set the engine type first time or need to switch engine
            if (sCurEngine != engineType) {
                // The new engine is initialized before anything else changes; if that fails,
                // sCurEngine keeps the old engine, which stays in use.
                ret = initWebKit(engineType);
                if (ret) {
                    // Order matters: doDestroy reads sCurEngine, so it must run before sCurEngine
                    // is updated in order to tear down the previous engine. Switching from
                    // ENGINE_ZEUS to ENGINE_ORIGINAL calls WebKitInitZeus.destroyWebKit only after
                    // the new engine is ready.
                    doDestroy();
                    sCurEngine = engineType;
                    setEngineJs(engineType);
                    // Marks the new engine as live so the next switch or destroy() will tear it
                    // down.
                    sWebKitDestroyed = false;
                    BWebSettings.setAppId(sAppId);
                    // CommonParam.getCUID reads from sContext, so init must have stored the
                    // context first.
                    BWebSettings.setCuid(CommonParam.getCUID(sContext));
                    // Called by reflection on the declared method, with null as the static target
                    // and true as the single boolean argument.
                    ReflectUtils.invokeDeclared(BWebSettings.class, null,
                            "setSendEngineUsageInfoEnabled",
                            new Class[] {boolean.class}, new Object[] {true});
                } else {
                    LogUtils.e(TAG, "[FAIL]initWebKit failed");
                }
            } else {
                // Selecting the current engine again is a no-op that reports success.
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Check whether the specified engine is available in current environment.
     * 
     * @param engineType
     *            The engine type to check.
     * 
     * @return Return true is availabel. Otherwise return false.
     */
    public static boolean isEngineAvailable(int engineType) {
        // Unknown engine types produce no manager and so count as unavailable.
        BEngineManager engineManager = BWebKitFactory.createEngineManager(engineType);
        if (engineManager != null) {
            return engineManager.available();
        }
        return false;
    }

    /**
     * Create BEngineManager instance with the specified engine type.
     * 
     * @param engineType
     *            The engine type to be created.
     * 
     * @return Return the BEngineManager created or null.
     */
    public static BEngineManager createEngineManager(int engineType) {
        // Returns the engine's shared manager; sContext is passed to getInstance as it is, and it
        // is null before init.
        BEngineManager ret = null;
        switch (engineType) {
            case ENGINE_ZEUS:
                ret = EngineManagerZeus.getInstance(sContext);
                break;
            case ENGINE_ORIGINAL:
                ret = EngineManagerOrig.getInstance(sContext);
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Get the engine proxy factory by reflection. Convert to IProxyFactoryBridge instance.
     * 
     * @return Return the IProxyFactoryBridge instanc of the engine. If failed return null.
     */
    public static IProxyFactoryBridge getProxyFactory() {
        // Same lookup without error reporting.
        return getProxyFactory(null);
    }

    /**
     * Get the engine proxy factory by reflection. Convert to IProxyFactoryBridge instance.
     * 
     * @param errCode
     *            The load error code when get proxy factory.
     * 
     * @return Return the IProxyFactoryBridge instanc of the engine. If failed return null.
     */
    public static IProxyFactoryBridge getProxyFactory(BLoadErrorCode errCode) {
        // The factory is looked up once and cached until resetProxyFactory clears it, so a failed
        // lookup is retried on the next call while a successful one is reused.
        if (sProxyFactory == null) {
            try {
                final Class<?> proxyFactoryClass = ReflectUtilsZeus.loadClass(
                        PROXY_FACTORY_CLASS_NAME);
                // A class that cannot be loaded leaves the cache empty and copies the loader's
                // error code into errCode when the caller passed one.
                if (proxyFactoryClass == null) {
                    if (errCode != null) {
                        errCode.set(ReflectUtilsZeus.getLoadErrorCode());
                    }
                    return null;
                }

                // Calls the static no-argument getInstance method by reflection, with null
                // parameter types and null arguments.
                sProxyFactory = ReflectUtils.invokeStaticWithResult(
                        proxyFactoryClass, "getInstance", null, null, null);
                if (sProxyFactory == null) {
                    if (errCode != null) {
                        // A reflection failure is reported as code 19 with the detail text from
                        // ReflectUtils, which also clears the stored detail.
                        errCode.set(19,
                                ReflectUtils.getReflectErrorDetailAndReset());
                    }
                    return null;
                }
            } catch (Exception e) {
                // Any other exception is only printed; the method then returns the cache, which is
                // still null on a first failure, and errCode is not set.
                e.printStackTrace();
            }
        }
        return sProxyFactory;
    }

    public static void resetProxyFactory() {
        // Clears the cache so the next getProxyFactory call loads the class and calls getInstance
        // again.
        sProxyFactory = null;
    }

    /**
     * Initializes the given engine without touching sCurEngine; setEngine uses the result to
     * decide whether to switch.
     */
    private static boolean initWebKit(int engine) {
        boolean ret = false;
        switch (engine) {
            case ENGINE_ZEUS:
                ret = WebKitInitZeus.initWebKit(sContext, true);
                // The version step runs at most once per process, and only when the host app's
                // package name equals the engine package name from ZeusConstants. It records the
                // engine version name for getEngineInfo and writes a version file with the name
                // and code.
                if (ret && !sVerFileCreated
                        && sContext.getPackageName().equals(ZeusConstants.getEnginePkgName())) {
                    String verName = EngineManagerZeus.getInstance(sContext).getEngineVersionName();
                    setZeusVerJs(verName);
                    String verCode = EngineManagerZeus.getInstance(sContext).getEngineVersionCode();
                    UtilsZeus.createVerFile(sContext, verName, verCode);
                    sVerFileCreated = true;
                }
                break;
            case ENGINE_ORIGINAL:
                ret = WebKitInitOrig.initWebKit(sContext);
                break;
            // Unknown types return false, though setEngine never passes one.
            default:
                break;
        }

        return ret;
    }

    /**
     * Application context stored by init; null before it.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Get the load error code of the Zeus engine. Usually after engine initializing failed could get its error code.
     * 
     * @return The BLoadErrorCode instance. Could get detail error code and message.
     */
    public static BLoadErrorCode getLoadErrorCode() {
        // Defaults to ENGINE_ZEUS.
        return getLoadErrorCode(ENGINE_ZEUS);
    }

    /**
     * Get the load error code by the specified engine. Usually after engine initializing failed could get its error code.
     * 
     * @param engineType
     *            The engine type to get error code.
     * 
     * @return The BLoadErrorCode instance. Could get detail error code and message.
     */
    public static BLoadErrorCode getLoadErrorCode(int engineType) {
        BLoadErrorCode ret;
        switch (engineType) {
            case ENGINE_ZEUS:
                ret = WebKitInitZeus.getLoadErrorCode();
                break;
            case ENGINE_ORIGINAL:
                ret = WebKitInitOrig.getLoadErrorCode();
                break;
            default:
                // Unknown types get a new error object with code 1 instead of null, so callers can
                // always read a code.
                ret = new BLoadErrorCode(1, "engine type unknown");
                break;
        }
        return ret;
    }

    /**
     * Create WebAddress bridge instance by current engine.
     * 
     * @param address
     *            The address string.
     * 
     * @return Return the IWebAddressBridge instance.
     */
    static IWebAddressBridge creteWebAddress(String address) {
        IWebAddressBridge ret = null;
        // Like every factory method below, this dispatches on sCurEngine: ENGINE_ORIGINAL builds
        // an *Orig object directly, ENGINE_ZEUS goes through the cached proxy factory, and
        // ENGINE_INVALID returns null.
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = new WebAddressOrig(address);
                break;
            case ENGINE_ZEUS:
                // The ENGINE_ZEUS branches dereference getProxyFactory() directly, so they rely on
                // the factory class having loaded; a null factory throws NullPointerException
                // here.
                ret = getProxyFactory().creteWebAddress(address);
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Create WebView bridge instance by current engine.
     * 
     * @param context
     *            The Context instance of the application.
     * @param webView
     *            The WebView instance which created the bridge.
     * 
     * @return The IWebViewBridge instance created.
     */
    static IWebViewBridge createConcreteWebView(Context context, BWebView webView) {
        IWebViewBridge ret = null;
        // Each createConcreteWebView overload forwards its arguments unchanged to the matching
        // WebViewOrig constructor or createWebViewProxy overload for the current engine.
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = new WebViewOrig(context, webView);
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createWebViewProxy(context, webView);
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Create WebView bridge instance by current engine.
     * 
     * @param context
     *            The Context instance of the application.
     * @param attrs
     *            The AttributeSet of the WebView.
     * @param webView
     *            The WebView instance which created the bridge.
     * 
     * @return The IWebViewBridge instance created.
     */
    static IWebViewBridge createConcreteWebView(Context context, AttributeSet attrs,
                BWebView webView) {
        IWebViewBridge ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = new WebViewOrig(context, attrs, webView);
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createWebViewProxy(context, attrs, webView);
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Create WebView bridge instance by current engine.
     * 
     * @param context
     *            The Context instance of the application.
     * @param attrs
     *            The AttributeSet of the WebView.
     * @param defStyle
     *            The resid of default style.
     * @param webView
     *            The WebView instance which created the bridge.
     * 
     * @return The IWebViewBridge instance created.
     */
    static IWebViewBridge createConcreteWebView(Context context, AttributeSet attrs,
                int defStyle, BWebView webView) {
        IWebViewBridge ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = new WebViewOrig(context, attrs, defStyle, webView);
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createWebViewProxy(context, attrs, defStyle, webView);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Create WebView bridge instance by current engine.
     * 
     * @param context
     *            The Context instance of the application.
     * @param attrs
     *            The AttributeSet of the WebView.
     * @param defStyle
     *            The resid of default style.
     * @param privateBrowsing
     *            The privateBrowsing enable or not.
     * @param webView
     *            The WebView instance which created the bridge.
     * 
     * @return The IWebViewBridge instance created.
     */
    static IWebViewBridge createConcreteWebView(Context context, AttributeSet attrs,
                int defStyle, boolean privateBrowsing, BWebView webView) {
        IWebViewBridge ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = new WebViewOrig(context, attrs, defStyle, privateBrowsing, webView);
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createWebViewProxy(context, attrs, defStyle,
                        privateBrowsing, webView);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Create WebView bridge instance by current engine.
     * 
     * @param context
     *            The Context instance of the application.
     * @param attrs
     *            The AttributeSet of the WebView.
     * @param defStyle
     *            The resid of default style.
     * @param javaScriptInterfaces
     *            The javaScriptInterfaces of the WebView.
     * @param privateBrowsing
     *            The privateBrowsing enable or not.
     * @param webView
     *            The WebView instance which created the bridge.
     * 
     * @return The IWebViewBridge instance created.
     */
    static IWebViewBridge createConcreteWebView(Context context, AttributeSet attrs,
            int defStyle, Map<String, Object> javaScriptInterfaces, boolean privateBrowsing,
            BWebView webView) {
        IWebViewBridge ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = new WebViewOrig(context, attrs, defStyle,
                        javaScriptInterfaces, privateBrowsing, webView);
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createWebViewProxy(context, attrs, defStyle,
                        javaScriptInterfaces, privateBrowsing, webView);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Create WebResourceResponse bridge instance by current engine.
     * 
     * @param context
     *            The Context instance of the application.
     * @param encoding
     *            The encoding of WebResourceResponse.
     * @param data
     *            The InputStream of WebResourceResponse.
     * @param mimeType
     *            The mimeType of WebResourceResponse.
     * 
     * @return The IWebResourceResponseBridge instance created.
     */
    static IWebResourceResponseBridge createWebResourceResponse(Context context,
            String mimeType, String encoding, InputStream data) {
        IWebResourceResponseBridge ret = null;
        // This method neither reads nor closes data; both engines receive mimeType, encoding and
        // data in that order.
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = new WebResourceResponseOrig(mimeType, encoding, data);
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createWebResourceResponse(mimeType, encoding, data);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Create SSL certificate instance by current engine.
     * 
     * @param context
     *            The Context instance of the application.
     * @param issuedTo
     *            The name of the entity the new certificate is issued to.
     * @param issuedBy
     *            The name of the entity the new certificate is issued by.
     * @param validNotBeforeString
     *            A string representation of the date before which the new certificate is not valid.
     * @param validNotAfterString
     *            A string representation of the date after which the new certificate is not valid.
     * 
     * @return The ISslCertificateBridge instance created.
     */
    static ISslCertificateBridge createSslCertificate(Context context, String issuedTo,
                String issuedBy, String validNotBeforeString, String validNotAfterString) {
        ISslCertificateBridge ret = null;
        // Both engines receive the four strings as given; this method does not parse the date
        // strings.
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = new SslCertificateOrig(issuedTo, issuedBy,
                        validNotBeforeString, validNotAfterString);
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createSslCertificateProxy(issuedTo,
                        issuedBy, validNotBeforeString, validNotAfterString);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Create SSL certificate instance by current engine.
     * 
     * @param context
     *            The Context instance of the application.
     * @param issuedTo
     *            The name of the entity the new certificate is issued to.
     * @param issuedBy
     *            The name of the entity the new certificate is issued by.
     * @param validNotBeforeDate
     *            A date before which the new certificate is not valid.
     * @param validNotAfterDate
     *            A date after which the new certificate is not valid.
     * 
     * @return The ISslCertificateBridge instance created.
     */
    static ISslCertificateBridge createSslCertificate(Context context, String issuedTo,
            String issuedBy, Date validNotBeforeDate, Date validNotAfterDate) {
        ISslCertificateBridge ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = new SslCertificateOrig(issuedTo, issuedBy,
                        validNotBeforeDate, validNotAfterDate);
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createSslCertificateProxy(issuedTo,
                        issuedBy, validNotBeforeDate, validNotAfterDate);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Create SSL certificate instance by current engine.
     * 
     * @param context
     *            The Context instance of the application.
     * @param certificate
     *            The X509 certificate to use as the SSL certficate for this object.
     * 
     * @return The ISslCertificateBridge instance created.
     */
    static ISslCertificateBridge createSslCertificate(Context context,
            X509Certificate certificate) {
        ISslCertificateBridge ret = null;
        // Wraps an existing X509Certificate instead of building one from names and dates.
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = new SslCertificateOrig(certificate);                
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createSslCertificateProxy(certificate);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Get the web icon database instance by current engine.
     * 
     * @return The BWebIconDatabase instance.
     */
    static BWebIconDatabase getWebIconDatabaseInstance() {
        BWebIconDatabase ret = null;
        // ENGINE_ORIGINAL singletons come from static getInstance calls that take no context.
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = WebIconDatabaseOrig.getInstance();
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().getWebIconDatabaseProxyInstance();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Get the web view database instance by current engine.
     * 
     * @return The BWebViewDatabase instance.
     */
    static BWebViewDatabase getWebViewDatabaseInstance() {
        BWebViewDatabase ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                // The database getters pass the stored application context, so calling them before
                // init passes null.
                ret = WebViewDatabaseOrig.getInstance(sContext);
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().getWebViewDatabaseProxyInstance(sContext);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Get the cookie manager instance by current engine.
     * 
     * @return The BCookieManager instance.
     */
    static BCookieManager getCookieManagerInstance() {
        BCookieManager ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = CookieManagerOrig.getInstance();
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().getCookieManagerProxyInstance(sContext);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * create the cookie sync manager instance by current engine.
     * 
     * @return Return the BCookieSyncManager instance.
     */
    static BCookieSyncManager createCookieSyncManagerInstance() {
        BCookieSyncManager ret = null;
        // Builds a sync manager for sContext, while getCookieSyncManagerInstance below only
        // fetches an existing one through getInstance.
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = CookieSyncManagerOrig.createInstance(sContext);
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createCookieSyncManagerProxyInstance(sContext);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Get the mime type map instance by current engine.
     * 
     * @return Return the BMimeTypeMap instance.
     */
    static BMimeTypeMap getMimeTypeMapInstance() {
        BMimeTypeMap ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = MimeTypeMapOrig.getInstance();
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().getMimeTypeMapProxyInstance();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Get the cookie sync manager instance by current engine.
     * 
     * @return The BCookieSyncManager instance.
     */
    static BCookieSyncManager getCookieSyncManagerInstance() {
        BCookieSyncManager ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = CookieSyncManagerOrig.getInstance();
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().getCookieSyncManagerProxyInstance();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Get the web storage instance by current engine.
     * 
     * @return The BWebStorage instance.
     */
    static BWebStorage getWebStorageInstance() {
        BWebStorage ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = WebStorageOrig.getInstance();
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().getWebStorageProxyInstance();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Get the geolocation permissions instance by current engine.
     * 
     * @return The BGeolocationPermissions instance.
     */
    static BGeolocationPermissions getGeolocationPermissionsInstance() {
        BGeolocationPermissions ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = GeolocationPermissionsOrig.getInstance();
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().getGeolocationPermissionsProxyInstance();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Get the mock geolocation instance by current engine.
     * 
     * @return The BMockGeolocation instance.
     */
    static BMockGeolocation getMockGeolocationInstance() {
        BMockGeolocation ret = null;
        // Under ENGINE_ZEUS the mock geolocation object comes straight from MockGeolocationZeus,
        // not from the proxy factory, so it does not depend on the factory class loading.
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = MockGeolocationOrig.getInstance();
                break;
            case ENGINE_ZEUS:
                ret = MockGeolocationZeus.getInstance(sContext);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Get the URL utility instance by current engine.
     * 
     * @return The URL utility instance.
     */
    static IURLUtilBridge getURLUtilInstance() {
        IURLUtilBridge ret = null;
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                ret = URLUtilOrig.getInstance();
                break;
            case ENGINE_ZEUS:
                ret = getProxyFactory().createURLUtilProxy();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Get the date sorter instance by current engine.
     * 
     * @return The IDateSorterBridge instance.
     */
    static IDateSorterBridge getDateSorterInstance(Context appctx) {
        IDateSorterBridge  dateSorter = null;
        // Uses the appctx argument rather than sContext, so the caller decides which context the
        // sorter gets.
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                dateSorter = new DateSorterOrig(appctx);
                break;
            case ENGINE_ZEUS:
                dateSorter = getProxyFactory().createDateSorterProxy(appctx);
                break;
            default:
                break;
        }
        return dateSorter;
    }

    /**
     * Create the CacheResult instance by current engine.
     * 
     * @return The ICacheResultBridge instance.
     */
    static ICacheResultBridge createCacheResult() {
        ICacheResultBridge cacheResult = null;
        // Builds an empty cache result for the current engine: a nested
        // CacheManagerOrig.CacheResultOrig or a proxy from the factory.
        switch (sCurEngine) {
            case ENGINE_ORIGINAL:
                cacheResult = new CacheManagerOrig.CacheResultOrig();
                break;
            case ENGINE_ZEUS:
                cacheResult = getProxyFactory().createCacheResultProxy();
                break;
            default:
                break;
        }
        return cacheResult;
    }

    /**
     * Set by the first init only; a repeat init with this flag true just retries engine selection.
     */
    private static boolean sInited = false;
    private static Context sContext = null;
    private static String sAppId = null;
    /**
     * Ensures initWebKit writes the engine version file at most once per process.
     */
    private static boolean sVerFileCreated = false;

    /**
     * Starts true because no engine is running yet; doDestroy sets it and setEngine clears it.
     */
    private static boolean sWebKitDestroyed = true;
    /**
     * Current engine; every factory method switches on it, and only setEngine changes it.
     */
    private static int sCurEngine = ENGINE_INVALID;

    /**
     * Cache for getProxyFactory, shared by all ENGINE_ZEUS creation paths.
     */
    private static IProxyFactoryBridge sProxyFactory = null;

    /**
     * The initial value is never returned, since isZeusEngineSupported overwrites it before its
     * first return.
     */
    private static boolean sZeusSupported = true;
    private static boolean sZeusSupportedLoaded = false;

    /**
     * Loaded through ReflectUtilsZeus.loadClass in getProxyFactory.
     */
    private static final String PROXY_FACTORY_CLASS_NAME = "com.baidu.zeus.ProxyFactory";

    private static final String CPU_TYPE_NEON = "neon";
    private static final String CPU_TYPE_AR = "ar";
    private static final String OS_ARCH = "os.arch";
    /**
     * isZeusEngineSupported reads the digit right after this prefix and requires it to be at least
     * ARCH_ARM_INT.
     */
    private static final String ARCH_ARM = "armv";
    private static final int ARCH_ARM_INT = 7;

    /**
     * Keys that getEngineInfo writes into its key=value report, in the order it adds them.
     */
    private static final String ETAG_KEY_APP_ID = "appid";
    private static final String ETAG_KEY_CUID = "cuid";
    private static final String ETAG_KEY_CPU_TYPE = "cpu_type";
    private static final String ETAG_KEY_NET_TYPE = "net_type";
    private static final String ETAG_KEY_ZEUS_STATE = "zeus_state";
    private static final String ETAG_KEY_DEV_VER = "dev_ver";
    private static final String ETAG_KEY_SDK_VER = "sdk_ver";
    private static final String ETAG_KEY_PAGE_FINISHED = "page_finished";
    private static final String ETAG_KEY_UPLOAD_NUM = "upload_num";
    private static final String ETAG_KEY_SYS_PROXY = "sys_proxy";
    private static final String ETAG_KEY_SPDY = "spdy";
    private static final String ETAG_KEY_ZEUS_VER = "zeus_ver";
    private static final String ETAG_KEY_FIRST_SCREEN = "first_screen";
    private static final String ETAG_KEY_SPDY_COMPRESS = "compress";
    private static final String ETAG_KEY_QUIC = "quic";
    private static final String ETAG_KEY_SPDY_HOST = "spdy_host";
    private static final String ETAG_KEY_QUIC_HOST = "quic_host";
    private static final String ETAG_KEY_HTTP_CODE = "http_code";
    private static final String ETAG_KEY_SEND_REQUEST = "send_request";
    private static final String ETAG_KEY_PACKAGE_NAME = "package_name";

    private static final String ETAG_KEY_NET_APN = "net_apn";
    private static final String ETAG_KEY_WEBESSENSE = "webessense";
    private static final String ETAG_KEY_SESSION_HEADER = "session_header";
    private static final String ETAG_KEY_ONE_PACKET = "one_packet";
    private static final String ETAG_KEY_SPDY_ENCRYPTION = "spdy_encryption";
    private static final String ETAG_KEY_DEV_PLAT = "dev_plat";
    private static final String ETAG_KEY_MAINLINK_DIRECT = "mainlink_direct";
    /**
     * Item separator and key/value joiner used by addRawLogItem, giving strings like
     * appid=a1&cuid=c2.
     */
    private static final String ETAG_ITEM_SEPARATOR = "&";
    private static final String ETAG_EQUAL = "=";
}
