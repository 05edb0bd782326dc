/*
 * Stateless bridge whose calls map one-to-one onto WebKitInit's static members, passing the
 * context in and the boolean results back exactly as the engine gives them.
 */
package com.baidu.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.internal.IWebKitInitBridge;

/**
 * Starts and stops the engine once its classes are loaded, and asks it to upload its crash log;
 * each call goes straight to the engine's WebKitInit.
 */
public class WebKitInitProxy implements IWebKitInitBridge {

    @Override
    public boolean initWebKit(Context context) {
        return WebKitInit.init(context);
    }

    @Override
    public void destroyWebKit(Context context) {
        WebKitInit.destroy(context);
    }

    @Override
    public boolean uploadCrashLog() {
        return WebKitInit.uploadCrashLog();
    }
}
