/*
 * Stores statistics as one JSON object per line in files under the app's private stat directory,
 * with runtime load times and crash records in separate files. The insert methods build the JSON
 * and pass it through writeStatRecord and appendLine. The read methods only echo each line to the
 * debug log and return nothing.
 */
package com.baidu.lightapp.internel.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkStatisticsManager {

    private static final String logTag = "SdkStatManager";
    private static final String RUNTIME_TIME_LOG_FILE = "runtime_time.log";
    private static final String CRASH_INFO_LOG_FILE = "crash_info.log";

    /**
     * 写入runtime加载时间到本地
     */
    public static void insertRuntimeTimeToStatFile(Context context, String appKey, long timestamp, String networkType, long time,
                                                   String type, String interfaceName) {
        // org.json's put removes the key when given a null value, so a null string argument leaves
        // that field out of the line.
        JSONObject j = new JSONObject();
        try {
            j.put("key_appid", appKey);
            j.put("key_timestamp", timestamp);
            j.put("key_network", networkType);
            j.put("key_time", time);
            j.put("key_type", type);
            j.put("key_interfaceName", interfaceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeStatRecord(context, RUNTIME_TIME_LOG_FILE, j.toString());
    }

    /**
     * 写入错误日志到本地
     */
    public static void insertCrashInfoSync(Context context, String appKey, long timestamp, String networkType, String errorStack, String error_message) {
        JSONObject j = new JSONObject();
        try {
            j.put("key_appid", appKey);
            j.put("key_timestamp", timestamp);
            j.put("key_network", networkType);
            j.put("key_errorStack", errorStack);
            // The field name key_messgae is used as written, so readers of the file must match it;
            // a null message leaves the key out.
            j.put("key_messgae", error_message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeStatRecord(context, CRASH_INFO_LOG_FILE, j.toString());
    }

    /**
     * 读取runtime加载时间日志
     */
    public static void readRuntimeTimeTable(Context context) {
        // Both readers resolve the same path that writeStatRecord writes to.
        File pluginRootDir = context.getDir("stat", Context.MODE_PRIVATE);
        File logFile = new File(pluginRootDir.getAbsolutePath() + "/" + RUNTIME_TIME_LOG_FILE);
        readLogFile(logFile.getAbsolutePath());
    }

    /**
     * 读取crash日志
     */
    public static void readCrashInfoTable(Context context) {
        File pluginRootDir = context.getDir("stat", Context.MODE_PRIVATE);
        File logFile = new File(pluginRootDir.getAbsolutePath() + "/" + CRASH_INFO_LOG_FILE);
        readLogFile(logFile.getAbsolutePath());
    }

    /**
     * 写入日志
     */
    private static void writeStatRecord(Context context, String statFile, String message) {
        // getDir creates the stat directory if needed; the file itself is created here before
        // appendLine opens it.
        File pluginRootDir = context.getDir("stat", Context.MODE_PRIVATE);
        File logFile = new File(pluginRootDir.getAbsolutePath() + "/" + statFile);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        appendLine(logFile.getAbsolutePath(), message);
    }

    /**
     * Writes the line plus a newline in append mode. Only an empty or null line returns false; an
     * IOException is printed but the result stays true.
     */
    private static boolean appendLine(String file, String line) {
        boolean success = true;
        if (TextUtils.isEmpty(line)) {
            success = false;
        } else {
            File f = new File(file);
            // Reached only when writeStatRecord could not create the file.
            if (!f.exists()) {
                f.mkdirs();
            }
            FileWriter writer = null;
            try {
                writer = new FileWriter(file, true);
                writer.write(line);
                writer.write("\n");
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Returns true whenever the file exists, even if reading throws. Reading stops at end of file
     * or at the first empty line, so lines after a blank one are not logged.
     */
    private static boolean readLogFile(String pathName) {
        boolean success = false;
        if (!TextUtils.isEmpty(pathName)) {
            File logFile = new File(pathName);
            if (logFile.exists()) {
                try {
                    FileReader reader = new FileReader(logFile);
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    String record = bufferedReader.readLine();
                    while (!TextUtils.isEmpty(record)) {
                        Log.d(logTag, "read line= " + record);
                        record = bufferedReader.readLine();
                    }
                    bufferedReader.close();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                success = true;
            }
        }
        return success;
    }
}
