/*
 * Starts the engine for a Context and reports success as a boolean, stops it for a Context, and
 * triggers a crash log upload.
 */
package com.baidu.webkit.sdk.internal;

import android.content.Context;

/**
 * Start and stop of the separate engine, once its classes are loaded.
 */
public interface IWebKitInitBridge {
    boolean initWebKit(Context context);

    void destroyWebKit(Context context);

    boolean uploadCrashLog();
}
