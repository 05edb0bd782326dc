/*
 * Maps the generic cache manager calls onto the engine CacheManager's static members and keeps no
 * state of its own. Cache results cross the boundary in a CacheResultProxy: getCacheFile wraps
 * what the engine finds, and saveCacheFile unwraps mResult again. So anything saved must have been
 * made by this class.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BCacheManager;
import com.baidu.webkit.sdk.internal.ICacheManagerGlobalBridge;
import com.baidu.webkit.sdk.internal.ICacheResultBridge;

import java.io.File;
import java.util.Map;

/**
 * Forwards the cache operations to the engine CacheManager's static members, wrapping each engine
 * cache result in a CacheResultProxy and unwrapping it on the way back.
 */
public class CacheManagerGlobalProxy implements ICacheManagerGlobalBridge {

    @Override
    public boolean cacheDisabled() {
        return CacheManager.cacheDisabled();
    }

    @Override
    public boolean endCacheTransaction() {
        return CacheManager.endCacheTransaction();
    }

    @Override
    public File getCacheFileBaseDir() {
        return CacheManager.getCacheFileBaseDir();
    }

    @Override
    public boolean startCacheTransaction() {
        return CacheManager.startCacheTransaction();
    }

    @Override
    public BCacheManager.BCacheResult getCacheFile(String url, Map<String, String> headers) {
        CacheManager.CacheResult result = CacheManager.getCacheFile(url, headers);
        // A miss stays null rather than becoming an empty wrapper.
        return result != null ? new CacheResultProxy(result) : null;
    }

    /**
     * The result must come from this engine (a CacheResultProxy); null is passed on as null.
     */
    @Override
    public void saveCacheFile(String url, BCacheManager.BCacheResult cacheResult) {
        // A BCacheResult of any other class fails this cast with a ClassCastException before the
        // engine is called.
        CacheManager.saveCacheFile(url,
                cacheResult != null ? ((CacheResultProxy) cacheResult).mResult : null);
    }

    /**
     * Wraps an engine cache result; the no-argument form starts a new, empty one.
     */
    public static class CacheResultProxy extends BCacheManager.BCacheResult implements
            ICacheResultBridge {
        /**
         * Read directly by saveCacheFile in the enclosing class; final, so a wrapper always stands
         * for the same engine result.
         */
        private final CacheManager.CacheResult mResult;

        public CacheResultProxy() {
            // Public, so code outside this package can build a result to fill in and save.
            this(new CacheManager.CacheResult());
        }

        CacheResultProxy(CacheManager.CacheResult result) {
            mResult = result;
        }
    }
}
