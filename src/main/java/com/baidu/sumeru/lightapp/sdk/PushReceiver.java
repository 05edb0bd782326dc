/*
 * Broadcast receiver whose onReceive does nothing. Its static flag records that runtime loading
 * has completed in this process.
 */
package com.baidu.sumeru.lightapp.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Push entry of the runtime. The runtime init marks the runtime as loaded with setLoadComplete().
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Static and never reset, so once set it stays true for the life of the process.
     */
    private static boolean sLoadComplete = false;

    public static void setLoadComplete() {
        sLoadComplete = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
