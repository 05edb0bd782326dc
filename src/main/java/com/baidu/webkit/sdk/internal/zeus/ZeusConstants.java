/*
 * Names the two places the engine is looked for: a fixed package name and a library directory
 * worked out from the app context.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.BWebKitFactory;

/**
 * Where the separate engine is looked for: its own APK's package, and the directory its
 * downloaded library (com.baidu.zeus.jar) is installed to.
 */
public class ZeusConstants {
    private static final String ENGINE_PKG_NAME = "com.baidu.zeus";

    public static String getEnginePkgName() {
        return ENGINE_PKG_NAME;
    }

    /** The app's engine library directory, ending in "/"; null before BWebKitFactory.init. */
    public static String getEngineLibPath() {
        Context context = BWebKitFactory.getContext();
        // UtilsZeus derives the path from the context BWebKitFactory holds.
        return context != null ? UtilsZeus.getDownloadLibPath(context) : null;
    }
}
