/*
 * Groups the platform engine's cache types; its result subclass adds no state and only joins the
 * SDK cache result to the bridge interface.
 */
package com.baidu.webkit.sdk.internal.original;

import com.baidu.webkit.sdk.BCacheManager;
import com.baidu.webkit.sdk.internal.ICacheResultBridge;

/**
 * The original engine's cache types. The platform keeps its HTTP cache to itself, so a cache
 * result holds nothing of its own.
 */
public class CacheManagerOrig {

    public static class CacheResultOrig extends BCacheManager.BCacheResult implements ICacheResultBridge {
    }
}
