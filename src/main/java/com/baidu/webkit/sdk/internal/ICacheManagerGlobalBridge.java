/*
 * Declares the cache calls the SDK makes on the engine's static CacheManager: a disabled flag, the
 * base directory, transaction start and end, and lookup and save of entries by URL.
 */
package com.baidu.webkit.sdk.internal;

import com.baidu.webkit.sdk.BCacheManager;

import java.io.File;
import java.util.Map;

/**
 * The separate engine's static CacheManager members.
 */
public interface ICacheManagerGlobalBridge {
    boolean cacheDisabled();

    boolean endCacheTransaction();

    File getCacheFileBaseDir();

    boolean startCacheTransaction();

    BCacheManager.BCacheResult getCacheFile(String url, Map<String, String> headers);

    void saveCacheFile(String url, BCacheManager.BCacheResult cacheResult);
}
