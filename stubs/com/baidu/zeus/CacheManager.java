/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.CacheManager. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. The engine's HTTP cache; this plain one is
 * disabled and keeps nothing: no file is found, saving does nothing and no transaction starts.
 */
package com.baidu.zeus;

import java.io.File;
import java.util.Map;

public class CacheManager {
    /**
     * One cached resource.
     */
    public static class CacheResult {
    }

    public static boolean cacheDisabled() {
        return true;
    }

    public static boolean startCacheTransaction() {
        return false;
    }

    public static boolean endCacheTransaction() {
        return false;
    }

    public static File getCacheFileBaseDir() {
        return null;
    }

    public static CacheResult getCacheFile(String url, Map<String, String> headers) {
        return null;
    }

    public static void saveCacheFile(String url, CacheResult cacheResult) {
    }
}
