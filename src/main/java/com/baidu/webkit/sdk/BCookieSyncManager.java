/*
 * Static calls return whatever BWebKitFactory creates or holds; this class keeps no instance
 * itself, and each engine's subclass implements sync.
 */
package com.baidu.webkit.sdk;

import android.content.Context;

/**
 * Syncs the current engine's cookies between memory and storage. createInstance must be called
 * once before getInstance; both go through BWebKitFactory, which uses its own context.
 */
public abstract class BCookieSyncManager {

    public static BCookieSyncManager createInstance(Context context) {
        return BWebKitFactory.createCookieSyncManagerInstance();
    }

    public static BCookieSyncManager getInstance() {
        return BWebKitFactory.getCookieSyncManagerInstance();
    }

    public abstract void sync();
}
