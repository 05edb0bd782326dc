/*
 * Wraps a set of native service calls behind static methods. Each method first calls checkLoadLib
 * and then does nothing, or returns 0, unless loadSucess is true. Start launches the native
 * service on a background thread and, once it reports success, points ProxySettings at localhost
 * on the port the native side reports. Stop resets the proxy and stops the service. Both share
 * state through the static fields mContext and mStarted, and both skip the proxy work entirely
 * when HttpUtils reports cmwap.
 */
package com.baidu.webkit.sdk.internal.wormholeSDK;

import android.content.Context;
import android.util.Log;

import com.baidu.webkit.sdk.internal.HttpUtils;
import com.baidu.webkit.sdk.internal.zeus.ProxySettings;

public class Http2Wormhole {
    private static final String LOG_TAG = "Http2Wormhole";
    
    /**
     * Gates every public method below. Nothing in this class sets it to true, so it stays false
     * unless code outside the class writes it.
     */
    public static boolean loadSucess = false;
    public static boolean loadLib = false;
    private static void checkLoadLib(){
    }
    
    /**
     * Holds the context from the Start call that launched the service thread. Later Start calls
     * reapply the proxy with this stored context, not with their own argument.
     */
    public static Context mContext = null;
    /**
     * Set to true only after JniStartService returns true on the background thread. Until then,
     * further Start calls each launch another thread.
     */
    static boolean mStarted = false;
    
    public static void Start(Context context){
    	checkLoadLib();
        if(!loadSucess) return;
        HttpUtils httpUtils = new HttpUtils(context, null, null);
        boolean useCmwap = httpUtils.useCmwap();
        if(!useCmwap){
            if(mStarted){
                // The service is already running, so only the proxy is reapplied, using the stored
                // context and the current port.
                ProxySettings.setProxy(mContext, "localhost", GetPort());
            } else{
                mContext = context;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                    	// Rechecked because several threads may have been started before the first
                    	// one succeeded. A thread that finds the service already running returns
                    	// without calling the native start again.
                    	if(mStarted) return;
                    	Log.d(LOG_TAG, "Start run");
                        // The native service gets the absolute path of the app cache directory as
                        // its root path.
                        boolean ret = JniStartService(mContext.getCacheDir().getAbsolutePath());
                        // On false, mStarted stays false, so the next Start call tries again with
                        // a new thread.
                        if(ret){
                            mStarted = true;
                            Log.d(LOG_TAG, "Start");
                            ProxySettings.setProxy(mContext, "localhost", GetPort());
                        }
                    }
                });
                thread.start();
            }
        }
    }
    
    public static void Stop(Context context){
    	checkLoadLib();
        if(!loadSucess) return;
        // Stop is a no-op until a Start thread has succeeded.
        if(!mStarted) return;
        HttpUtils httpUtils = new HttpUtils(context, null, null);
        boolean useCmwap = httpUtils.useCmwap();
        // Under cmwap the native service is left running and mStarted stays true.
        if(!useCmwap){
        	Log.d(LOG_TAG, "Stop");
        	// A failure in resetProxy is logged and swallowed, so the native service is still
        	// stopped and mStarted is still cleared.
        	try {
	        	ProxySettings.resetProxy(context);
        	} catch(Throwable e) {
        		Log.e(LOG_TAG, "resetProxy error " + e);        		
        	}
        	JniStopService();
        	mStarted = false;
        }
    }
    
    public static int GetPort(){
    	checkLoadLib();
        // Returns 0 when the library is not loaded, so the proxy would then be set to port 0.
        return loadSucess?JniGetPort():0;
    }
    
    public static void SetDeviceId(String deviceId){
    	checkLoadLib();
        if(!loadSucess) return;
        Log.d(LOG_TAG, "SetDeviceId " + deviceId);
    	JniSetDeviceId(deviceId);
    }
    
    public static void SetAppId(String appId){
    	checkLoadLib();
        if(!loadSucess) return;
        Log.d(LOG_TAG, "SetAppId " + appId);
    	JniSetAppid(appId);
    }
    
    public static void SetVersion(String version){
    	checkLoadLib();
        if(!loadSucess) return;
        Log.d(LOG_TAG, "SetVersion " + version);
    	JniSetVersion(version);
    }
    
    public static void SetAdFilter(int level){
    	checkLoadLib();
    	if(!loadSucess) return;
        Log.d(LOG_TAG, "SetAdFilter " + level);
    	JniSetAdFilter(level);
    }
    
    public static void SetImgQuality(int level){
    	checkLoadLib();
    	if(!loadSucess) return;
        Log.d(LOG_TAG, "SetImgQuality " + level);
    	JniSetImgQuality(level);
    }
    
    public static void SetGifOneFrameEnabled(boolean enableOneFrame){
    	checkLoadLib();
    	if(!loadSucess) return;
        Log.d(LOG_TAG, "SetGifOneFrameEnabled " + enableOneFrame);
    	JniSetGifOneFrameEnabled(enableOneFrame);
    }
    
    public static int GetNetworkFlow(){
    	checkLoadLib();
        // Like GetPort, this returns 0 rather than failing when loadSucess is false, so callers
        // cannot tell "not loaded" apart from a zero count.
        return loadSucess? JniGetNetworkFlow():0;
    }
    
    public static int GetSavingBytes(){
    	checkLoadLib();
        return loadSucess? JniGetSavingBytes():0;
    }
    
    public static void ClearNetworkFlow(){
    	checkLoadLib();
    	if(!loadSucess) return;
    	JniClearNetworkFlow();
    }

    public static void ClearSavingBytes(){
    	checkLoadLib();
    	if(!loadSucess) return;
    	JniClearSavingBytes();
    }
    
    /**
     * These are the native counterparts of the wrappers above. They are public, so calling them
     * directly skips the loadSucess check.
     */
    public static native boolean JniStartService(String root_path);
    public static native void JniStopService();
    public static native int JniGetPort();
    public static native void JniSetDeviceId(String deviceId);
    public static native void JniSetAppid(String appId);
    public static native void JniSetVersion(String version);
    public static native void JniSetAdFilter(int level);
    public static native void JniSetImgQuality(int level);
    public static native void JniSetGifOneFrameEnabled(boolean enableOneFrame);
    public static native int JniGetNetworkFlow();
    public static native int JniGetSavingBytes();
    public static native void JniClearNetworkFlow();
    public static native void JniClearSavingBytes();
}
