/*
 * Keeps a single CSV file on external storage and appends lines of text to it. init creates the
 * one instance, whose constructor resolves the path into a static field. insert and reset act only
 * once that path is set, so calling them before init, or after an init made while storage was
 * unmounted, writes nothing.
 */
package com.baidu.lightapp.internel.support;

import android.os.Environment;
import android.util.Log;

import com.baidu.sumeru.lightapp.sdk.RuntimeTest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class DebugInfoCollector {
    private static DebugInfoCollector instance = null;

    public static String getPath() {
        return filePath;
    }

    private static String filePath = null;

    private DebugInfoCollector() {
        filePath = resolveLogFilePath();
        Log.e(RuntimeTest.TAG, "matrixPath=" + filePath);
    }

    public static DebugInfoCollector init() {
        if (null == instance) {
            instance = new DebugInfoCollector();
        }
        return instance;
    }

    /**
     * When external storage is mounted, it makes /baidu/hybrid/ under the storage root (one level
     * only, via mkdir) and creates perf_time.csv there, returning the absolute path. Otherwise it
     * returns null. Creation errors are printed and the path is still returned.
     */
    private static String resolveLogFilePath() {

        String logPath = null;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            logPath = Environment.getExternalStorageDirectory()
                    + "/baidu/hybrid/";

            File file = new File(logPath);
            if (!file.exists()) {
                file.mkdir();
            }
            logPath += "perf_time.csv";

            File logfile = new File(logPath);
            if (!logfile.exists()) {
                try {
                    logfile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            logPath = logfile.getAbsolutePath();
        }

        return logPath;
    }

    /**
     * Opens the file in append mode on each call and adds the text plus a newline. Returns false
     * only when writing or closing throws; a null path writes nothing and still returns true.
     */
    public static boolean insert(String logString) {

        boolean success = true;
        BufferedWriter bw = null;
        try {
            if (null != filePath) {
                bw = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(filePath, true)));

                bw.write(logString + "\n");
            }

        } catch (Exception error) {
            error.printStackTrace();
            success = false;
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return success;
    }


    /**
     * Empties the log by deleting and recreating it, only if it already exists; always returns
     * true.
     */
    public static boolean reset() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            Log.e(RuntimeTest.TAG, "matrixPath=" + filePath);
            if (getPath() != null) {
                File file = new File(getPath());
                try {
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }
}
