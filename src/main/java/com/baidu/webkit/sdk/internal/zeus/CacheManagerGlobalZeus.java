/*
 * Forwards cache calls as static methods to a single ICacheManagerGlobalBridge. The bridge is
 * created by the proxy factory on first use and kept in a static field. reset clears that field so
 * that the next call creates a fresh proxy, for example after the factory has changed.
 */
package com.baidu.webkit.sdk.internal.zeus;

import com.baidu.webkit.sdk.BCacheManager;
import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.internal.ICacheManagerGlobalBridge;

import java.io.File;
import java.util.Map;

public class CacheManagerGlobalZeus {
    private static ICacheManagerGlobalBridge sCacheManagerGlobal = null;

    static void reset() {
        sCacheManagerGlobal = null;
    }

    /**
     * The proxy is created only when the field is null, that is, on the first call or the first
     * call after reset.
     */
    private static ICacheManagerGlobalBridge getCacheManagerGlobal() {
        if (sCacheManagerGlobal == null) {
            sCacheManagerGlobal = BWebKitFactory.getProxyFactory().createCacheManagerGlobalProxy();
        }
        return sCacheManagerGlobal;
    }

    public static boolean cacheDisabled() {
        return getCacheManagerGlobal().cacheDisabled();
    }

    public static boolean endCacheTransaction() {
        return getCacheManagerGlobal().endCacheTransaction();
    }

    public static File getCacheFileBaseDir() {
        return getCacheManagerGlobal().getCacheFileBaseDir();
    }

    public static boolean startCacheTransaction() {
        return getCacheManagerGlobal().startCacheTransaction();
    }

    /**
     * Both the lookup and saveCacheFile pass their arguments through unchanged, so null handling
     * is entirely up to the bridge.
     */
    public static BCacheManager.BCacheResult getCacheFile(String url, Map<String, String> headers) {
        return getCacheManagerGlobal().getCacheFile(url, headers);
    }

    public static void saveCacheFile(String url, BCacheManager.BCacheResult cacheResult) {
        getCacheManagerGlobal().saveCacheFile(url, cacheResult);
    }
}
