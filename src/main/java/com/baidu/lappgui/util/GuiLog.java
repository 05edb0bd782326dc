package com.baidu.lappgui.util;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

/**
 * Wraps LogUtils so every tag from this module carries one shared prefix.
 */
public class GuiLog {
    /**
     * 日志tag统一标识前缀
     */
    private static String TAG = "runtimeGUI_";
    
    /**
     * 输出调试日志
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        LogUtils.d(TAG + tag, msg);
    }
    
    /**
     * 输出Info日志
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        LogUtils.i(TAG + tag, msg);
    }
    
    /**
     * 输出警告日志
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        LogUtils.w(TAG + tag, msg);
    }
    
    /**
     * 输出警告日志
     * @param tag
     * @param msg
     * @param tr
     */
    public static void w(String tag, String msg, Throwable tr) {
        LogUtils.w(TAG + tag, msg, tr);
    }
    
    /**
     * 输出错误日志
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        LogUtils.e(TAG + tag, msg);
    }
}
