/*
 * Caches one version proxy, made by the engine's factory on first use, and reads both version
 * strings from it. The match check rejects a version that does not parse and, when asked, a
 * framework code the SDK does not accept.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.internal.CommonUtils;
import com.baidu.webkit.sdk.internal.IProxyFactoryBridge;
import com.baidu.webkit.sdk.internal.IWebKitVersionBridge;

/**
 * Version of the loaded separate engine, and the check that an engine version fits.
 */
public class WebKitVersionZeus {
    private static IWebKitVersionBridge sWebKitVersion = null;

    static void reset() {
        sWebKitVersion = null;
    }

    private static IWebKitVersionBridge getWebKitVersion() {
        // While no factory exists nothing is cached, so the next call tries again; once set, the
        // proxy stays until reset.
        if (sWebKitVersion == null) {
            IProxyFactoryBridge factory = BWebKitFactory.getProxyFactory();
            if (factory != null) {
                sWebKitVersion = factory.createWebKitVersionGlobalProxy();
            }
        }
        return sWebKitVersion;
    }

    /** The kernel version ("a.b.c.d"), or null when no engine is loaded. */
    public static String getVersionName(Context context) {
        IWebKitVersionBridge version = getWebKitVersion();
        return version != null ? version.getVersionName() : null;
    }

    /** The framework version code ("a.b.c.d"), or null when no engine is loaded. */
    public static String getVersionCode(Context context) {
        IWebKitVersionBridge version = getWebKitVersion();
        return version != null ? version.getVersionCode() : null;
    }

    /**
     * Both versions must be well-formed "a.b.c.d"; with checkSdk the framework code must also
     * fit this SDK (BWebKitFactory.checkZeusCompatibility).
     */
    public static boolean isFrameAndKernelMatch(String verCode, String verName, boolean checkSdk) {
        // A result of 0 from versionStrToNum for either string fails the check before the SDK test
        // runs.
        if (CommonUtils.versionStrToNum(verCode) == 0 || CommonUtils.versionStrToNum(verName) == 0) {
            return false;
        }
        // With checkSdk false, only the format of the two versions is checked.
        return !checkSdk || BWebKitFactory.checkZeusCompatibility(verCode);
    }
}
