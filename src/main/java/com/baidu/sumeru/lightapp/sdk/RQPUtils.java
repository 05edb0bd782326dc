/*
 * Appends performance measurements as comma-joined lines to the debug info collector.
 */
package com.baidu.sumeru.lightapp.sdk;

import com.baidu.lightapp.internel.support.DebugInfoCollector;

/**
 * Runtime performance timing: one CSV line "version,name,time,type" per measure, appended to
 * DebugInfoCollector's perf_time.csv. Callers use it only when RuntimeTest.ENABLE is set.
 */
public class RQPUtils {

    public static void init() {
        DebugInfoCollector.init();
    }

    public static void execute(String version, String name, long timeMs, String type) {
        // Values are joined as they are, with no quoting. For example, ("1.0", "load", 120,
        // "init") becomes 1.0,load,120,init.
        DebugInfoCollector.insert(version + "," + name + "," + timeMs + "," + type);
    }
}
