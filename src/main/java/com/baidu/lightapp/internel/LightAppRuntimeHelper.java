/*
 * Boots a light-app runtime for the host app. initInternel first checks external storage, then
 * validates the manifest API key on a background thread and waits briefly for the verdict. The key
 * is checked against a remote verification service on first open, and against the key cached in
 * shared preferences after that. It then picks a dynamic, static or remote scheme. Each scheme
 * finishes at once, dumps a bundled runtime.apk through FileDumper, or asks the load manager to
 * download one. Every path ends by notifying the registered LoadListeners and clearing
 * initializing, with finishRuntimeInit as the shared tail on success.
 */
package com.baidu.lightapp.internel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.baidu.android.silentloader.AssetFile;
import com.baidu.android.silentloader.FileDumper;
import com.baidu.lightapp.internel.support.CrashReportStarter;
import com.baidu.lightapp.internel.util.CommonUtils;
import com.baidu.sumeru.lightapp.channel.IRuntimeChannel.AccountInfo;
import com.baidu.sumeru.lightapp.channel.LoginManager;
import com.baidu.sumeru.lightapp.sdk.LightAppRuntime;
import com.baidu.sumeru.lightapp.sdk.LightAppRuntime.LoadListener;
import com.baidu.sumeru.lightapp.sdk.LightAppRuntime.LoadType;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.sdk.PushReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LightAppRuntimeHelper {
    
    /**
     * Upgrade-type codes passed to upgradeRuntime. TWO follows a ready dynamic runtime when
     * auto-upgrade is on, THREE follows a failed dump, FOUR follows a ready remote runtime, and
     * FIVE is used when no remote runtime exists. Only THREE and FIVE make the finish callback
     * install the result and run finishRuntimeInit.
     */
    private static final int UPGRADE_TYPE_ONE = 1;
    private static final int UPGRADE_TYPE_TWO = 2;
    private static final int UPGRADE_TYPE_THREE = 3;
    private static final int UPGRADE_TYPE_FOUR = 4;
    private static final int UPGRADE_TYPE_FIVE = 5;
    
    /**
     * The server's per-key integer from apikey_list is stored straight into verifyResult, so these
     * codes are compared directly against what the server returns.
     */
    private static final int STATUS_APIKEY_ILLEGAL = 0;
    private static final int STATUS_APIKEY_VALID = 1;
    private static final int STATUS_VERIFY_FAILED = 2;
    private static final int STATUS_APIKEY_EMPTY = 3;
    
    private Context context;
    private String apiKey;

    /**
     * Listeners told about every outcome of initialization and upgrade; add and remove lock on the
     * list itself and reject null or duplicate entries.
     */
    private List<LoadListener> loadListeners = new ArrayList<LightAppRuntime.LoadListener>();
    private LightAppRuntimeLoadManager loadManager;
    
    /**
     * -1 means no verdict yet. The check thread writes it and initInternel polls it; volatile
     * makes the poll see the thread's write.
     */
    private volatile int verifyResult = -1;
    /**
     * Copied from initInternel's upgradeAuto and read later inside asynchronous dump callbacks, so
     * it must be set before a scheme method runs.
     */
    private boolean needUpgradeAfterInit;
    /**
     * True from the start of initInternel until the chosen path notifies listeners; when a dump or
     * download is started it stays true until that callback fires.
     */
    private boolean initializing;
    
    private ApiKeyCheckThread apiKeyCheckThread;
    
    /**
     * Runs verifyApiKey off the caller's thread, because the first-open path makes a network
     * request with 10-second timeouts; the caller waits on verifyResult, not on the thread.
     */
    private final class ApiKeyCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (verifyApiKey(context, apiKey)) {
                LogUtils.d("LightAppSDK", "apiKey " + apiKey + " is exist");
            }
        }
    };

    /**
     * Only stores the context and creates the load manager; the API key is not read until
     * initInternel.
     */
    public LightAppRuntimeHelper( Context context) {
        this.context = context;
        
        loadManager = new LightAppRuntimeLoadManager(context);
    }

    /**
     * Returns true only when a non-null listener that was not already present gets added; null or
     * a duplicate returns false and leaves the list unchanged.
     */
    public boolean addListenerToList(LoadListener listener) {
        boolean isAdd = false;
        if (listener != null) {
            synchronized (loadListeners) {
                if (!loadListeners.contains(listener)) {
                    isAdd = loadListeners.add(listener);
                }
            }
        }
        return isAdd;
    }

    /**
     * Returns true only when a non-null listener was present and got removed.
     */
    public boolean removeListenerToList(LoadListener listener) {
        boolean isRemove = false;
        if (listener != null) {
            synchronized (loadListeners) {
                if (loadListeners.contains(listener)) {
                    isRemove = loadListeners.remove(listener);
                }
            }
        }
        return isRemove;
    }

    /**
     * Forwards one outcome to every registered listener in the order they were added.
     */
    public void callbackLoadListenerOnFinished(boolean success, String errorInfo) {
        if(loadListeners != null) {
            for (LoadListener listener : loadListeners) {
                listener.onFinished(success, errorInfo);
            }
        }
    }
    
    public boolean isInitializing() {
        return initializing;
    }
    
    /**
     * Always returns LOCAL, even when the remote scheme starts a download, because the scheme
     * methods' return values are discarded here. Callers learn the result through the listeners:
     * each early exit reports its own error string and clears initializing.
     */
    public LoadType initInternel(Context context, boolean upgradeAuto) {
        LoadType ret = LoadType.LOCAL;
        this.initializing = true;
        this.needUpgradeAfterInit = upgradeAuto;
        // Read from the application node's meta-data and stored in the field, so the check thread
        // and parseVerifyResult both see it.
        this.apiKey = CommonUtils.getMetaDataFromApplicationNode(this.context, "lightapp_apikey");
        
        // Checked before the key, so with no mounted external storage no thread is started and no
        // request is made.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.e("LightAppSDK", "No sdcard detected");
            Toast.makeText(
                    context.getApplicationContext(),
                    "Light apps cannot survive without sdcard",
                    Toast.LENGTH_LONG).show();

            if(loadListeners != null) {
                Iterator<LoadListener> iter = loadListeners.iterator();
                while(iter.hasNext()) {
                    LoadListener listener = iter.next();
                    listener.onFinished(false, "error_message_no_sdcard");
                }
            }
            this.initializing = false;
            return ret;
        }
        
        if(this.apiKeyCheckThread == null) {
            this.apiKeyCheckThread = new ApiKeyCheckThread();
        }
        // Starts the check; verifyApiKey sets verifyResult on each path that decides a verdict.
        this.apiKeyCheckThread.start();
        
        // Wait up to two seconds for the check thread to report a result.
        final long checkTimeout = 2000;
        long startTime = System.currentTimeMillis();
        long duration = 0;
        // Busy-polls until a verdict arrives or two seconds pass. For example, if the server
        // answers after three seconds, the loop exits with verifyResult still -1, the default
        // branch runs and initialization goes on without a verdict.
        while
        (   duration < checkTimeout &&
            this.verifyResult == -1 
        ) {
            duration = System.currentTimeMillis() - startTime;
        }
        // Only the valid and no-verdict cases fall through to scheme selection; illegal,
        // server-failed and empty keys end initialization here with a listener error.
        switch (this.verifyResult) {
        case STATUS_APIKEY_ILLEGAL:
            LogUtils.d("LightAppSDK", this.context.getPackageName() + "'s API_KEY " + this.apiKey + " is illegal !");
            
            if(loadListeners != null) {
                Iterator<LoadListener> iter = loadListeners.iterator();
                while(iter.hasNext()) {
                    LoadListener listener = iter.next();
                    listener.onFinished(false, "error_message_apikey_illegal");
                }
            }
            this.initializing = false;
            return ret;

        // Caches the key and clears the first-open flag, so the next verifyApiKey compares against
        // the cache instead of calling the server.
        case STATUS_APIKEY_VALID:
            final String packageName = this.context.getPackageName();
            final String runtimePreference = packageName + "runtime";
            final String runtimePreferenceApiKeyName = "api_key";
            final String runtimePreferenceApiKeyValueTemp = apiKey;
            final String runtimePreferenceFirstOpenName = "first_open_runtime";
            final boolean runtimePreferenceFirstOpenValue = false;
            
            final SharedPreferences preferences = context.getSharedPreferences(
                    runtimePreference
                    , Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS
            );
            Editor editor = preferences.edit();
            editor.putString(runtimePreferenceApiKeyName, runtimePreferenceApiKeyValueTemp);
            editor.putBoolean(runtimePreferenceFirstOpenName, runtimePreferenceFirstOpenValue);
            editor.commit();
            break;
            
        case STATUS_VERIFY_FAILED:
            if(loadListeners != null) {
                Iterator<LoadListener> iter = loadListeners.iterator();
                while(iter.hasNext()) {
                    LoadListener listener = iter.next();
                    listener.onFinished(false, "error_message_server_verify_failed");
                }
            }
            this.initializing = false;
            return ret;
            
        case STATUS_APIKEY_EMPTY:
            if(loadListeners != null) {
                Iterator<LoadListener> iter = loadListeners.iterator();
                while(iter.hasNext()) {
                    LoadListener listener = iter.next();
                    listener.onFinished(false, "error_message_apikey_empty");
                }
            }
            this.initializing = false;
            return ret;
            
        // Reached with -1 after a timeout, a network or JSON exception, or a response whose
        // apikey_list lacks this key. The first-open flag stays true in these cases, so the server
        // is asked again on the next launch.
        default:
            LogUtils.d("LightAppSDK", "Failed to check " + this.context.getPackageName() + "'s API_KEY,next time to check it again");            
            break;
        }
        
       
        // Dynamic is tested before static, so if both report true the dynamic path wins; any other
        // environment takes the remote path.
        if(LightAppRuntimeEnvironment.isDynamicScheme(context)) {
            LogUtils.d("LightAppSDK", "initInternel() dynamic native scheme...........");
            initDynamicRuntime();
        } else if(LightAppRuntimeEnvironment.isStaticScheme(context)) {
            LogUtils.d("LightAppSDK", "initInternel() static scheme...........");
            initStaticRuntime();
        } else {
            LogUtils.d("LightAppSDK", "initInternel() dynamic remote scheme...........");
            initRemoteRuntime();
        }
        
        return ret;
    }
    
    /**
     * Returns true only for a valid key and records the verdict in verifyResult. On first open
     * with a non-empty key it asks the server; otherwise it checks locally. For example, with
     * cached "k1", manifest "k1" is valid without a network call, while manifest "k2" is illegal.
     * An empty key always ends as STATUS_APIKEY_EMPTY, since the first branch requires a non-empty
     * key.
     */
    private boolean verifyApiKey(Context context, String apiKey) {
        boolean ret = false;
        
        final String packageName = this.context.getPackageName();
        final String runtimePreference = packageName + "runtime";
        final String runtimePreferenceFirstOpenName = "first_open_runtime";
        final String runtimePreferenceApiKeyName = "api_key";
        
        SharedPreferences preferences = context.getSharedPreferences(
                runtimePreference
                , Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS
        );
        // Defaults are first-open true and cached key empty when the preferences have never been
        // written.
        boolean isFirstOpen = preferences.getBoolean(runtimePreferenceFirstOpenName, true);
        String apiKeyLocal = preferences.getString(runtimePreferenceApiKeyName, "");
        
        if(isFirstOpen && (!TextUtils.isEmpty(apiKey))) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "verify_register"));
            params.add(new BasicNameValuePair("apikeys", apiKey));

            String verifyServerUrl = "https://openapi.baidu.com/public/2.0/lapp/runtime";
            HttpPost post = new HttpPost(verifyServerUrl);
            String responseString = null;

            try {
                HttpParams httpParams = new BasicHttpParams();
                // Connect and read timeouts are both 10 s, well beyond initInternel's 2 s wait, so
                // a slow server gives a no-verdict initialization.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse response = httpClient.execute(post);

                if (response == null) {
                    LogUtils.d("LightAppSDK", "Failed to check " + this.context.getPackageName() + "'s API_KEY,next time to check it again");
                    
                    return ret;

                } else {
                    responseString = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObj = new JSONObject(responseString);
                    if(jsonObj.has("error_code")) {
                        // getInt and getString throw JSONException if error_code or error_msg is
                        // missing; the catch below swallows it and verifyResult is not set on that
                        // path.
                        LogUtils.e("LightAppSDK", "server verify apikey failed " + jsonObj.getInt("error_code") + " : " + jsonObj.getString("error_msg"));
                        this.verifyResult = STATUS_VERIFY_FAILED;
                    } else {
                        LogUtils.d("LightAppSDK", "start process json responses");
                        // The server's code for this key becomes the verdict; for example,
                        // {"response_params":{"apikey_list":{"k1":1}}} with key k1 gives 1,
                        // STATUS_APIKEY_VALID.
                        this.verifyResult = parseVerifyResult(jsonObj);
                        switch (this.verifyResult) {
                        
                        case STATUS_APIKEY_VALID:
                            ret = true;
                            break;
                            
                        default:
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception leaves ret false and verifyResult as it stood, -1 if it was never
                // set.
                e.printStackTrace();
            }
            
        } else if(TextUtils.isEmpty(apiKey)) {
            LogUtils.e("LightAppSDK", "init error ,because of apiKey is empty!");
            this.verifyResult = STATUS_APIKEY_EMPTY;
            ret = false;            
        } else if(apiKey.compareTo(apiKeyLocal) != 0) {
            LogUtils.d("LightAppSDK", this.context.getPackageName() + "'s API_KEY " + apiKey + " is illegal!");
            this.verifyResult = STATUS_APIKEY_ILLEGAL;
            ret = false;
        } else {
            this.verifyResult = STATUS_APIKEY_VALID;
            LogUtils.d("LightAppSDK", this.context.getPackageName() + "'s API_KEY " + apiKeyLocal + " is right.");
            ret = true;
        }   
        
        return ret;
    }
    
    /**
     * Returns the integer stored under this.apiKey in response_params.apikey_list, or -1 when the
     * key is absent; a missing response_params or apikey_list makes getJSONObject throw, which is
     * caught and also yields -1.
     */
    private int parseVerifyResult(JSONObject jsonObj) {
        int ret = -1;
        
        JSONObject apiKeyList = null;
        try {
            apiKeyList = jsonObj
                    .getJSONObject("response_params")
                    .getJSONObject("apikey_list");
            if(apiKeyList == null) {
                LogUtils.d("LightAppSDK", "apiKeyList is null");
            } else {
                if(apiKeyList.has(this.apiKey)) {
                    ret = apiKeyList.getInt(this.apiKey);
                    LogUtils.d("LightAppSDK", "apiKeyItem.getInt() is " + ret);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    /**
     * Tries to install a pending runtime update. If there is none, or it is invalid and discarded,
     * it dumps the bundled runtime.apk only when no dump is already available. When nothing needs
     * dumping it finishes synchronously. The return value is always LOCAL.
     */
    private LoadType initDynamicRuntime() {
        boolean shouldDump = false;
        if(LightAppRuntimeEnvironment.isRuntimeUpdateAvailable(this.context)) {
            LogUtils.e("LightAppSDK", "try to replace the runtime");

            if (LightAppRuntimeEnvironment.isValidRuntimeFile(this.context)) {
                LogUtils.e("LightAppSDK", "OK to replace the runtime");

                // Order is to remove the old runtime, move the new file into the executable
                // folder, then clear the new-apk folder.
                LightAppRuntimeEnvironment.deleteOldRuntimeFileInApkFolder(context);
                LightAppRuntimeEnvironment.moveRuntimeFileToExecutableFolder(context);
                LightAppRuntimeEnvironment.deleteRuntimeFileInNewApkFolder(context);
                shouldDump = false;
            } else {
                // An invalid update is discarded, and the code falls back to an existing dump if
                // there is one.
                LogUtils.e("LightAppSDK", "Delete the new runtime");
                LightAppRuntimeEnvironment.deleteRuntimeFileInNewApkFolder(context);

                if(LightAppRuntimeEnvironment.isRuntimeDumpAvailable(this.context)) {
                    shouldDump = false;
                } else {
                    shouldDump = true;
                }
            }
        } else {
            if(LightAppRuntimeEnvironment.isRuntimeDumpAvailable(this.context)) {
                LogUtils.e("LightAppSDK", "LightAppRuntimeEnvironment.isRuntimeDumpAvailable is false,and set shouldDump false");
                shouldDump = false;
            } else {
                shouldDump = true;
            }
        }
        
        // The dump is asynchronous, so listeners are notified only from the FileDumper callback,
        // and initializing stays true until then.
        if(shouldDump) {
            LogUtils.e("LightAppSDK", "Dumpfile branch");
            final long startTime = new Date().getTime();
            final String runtimePackageDir = LightAppRuntimeEnvironment.getRuntimeApkFolder(this.context);
            
            // On success it runs finishRuntimeInit, notifies the listeners and optionally starts
            // upgrade TWO. On failure the listeners are not told here: upgradeRuntime(THREE) takes
            // over, and its callback notifies them and, on success, installs the downloaded
            // runtime.
            final LoadListener loadListener = new LoadListener() {
                @Override
                public void onProgress(int value) {
                }
                
                @Override
                public void onFinished(boolean success, String errorInfo) {
                    LogUtils.d("LightAppSDK", "initInternel() -> isDynamicLoad() -> onFinished() success= " + success);

                    // Dump time is recorded from the outer startTime on both outcomes; the inner
                    // startTime shadows it so only finishRuntimeInit is timed next.
                    LightAppRuntimeEnvironment.calculateRuntimeDumpTime(startTime, context);
                    if (success) {
                        final long startTime = new Date().getTime();
                        finishRuntimeInit();
                        LightAppRuntimeEnvironment.calculateRuntimeInitTime(startTime, context);
                        
                        if(loadListeners != null) {
                            Iterator<LoadListener> iter = loadListeners.iterator();
                            while(iter.hasNext()) {
                                LoadListener listener = iter.next();
                                listener.onFinished(success, errorInfo);
                            }
                        }
                        initializing = false;
                        
                        if (needUpgradeAfterInit) {
                            upgradeRuntime(UPGRADE_TYPE_TWO);
                        }
                    } else {
                        upgradeRuntime(UPGRADE_TYPE_THREE);
                    }
                }
            };
            
            // The dumper gets the fixed key string and the runtime apk folder as its target; the
            // overridden onLoaded turns the per-file results into a single success or failure.
            FileDumper fileDump = new FileDumper(
                    context,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG6n43uiXM56vvTPMflTO15DV61GGH2PPdCjQbx/CqhdJHl0Z+kqNxAqwlGe7Z+pmcGBExvMclu97483GD/Yrd1Xl2gUIfuiel/BC7+kgKBQhLWQ9yt1MG7K9E/sAjtYupz1VNYD4/ihmyfdLVzQ4MipULO3m+LpWwej7gtaZe/wIDAQAB",
                    runtimePackageDir
            ) {
                @Override
                protected void onLoaded(List<AssetFile> files) {
                    for (AssetFile file : files) {
                        String filePath = file.getFolder() + "/" + file.getName();
                        String dumpPath = file.getDumpPath();
                        LogUtils.d("LightAppSDK",
                                "fileDump.onLoaded()" + filePath + " is dumped to "
                                        + dumpPath + ", status: "
                                        + file.getDumpResult());
                        // Only runtime.apk with dump result 2 or 3 is treated as a failure,
                        // reported once before returning. Other files or results are just logged,
                        // and after the loop the outcome is reported as success.
                        if (file.getName().equals("runtime.apk")
                            && (file.getDumpResult() == 2
                            || file.getDumpResult() == 3 ))
                            {
                            LogUtils.e("LightAppSDK",
                                    "###runtime init failed for runtime dump failed or has illegal sign. status: "
                                            + file.getDumpResult());
                            if (loadListener != null) {
                                loadListener
                                        .onFinished(
                                                false,
                                                "error_message_runtime_dump_failed_or_illegal_signed");
                            }
                            return;
                        }
                    }
                    if (loadListener != null) {
                        loadListener.onFinished(true, "no-error");
                    }
                }
            };
            List<AssetFile> list = new ArrayList<AssetFile>();
            // Requests a single asset, runtime.apk from the "runtime" folder.
            list.add(new AssetFile("runtime", "runtime.apk"));
            fileDump.loadFiles(list);
        } else {
            // The runtime is already in place, so it finishes synchronously, notifies success and
            // optionally starts upgrade TWO.
            final long startTime = new Date().getTime();
            finishRuntimeInit();
            LightAppRuntimeEnvironment.calculateRuntimeInitTime(startTime, context);
            
            if(loadListeners != null) {
                Iterator<LoadListener> iter = loadListeners.iterator();
                while(iter.hasNext()) {
                    LoadListener listener = iter.next();
                    listener.onFinished(true, "no-error");
                }
            }
            initializing = false;
             
            if (needUpgradeAfterInit) {
                upgradeRuntime(UPGRADE_TYPE_TWO);
            }
        }
        
        return LoadType.LOCAL;
    }
    
    /**
     * Mirrors initDynamicRuntime but asks isRuntimeAvailable instead of whether a dump exists.
     * With no runtime it downloads through upgradeRuntime(FIVE) and returns REMOTE when the load
     * manager reports true. Otherwise it finishes now, with optional upgrade FOUR.
     */
    private LoadType initRemoteRuntime() {
        LoadType ret = LoadType.LOCAL;
        boolean shouldUpdate = false;
        
        if(LightAppRuntimeEnvironment.isRuntimeUpdateAvailable(this.context)) {
            LogUtils.e("LightAppSDK", "try to replace the runtime");

            if (LightAppRuntimeEnvironment.isValidRuntimeFile(this.context)) {
                LogUtils.e("LightAppSDK", "OK to replace the runtime");

                LightAppRuntimeEnvironment.deleteOldRuntimeFileInApkFolder(context);
                LightAppRuntimeEnvironment.moveRuntimeFileToExecutableFolder(context);
                LightAppRuntimeEnvironment.deleteRuntimeFileInNewApkFolder(context);
                shouldUpdate = false;
            } else {
                LogUtils.e("LightAppSDK", "Delete the new runtime");
                LightAppRuntimeEnvironment.deleteRuntimeFileInNewApkFolder(context);

                if(LightAppRuntimeEnvironment.isRuntimeAvailable(this.context)) {
                    shouldUpdate = false;
                } else {
                    shouldUpdate = true;
                }
            }
        } else {
            if(LightAppRuntimeEnvironment.isRuntimeAvailable(this.context)) {
                shouldUpdate = false;
            } else {
                shouldUpdate = true;
            }
        }
        
        if(shouldUpdate) {
            // Listener notification and clearing initializing happen in upgradeRuntime's callback,
            // not here.
            boolean ret2 = upgradeRuntime(UPGRADE_TYPE_FIVE);
            ret = ret2 ? LoadType.REMOTE : LoadType.LOCAL;
        } else {
            final long startTime = new Date().getTime();
            finishRuntimeInit();
            LightAppRuntimeEnvironment.calculateRuntimeInitTime(startTime, context);
            
            if(loadListeners != null) {
                Iterator<LoadListener> iter = loadListeners.iterator();
                while(iter.hasNext()) {
                    LoadListener listener = iter.next();
                    listener.onFinished(true, "no-error");
                }
            }
            initializing = false;
             
            if (needUpgradeAfterInit) {
                upgradeRuntime(UPGRADE_TYPE_FOUR);
            }
        }
        
        return ret;
    }
    
    /**
     * The static scheme needs no file work, so it finishes and notifies success synchronously.
     */
    private LoadType initStaticRuntime() {
        final long startTime = new Date().getTime();
        finishRuntimeInit();
        LightAppRuntimeEnvironment.calculateRuntimeInitTime(startTime, context);
        
        if(loadListeners != null) {
            Iterator<LoadListener> iter = loadListeners.iterator();
            while(iter.hasNext()) {
                LoadListener listener = iter.next();
                listener.onFinished(true, "no-error");
            }
        }
        initializing = false;
        
        return LoadType.LOCAL;
    }

    /**
     * Wraps the registered listeners for the load manager. Progress is forwarded as it arrives. On
     * finish, a successful THREE or FIVE installs the downloaded runtime and runs
     * finishRuntimeInit, and every type forwards the result and clears initializing. It returns
     * whatever upgradeInternelImpl returns.
     */
    private boolean upgradeRuntime(final int upgradeType) {
        LoadListener loadListener = new LoadListener() {
            @Override
            public void onProgress(int value) {
                if(loadListeners != null) {
                    Iterator<LoadListener> iter = loadListeners.iterator();
                    while(iter.hasNext()) {
                        LoadListener listener = iter.next();
                        listener.onProgress(value);
                    }
                }
            }
            
            @Override
            public void onFinished(boolean success, String errorInfo) {
                // For TWO and FOUR, finishRuntimeInit has already run before the upgrade started,
                // so their result is only forwarded.
                if((upgradeType == UPGRADE_TYPE_FIVE || upgradeType == UPGRADE_TYPE_THREE) && success) {
                    LightAppRuntimeEnvironment.deleteOldRuntimeFileInApkFolder(context);
                    LightAppRuntimeEnvironment.moveRuntimeFileToExecutableFolder(context);
                    LightAppRuntimeEnvironment.deleteRuntimeFileInNewApkFolder(context);
                    
                    final long startTime = new Date().getTime();
                    finishRuntimeInit();
                    LightAppRuntimeEnvironment.calculateRuntimeInitTime(startTime, context);
                }
                
                if(loadListeners != null) {
                    Iterator<LoadListener> iter = loadListeners.iterator();
                    while(iter.hasNext()) {
                        LoadListener listener = iter.next();
                        listener.onFinished(success, errorInfo);
                    }
                }
                // Also runs for background upgrades TWO and FOUR, where initializing was already
                // cleared.
                initializing = false;
            }
        };
        
        return this.loadManager.upgradeInternelImpl(loadListener);
    }
    
    /**
     * Same dump-and-check logic as initDynamicRuntime, parameterised by source folder, file name
     * and target folder, with the outcome sent to the given listener. The failure test still
     * matches only the literal name runtime.apk.
     */
    private void dumpRuntimeFile(String folder, String filename, String dumpPath, final LoadListener loadListener) {
        FileDumper fileDump = new FileDumper(
                this.context,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG6n43uiXM56vvTPMflTO15DV61GGH2PPdCjQbx/CqhdJHl0Z+kqNxAqwlGe7Z+pmcGBExvMclu97483GD/Yrd1Xl2gUIfuiel/BC7+kgKBQhLWQ9yt1MG7K9E/sAjtYupz1VNYD4/ihmyfdLVzQ4MipULO3m+LpWwej7gtaZe/wIDAQAB",
                dumpPath
        ) {
            @Override
            protected void onLoaded(List<AssetFile> files) {
                for (AssetFile file : files) {
                    String filePath = file.getFolder() + "/" + file.getName();
                    String dumpPath = file.getDumpPath();
                    LogUtils.d("LightAppSDK",
                            "fileDump.onLoaded()" + filePath + " is dumped to "
                                    + dumpPath + ", status: "
                                    + file.getDumpResult());
                    if (file.getName().equals("runtime.apk")
                        && (file.getDumpResult() == 2
                        || file.getDumpResult() == 3 ))
                        {
                        LogUtils.e("LightAppSDK",
                                "###runtime init failed for runtime dump failed or has illegal sign. status: "
                                        + file.getDumpResult());
                        if (loadListener != null) {
                            loadListener
                                    .onFinished(
                                            false,
                                            "error_message_runtime_dump_failed_or_illegal_signed");
                        }
                        return;
                    }
                }
                if (loadListener != null) {
                    loadListener.onFinished(true, "no-error");
                }
            }
        };
        List<AssetFile> list = new ArrayList<AssetFile>();
        list.add(new AssetFile(folder, filename));
        fileDump.loadFiles(list);
    }

    /**
     * Shared tail of every successful initialization. It sets the host key, then starts push, then
     * syncs the cookie, then enables crash reporting. Last, it stores the SDK version string under
     * sp_k_sdk_versioncode in the same "<package>runtime" preferences that hold the cached API
     * key.
     */
    private void finishRuntimeInit() {
        setHostApiKey();
        
        // Push is skipped for one host package, and the cookie is synced only for another; both
        // use exact package-name matches.
        if(!"com.baidu.tieba".equals(context.getPackageName())) {
            initPushService();
        }

        if("com.baiyi_mobile.lightapp".equals(context.getPackageName())) {
            syncAccountCookie();
        }
        
        // Crash reporting uses the apiKey field read in initInternel.
        if (CrashReportStarter.ENABLE) {
            CrashReportStarter.init(context, this.apiKey);
        }
        
        String spkey = "sp_k_sdk_versioncode";
        String spvalue = "6.0.0.0";
        SharedPreferences sp = this.context.getSharedPreferences(this.context.getPackageName() + "runtime",
                Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
        Editor et = sp.edit();
        et.putString(spkey, spvalue);
        et.commit();
    }
    
    private void setHostApiKey() {
        // Re-reads the key from the manifest meta-data instead of using the apiKey field.
        LightAppRuntimeEnvironment.setHostAPIKey(context, CommonUtils.getMetaDataFromApplicationNode(context, "lightapp_apikey"));
    }
    
    private void initPushService() {
        // The receiver is marked as load-complete before the push service is initialized.
        PushReceiver.setLoadComplete();
        LightAppRuntimeEnvironment.initPushService(context);
    }
    
    private void syncAccountCookie() {
        // Nothing is set when LoginManager has no account info.
        AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
        if (accountInfo != null) {
            setBdussCookie(this.context, accountInfo.bduss);
        }
    }

    /**
     * Returns true only when the context is non-null, bduss is non-empty and all cookie calls
     * finish without throwing; any Throwable is swallowed and gives false. For example, bduss
     * "abc" becomes the cookie BDUSS=abc with domain and path attributes.
     */
    private static boolean setBdussCookie(Context context, String bduss) {
        boolean ret = false;

        if ((context != null) && (!TextUtils.isEmpty(bduss))) {
            try {
                String cookie = "BDUSS=" + bduss + ";domain=baidu.com;path=/";
                // The sync manager instance is created before getInstance and sync, which both
                // rely on it existing.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie("http://www.baidu.com", cookie);
                CookieSyncManager.getInstance().sync();

                ret = true;
            } catch (Throwable th) {
            }
        }

        return ret;
    }

}
