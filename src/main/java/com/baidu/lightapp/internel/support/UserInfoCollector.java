/*
 * Supplies the current network type for statistics, as reported by NetworkCheck.
 */
package com.baidu.lightapp.internel.support;

import android.content.Context;

import com.baidu.sumeru.nuwa.utils.NetworkCheck;

/**
 * User environment facts recorded with statistics.
 */
public class UserInfoCollector {

    public static String getNetWorkType(Context context) {
        return NetworkCheck.getNetworkType(context);
    }
}
