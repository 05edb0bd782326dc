/*
 * Reports the platform engine as always available: its version name is the release string and its
 * version code is the API level as text.
 */
package com.baidu.webkit.sdk.internal.original;

import android.content.Context;
import android.os.Build;

import com.baidu.webkit.sdk.BEngineManager;

/**
 * The original engine is the platform's own: always available, never installed, and its
 * version is the platform's.
 */
public class EngineManagerOrig extends BEngineManager {
    private static EngineManagerOrig sInstance = null;

    private EngineManagerOrig(Context context) {
        super(context);
    }

    /**
     * Only the first context reaches the constructor; later calls return the same instance
     * whatever context they pass.
     */
    public static synchronized EngineManagerOrig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EngineManagerOrig(context);
        }
        return sInstance;
    }

    @Override
    public boolean available() {
        return true;
    }

    @Override
    public String getEngineVersionName() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getEngineVersionCode() {
        // Example: on API level 19 this returns "19".
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
