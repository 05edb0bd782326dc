/*
 * Splash activity that extracts bundled web content to external storage, starts the light app
 * runtime and web engine, then hands a URL to the base launcher and finishes itself. Control runs
 * from onCreate to a worker thread that unpacks the asset zip, then a LAUNCH message returns to
 * the main thread, where a fade animation triggers init. The runtime's load listener either
 * launches the URL from the starting intent or shows the error, and both paths end in finish
 * through onLightAppStarted.
 */
package com.baidu.lappgui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import cccc.ccc.R;

import com.baidu.lightapp.internel.util.CommonUtils;
import com.baidu.sumeru.lightapp.sdk.LightAppRuntime;
import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;
import com.baidu.sumeru.lightapp.sdk.ZipUtils;
import com.baidu.sumeru.nuwa.utils.FileUtils;
import com.baidu.webkit.sdk.BEngineManager;
import com.baidu.webkit.sdk.BWebKitFactory;

import java.io.File;
import java.io.IOException;

public class DemoWelcomeActivity extends DemoLightAppActivityBase {
    private static final String TAG = "staticdemo";
    private String defaultUrl = "";
    private static boolean isFromAsset = false;
    /**
     * Passed to LightAppRuntime.hideToolbar once the runtime loads.
     */
    private static boolean mIsHideToolbar = true;
    
    /**
     * These static paths are filled by dumpAsset on the worker thread before LAUNCH is sent, so
     * getUrl can read WWW_INDEX afterwards.
     */
    public static String ROOT_DIR;
    
    public static String WWW_ZIP_DIR;
    public static String WWW_ZIP_FILE_NAME;
    public static String WWW_DIR_PATH;
    public static String WWW_DIR;
    public static String WWW_INDEX; 
    
    public static String PKG_NAME;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_welcome_activity);
        
        // Disk work runs off the main thread, and the splash stays visible until the LAUNCH
        // message arrives.
        dump(savedInstanceState);
    }
    
    private void dump(final Bundle savedInstanceState) {
        // 获取适合自己应用名称的包名，作为静态点点单独存储目录的文件前缀
        new Thread() {
            public void run() {
                dumpAsset(DemoWelcomeActivity.this);
                Log.i(TAG, " dump Asset successful .. ");
                
                Message msg = new Message();
                msg.what = LAUNCH;
                // The bundle may be null, and handleMessage never reads it.
                msg.setData(savedInstanceState);
                
                mHandler.sendMessage(msg);
            };
        }.start();
    }
    
    /**
     * @category dump页面文件到磁盘
     * @param context
     */
    private void dumpAsset(Context context) {
        PKG_NAME = context.getPackageName();
        Log.d(TAG, "The PKG_NAME is : " + PKG_NAME);
        // Example: with package name pkg, this yields the external storage path followed by
        // /baidu/hybrid/pkg/, and the www and zip folders sit inside it.
        ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu/hybrid/" + PKG_NAME + "/";
        WWW_ZIP_DIR = ROOT_DIR + "zip/";
        WWW_ZIP_FILE_NAME = "www.zip";
        WWW_DIR_PATH = ROOT_DIR +  "www/";
        WWW_DIR = "file://" + WWW_DIR_PATH;
        WWW_INDEX = WWW_DIR + "/index.html";
        
        File file = new File(ROOT_DIR);
     // 如果文件夹不存在，则创建
        if (!file.exists()) {
            file.mkdirs();
        }
        
        file = new File(WWW_ZIP_DIR);
     // 如果文件夹不存在，则创建
        if (!file.exists()) {
            file.mkdirs();
        }
        
     // 非第一次安装,就不再dump了
        if (DemoApplication.shouldDump(new File( ROOT_DIR +  "www/index.html"))) {
            FileUtils.dumpAsset(this, WWW_ZIP_FILE_NAME, new File(WWW_ZIP_DIR + WWW_ZIP_FILE_NAME));
            try {
                ZipUtils.unzip(WWW_ZIP_DIR + WWW_ZIP_FILE_NAME, ROOT_DIR);
                Log.d(TAG , "success dumpAsset Zip .... on path:" + ROOT_DIR);
            } catch (IOException e) {
                // An unzip failure is only printed; the caller still sends LAUNCH.
                e.printStackTrace();
            }
        } else {
            Log.d(TAG , "do nothing on dumpAsset ");
        }
    }
    
    private void init() {
        CommonUtils.getMetaDataFromApplicationNode(getApplicationContext(), Constants.KEY_LIGHTAPP_APIKEY);
        // The result arrives asynchronously in mLoadListener.onFinished.
        LightAppRuntime.initialize(getApplicationContext(), mLoadListener);
        
        BWebKitFactory.init(this, getPackageName());
        BWebKitFactory.setEngine(1);
        
        BEngineManager demo = BWebKitFactory.createEngineManager(1);
        
        Log.i(TAG, "initZeus()  mZeusVersion is : " + demo.getEngineVersionName());
    }

    /**
     * Built when the activity is constructed on the main thread, so its messages are handled there
     * and views may be touched.
     */
    Handler mHandler = new Handler() {

        private boolean splashRemoved = false;
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LAUNCH:
                    // Guards against a repeated LAUNCH, so the fade and init run once per
                    // activity.
                    if (splashRemoved) {
                        break;
                    }
                    splashRemoved = true;
                    AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                    aa.setDuration(1000);
                    aa.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation arg0) {
                            // Starting init at the start of the fade lets runtime loading overlap
                            // the 1000 ms animation.
                            init();
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            findViewById(R.id.splash_layout).setVisibility(View.GONE);
                        }
                    });
                    findViewById(R.id.splash_layout).startAnimation(aa);
                    break;
                default:
                    break;
            }
        }
    };
    
    private LightAppRuntime.LoadListener mLoadListener = new LightAppRuntime.LoadListener() {

        @Override
        public void onProgress(int progress) {
            if (Config.DEBUG) {
                Log.d(TAG, "LoadListener onProgress .. " + progress);
            }
        }

        @Override
        public void onFinished(boolean success, String errorMessage) {
            if (Config.DEBUG) {
                Log.d(TAG, "NewScheme staticDemo onFinished()  success= " + success + " ,errorMessage= " + errorMessage+"setLightAppRuntimeInited true");
            }
            if(success){
                // Must come before startLightApp, or the base worker abandons the launch.
                setLightAppRuntimeInited();
                LightAppRuntime.hideToolbar(mIsHideToolbar);
                if (Config.DEBUG) {
                    Log.d(TAG, "static-demo - SdkGlobalConstants.ENABLE_HIDE_TOOLBAR is : " + SdkGlobalConstants.ENABLE_HIDE_TOOLBAR);
                }
                // Uses the intent that started the activity; later intents arrive through
                // onNewIntent.
                startLightApp(getIntent());
            } else {
                // The url is ignored by the override, which simply finishes; the toast uses the
                // application context, so it outlives this activity.
                onLightAppStarted("exit");
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }

    };
    
    @Override
    public void onNewIntent(Intent intent) {
        startLightApp(intent);
    }

    protected void startLightApp(Intent intent) {
        String url = getUrl(intent);
        super.startLightApp(url);
    }

    /**
     * Precedence: the EXTRA_URL extra, then the manifest meta-data url, replaced by WWW_INDEX when
     * isFromAsset is true. Any throwable, such as missing meta-data, yields an empty string, which
     * the base class still launches because it only rejects null.
     */
    private String getUrl(Intent intent) {
        defaultUrl = intent.getStringExtra(Constants.EXTRA_URL);
        Log.i(TAG, "getUrl defaultUrl is :" + defaultUrl);
        if (TextUtils.isEmpty(defaultUrl)) {
            try {
                PackageManager pm = getPackageManager();
                ComponentName cn = new ComponentName(this, getClass());
                ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                defaultUrl = ai.metaData.getString("url");
                isFromAsset = ai.metaData.getBoolean("isFromAsset");
                if (isFromAsset == true) {
                    defaultUrl = WWW_INDEX;
                }
                Log.i(TAG, "second defaultUrl is :" + defaultUrl + " isFromAsset:" + isFromAsset);
            } catch (Throwable e) {
                defaultUrl = "";
            }
        }

        return defaultUrl;
    }

    @Override
    protected void onLightAppStarted(final String url){
        // Finishes whether the launch succeeded, failed or was skipped.
        DemoWelcomeActivity.this.finish();
    }
    
    public static final int LAUNCH = 100;
    public static final int DUMP = 101;
}
