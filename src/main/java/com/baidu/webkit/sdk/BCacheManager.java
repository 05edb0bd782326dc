package com.baidu.webkit.sdk;

/**
 * The current engine's HTTP cache.
 */
public abstract class BCacheManager {

    /**
     * One cached resource.
     */
    public static class BCacheResult {
    }
}
