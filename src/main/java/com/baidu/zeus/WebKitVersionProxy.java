/*
 * Both answers are constants read from the engine's WebKitVersion, so they stay fixed for the
 * loaded build.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.internal.IWebKitVersionBridge;

/**
 * Reports the version of the loaded engine build: its kernel version name and its framework
 * version code, both as "a.b.c.d".
 */
public class WebKitVersionProxy implements IWebKitVersionBridge {

    @Override
    public String getVersionName() {
        return WebKitVersion.VERSION_NAME;
    }

    @Override
    public String getVersionCode() {
        return WebKitVersion.VERSION_CODE;
    }
}
