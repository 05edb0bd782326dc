/*
 * Base IPlugin that stores the values the host sets and gives empty lifecycle callbacks, so
 * execute is the only method a plugin must write. Results reach the page by rendering a
 * PluginResult into a callback script and sending it through the web view given to setView. It
 * also resolves per-plugin data and native library paths, and owns a message thread that starts on
 * first use.
 */
package com.baidu.sumeru.nuwa.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;

import com.baidu.sumeru.lightapp.plugin.Locator;
import com.baidu.sumeru.lightapp.plugin.PluginGuard;
import com.baidu.sumeru.lightapp.plugin.PluginGuard.CheckFailedException;
import com.baidu.sumeru.nuwa.api.PluginResult.Status;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Plugin implements IPlugin {
    public static final String LIB_DIR_NAME = "so";
    public static final String DATA_DIR_NAME = "data";
    public NuwaInterface nuwa;
    public INuwaWebView webView;
    public String name;
    public String suiteName;
    public String version;
    public Extras extras;
    private Context context;
    private String webviewBlendId;
    private HandlerThread msgThread;

    public Plugin() {
    }

    /**
     * Resolves the directory through Locator, then runs the PluginGuard check on it. When the
     * check throws, the trace is printed and an empty string is returned instead of the path, so
     * callers must test for it.
     */
    public static String getDataDir(String pluginName, String pluginVersionCode) {
        String pluginDataDir = Locator.getDataDirPath(new Locator.Meta(pluginName, pluginVersionCode));

        try {
            PluginGuard.getInstance().runtimeCheckDir(pluginDataDir, pluginName);
            return pluginDataDir;
        } catch (CheckFailedException e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean isSynch(String action) {
        return false;
    }

    public void setContext(NuwaInterface nuwa) {
        this.nuwa = nuwa;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setSuiteName(String suiteName) {
        this.suiteName = suiteName;
    }

    public String getSuiteName() {
        return this.suiteName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public void setPluginContext(Context context) {
        this.context = context;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public Extras getExtras() {
        return this.extras;
    }

    public void setWebviewBlendId(String webviewBlendId) {
        this.webviewBlendId = webviewBlendId;
    }

    public String getWebviewBlendId() {
        return this.webviewBlendId;
    }

    public void setView(INuwaWebView webView) {
        this.webView = webView;
    }

    public Context getPluginContext() {
        return this.context;
    }

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    /**
     * Subclasses handle the named action here; callbackId is the id that success and error later
     * pass back to the page.
     */
    public abstract PluginResult execute(String action, JSONArray args, String callbackId) throws JSONException;

    public Object onMessage(String id, Object data) {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onOverrideUrlLoading(String url) {
        return false;
    }

    /**
     * Each script-sending helper below does nothing when no web view has been set.
     */
    public void sendJavascript(String statement) {
        if (this.webView != null) {
            this.webView.sendJavascript(statement);
        }
    }

    /**
     * Uses the result's own status as is; only the callback function name marks it as a success.
     */
    public void success(PluginResult pluginResult, String callbackId) {
        if (this.webView != null) {
            this.webView.sendJavascript(pluginResult.toSuccessCallbackString(callbackId));
        }
    }

    /**
     * Wraps the message in an OK result, so the page sees status 1 with the object's JSON as the
     * message.
     */
    public void success(JSONObject message, String callbackId) {
        if (this.webView != null) {
            this.webView.sendJavascript((new PluginResult(Status.OK, message)).toSuccessCallbackString(callbackId));
        }
    }

    public void success(String message, String callbackId) {
        if (this.webView != null) {
            this.webView.sendJavascript((new PluginResult(Status.OK, message)).toSuccessCallbackString(callbackId));
        }
    }

    public void error(PluginResult pluginResult, String callbackId) {
        if (this.webView != null) {
            this.webView.sendJavascript(pluginResult.toErrorCallbackString(callbackId));
        }
    }

    /**
     * The object becomes the message as is, not wrapped in error_code/error_info as the string
     * form below is.
     */
    public void error(JSONObject message, String callbackId) {
        if (this.webView != null) {
            this.webView.sendJavascript((new PluginResult(Status.ERROR, message)).toErrorCallbackString(callbackId));
        }

    }

    /**
     * ERROR status makes the message {"error_code":9,"error_info":<message>}.
     */
    public void error(String message, String callbackId) {
        if (this.webView != null) {
            this.webView.sendJavascript((new PluginResult(Status.ERROR, message)).toErrorCallbackString(callbackId));
        }

    }

    /**
     * Builds a File inside the data directory Locator gives for this plugin's name alone, with no
     * version; the file need not exist.
     */
    public File getFile(String fileName) throws CheckFailedException {
        String dataPath = Locator.getDataDirPath(new Locator.Meta(this.name));
        File file = new File(dataPath + "/" + fileName);
        // On SDK levels above 8, write permission is cleared for all users, owner included.
        if (Build.VERSION.SDK_INT > 8) {
            file.setWritable(false, false);
        }

        return file;
    }

    /**
     * Needs nuwa set through setContext, because the library path starts from its activity's
     * private plugins directory: plugins/<name>/so/<abi>/<libName>.so.
     */
    public void loadLibrary(String libName) throws CheckFailedException {
        // The ABI folder comes from the os.arch prefix and falls back to armeabi. For example,
        // armv7l gives armeabi-v7a, while i686 gives armeabi because only an x86 prefix selects
        // x86.
        String arch = System.getProperty("os.arch");
        String libABI = "armeabi";
        if (arch.startsWith("mips")) {
            libABI = "mips";
        } else if (arch.startsWith("x86")) {
            libABI = "x86";
        } else if (arch.startsWith("armv7")) {
            libABI = "armeabi-v7a";
        }

        System.load(this.nuwa.getActivity().getDir("plugins", 0).getAbsolutePath() + "/" + this.name + "/" + "so" + "/" + libABI + "/" + libName + ".so");
    }

    /**
     * Creates and starts one HandlerThread per plugin on the first call, named Msg-Thread- plus
     * the plugin name; later calls reuse it.
     */
    public Looper getMsgLooper() {
        if (this.msgThread == null) {
            this.msgThread = new HandlerThread("Msg-Thread-" + this.name);
            this.msgThread.start();
        }

        return this.msgThread.getLooper();
    }

    /**
     * Expects getMsgLooper to have created the thread already; it starts the thread only when it
     * is not alive.
     */
    public void startMsgThread() {
        if (!this.msgThread.isAlive()) {
            this.msgThread.start();
        }

    }

    public void quitMsgThread() {
        if (this.msgThread != null) {
            this.msgThread.quit();
        }

    }

    public static class Extras {
        public String ak;

        public Extras(String ak) {
            this.ak = ak;
        }
    }
}
