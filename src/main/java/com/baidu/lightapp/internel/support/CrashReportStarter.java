/*
 * Static entry point that creates at most one CrashCollector per process and exposes the
 * native-crash preference flag that the collector sets when it writes a custom crash log.
 */
package com.baidu.lightapp.internel.support;

import android.content.Context;
import android.preference.PreferenceManager;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

public class CrashReportStarter {
    public static boolean ENABLE = true;
    private static CrashCollector collector = null;
    private static Context appContext = null;
    private static final String logTag = CrashReportStarter.class.getSimpleName();


    private CrashReportStarter() {
    }


    /**
     * 初始化错误日志收集器
     */
    public static void init(Context appContext, String appKey) {
        // Only the first call made while ENABLE is true has effect; later calls keep the first
        // collector and its key.
        if (ENABLE && null == collector) {
            CrashReportStarter.appContext = appContext.getApplicationContext();
            collector = new CrashCollector(appContext, appKey);
        }
    }

    /**
     * Must follow init; before it, the path is dropped with an error log.
     */
    public static void setCustomCrashLogPath(String path){
        if(ENABLE) {
            if(collector != null) {
                collector.setCustomCrashLogPath(path);
            } else {
                LogUtils.e(logTag, "setCustomCrashLogPath failed, crashCollector is null");
            }
        }
    }

    public static void unmarkNativeCrash() {
        if (appContext != null) {
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean(CrashCollector.PREF_NATIVE_CRASH, false).commit();
        }
    }

    /**
     * Returns false before init, because appContext is still null.
     */
    public static boolean getNativeCrashMark() {
        return appContext != null
                ? PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(CrashCollector.PREF_NATIVE_CRASH, false)
                : false;
    }
}
