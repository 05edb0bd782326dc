/*
 * Returns the loaded engine's two version strings, both as text.
 */
package com.baidu.webkit.sdk.internal;

/**
 * Version of the loaded separate engine: its name ("a.b.c.d" kernel version) and its code
 * ("a.b.c.d" framework version).
 */
public interface IWebKitVersionBridge {
    String getVersionName();

    String getVersionCode();
}
