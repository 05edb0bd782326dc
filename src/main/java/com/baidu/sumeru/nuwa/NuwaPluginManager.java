/*
 * Routes JavaScript-bridge calls from web views, keyed by blend id, to plugins, and drives how
 * plugins are installed, checked and loaded into those views. execPlugin turns a service string
 * into a plugin, trying the built-in map first and then a per-suite PluginInfo, and runs it inline
 * or on a four-thread pool, sending results back as JavaScript callbacks. Install and postMessage
 * requests are queued on one HandlerThread, and install requests there run checkLocalPlugin and
 * then checkPermission, which ends in finishInstall, a download, or a GUI prompt. finishInstall
 * copies native libraries, loads the suite and its JS modules, and emits a complete or error
 * event. The maps pluginInfos, webviewEntries, builtinPlugins and installingPlugins are shared
 * across these threads, and an onPageLoaded message clears most of them.
 */
package com.baidu.sumeru.nuwa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.lightapp.internel.support.UserInfoCollector;
import com.baidu.sumeru.blend.builtin.plugin.BuiltinCachePlugin;
import com.baidu.sumeru.blend.builtin.plugin.BuiltinInterceptorPlugin;
import com.baidu.sumeru.blend.builtin.plugin.BuiltinPlugin;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.gui.api.ILAInstallerConfirm;
import com.baidu.sumeru.lightapp.gui.api.ILAPermissionConfirm;
import com.baidu.sumeru.lightapp.gui.api.ILAPermissionControl;
import com.baidu.sumeru.lightapp.gui.api.InstallerConfirmSwitch;
import com.baidu.sumeru.lightapp.gui.api.LAGUIProxyHub;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.permission.AppInfoParser;
import com.baidu.sumeru.lightapp.permission.PermissionManager;
import com.baidu.sumeru.lightapp.permission.PermissionManager.PermissionInfo;
import com.baidu.sumeru.lightapp.plugin.Locator;
import com.baidu.sumeru.lightapp.plugin.Locator.Meta;
import com.baidu.sumeru.lightapp.plugin.PluginCenterInfo;
import com.baidu.sumeru.lightapp.plugin.PluginClient;
import com.baidu.sumeru.lightapp.plugin.PluginData;
import com.baidu.sumeru.lightapp.plugin.PluginData.STATUS;
import com.baidu.sumeru.lightapp.plugin.PluginGuard;
import com.baidu.sumeru.lightapp.plugin.PluginGuard.CheckFailedException;
import com.baidu.sumeru.lightapp.plugin.PluginLocalParser;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.sdk.RQPUtils;
import com.baidu.sumeru.lightapp.sdk.RuntimeTest;
import com.baidu.sumeru.lightapp.stat.LightEnum.ActionType;
import com.baidu.sumeru.lightapp.stat.StatUtils;
import com.baidu.sumeru.nuwa.api.IPlugin;
import com.baidu.sumeru.nuwa.api.NuwaInterface;
import com.baidu.sumeru.nuwa.api.PluginResult;
import com.baidu.sumeru.nuwa.api.PluginResult.Status;
import com.baidu.sumeru.nuwa.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton built by getInstance; its constructor starts the install thread and the
 * pool before init registers it with PluginClient.
 */
class NuwaPluginManager implements IPluginManager {

    private static String TAG = "PluginManager";
    /**
     * initStateFlags sets this on the first construction, so its reset of initFlag happens once
     * per process.
     */
    private static boolean initDone = false;
    private static boolean initFlag = false;

    /**
     * Written once by getInstance while holding the class lock; stays null until a non-null
     * context is passed.
     */
    private static NuwaPluginManager instance = null;

    /**
     * Message codes dispatched by PluginMessageHandler on the install thread.
     */
    private static final int MSG_INSTALL_PLUGIN = 0x1000;
    private static final int MSG_POST_MESSAGE = 0x1001;
    private static final String VERSION_CODE_KEY = "PLUGINMANAGER_VERSION_CODE";
    /**
     * Cached nuwa.js text already wrapped in try/catch; destroyAll resets it so the next injection
     * reads the asset again.
     */
    private String nuwaJsSource;

    /**
     * Keyed by the suite id (the part of a service before the first dot); created on demand by
     * getOrCreatePluginInfo and read from callers' threads and the install thread.
     */
    private ConcurrentHashMap<String, PluginInfo> pluginInfos = null;
    private ExecutorService executor = null;
    /**
     * Maps a URL prefix to the service string that shouldOverrideUrl passes to getPlugin.
     */
    protected HashMap<String, String> urlPrefixPlugins = new HashMap<String, String>();

    private boolean loaded = false;

    private enum MsgReceiveState {
        NO_MSG_REC,
        ONCONFIGLOAD_MSG_REC,
        ONLIGHTAPPBORN_MSG_REC
    }

    private MsgReceiveState msgRecState = MsgReceiveState.NO_MSG_REC;

    /**
     * Whether "onAutoloadFinished" is posted once no loads are pending
     */
    private boolean autoloadEnabled = false;

    /**
     * Plugins which are currently being downloaded or installed
     */
    private HashMap<String, PluginInfo> pendingLoads = new HashMap<String, PluginInfo>();

    /** plugins whose installation has finished; exec does not treat them as uninstalled */
    private Set<String> installingPlugins = new HashSet<String>();

    /**
     * One entry per blend id, replaced whenever registerWebview is called again for that id.
     */
    private ConcurrentHashMap<String, WebviewEntry> webviewEntries = new ConcurrentHashMap<String, WebviewEntry>();
    /**
     * Handler on the "InstallThread" looper; every install and postMessage request is serialized
     * through it.
     */
    private Handler installHandler;
    private ConcurrentHashMap<String, Vector<String>> blendPluginMap = new ConcurrentHashMap<String, Vector<String>>();
    private Context appContext = null;
    /**
     * Blend id given to each PluginInfo created while it is set; set by setCurrentBlendId and
     * cleared by an onPageStarted message.
     */
    private String currentBlendId;
    /**
     * Keyed by the full service string, so only "device.interceptor" and "device.database" resolve
     * here; refilled lazily after a clear.
     */
    private Map<String, BuiltinPlugin> builtinPlugins;
    /**
     * True only until the first init run, which decides between registering with PluginClient and
     * tearing down existing plugins.
     */
    private boolean firstInit;

    /**
     * Pairs a registered webview with its bridge interface so both can be looked up by one blend
     * id.
     */
    final private class WebviewEntry {
        NuwaWebview webview;
        NuwaInterface nuwaInterface;

        public WebviewEntry(NuwaWebview nuwaWebview, NuwaInterface nuwaInterface) {
            this.webview = nuwaWebview;
            this.nuwaInterface = nuwaInterface;
        }
    }

    /**
     * A second call with the same blendId replaces the earlier webview and interface.
     */
    final void registerWebview(String blendId, NuwaWebview nuwaWebview,
            NuwaInterface nuwaInterface) {
        WebviewEntry entry = new WebviewEntry(nuwaWebview, nuwaInterface);
        webviewEntries.put(blendId, entry);
    }

    /**
     * An empty or null blendId falls back to the top blend id from LayerManager; returns null when
     * nothing is registered under the resolved id.
     */
    final NuwaInterface getNuwaInterface(String blendId) {
        if(TextUtils.isEmpty(blendId)){
        	blendId = LayerManager.getInstance(null).getTopBlendId();
        }
        WebviewEntry entry = webviewEntries.get(blendId);
        if (entry != null) {
            return entry.nuwaInterface;
        } else {
            return null;
        }
    }
    
    /**
     * Same blend id fallback as getNuwaInterface, but returns the webview and logs an error when
     * no entry exists.
     */
    private	NuwaWebview getNuwaWebview(String blendId){
    	if(TextUtils.isEmpty(blendId)){
        	blendId = LayerManager.getInstance(null).getTopBlendId();
        }
    	WebviewEntry entry = webviewEntries.get(blendId);
    	if(entry != null){
    		return entry.webview;
    	}
    	LogUtils.e(TAG,"getNuwaWebviewByBlendId error, blendId %s",blendId);
    	return null;
    }
    
    /**
     * The pool has four threads, and core threads may time out after 10 idle seconds; the
     * unbounded queue holds extra tasks instead of rejecting them.
     */
    private NuwaPluginManager(Context context) {
        appContext = context.getApplicationContext();
        firstInit = true;
        executor = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        // The map must exist before init, because a repeat init iterates it through onPauseAll and
        // destroyAll.
        pluginInfos = (new PluginInfoMapBuilder()).build();
        initStateFlags();
        HandlerThread handlerT = new HandlerThread("InstallThread");
        // The thread is started before getLooper is called, because the looper only exists once
        // the thread runs.
        handlerT.start();
        installHandler = new PluginMessageHandler(handlerT.getLooper());
        // Runs last so the install handler and the plugin map are ready before PluginClient gets a
        // reference to this manager.
        init();
    }

    /**
     * Seeds the same two built-in plugins as getBuiltinPlugin, keyed by their full service names,
     * when the map is empty.
     */
    private void initBuiltinPlugins(Context context) {
        if (builtinPlugins == null) {
            builtinPlugins = new HashMap<String, BuiltinPlugin>();
        }
        if (builtinPlugins.size() == 0) {
            builtinPlugins.put("device.interceptor", new BuiltinInterceptorPlugin(context));
            builtinPlugins.put("device.database", new BuiltinCachePlugin(context));
        }
    }
    
    /**
     * Emptying the map makes the next getBuiltinPlugin call create new built-in instances with the
     * current application context.
     */
    private synchronized void clearBuiltinPlugins(){
    	if(builtinPlugins != null){
    		builtinPlugins.clear();
    	}
    }
    
    /**
     * Synchronized with clearBuiltinPlugins so a lookup never sees a half-cleared map; it refills
     * the two entries if the map is empty. For example, "device.database" returns the cache
     * plugin, while "device" or "device.camera" return null and fall through to suite lookup.
     */
    private synchronized BuiltinPlugin getBuiltinPlugin(String actionStr) {
        Context context = appContext;
        if (builtinPlugins == null) {
            builtinPlugins = new HashMap<String, BuiltinPlugin>();
        }
        if (builtinPlugins.size() == 0) {
            builtinPlugins.put("device.interceptor", new BuiltinInterceptorPlugin(context));
            builtinPlugins.put("device.database", new BuiltinCachePlugin(context));
        }
        if (builtinPlugins != null && !TextUtils.isEmpty(actionStr)) {
            return builtinPlugins.get(actionStr);
        } else {
            return null;
        }
    }

    /**
     * Lazily creates the singleton with double-checked locking; if it is not created yet and
     * context is null, it returns null, and once created the context argument is ignored.
     */
    static NuwaPluginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NuwaPluginManager.class) {
                if (instance == null && context != null) {
                    instance = new NuwaPluginManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the result JSON for a synchronous call, and "" when a call is handed to the pool,
     * when the result is null, or when it is NO_RESULT with keepCallback set. An uninstalled
     * plugin or a thrown error yields error JSON.
     */
    final String execPlugin(String blendId, String service, final String action,
            final String callbackId, final String rawArgs, boolean async) {
        String ret = "";
        // The plugin id is the text before the first dot: "device.database" gives "device", and
        // "camera" with no dot stays "camera".
        int firstDotPos = service.indexOf('.');
        String pluginId = service;
        if (firstDotPos != -1) {
            pluginId = service.substring(0, firstDotPos);
        }

        final NuwaWebview webview = getNuwaWebview(blendId);
    
        // Without a registered webview there is nowhere to send callbacks, so the call returns ""
        // at once.
        if (webview == null) {
            LogUtils.e(TAG, "exec error: app is null, %s", blendId);
            return "";
        }
        // Built-ins are found by the full service string; they get the page's domain URL, or the
        // page URL when no domain URL is set.
        IPlugin plugin = getBuiltinPlugin(service);
        if (plugin != null) {
            String url = webview.getDomainUrl();
            ((BuiltinPlugin)plugin).setDomainUrl(TextUtils.isEmpty(url)?webview.getUrl():url);
        }
        /* avoid NPE when calling uninstalled plugin */
        if(plugin == null && !PluginCenterInfo.isPluginInstalled(pluginId) && !installingPlugins.contains(pluginId)){
        	/*notify gui to install plugin if not installed*/
        	notifyUninstalledPlugin(blendId, pluginId);
            // This error is returned directly even when async is true, so no JavaScript callback
            // fires; the GUI has already been asked to offer installation. A plugin in
            // installingPlugins skips this branch even if the plugin center does not report it
            // installed.
            PluginResult result = new PluginResult(Status.ERROR,
                    "The Plugin has been uninstalled");
            return result.getJSONString();
        }

        // Stays null on the pool path and when no plugin resolves; both cases are handled after
        // the try block.
        PluginResult cr = null;
        try {
            // args arrive as a JSON string
            final JSONArray args = new JSONArray(rawArgs);
            // Taken before any dispatch, so asynchronous timings include the time a task waits in
            // the pool queue.
            final long startTime = new Date().getTime();
            LogUtils.d(TAG, "exec blendid: " + blendId + ", plugin id: "
                    + service + ", action: " + action);
            if (plugin == null) {
                // Non-built-in services resolve through their suite's PluginInfo, which is created
                // on demand.
                plugin = getPlugin(service);
            }
            if (plugin != null) {
                plugin.setWebviewBlendId(blendId);
                // A plugin can force an action to run synchronously even when the bridge asked for
                // async.
                async = async && !plugin.isSynch(action);
                if (async) {
                    // Can't set final property in runnable.
                    final IPlugin pluginFinal = plugin;
                    // Tasks run on the pool, so the plugin's execute must tolerate running off the
                    // caller's thread and alongside other calls.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StatUtils.insertPluginAction(
                                        webview.getContext(),
                                        RuntimeFramework.getHostAPIKey(),
                                        System.currentTimeMillis(),
                                        ActionType.OPEN,
                                        pluginFinal.getName(),
                                        pluginFinal.getVersion(),
                                        "",
                                        AppInfoParser.getInstance()
                                                .getCurrentAppId());

                                // The callbackId is passed in so the plugin can also report later
                                // through the webview on its own.
                                PluginResult result = pluginFinal.execute(action, args,
                                        callbackId);
                                if (result != null) {
                                    int status = result.getStatus();
                                    // Only NO_RESULT together with keepCallback skips the
                                    // callback. For example, NO_RESULT without keepCallback and OK
                                    // both send the success callback, and ERROR sends the error
                                    // callback.
                                    if (status != PluginResult.Status.NO_RESULT
                                            .ordinal()
                                            || !result.getKeepCallback()) {
                                        if (status == PluginResult.Status.OK
                                                .ordinal()
                                                || status == PluginResult.Status.NO_RESULT
                                                        .ordinal()) {
                                            webview.sendJavascript(result
                                                    .toSuccessCallbackString(callbackId));
                                        } else {
                                            webview.sendJavascript(result
                                                    .toErrorCallbackString(callbackId));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception from the plugin or the stats calls becomes an
                                // error callback carrying the exception text.
                                e.printStackTrace();
                                PluginResult result = new PluginResult(Status.ERROR, e.toString());
                                webview.sendJavascript(result
                                        .toErrorCallbackString(callbackId));
                            }
                            long endTime = new Date().getTime();
                            LogUtils.e(
                                    RuntimeTest.TAG,
                                    "end to call sync plugin interface "
                                            + pluginFinal.getName() + "_"
                                            + action);
                            // Every finished asynchronous call is recorded under the "plugin
                            // name_action" key, whether it succeeded or failed.
                            StatUtils.insertRuntimeTime(
                                    appContext,
                                    RuntimeFramework.getHostAPIKey(),
                                    new Date().getTime(),
                                    UserInfoCollector
                                            .getNetWorkType(appContext),
                                    (endTime - startTime), "PLUGIN",
                                    pluginFinal.getName() + "_" + action);
                            Log.e(RuntimeTest.TAG,
                                    "PLUGIN_"
                                            + pluginFinal.getName()
                                            + "_"
                                            + action
                                            + ":"
                                            + (endTime - startTime));

                            // The external timing report is sent only when RuntimeTest.ENABLE is
                            // on, and the key is suffixed "_async".
                            if (RuntimeTest.ENABLE) {
                                RQPUtils.init();
                                RQPUtils.execute(
                                        GlobalConstants.VERSION_NAME,
                                        pluginFinal.getName() + "_" + action
                                                + "_async",
                                        (endTime - startTime), "plugin");
                            }
                        }
                    });
                    // The JavaScript side gets its result only through the callbacks sent from the
                    // task.
                    return "";

                } else {
                    StatUtils.insertPluginAction(webview.getContext(),
                            RuntimeFramework.getHostAPIKey(),
                            System.currentTimeMillis(), ActionType.OPEN,
                            plugin.getName(), plugin.getVersion(), "",
                            AppInfoParser.getInstance().getCurrentAppId());
                    // A synchronous call runs on the caller's thread and its result is returned as
                    // JSON below.
                    cr = plugin.execute(action, args, callbackId);
                    if (cr == null) {
                        return "";
                    }
                    int status = cr.getStatus();
                    // A kept callback with no result means the plugin will answer later, so
                    // nothing is returned now.
                    if (status == PluginResult.Status.NO_RESULT.ordinal()
                            && cr.getKeepCallback()) {
                        return "";
                    } else {
                        // Timing is recorded only for synchronous calls that produce a final
                        // result.
                        long endTime = new Date().getTime();
                        StatUtils.insertRuntimeTime(
                                appContext,
                                RuntimeFramework.getHostAPIKey(),
                                new Date().getTime(),
                                UserInfoCollector.getNetWorkType(appContext),
                                (endTime - startTime),
                                "PLUGIN",
                                plugin.getName() + "_" + action);

                        if (RuntimeTest.ENABLE) {
                            Log.e(RuntimeTest.TAG, "PLUGIN_" + plugin.getName()
                                    + "_" + action + ":"
                                    + (endTime - startTime));

                            RQPUtils.init();
                            RQPUtils.execute(GlobalConstants.VERSION_NAME,
                                    plugin.getName() + "_" + action + "_sync",
                                    (endTime - startTime), "plugin");
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Catches bad argument JSON (rawArgs must parse as a JSON array) and synchronous
            // execute failures.
            e.printStackTrace();
            cr = new PluginResult(Status.ERROR, e.toString());
        }
        // Reached with async still true only when nothing was handed to the pool, either because
        // no plugin resolved (cr is null, giving CLASS_NOT_FOUND_EXCEPTION) or because an
        // exception occurred first; either way the error callback is sent.
        if (async) {
            if (cr == null) {
                cr = new PluginResult(
                        Status.CLASS_NOT_FOUND_EXCEPTION);
            }
            webview.sendJavascript(cr.toErrorCallbackString(callbackId));
        }

        // With no plugin and a synchronous call, cr is still null and the literal status-0 string
        // is returned.
        ret = cr != null ? cr.getJSONString()
                : "{ status: 0, message: 'all good' }";
        return ret;
    }

    /**
     * Same rule as in execPlugin: text before the first dot, or the whole service.
     */
    private static String getPluginId(String service) {
        int firstDotPos = service.indexOf('.');
        String pluginId = service;
        if (firstDotPos != -1) {
            pluginId = service.substring(0, firstDotPos);
        }
        return pluginId;
    }

    /**
     *  notify gui to install uninstalled plugin
     */
    private void notifyUninstalledPlugin(String blendId, String pluginId) {
        // When the plugin center has no data for the id, a minimal PluginData is built with the id
        // in the id and name slots.
        PluginData data = PluginCenter.getInstance(appContext).getPluginDataByID(pluginId);
        if(data == null){
        	data = (new PluginData.Builder(pluginId,"",pluginId)).create();
        }
        // The installer is set up with a permission check, the requesting blend id and the current
        // app URL before the confirm dialog gets it. If no confirm listener is registered, nothing
        // is shown.
        InstallerConfirmSwitch installer = new InstallerConfirmSwitch(appContext,pluginId);
        installer.bindInstallerConfirm(
                PluginCenter.getInstance(appContext).getLAInstallerConfirmListener());
        ILAInstallerConfirm listener = PluginCenter.getInstance(appContext).getLAInstallerConfirmListener();
        ((PluginInstallerImpl) installer.
        		getPluginInstaller()).enablePermissionCheck();
        ((PluginInstallerImpl) installer.getPluginInstaller()).setBlendId(blendId);
        ((PluginInstallerImpl) installer.getPluginInstaller()).addAllowedUrl(AppInfoParser.getInstance().getCurrentUrl());
        if (listener != null) {
            listener.show(installer, data);
        }
    }

    /**
     * Splits at the first dot: "abc.camera" gives suite "abc" and name "camera", ".camera" gives
     * suite "" and name "camera", and "abc" alone uses "abc" for both.
     */
    private IPlugin getPlugin(String service) {
        // service is suiteId.pluginname,
        // or .pluginname,
        // or suiteId
        String name = service, suiteId = service;
        int firstDotPos = service.indexOf('.');
        if (firstDotPos != -1) {
            suiteId = service.substring(0, firstDotPos);
            name = service.substring(firstDotPos + 1);
        }
        // Looking up a plugin creates its PluginInfo if it is missing, so unknown suites get an
        // entry too.
        PluginInfo info = getOrCreatePluginInfo(suiteId);
        return info.suite.getPlugin(name);
    }

    private PluginInfo getOrCreatePluginInfo(String suiteId) {
        PluginInfo info = pluginInfos.get(suiteId);
        if (info == null) {

            // New entries record the current blend id and the version Locator reports as freshest
            // for the suite.
            info = new PluginInfo(suiteId, currentBlendId, Locator
                    .getFreshVersion(suiteId));
            putPluginInfo(info);
        }
        return info;
    }

    private void putPluginInfo(PluginInfo info) {
        this.pluginInfos.put(info.pluginId, info);
    }

    /**
     * Injection failures are only logged, including a null webview for the blend id, so page setup
     * continues.
     */
    private void injectNuwaJs(String blendId) {
        try {
            if (nuwaJsSource == null) {
                nuwaJsSource = getNuwaJsSource(appContext);
            }
            LogUtils.d(TAG, "injecting nuwajs");
            getNuwaWebview(blendId).sendJavascript(nuwaJsSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getNuwaJsSource(Context context){
        LogUtils.d(TAG, "dump nuwa.js to memory");
        // The try/catch wrapper makes a nuwa.js error log to the console instead of stopping the
        // script.
        return nuwaJsSource == null ? "try{" + FileUtils
                .getFromAssets(context,
                        GlobalConstants.NUWAJS_ASSET) + "}catch(e){console.log('nuwajs init error: ' + e);}" : nuwaJsSource;
    }
    
    /**
     * Returns true once the plugin's JS directory exists and every visible file has been sent. It
     * returns false if the directory is missing or an exception occurs partway, and files sent
     * before that point stay injected. The directory path uses the version stored in PluginInfo,
     * or "" when no entry exists.
     */
    private boolean loadJsModules(NuwaWebview app, String pluginId) {
        /*
         * load all js modules of the plugin, send them to the webview to run.
         */
        boolean ok = false;
        try {
            PluginInfo info = pluginInfos.get(pluginId);
            String version = info != null ? info.version : "";
            File jsDir = new File(Locator.getJsDirPath(new Meta(pluginId,
                    version)));
            if (jsDir.exists()) {

                // Dot-prefixed files are skipped so hidden files are not injected as modules.
                for (File f : jsDir.listFiles()) {

                    if (f.exists() && !f.getName().startsWith(".")) {

                        LogUtils.d(TAG,
                                "injecting js module : " + f.getAbsolutePath());
                        String moduleBody = FileUtils.readFile(f);
                        String filename = f.getName();
                        // The module name is the file name up to its last dot: in plugin "camera",
                        // "camera.js" becomes "camera" and "util.js" becomes "camera.util". A file
                        // name with no dot makes substring throw, which ends the loop and returns
                        // false.
                        String moduleName = filename.substring(0,
                                filename.lastIndexOf("."));
                        // 这里给模块改名，默认模块名就是文件名，如果模块名和pluginID相等则模块名就是pluginID。
                        if (moduleName.equals(pluginId)) {
                            moduleName = pluginId;
                        } else {
                            moduleName = pluginId + "." + moduleName;
                        }
                        // Each file body becomes the factory of a nuwa.define call, with require,
                        // exports and module in scope.
                        StringBuffer scriptBuff = new StringBuffer();
                        scriptBuff
                                .append("nuwa.define(\""
                                        + moduleName
                                        + "\", function(require, exports, module) {\n");
                        scriptBuff.append(moduleBody);
                        scriptBuff.append("\n});");
                        String script = scriptBuff.toString();
                        // 防止提前调用nuwa.define，用document.addEventListener
                        script = NuwaPluginManager.wrapModuleDefinition(
                                pluginId, script);
                        app.sendJavascript(script);
                    }
                }
                ok = true;
            } else {
                LogUtils.d(TAG, "No js directory in plugin");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * Wraps the definition in a named function, for example "_nuwaModuleDefinitioncamera" for
     * plugin "camera". It runs at once if the nuwa object exists, and otherwise waits for the
     * document's runtimeready event.
     */
    private static String wrapModuleDefinition(String pluginId, String script) {
        StringBuffer scriptBuffer = new StringBuffer();

        String fnName = "_nuwaModuleDefinition" + pluginId;
        scriptBuffer.append("function " + fnName + "() {" + script + "}");

        scriptBuffer.append("if(typeof nuwa !== 'undefined') {").append(fnName + "();")
                .append("} else {").append(
                        "document.addEventListener('runtimeready', " + fnName
                                + ");").append("}");
        return scriptBuffer.toString();
    }

    /**
     * Called when the activity is paused.
     * 
     * @param multitasking Flag indicating if multitasking is turned on for app
     */
    final void onPauseAll(boolean multitasking) {
        // Only suites that have been created are visited, and each of their loaded plugins is
        // notified.
        for(PluginInfo pluginInfo : pluginInfos.values()){
        	if(pluginInfo.suite != null){
        		for(IPlugin plugin : pluginInfo.suite.loadedPlugins.values()){
        			plugin.onPause(multitasking);
        		}
        	}
        }
    }

    /**
     * Called when the activity is resumed.
     * 
     * @param multitasking Flag indicating if multitasking is turned on for app
     */
    final void onResumeAll(boolean multitasking) {
        for(PluginInfo pluginInfo : pluginInfos.values()){
        	if(pluginInfo.suite != null){
        		for(IPlugin plugin : pluginInfo.suite.loadedPlugins.values()){
        			plugin.onResume(multitasking);
        		}
        	}
        }
    }
    

    /**
     * Destroys all loaded plugins and clears the cached state.
     */
    final void destroyAll() {
        // Plugins get onDestroy before the maps are cleared, so later lookups rebuild PluginInfos
        // and built-ins from scratch.
        for (PluginInfo info : pluginInfos.values()) {
            if (info.suite != null) {
                for (IPlugin plugin : info.suite.loadedPlugins.values()
                        ) {
                    plugin.onDestroy();
                }
            }
        }
        // Clearing the cached script forces the next injectNuwaJs to read the asset again.
        nuwaJsSource = null;
        pendingLoads.clear();
        pluginInfos.clear();
        clearBuiltinPlugins();
    }

    /**
     * Send a message to all plugins.
     * 
     * @param id The message id
     * @param data The message data
     * @return Object or null
     */
    final Object postMessage(String blendId, String id, Object data) {
        // Handled later and in order on the install thread, so this returns null before any plugin
        // has seen the message.
        installHandler.obtainMessage(MSG_POST_MESSAGE,
                new PostMessageData(blendId, id, data)).sendToTarget();
        return null;
    }

    /**
     * Called when the activity receives a new intent.
     */
    final void onNewIntentAll(Intent intent) {
        // Only plugins in suites that have already been created get the intent.
        for(PluginInfo pluginInfo : pluginInfos.values()){
        	if(pluginInfo.suite != null){
        		for(IPlugin plugin : pluginInfo.suite.loadedPlugins.values()){
        			plugin.onNewIntent(intent);
        		}
        	}
        }
    }

    /**
     * Called when a webview navigates to a new page.
     * 
     * @param url The URL being requested
     * @return Return false to allow the navigation
     */
    final boolean shouldOverrideUrl(String url) {
        // Only the first matching prefix in HashMap iteration order is consulted, and that order
        // is not defined when several prefixes match.
        boolean override = false;
        for (Entry<String, String> entry : urlPrefixPlugins.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                IPlugin plugin = getPlugin(entry.getValue());
                override = plugin.onOverrideUrlLoading(url);
                break;
            }
        }
        return override;
    }

    private static void logMissingPluginXml() {
        LogUtils
                .e(TAG,
                        "=====================================================================================");
        LogUtils
                .e(TAG,
                        "ERROR: plugin.xml is missing.  Add res/xml/plugins.xml to your project.");
        LogUtils
                .e(TAG,
                        "https://git-wip-us.apache.org/repos/asf?p=incubator-nuwa-android.git;a=blob;f=framework/res/xml/plugins.xml");
        LogUtils
                .e(TAG,
                        "=====================================================================================");
    }

    /**
     * appName appears only in the error log; the script goes to the webview registered for
     * blendId.
     */
    final void executeJs(String appName, String blendId, String inputJs) {
        NuwaWebview nuwaWebview = getNuwaWebview(blendId);
        if (nuwaWebview != null) {
            nuwaWebview.sendJavascript(inputJs);
        } else {
            LogUtils.e(TAG,
                    "executeJs error: nuwaWebview is null, %s - %s - %s",
                    blendId, appName, inputJs);

        }
    }

    /**
     * Returns true when no load is needed or the plugin is already loaded; otherwise returns the
     * result of PluginInfo.load.
     */
    private boolean loadPluginIfNeeded(String pluginName, NuwaWebview nuwaWebview,
            NuwaInterface nuwaInterface) {
        PluginInfo info = getOrCreatePluginInfo(pluginName);
        return info.needsLoad && !info.loaded ? info.load(nuwaInterface, nuwaWebview) : true;
    }

    /**
     * Carries a postMessage request to the install thread; the constructor's second argument is
     * stored as the message name.
     */
    private final class PostMessageData {

        public String blendId;
        public String messageName;
        public Object payload;

        public PostMessageData(String blendId, String appName, Object data) {
            this.blendId = blendId;
            messageName = appName;
            payload = data;
        }

    }

    /**
     * Runs on the InstallThread looper, so install checks, permission checks and message fan-out
     * never overlap with each other.
     */
    private final class PluginMessageHandler extends Handler {

        public PluginMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INSTALL_PLUGIN:
                    handleInstallMessage(msg);
                    break;
                case MSG_POST_MESSAGE:
                    handlePostMessage(msg);
                    break;
                default:
                    break;
            }
        }

        /**
         * A plugin that passes checkLocalPlugin goes straight to the permission check as a local
         * install. A failing plugin is downloaded without asking when PluginClient calls it
         * built-in, and otherwise the GUI is asked to offer installation.
         */
        private void handleInstallMessage(Message msg) {
            String pluginName = msg.getData().getString("PLUGIN_NAME");
            String blendId = msg.getData().getString("BLEND_ID");
            Object payload = msg.obj;

            if (checkLocalPlugin(pluginName)) {
                LogUtils
                        .d("perftest",
                                "plugin [%s] installed in workshop anyway, start to  time is:%s  ",
                                pluginName, new Date().getTime());
                    long start = new Date().getTime();
                    // isLocal is true here, so an approved check ends in finishInstall rather than
                    // a download.
                    checkPermission(pluginName, blendId, true);
                    long end = new Date().getTime();
                    
                    StatUtils.insertRuntimeTime(appContext,
                            RuntimeFramework.getHostAPIKey(),
                            new Date().getTime(),
                            UserInfoCollector.getNetWorkType(appContext),
                            (end - start), "PLUGIN", pluginName
                                    + "_checkPermission");

                    if (RuntimeTest.ENABLE) {
                        RQPUtils.init();
                        RQPUtils.execute(GlobalConstants.VERSION_NAME,
                                pluginName + "_checkPermission", (end - start),
                                "plugin");
                    }
            } else {
                PluginClient pc = PluginClient.getInstance(appContext);
                // Built-in plugins get the same installer settings as the GUI path (blend id,
                // permission check, current URL) before downloading.
                if (PluginClient.isBuiltinPlugin(pluginName)) {
                    LogUtils
                            .d(TAG,
                                    "plugin [%s] is system default plguin, download it without infrom gui",
                                    pluginName);
                    IPluginInstaller installer = PluginClient.getInstance(
                            appContext).getInstaller(pluginName);
                    ((PluginInstallerImpl) installer).setBlendId(blendId);
                    ((PluginInstallerImpl) installer).enablePermissionCheck();
                    ((PluginInstallerImpl) installer).addAllowedUrl(AppInfoParser
                            .getInstance().getCurrentUrl());
                    PluginClient
                            .getInstance(appContext).downloadPlugin(installer);

                } else {
                    notifyUninstalledPlugin(blendId, pluginName);
                }
            }
        }

        /**
         * onPageStarted drops the current blend id. onPageLoaded injects nuwa.js and then discards
         * every PluginInfo, the installed-plugin set and the built-ins so the new page rebuilds
         * them. The bridge interface gets the message first, and because the map was just cleared,
         * onPageLoaded reaches only plugins created after that clear.
         */
        private void handlePostMessage(Message msg) {
            PostMessageData p = (PostMessageData)msg.obj;
            String blendId = p.blendId;
            String messageName = p.messageName;
            Object payload = p.payload;
            LogUtils.d(TAG, "postMessage " + messageName);

            NuwaInterface nuwaInterface = getNuwaInterface(blendId);
            if ("onPageStarted".equals(messageName)) {
                clearCurrentBlendId();
            } else if ("onPageLoaded".equals(messageName)) {
                injectNuwaJs(blendId);
                pluginInfos.clear();
                installingPlugins.clear();
                clearBuiltinPlugins();
            }

            nuwaInterface.onMessage(messageName, payload);

            // Only PluginInfos marked loaded forward the message to their plugins.
            for (PluginInfo info : pluginInfos.values()) {
                if (info.loaded) {
                    for (IPlugin plugin : info.suite.loadedPlugins.values()) {
                        if (plugin != null) {
                            plugin.onMessage(messageName, payload);
                        }
                    }
                }
            }
            
        }
    }

    /**
     * @param pluginName
     * @return 返回加载结果是否成功
     */
    private boolean loadPluginAfterInstall(String pluginName, NuwaWebview app) {
        // Mirrors the tail of finishInstall: drops the plugin from pendingLoads, injects its JS
        // modules and posts onAutoloadFinished once autoload is on and nothing is pending.
        boolean ok;
        pendingLoads.remove(pluginName);
        ok = loadJsModules(app, pluginName);
        if (autoloadEnabled && pendingLoads.isEmpty()) {
            app.postMessage("onAutoloadFinished", null);
        }

        return ok;
    }

    /**
     * 同步方法，非UI线程，需要在handler thread中调用
     * 
     * @param pluginName
     * @return 通过前期检查，返回值 true， 否则false
     */
    private boolean checkLocalPlugin(final String pluginName) {
        // Returns true only when the workshop directory exists, the plugin center lists the
        // plugin, the guard checks on the apk, JS directory and manifest pass, the native library
        // checks pass, and the compatibility check passes. It does file I/O and must run on the
        // install thread.
        final long start = new Date().getTime();
        String workshopPath;
        boolean result = true;

        LogUtils.d("perftest", "checkLocalPlugins [%s] start time : %s",
                pluginName, new Date().getTime());
        workshopPath = Locator.getWorkshopPath(new Meta(pluginName));
        File workshopDir = new File(workshopPath);
        LogUtils.d("ForTest", "try to load plugin " + pluginName + "in "
                + workshopPath);
        if (workshopDir.exists() && workshopDir.isDirectory()) {
            LogUtils
                    .d("perftest",
                            "plugin [%s] already installed in workshop, check integrity, start time is: %s",
                            pluginName, new Date().getTime());

            boolean pluginInstalledInPluginCenter = PluginCenterInfo
                    .isPluginInstalled(pluginName);
            // 卸载后，这里不删除文件夹，只是不加载文件夹中的plugin
            if (!pluginInstalledInPluginCenter) {
                // Uninstalling leaves the files in place, so the plugin center's record decides
                // whether they are used.
                LogUtils.d(TAG, "plugin [%s] already uninstalled!!!",
                        pluginName);
                return false;
            }

            /* Plugin code check */
            try {
                // The apk, JS directory and manifest are each checked. On failure, when no
                // download or install is in progress, the plugin is reported invalid and its
                // workshop directory is deleted, so the next check finds no directory.
                PluginGuard.getInstance().runtimeCheck(
                        Locator.getApkPath(new Meta(pluginName)), pluginName);
                PluginGuard
                        .getInstance()
                        .runtimeCheckDir(
                                Locator.getJsDirPath(new Meta(pluginName)),
                                pluginName);
                PluginGuard
                        .getInstance()
                        .runtimeCheck(
                                Locator.getManifestPath(new Meta(pluginName)),
                                pluginName);
            } catch (CheckFailedException e) {
                e.printStackTrace();
                if (!PluginClient.getInstance(appContext).isPluginDownloadOrInstallOngoing(pluginName)) {
                	/* The plugin files failed the check: report it and remove them */
                	PluginClient.getInstance(appContext).notifyPluginInvalid(pluginName);
                    FileUtils.deleteDirectory(workshopPath);
                }
                return false;
            }

            File lib = null;
            // The private data directory holds the native libraries that finishInstall copies from
            // the workshop.
            String libPath = Locator.getPrivateDirPath(new Meta(pluginName));
            LogUtils.d(TAG, "libPath = " + libPath);
            lib = new File(libPath);
            boolean copyTo = false;
            boolean checkResult = true;
            // Private directory missing: isPluginBuiltin decides whether the workshop libraries
            // need their own guard check. The copy itself happens later in finishInstall.
            if (!lib.exists() || !lib.isDirectory()) {
                try {
                    copyTo = PluginGuard.getInstance().isPluginBuiltin(
                            Locator.getWsNativeLibDirPath(new Meta(pluginName)),
                            pluginName);
                } catch (CheckFailedException e) {
                    e.printStackTrace();
                    checkResult = false;
                    return checkResult;
                }
                if (copyTo) {
                    LogUtils
                            .d(TAG,
                                    "lib files in data dir missed, we need to copy from sdcard later");
                    try {
                        PluginGuard.getInstance().runtimeCheckDir(
                                Locator.getWsNativeLibDirPath(new Meta(
                                        pluginName)), pluginName);
                    } catch (CheckFailedException e) {
                        e.printStackTrace();
                        checkResult = false;
                        return checkResult;
                    }
                }
            } else {
                // Private directory present: if its so subdirectory differs from the workshop
                // library directory, the workshop libraries are checked again. A failure deletes
                // the private directory so a later finishInstall copies afresh.
                Meta meta = new Meta(pluginName);
                String privateDirPath = Locator.getPrivateDirPath(meta);
                String soPath = privateDirPath + "/so/";
                copyTo = true;
                
                if(!FileUtils.compareDir(new File(soPath), new File(Locator.getWsNativeLibDirPath(meta)))){
                	LogUtils
                    .d(TAG,
                            "lib files in data dir missed, we need to copy from sdcard later...");
                    copyTo = false;
                }
                /*guard*/
                if (!copyTo) {
                    try {
                        PluginGuard
                                .getInstance()
                                .runtimeCheckDir(
                                        Locator.getWsNativeLibDirPath(new Meta(
                                                pluginName)), pluginName);
                    } catch (CheckFailedException e) {
                        e.printStackTrace();
                        checkResult = false;
                        FileUtils.deleteDirectory(privateDirPath);
                        return checkResult;
                    }
                }
            }

            String currentVersion;
            PluginLocalParser manifestParser;

            // Reads the version declared in the local manifest.
            manifestParser = new PluginLocalParser(pluginName,
                    Locator.getManifestPath(new Meta(pluginName)));
            currentVersion = manifestParser.getPluginVersion();

            String latestVersion = "";
            PluginData data = PluginCenterInfo.getPluginDataByID(pluginName);
            if (data != null) {
                latestVersion = data.getVersion();
                if (data.getStatus() != STATUS.NEEDUPDATE && !currentVersion.equals("")) {
                    currentVersion.equals(latestVersion);
                }
            }

            /* local compatibility check */
            boolean bSafeAndCompatible = false;

            // The compatibility check against the runtime's plugin version code alone decides the
            // result at this point.
            boolean isCompatible = PluginGuard.getInstance()
                    .checkCompatibility(
                            GlobalConstants.VERSION_CODE_PLG,
                            pluginName);

            bSafeAndCompatible = (isCompatible);

            result = bSafeAndCompatible;
        } else {
            // No workshop directory means the plugin is not present locally.
            result = false;
        }

        // Timing is recorded only for runs that reach this point; the early returns above skip it.
        long end = new Date().getTime();
        StatUtils.insertRuntimeTime(appContext,
                RuntimeFramework.getHostAPIKey(), new Date().getTime(),
                UserInfoCollector.getNetWorkType(appContext), (end - start),
                "PLUGIN", pluginName + "_CheckLocalPlugins");

        if (RuntimeTest.ENABLE) {
            RQPUtils.init();
            RQPUtils.execute(GlobalConstants.VERSION_NAME, pluginName
                    + "_CheckLocalPlugins", (end - start), "plugin");
        }
        return result;
    }

    /**
     * Stores the blend id for new PluginInfos and writes it into the extras ak field of every
     * loaded plugin that has extras.
     */
    final void setCurrentBlendId(String blendId) {
        currentBlendId = blendId;
        for(PluginInfo pluginInfo : pluginInfos.values()){
        	if(pluginInfo.suite != null){
        		for(IPlugin plugin : pluginInfo.suite.loadedPlugins.values()){
        			
        			if(plugin != null){
        				if(null != plugin.getExtras()){
                			plugin.getExtras().ak = blendId;
                		}
        			}
        		
        		}
        	}
        }
    }

    /**
     * Reverse of setCurrentBlendId: nulls the stored id and each loaded plugin's extras ak field.
     */
    private void clearCurrentBlendId() {
        currentBlendId = null;
        for(PluginInfo pluginInfo : pluginInfos.values()){
        	if(pluginInfo.suite != null){
        		for(IPlugin plugin : pluginInfo.suite.loadedPlugins.values()){
        			
        			if(plugin != null){
        				if(null != plugin.getExtras()){
                			plugin.getExtras().ak = null;
                		}
        			}
        		
        		}
        	}
        }
    }

    /**
     * Top blend id from LayerManager, looked up without a context.
     */
    private static String getTopBlendId2() {
        return LayerManager.getInstance(null).getTopBlendId();
    }
    
    /**
     * True when the private so directory matches the workshop native library directory, as judged
     * by FileUtils.compareDir.
     */
    private static boolean soDirMatches(String pluginName){
    	Meta meta = new Meta(pluginName);
    	return FileUtils.compareDir(new File(Locator.getPrivateDirPath(meta)+"/so/"), new File(Locator.getWsNativeLibDirPath(meta)));
    }
  
    /**
     * Runs its body only on the first call in the process.
     */
    private static void initStateFlags() {
        if (!initDone) {
            initFlag = false;
            initDone = true;
        }
    }

    /**
     * Drops each suite while keeping the PluginInfo entries themselves.
     */
    private void clearPluginDrivers(){
        for (PluginInfo pluginInfo : pluginInfos.values()) {

            if (pluginInfo.suite != null) {
                pluginInfo.suite = null;
            }
        }
    }
    
	/**
	 * Sets the private plugin directory from the app-private "plugins" dir. The first run
	 * registers this manager with PluginClient; a repeat run pauses, destroys and detaches the
	 * plugins already loaded.
	 */
	private void init() {
		
        LogUtils.d(TAG, "init()");
        Locator.setPrivateDir(appContext.getDir("plugins", Context.MODE_PRIVATE).getAbsolutePath());

        if (firstInit) {
            firstInit = false;
        	PluginClient.getInstance(appContext).setPluginManager(this);
        } else {
            onPauseAll(false);
            destroyAll();
            clearPluginDrivers();
        }
    }

    /*
     * copy .so files from the workshop into the private data dir when it is missing or empty
     */
    private static void copyNativeLibsToDataDir(String pluginName) throws IOException {
        // Copies the workshop native libraries into the private directory when that directory is
        // missing or empty; a non-empty directory is left as is, and a missing workshop directory
        // is only logged.
        String nativeLibOutPath = Locator.getWsNativeLibDirPath(new Meta(pluginName));
        File lib = new File(nativeLibOutPath);
        if (lib.exists() && lib.isDirectory()) {
            String privateDirPath = Locator.getPrivateDirPath(new Meta(pluginName));
            File privateDirFile = new File(privateDirPath);
            if (privateDirFile.exists() && privateDirFile.isDirectory()) {
                File[] files = privateDirFile.listFiles();
                if (files.length != 0) {
                    LogUtils.d(TAG, "The file num in path %s is %d, don't need to copy so to dataDir", privateDirPath, files.length);
                    return;
                }
                LogUtils.d(TAG, "The file num in path %s is 0, copy so to dataDir", privateDirPath);
            }
            FileUtils.createDirAndCopyTo(nativeLibOutPath, privateDirPath);
        } else {
            LogUtils.e(TAG, "Be attention, the so dir path %s is not exists", nativeLibOutPath);
        }
    }

    /**
     * Hands out a PluginInstallerImpl bound to the given manager, plugin id and options.
     */
    @Override
    public IPluginInstaller createInstaller(IPluginManager manager, String pluginId, JSONObject options) {
        return new PluginInstallerImpl(manager, pluginId, options);
    }
    
    /**
     * Copies native libraries, loads the suite if needed and injects its JS modules, then emits a
     * "complete" or "error" event to the webview. Returns true only when loading and injection
     * both succeed, and returns false early, before any event, if the library copy throws.
     */
    @Override
    public boolean finishInstall(String pluginName, final String blendId) {
        final long startTime = new Date().getTime();
        LogUtils.d(TAG, "finishInstall and plg name : %s ", pluginName);
        
        
        /*
         * copy .so file into data/data dir for load
         */
        try {
            String nativeLibOutPath = Locator
                    .getWsNativeLibDirPath(new Meta(pluginName));
            File lib = new File(nativeLibOutPath);
            
            if (!lib.exists() || !lib.isDirectory()) {
            	LogUtils
                    .e(TAG,
                            "Be attention, the so dir path %s is not exists",
                            nativeLibOutPath);
            } else {
            	String privateDirPath = Locator.getPrivateDirPath(new Meta(pluginName));
            	File privateDirFile = new File(privateDirPath);
            	// The copy runs when the private directory is missing or empty, which is the same
            	// rule as copyNativeLibsToDataDir.
            	if(!privateDirFile.exists() || !privateDirFile.isDirectory()){
            		FileUtils.createDirAndCopyTo(nativeLibOutPath, privateDirPath);
            	}else{
            		File[] files = privateDirFile.listFiles();
            		if(files.length != 0){
                		LogUtils.d(TAG,"The file num in path %s is %d, don't need to copy so to dataDir", privateDirPath,files.length);
                	}else{
                		LogUtils.d(TAG,"The file num in path %s is 0, copy so to dataDir", privateDirPath);
                		FileUtils.createDirAndCopyTo(nativeLibOutPath, privateDirPath);
                	}
            	}
            } 
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        NuwaWebview nuwaWebview = getNuwaWebview(blendId);
        NuwaInterface nuwaInterface = getNuwaInterface(blendId);
        boolean pluginLoaded = true;
        boolean autoLoadFinished = true;
        // Creates the PluginInfo if this is the first time the plugin is seen, so a fresh install
        // gets an entry.
        PluginInfo info = getOrCreatePluginInfo(pluginName);
        
        /*
         * 按需加载插件
         */
        if (info.needsLoad && !info.loaded) {
            // Only a PluginInfo marked needsLoad and not yet loaded is loaded here; otherwise
            // pluginLoaded stays true.
            pluginLoaded = info.load(nuwaInterface, nuwaWebview);
        }

        // JS modules are injected only after the native side has loaded; onAutoloadFinished goes
        // out once autoload is on and nothing remains pending.
        if (pluginLoaded) {
            pendingLoads.remove(pluginName);
            autoLoadFinished = loadJsModules(nuwaWebview, pluginName);

            if (autoloadEnabled && pendingLoads.isEmpty()) {
                nuwaWebview.postMessage("onAutoloadFinished", null);
            }
        }
        boolean ok = pluginLoaded && autoLoadFinished;

        if (ok) {
            LogUtils.d("perftest",
                    "plugin [%s] has been loaded, and time is:%s  ", pluginName,
                    new Date().getTime());

            // The onFinishInstall payload is the domain URL when set; otherwise the page URL is
            // read on the activity's UI thread, and nothing is sent if the activity is gone or
            // finishing.
            final String url = nuwaWebview.getDomainUrl();
            if (!TextUtils.isEmpty(url)) {
                nuwaWebview.postMessage("onFinishInstall", url);
            } else {
                final Activity ctx = null != nuwaInterface ? nuwaInterface.getActivity() :null;
                if (null != ctx && !ctx.isFinishing()) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nuwaWebview.postMessage("onFinishInstall",
                                    nuwaWebview.getUrl());

                        }
                    });
                }

            }

            // After the complete event the plugin joins installingPlugins, so execPlugin stops
            // treating it as uninstalled before the plugin center catches up.
            nuwaWebview.sendJavascript(PluginInstallerImpl.buildEmitScript("complete",
                    pluginName, null));
            /*安装完成再加入installing plugins*/
            installingPlugins.add(pluginName);
            /*  执行安装状态设置 */
            PluginData data = PluginCenterInfo.getPluginDataByID(pluginName);
            // The load status is set to true unless the plugin center already reports INSTALLED or
            // NEEDUPDATE.
            if (!(data != null && (data.getStatus() == PluginData.STATUS.INSTALLED
            		|| data.getStatus() == PluginData.STATUS.NEEDUPDATE))) {
            	PluginClient.getInstance(appContext).setLoadPluginStatus(pluginName, true);
            }
           
        } else {
            // On failure the error event is emitted, the load status is set to false, and the
            // workshop copy is deleted so a later checkLocalPlugin finds no directory.
            nuwaWebview.sendJavascript(PluginInstallerImpl.buildEmitScript(
                    "error", pluginName, null));
            PluginClient.getInstance(appContext).setLoadPluginStatus(pluginName, false);
            
            /* 安装不成功,删除useless文件 */
            final String workshopPath = Locator.getWorkshopPath(new Meta(pluginName));
            FileUtils.deleteDirectory(workshopPath);
            LogUtils.d(TAG, "delete useless plg files successful");
        }
        /*取宿主APIKEY*/
        String APIKEY = RuntimeFramework.getHostAPIKey();
        final long finishTime = new Date().getTime();
        // Timing is recorded for both outcomes under "plugin name_finishInstall".
        StatUtils.insertRuntimeTime(appContext, APIKEY, new Date().getTime(),
                UserInfoCollector.getNetWorkType(appContext),
                (finishTime - startTime), "PLUGIN", pluginName + "_finishInstall");

        if (RuntimeTest.ENABLE) {
            RQPUtils.init();
            RQPUtils.execute(GlobalConstants.VERSION_NAME, pluginName
                    + "_finishInstall", (finishTime - startTime), "plugin");
        }
        return ok;
    }

    /**
     * Queues an install request for the install thread; the plugin id and blend id travel in the
     * message bundle and the options in msg.obj.
     */
    void sendInstallMessage(final String blendId,final String pluginId, JSONObject options){
    	final Message msg = installHandler.obtainMessage(MSG_INSTALL_PLUGIN);
    	Bundle bundle = msg.getData();
    	bundle.putString("PLUGIN_NAME", pluginId);
    	bundle.putString("BLEND_ID", blendId);
    	msg.obj = options;
    	msg.sendToTarget();
    }
    /**
     * After removal, execPlugin again depends only on the plugin center to decide whether the
     * plugin is installed.
     */
    @Override
    public void removeInstallingExecList(String serviceId){
    	if(installingPlugins.size() > 0 && installingPlugins.contains(serviceId)){
            installingPlugins.remove(serviceId);
        }
    }
    /**
     * Compares the manifest's permissions with those already granted to the current app and asks
     * only about the rest. If isSafe reports true for what is left, it continues at once:
     * finishInstall for a local plugin, or installer.loadPlugin for a downloaded one. Otherwise
     * the confirm listener decides, and with no listener nothing further happens.
     */
    @Override
    public void checkPermission(final String pluginId, final String blendId, final boolean isLocal){
    	final PluginInstallerImpl installer = (PluginInstallerImpl)PluginClient.getInstance(appContext).getInstaller(pluginId);
        final ILAPermissionConfirm listener = PluginCenter.getInstance(appContext).getLAPermissionConfirmListener();
        final String manifestPath = Locator.getManifestPath(new Meta(pluginId));
        PermissionInfo newInfo = PermissionManager.getInstance(appContext)
                .parsePermissions(manifestPath);
        LogUtils.e(TAG, pluginId + " manifest permission info:\n" + newInfo.toString());
        /*
         * 按订阅状态取已授权的权限
         */
        String appId = AppInfoParser.getInstance().getCurrentAppId();
        boolean isSubscribed = LAGUIProxyHub.getInstance().getLAAppManager().hasSubscribed(appId);
        PermissionInfo permission = null;
        // Makes a single pass. A subscribed app uses its stored permissions; an unsubscribed app
        // with a stored record has that record deleted and then uses its temporary permissions.
        while (true) {
            if (isSubscribed) {
                permission = PermissionManager.getInstance(appContext).queryPermission(appId);
                break;
            } else if (PermissionManager.getInstance(appContext).queryPermission(appId) != null) {
                /*
                 * 说明appId之前subscribe过，但是现在unsubscribe了，
                 * 需要删除appId的记录
                 */
                LogUtils.d(TAG, "app " + appId + "must be unsubscribed, delete its record.");
                PermissionManager.getInstance(appContext).deleteLAPermission(appId);
            }
            permission = PermissionManager.getInstance(appContext).getLATempPermission(appId);
            break;
        }
        if (permission != null) {
            // Granted permissions are subtracted from the manifest set: with manifest {A,B,C} and
            // granted {A}, only {B,C} is judged or shown.
            Set<String> set = newInfo.toSet();
            set.removeAll(permission.toSet());
            newInfo = new PermissionInfo(set);
            LogUtils.e(TAG, "info after process:\n" + newInfo.toString());
        }
        if (newInfo.isSafe()) {
            if(isLocal){
            	LogUtils.e(TAG, "plg is safe and plg is local");
            	finishInstall(pluginId, blendId);
            }else{
            	LogUtils.e(TAG, "plg is safe and plg is downloaded");
            	installer.loadPlugin(appContext);
            }
        } else {
            // The prompt shows the app's name next to the permissions still needing approval.
            newInfo.setAppName(AppInfoParser.getInstance().getAppName(appId));
            if (listener != null) {
                listener.show(new ILAPermissionControl() {

                    @Override
                    public void postResult(boolean result) {
                        LogUtils.e("Permission", "postResult: " + result);
                        PermissionManager permissionManager = PermissionManager.getInstance(appContext);
                        // Approval continues the install, and declining cancels the installer for
                        // a local plugin or the authorization for a downloaded one.
                        if (result) {
                            if(isLocal){
                            	finishInstall(pluginId, blendId);
                            }else{
                            	installer.loadPlugin(appContext);
                            }
                            // Stores the full manifest set, not just the prompted remainder: as
                            // stored permissions for a subscribed app, or as temporary ones
                            // otherwise.
                            PermissionInfo newInfo = permissionManager
                                    .parsePermissions(manifestPath);
                            
                            if (isSubscribed) {
                                permissionManager.setLAPermission(AppInfoParser.getInstance().getAppName(appId), appId, newInfo);
                            } else {
                                permissionManager.setLATempPermission(appId, newInfo.getPermission());
                            }
                        } else {
                        	if(isLocal){
                        		installer.onCancel();
                        	}else{
                        		PluginClient.getInstance(appContext).cancelPermissionAuthorize(pluginId);
                        	}
                        }
                        
                    }

                }, newInfo);
            }
        }
    }
}
