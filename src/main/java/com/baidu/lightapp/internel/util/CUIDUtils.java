/*
 * Supplies the device id by delegating to CommonParam.getCUID.
 */
package com.baidu.lightapp.internel.util;

import android.content.Context;

import com.baidu.android.common.util.CommonParam;

/**
 * The device id sent to the servers.
 */
public class CUIDUtils {

    public static String getCUID(Context context) {
        return CommonParam.getCUID(context);
    }
}
