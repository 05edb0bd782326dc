/*
 * Writes every line under the single tag Constants.TAG, with the caller's tag put in front of the
 * message; each level has its own switch.
 */
package com.baidu.cards.util;

import android.util.Log;

import com.baidu.cards.Constants;

/**
 * Logs under Constants.TAG when the matching Constants switch is on.
 */
public final class LogUtil {

    public static void d(String msg) {
        d(Constants.TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (Constants.LOGD) {
            Log.d(Constants.TAG, tag + ": " + msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (Constants.LOGE) {
            Log.e(Constants.TAG, tag + ": " + msg, t);
        }
    }
}
