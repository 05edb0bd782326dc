/*
 * Holds the host's API key and package name in static fields, null until set, and forwards the
 * version getters to SdkGlobalConstants. Because some callers find these methods by name through
 * reflection, renaming one or changing its signature breaks them without a compile error.
 */
package com.baidu.sumeru.lightapp;

import android.content.Context;

import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;

/**
 * Host information of the runtime framework. The runtime init reaches setHostAPIKey,
 * initPushService, getVersionCode and getVersionName by name through reflection.
 */
public class RuntimeFramework {

    /**
     * Plain static fields with no synchronization; a value set once is seen by all later calls in
     * the process.
     */
    private static String sHostAPIKey = null;
    private static String sHostPackageName = null;

    public static String getHostAPIKey() {
        return sHostAPIKey;
    }

    public static void setHostAPIKey(String apiKey) {
        sHostAPIKey = apiKey;
    }

    public static String getHostPackageName() {
        return sHostPackageName;
    }

    public static void setHostPackageName(String packageName) {
        sHostPackageName = packageName;
    }

    /** The push service itself is set up by the GUI's push controller when the host screen starts. */
    public static void initPushService(Context context) {
    }

    public static String getVersionCode() {
        return SdkGlobalConstants.VERSION_CODE;
    }

    public static String getVersionName() {
        return SdkGlobalConstants.VERSION_NAME;
    }
}
