/*
 * Returns the app's device id by passing the given context to CommonParam.getCUID; nothing is
 * cached here.
 */
package com.baidu.lightapp.internel.util;

import android.content.Context;

import com.baidu.android.common.util.CommonParam;

/**
 * The device id, the same in every process of the app.
 */
public class DeviceID {

    public static String getDeviceID(Context context) {
        return CommonParam.getCUID(context);
    }
}
