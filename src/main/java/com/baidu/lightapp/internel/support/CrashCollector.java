/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps whatever
 * handler was there before, so each crash can be passed on after it is recorded. When
 * CrashReportStarter.ENABLE is true, uncaughtException stores the crashed thread and throwable.
 * handleException then starts a worker that saves a JSON crash record through SdkStatisticsManager
 * and calls the runtime's StatUtils by reflection to upload it. The worker can also write a
 * plain-text log and set a preference flag, and it finally hands the crash to the previous
 * handler. The Context is static, so the most recently built collector sets it for every instance.
 */
package com.baidu.lightapp.internel.support;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.lightapp.internel.util.CommonUtils;
import com.baidu.lightapp.internel.util.ReflectUtils;
import com.baidu.sumeru.lightapp.sdk.RuntimeTest;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

/**
 * 未捕获异常处理器：记录崩溃信息后交给原有的默认处理器处理
 */
public class CrashCollector implements Thread.UncaughtExceptionHandler {
    public static final String PREF_NATIVE_CRASH = "pref_native_crash";
    private static final String logTag = "CrashCollector";
    /**
     * Static, so building a second collector replaces the Context used by all instances, including
     * markNativeCrash.
     */
    static Context context;
    public static final String PLUGIN_ACTION = "plugin_action";
    public static final String BEHAVIOR_TABLE_NAME = "behavior";
    public static final String APP_TABLE_NAME = "app";
    public static final String CRASHINFO = "crash_info";
    public static final String SETTING_ACTION = "setting_action";
    public static final String BDAPP_ACTION = "bdapp_action";
    public static final String MESSAGE_ACTION = "message_action";
    public static final String TOOLBAR_ACTION = "toolbar_action";
    public static final String SUBSCRIBE_ACTION = "subscribe_action";
    public static final String RUNTIME_TIME = "runtime_time";
    public static final String LIGHT_TIME = "light_time";
    public static final String SLAVE_APP_ACTION = "slave_app_action";
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "lightapp.db";
    private static final String OOM_ERROR_CLASS_NAME = "java.lang.OutOfMemoryError";
    public static boolean dbNeedUpdate = false;
    public static int oldDbVersion;
    /**
     * The handler installed before this one, which may be null; recorded crashes are forwarded
     * here.
     */
    Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Saved in uncaughtException so the worker thread can forward the same thread and throwable
     * later.
     */
    Thread thread;
    Throwable throwable;
    /**
     * While null or empty, no text log is written and the native-crash preference is not set.
     */
    String customCrashLogPath = null;
    private String appKey;

    /**
     * The current default must be read before this object replaces it, or defaultHandler would
     * point back to this collector.
     */
    public CrashCollector(Context appContext, String mAppKey) {
        context = appContext;
        appKey = mAppKey;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread crashedThread, Throwable ex) {

        // The outer catch still passes the original crash on if logging or starting the worker
        // fails.
        try {
            if (!CrashReportStarter.ENABLE) {
                if (null != defaultHandler) {
                    Log.e(RuntimeTest.TAG,
                            "ACRA is disabled for " + context.getPackageName() + " - forwarding uncaught Exception on to default ExceptionHandler");
                    defaultHandler.uncaughtException(crashedThread, ex);
                } else {
                    Log.e(RuntimeTest.TAG, "ACRA is disabled for " + context.getPackageName()
                            + " - no default ExceptionHandler");
                }
            } else {
                this.thread = crashedThread;
                this.throwable = ex;
                Log.e(RuntimeTest.TAG,
                        "ACRA caught a " + throwable.getClass().getSimpleName() + " exception for " + context.getPackageName() + ". Building report.");
                Log.e(logTag, "CrashCollector uncaughtException() threadId= " + crashedThread.getId());
                // Returns right after starting a worker thread; the crash is forwarded from that
                // worker, not from this thread.
                handleException(ex);

            }
        } catch (Throwable t) {
            if (null != defaultHandler) {
                defaultHandler.uncaughtException(crashedThread, ex);
            }
        }

    }

    /**
     * Walks the cause chain and appends each throwable's full printStackTrace output.
     * printStackTrace already includes Caused by sections, so a throwable with one cause yields
     * that cause's trace twice: once nested and once on its own.
     */
    private static String stackTraceToString(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        while(t != null)
        {
            t.printStackTrace(pw);
            t = t.getCause();
        }
        String r = sw.toString();
        pw.close();

        return r;
    }

    /**
     * 在后台线程中记录崩溃信息，然后交给默认处理器
     */
    private void handleException(final Throwable t) {
        Log.e(RuntimeTest.TAG, "enter into handleException");
        Thread mThread = new Thread() {
            @Override
            public final void run() {
                try {
                    Log.e(RuntimeTest.TAG, "start to insertCrashInfo");
                    Context applicationContext = context.getApplicationContext();
                    // The key comes from the manifest meta-data, not from the appKey given to the
                    // constructor.
                    String appKey = CommonUtils.getMetaDataFromApplicationNode(context, "lightapp_apikey");
                    long timestamp = new Date().getTime();
                    String network = UserInfoCollector.getNetWorkType(applicationContext);
                    String errorStack = stackTraceToString(t);
                    String message = t.getMessage();
                    SdkStatisticsManager.insertCrashInfoSync(applicationContext, appKey, timestamp, network, errorStack, message);

                    //主动上传错误日志
                    String publicAppKey = CommonUtils.getMetaDataFromApplicationNode(context, "lightapp_apikey");
                    // StatUtils is loaded from the runtime APK through the shared runtime class
                    // loader and invoked by name as a static method, with a null target.
                    Class<?> StatUtilsClass = RuntimeFrameworkReflect.getClass(applicationContext, "com.baidu.sumeru.lightapp.stat.StatUtils");
                    ReflectUtils.invoke(StatUtilsClass, null, "forceUploadCrashInfo", new Class<?>[] { Context.class, String.class }, new Object[] {
                            applicationContext, publicAppKey });
                    Log.e(RuntimeTest.TAG, "end to insertCrashInfo");

                    // The native-crash flag is set only together with a fresh text log, so
                    // getNativeCrashMark being true implies that file was written.
                    if(!TextUtils.isEmpty(customCrashLogPath)) {
                        markNativeCrash();
                        writeCrashLog(timestamp, message, errorStack);
                    }

                    boolean showBdad = true;
                    if(showBdad) {
                        forwardToDefaultHandler();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    forwardToDefaultHandler();
                }
            }
        };
        mThread.start();

    }

    /**
     * 检测程序是否发生OOM异常
     */
    public static boolean isOOM(Throwable ex) {
        // Compares class names exactly and looks one level down only. An OutOfMemoryError wrapped
        // directly in a RuntimeException gives true. One wrapped two levels deep, or a subclass of
        // OutOfMemoryError, gives false.
        if (OOM_ERROR_CLASS_NAME.equals(ex.getClass().getName())
                || (null != ex.getCause() && OOM_ERROR_CLASS_NAME.equals(ex
                .getCause().getClass().getName()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the fields saved in uncaughtException; anything the previous handler throws is
     * swallowed.
     */
    private void forwardToDefaultHandler() {
        try {
            defaultHandler.uncaughtException(thread, throwable);
        } catch (Exception e) {
            // ignore and die
        }
    }

    /**
     * Reads config.properties from the assets on each call. If the asset is missing, the error is
     * printed and the lookup on the empty Properties returns null.
     */
    public String getPropertyField(String projectName) {
        Properties properties = new Properties();
        try {
            InputStream isin = context.getAssets().open("config.properties");
            properties.load(isin);
            isin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties.getProperty(projectName);
    }

    public void setCustomCrashLogPath(String path) {
        customCrashLogPath = path;
    }

    private static void markNativeCrash() {
        // commit writes synchronously, so the flag is stored before the crash reaches the previous
        // handler; CrashReportStarter reads and clears this key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_NATIVE_CRASH, true).commit();
    }

    /**
     * Deletes any earlier file so only the latest crash is kept. It writes the Date's toString,
     * then the message (the text null when there was none), then the stack, creating parent
     * directories first.
     */
    private void writeCrashLog(long timestamp, String message, String stack) {
        File f = new File(customCrashLogPath);
        if(f.exists()) {
            f.delete();
        }
        File dir = new File(f.getParent());
        if(!dir.exists()) {
            dir.mkdirs();
        }

        FileWriter writer = null;
        try {
            f.createNewFile();
            writer = new FileWriter(f, true);
            writer.write(new Date(timestamp) + "\n");

            writer.write(message + "\n");

            writer.write(stack);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
