/*
 * initWebKit runs under the class lock in a fixed order: load the engine classes, get the proxy
 * factory, check the engine's framework and kernel versions, then create and start the engine's
 * init proxy. A shared error code is cleared at the start of each attempt and set at the first
 * step that fails. sWebKitInit holds the started proxy that destroyWebKit and uploadCrashLog use.
 * Static flags record whether an init is running, whether the engine was ever loaded for use, and
 * whether new engine files arrived.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;
import android.os.Build;

import com.baidu.webkit.sdk.BLoadErrorCode;
import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.internal.IProxyFactoryBridge;
import com.baidu.webkit.sdk.internal.IWebKitInitBridge;
import com.baidu.webkit.sdk.internal.LogUtils;

/**
 * Loads and starts the separate engine. Its classes come from the downloaded library
 * (com.baidu.zeus.jar in ZeusConstants.getEngineLibPath()) or from the engine's own APK when that
 * is installed; only once they are loaded is the engine's factory asked for. Any failure ends in
 * false with getLoadErrorCode() telling why; nothing is thrown.
 */
public class WebKitInitZeus {
    private static final String TAG = "WebKitInitZeus";

    /** Platform levels the engine is built for; their OS ids run from 1 up. */
    private static final int MIN_PLATFORM = 7;
    /**
     * Together with MIN_PLATFORM these bound getZeusOSID: API levels 7 to 22 map to ids 1 to 16.
     */
    private static final int MAX_PLATFORM = 22;

    /**
     * Codes this class sets itself, for a version mismatch and for a failed start; load failures
     * take their code from ReflectUtilsZeus instead.
     */
    private static final int ERR_VERSION_MISMATCH = 12;
    private static final int ERR_INIT_FAILED = 13;

    private static final BLoadErrorCode sLoadErrorCode = BLoadErrorCode.none("zeus");
    private static IWebKitInitBridge sWebKitInit = null;
    private static boolean sZeusEngineChanged = false;
    private static boolean sZeusEngineEverLoaded = false;
    private static boolean sZeusEngineIniting = false;

    static void reset() {
        sWebKitInit = null;
        sLoadErrorCode.unset("zeus");
    }

    /**
     * @param forUse true when the app switches to the engine; false for a probe that the caller
     *               ends with destroyWebKit
     */
    public static synchronized boolean initWebKit(Context context, boolean forUse) {
        // Set before the try so isZeusEngineIniting reads true through every step, and cleared in
        // finally even when an error is thrown.
        sZeusEngineIniting = true;
        try {
            sLoadErrorCode.unset("zeus");
            // No factory exists without loaded classes, so loading must come first; a load failure
            // copies the loader's code.
            if (!loadEngine(context)) {
                sLoadErrorCode.set(ReflectUtilsZeus.getLoadErrorCode());
                LogUtils.w(TAG, "engine not loaded: " + sLoadErrorCode);
                return false;
            }
            // The error code object is handed in; on a null factory this method returns false
            // without setting a code of its own.
            IProxyFactoryBridge factory = BWebKitFactory.getProxyFactory(sLoadErrorCode);
            if (factory == null) {
                return false;
            }
            String verCode = WebKitVersionZeus.getVersionCode(context);
            String verName = WebKitVersionZeus.getVersionName(context);
            // Both versions are read through the factory just loaded, and checkSdk true also tests
            // the framework code against this SDK.
            if (!WebKitVersionZeus.isFrameAndKernelMatch(verCode, verName, true)) {
                sLoadErrorCode.set(ERR_VERSION_MISMATCH,
                        "engine " + verName + "/" + verCode + " does not fit sdk "
                                + BWebKitFactory.getSdkVersionCode());
                return false;
            }
            sWebKitInit = factory.createWebKitInitProxy();
            if (sWebKitInit == null || !sWebKitInit.initWebKit(context)) {
                // A failed start leaves no half-started proxy behind, so destroyWebKit and
                // uploadCrashLog then find no engine.
                sWebKitInit = null;
                sLoadErrorCode.set(ERR_INIT_FAILED, "engine init failed");
                return false;
            }
            // A probe, with forUse false, keeps the started proxy but does not mark the engine as
            // ever loaded.
            if (forUse) {
                sZeusEngineEverLoaded = true;
            }
            return true;
        } catch (Throwable t) {
            sLoadErrorCode.set(ERR_INIT_FAILED, t.toString());
            return false;
        } finally {
            sZeusEngineIniting = false;
        }
    }

    private static boolean loadEngine(Context context) {
        // A load type already chosen in BWebKitFactory is used as it is, with no fallback;
        // otherwise the downloaded library is tried first and the installed APK second.
        if (BWebKitFactory.sLoadType != ReflectUtilsZeus.LoadType.LOAD_INVALID) {
            return ReflectUtilsZeus.setLoadType(context, BWebKitFactory.sLoadType);
        }
        if (ReflectUtilsZeus.setLoadType(context, ReflectUtilsZeus.LoadType.LOAD_FROM_JAR)) {
            return true;
        }
        // The engine's own APK, when it is installed.
        return context != null
                && UtilsZeus.getZeusEngineApkPath(context, ZeusConstants.getEnginePkgName()) != null
                && ReflectUtilsZeus.setLoadType(context, ReflectUtilsZeus.LoadType.LOAD_FROM_APK);
    }

    /**
     * Destroys the started engine once; a second call, or a call after a failed init, does
     * nothing.
     */
    public static synchronized void destroyWebKit(Context context) {
        if (sWebKitInit != null) {
            sWebKitInit.destroyWebKit(context);
            sWebKitInit = null;
        }
    }

    public static BLoadErrorCode getLoadErrorCode() {
        return sLoadErrorCode;
    }

    /** 1 for the lowest platform level the engine is built for, up; 0 for other platforms. */
    public static int getZeusOSID() {
        int level = Build.VERSION.SDK_INT;
        // Example: API 19 gives 19 - 7 + 1 = 13; API 6 or 23 falls outside the range and gives 0,
        // so isPlatformSupported is then false.
        return (level >= MIN_PLATFORM && level <= MAX_PLATFORM) ? level - MIN_PLATFORM + 1 : 0;
    }

    public static boolean isPlatformSupported() {
        return getZeusOSID() != 0;
    }

    public static synchronized boolean uploadCrashLog() {
        return sWebKitInit != null && sWebKitInit.uploadCrashLog();
    }

    /** True once new engine files were installed while an engine had been loaded before. */
    public static boolean isZeusEngineChanged() {
        return sZeusEngineChanged;
    }

    public static void setZeusEngineChanged(boolean changed) {
        sZeusEngineChanged = changed;
    }

    public static boolean isZeusEngineEverLoaded() {
        return sZeusEngineEverLoaded;
    }

    public static boolean isZeusEngineIniting() {
        return sZeusEngineIniting;
    }
}
