package com.baidu.webkit.sdk.internal;

/**
 * Marks an engine's cache result object.
 */
public interface ICacheResultBridge {
}
