/*
 * Runs a native crash-log server as an Android service that can only be started, never bound. The
 * static block loads the native library. onStartCommand starts one DebuggerdServer thread, which
 * blocks in the native doServer call. When that call returns, the thread posts MSG_EXIT to a
 * handler on the service's looper, which stops the service and clears mDebuggerd so that a later
 * start can launch a new server. onDestroy posts MSG_KILL, which ends the whole process.
 */
package com.baidu.debuggerd;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class BaiduDebuggerd extends Service {

    final private static String LOG_TAG = "debuggerd";
    final private static String DFL_LOG_PATH = "/sdcard/baidu/crashlogs";
    final private static int MSG_EXIT = 1;
    final private static int MSG_KILL = 2;

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private Thread mDebuggerd;

    static {
        // Picks the library variant by API level: below 16 loads debuggerd_low, and 16 and above
        // loads debuggerd_high.
        StringBuilder libName = new StringBuilder("debuggerd");
        if (android.os.Build.VERSION.SDK_INT < 16) {
            libName.append("_low");
        } else {
            libName.append("_high");
        }
        try {
            System.loadLibrary(libName.toString());
        } catch (UnsatisfiedLinkError e) {
            // If the library is not on the normal search path, the same file name is loaded from a
            // fixed absolute path under /data/data; an error from System.load here is not caught.
            StringBuilder strPath = new StringBuilder("/data/data/");
            strPath.append("com.baidu.browser.apps");
            strPath.append("/files");
            strPath.append("/zeus/libs/");
            strPath.append("lib").append(libName).append(".so");
            System.load(strPath.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException(
                "Cannot bind to com.baidu.debuggerd.BaiduDebuggerd Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate()");

        // The handler is bound to the looper of the thread running onCreate, so MSG_EXIT and
        // MSG_KILL are handled there rather than on the server thread.
        mServiceLooper = Looper.myLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.d(LOG_TAG, "enter onStartCommand");
        // Only one server thread runs at a time, and mDebuggerd goes back to null only when
        // MSG_EXIT is handled, so a repeat start command while it runs is just logged.
        if (mDebuggerd == null) {
            String path = intent.getStringExtra("LOG_PATH");
            String appName = intent.getStringExtra("APP_NAME");
            Log.d(LOG_TAG, "onStartCommand log path = " + path + ", app name = " + appName);
            // APP_NAME is required: without it the service stops itself and no server starts. A
            // missing LOG_PATH falls back to DFL_LOG_PATH.
            if (appName == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            if (path == null) {
                path = DFL_LOG_PATH;
            }
            mDebuggerd = new DebuggerdServer(path, appName);
            mDebuggerd.start();
        } else {
            Log.d(LOG_TAG, "onStartCommand server is running");
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy()");

        // Ends the whole process through the handler, which also ends a server thread still
        // blocked in doServer.
        mServiceHandler.sendEmptyMessage(MSG_KILL);
    }

    /**
     * Blocking native entry point; DebuggerdServer treats its return as the server having stopped.
     */
    private native void doServer(String logPath, String logName, String appName);

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_EXIT:
                stopSelf();
                mDebuggerd = null;
                break;
            case MSG_KILL:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            }
        }
    }

    private class DebuggerdServer extends Thread {

        private String mLogPath;
        private String mLogName;
        private String mAppName;

        public DebuggerdServer(String mPath, String mName) {
            mLogPath = mPath;
            mAppName = mName;
            // Joins three parts with '-': the SDK version name, the device model with spaces
            // turned into underscores, and the OS release; e.g. model "AB 12" and release "4.4"
            // give "<sdk>-AB_12-4.4".
            mLogName = com.baidu.webkit.sdk.BWebKitFactory.getSdkVersionName() + "-"
                    + android.os.Build.MODEL.replace(' ', '_') + "-"
                    + android.os.Build.VERSION.RELEASE;
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, "DebuggerdServer run");

            doServer(mLogPath, mLogName, mAppName);

            Log.d(LOG_TAG, "DebuggerdServer stop");
            // Hands control back to the handler's thread so that stopSelf and clearing mDebuggerd
            // happen there.
            mServiceHandler.sendEmptyMessage(MSG_EXIT);
        }
    }
}
