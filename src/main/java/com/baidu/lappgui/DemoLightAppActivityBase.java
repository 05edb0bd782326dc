/*
 * Base activity that launches a light app URL on a worker thread once the runtime is marked
 * initialized, then reports back through onLightAppStarted, which subclasses override.
 * setLightAppRuntimeInited sets a flag shared by all instances, and startLightApp needs it set
 * first or the launch is abandoned.
 */
package com.baidu.lappgui;

import android.app.Activity;
import android.util.Log;

import com.baidu.sumeru.lightapp.sdk.LightAppRuntime;

public class DemoLightAppActivityBase extends Activity{
    private static final String TAG = "staticdemo";
    /**
     * Process-wide and written under the class lock in setLightAppRuntimeInited.
     */
    private static boolean sLightAppRuntimeInitiated = false;
    
    
    private String mUrl;
    private boolean mIsStartLightApp = false;

    /**
     * Called after the lightapp has been started, or when starting it failed.
     *
     */
    protected void onLightAppStarted(final String url){
    }

    /**
     * A null url reports completion at once without launching. While a launch is pending, further
     * calls only replace mUrl, so the worker launches whichever URL was set last before it takes
     * the lock.
     */
    protected synchronized void startLightApp(final String url){
        if (url == null) {
            Log.e(TAG, "############ int startLightApp, url is null");
            onLightAppStarted(url);
            return;
        }
        mUrl = url;
        Log.i(TAG, "thrid int startLightApp, mIsStartLightApp = " + mIsStartLightApp + " mUrl is :"+ mUrl);
        
        if (!mIsStartLightApp) {
            mIsStartLightApp = true;
            new Thread() {
                public void run() {
                    Log.i(TAG, "############ int startLightApp.run 0");
                    if (!sLightAppRuntimeInitiated) {
                        Log.e(TAG, "############ int startLightApp, failed to init LightappRuntime");
                        onLightAppStarted(mUrl);
                        return;
                    }
                    
                    // The same instance lock that startLightApp holds, so mUrl and
                    // mIsStartLightApp are read and reset consistently with concurrent calls.
                    synchronized (DemoLightAppActivityBase.this) {
                        Log.i(TAG, "############ int startLightApp.run 1");
                        // A finishing activity skips the launch, but the flag is still cleared and
                        // completion reported.
                        if (!isFinishing()) {
                            Log.i(TAG, "############ int startLightApp.run 2");
                            LightAppRuntime.launchLightApp(DemoLightAppActivityBase.this, mUrl);
                        }
                        Log.i(TAG, "############ int startLightApp.run 3" + " mUrl is :"+ mUrl);
                        mIsStartLightApp = false;
                        onLightAppStarted(mUrl);
                    }
                }
            }.start();

        }
    }
    
    protected static synchronized void setLightAppRuntimeInited() {
        sLightAppRuntimeInitiated = true;
    }

}
