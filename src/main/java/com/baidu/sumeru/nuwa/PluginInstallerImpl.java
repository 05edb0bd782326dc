/*
 * Tracks one plugin install and relays its events to two listeners: JavaScript in the WebView,
 * through pluginManager.executeJs with a script from buildEmitScript, and an optional
 * IInstallerSwitch, through numeric onMessage codes. The latest progress is stored so that a
 * switch attached later is sent it at once. The class also holds a per-install permission flag and
 * a list of allowed URLs. loadPlugin finishes the install through the manager and records either
 * an install stat or a failure stat.
 */
package com.baidu.sumeru.nuwa;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.gui.api.IInstallerSwitch;
import com.baidu.sumeru.lightapp.permission.AppInfoParser;
import com.baidu.sumeru.lightapp.plugin.Locator;
import com.baidu.sumeru.lightapp.plugin.PluginData;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.stat.LightEnum;
import com.baidu.sumeru.lightapp.stat.StatUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 插件安装器实现.
final class PluginInstallerImpl implements IPluginInstaller {
    /**
     * Codes passed to installerSwitch.onMessage; onStatus and onComplete pass other codes (3 and
     * 0) directly.
     */
    final class MessageType {
        public static final int ERROR = 1;
        public static final int PROGRESS = 2;

        private MessageType() {}
    }
    public static final String STATUS_COMPLETE = "complete";
    public static final String STATUS_ERROR = "error";
    public static final String STATUS_PROGRESS = "progress";
    public static final String STATUS_CANCEL = "cancel";
    public static final String TAG = "PluginInstaller";
    /**
     * Cast from IPluginManager in the constructor and in updatePluginManager, so any other
     * implementation throws ClassCastException there; while null, JavaScript gets no events.
     */
    private NuwaPluginManager pluginManager;
    // 插件名称.
    public String pluginName;
    // 当前进度.
    private int currentProgress = 0;
    // 最大进度.
    private int maxProgress = 0;
    /**
     * The last values given to onProgress, kept so setInstallerSwitch can replay them.
     */
    private float progressValue = 0;
    // 插件版本.
    public String pluginVersion = "";

    private JSONObject params;
    private IInstallerSwitch installerSwitch = null;
    private boolean permissionCheckEnabled;
    private ArrayList<String> allowedUrls = new ArrayList<String>();
    private String blendId = "";

    public PluginInstallerImpl(IPluginManager pluginManager, String pluginName, JSONObject params) {
        this.pluginManager = (NuwaPluginManager) pluginManager;
        this.pluginName = pluginName;
        this.params = params;
        if (this.params != null) {
            try {
                // getString throws when "key_version" is missing; the exception is only printed
                // and pluginVersion stays "", which loadPlugin later fills from Locator.
                pluginVersion = this.params.getString("key_version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final String getPluginName() {
        return pluginName;
    }

    @Override
    public final String getPluginVersion() {
        return pluginVersion;
    }

    @Override
    public final String getBlendId() {
        return blendId;
    }

    public final void setBlendId(String blendId) {
        this.blendId = blendId;
    }

    @Override
    public final void setInstallerSwitch(IInstallerSwitch installerSwitch) {
        this.installerSwitch = installerSwitch;
        // 保留的进度信息, 回调给webview里的js层.
        if (currentProgress != 0 && maxProgress != 0) {
            onProgress(currentProgress, maxProgress, progressValue);
        }
    }

    @Override
    public final void updatePluginManager(IPluginManager pluginManager) {
        this.pluginManager = (NuwaPluginManager) pluginManager;
    }

    @Override
    public final void onError(int error) {
        if (pluginManager != null) {
            // The code reaches JavaScript as a string; for example, error 4001 emits
            // _emit('<plugin>', 'error', '4001').
            pluginManager.executeJs(pluginName, blendId, PluginInstallerImpl.buildEmitScript(PluginInstallerImpl.STATUS_ERROR,
                    pluginName, String.valueOf(error)));
        }
        if (installerSwitch != null) {
            installerSwitch.onMessage(MessageType.ERROR, error);
        }
    }

    @Override
    public final void onProgress(int currentProgress, int maxProgress, float progressValue) {
        this.currentProgress = currentProgress;
        this.maxProgress = maxProgress;
        this.progressValue = progressValue;
        // Float division then truncation: current 30 and max 120 give 0.25 * 100 = 25, and 1 of 3
        // gives 33.
        int progress = (int) (currentProgress / (float) maxProgress * 100f);
        if (pluginManager != null) {
            pluginManager.executeJs(pluginName, blendId, buildEmitScript(PluginInstallerImpl.STATUS_PROGRESS, pluginName,
                    String.valueOf(progress)));
        }
        if (installerSwitch != null) {
            // The switch gets the raw counts and value, not the percentage sent to JavaScript.
            InstallerProgress installerProgress = new InstallerProgress(currentProgress, maxProgress, progressValue);
            installerSwitch.onMessage(MessageType.PROGRESS, installerProgress);
        }
    }

    @Override
    public final void onCancel() {
        if (pluginManager != null) {
            pluginManager.executeJs(pluginName, blendId, buildEmitScript(PluginInstallerImpl.STATUS_CANCEL, pluginName, null));
        }
    }

    private static void noop() {}

    public static String buildEmitScript(String type, String plugin, String data) {
        // buildEmitScript("progress", "maps", "25") yields try{nuwa.pm._emit('maps', 'progress',
        // '25')}catch(e){console.log('exception firing progress' + e);}; with null data the third
        // argument is left out.
        String script = "try{" + "nuwa.pm._emit('" + plugin + "', '" + type + "'";
        if (data != null) {
            script += ", '" + data + "'";
        }
        script += ")" + "}catch(e){" + "console.log('exception firing " + type + "' + e);" + "}";
        return script;
    }

    @Override
    public final void onStatus(int status) {
        // Only the download-cancel status reaches JavaScript, as a cancel event, while every
        // status is forwarded to the switch.
        if (status == PluginData.STATUS_PLUGIN_DOWNLOAD_CANCEL && pluginManager != null) {
            pluginManager.executeJs(pluginName, blendId, buildEmitScript(PluginInstallerImpl.STATUS_CANCEL, pluginName, null));
        }
        if (installerSwitch != null) {
            installerSwitch.onMessage(3, status);
        }
    }

    public final void enablePermissionCheck() {
        this.permissionCheckEnabled = true;
    }

    @Override
    public final boolean needPermissionCheck() {
        return permissionCheckEnabled;
    }

    public final void addAllowedUrl(String url) {
        allowedUrls.add(url);
    }

    @Override
    public final boolean checkUrl(String url) {
        // Exact string match against URLs added through addAllowedUrl; with an empty list every
        // URL is rejected.
        return allowedUrls.contains(url);
    }

    @Override
    public final void onComplete(boolean hasUserPermission) {
        // With permission, the switch alone is told, with code 0 and a null payload; without it,
        // onError(4001) notifies both JavaScript and the switch.
        if (hasUserPermission) {
            if (installerSwitch != null) {
                installerSwitch.onMessage(0, null);
            }
        } else {
            onError(4001);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public final void loadPlugin(Context context) {
        if (pluginManager != null) {
            LogUtils.d(PluginInstallerImpl.TAG, "permission allowed, begin to load plugin %s" + pluginName);
            // The result decides whether the stat below is recorded as INSTALL or FAILED; no stat
            // is recorded when pluginManager is null.
            boolean result = pluginManager.finishInstall(pluginName, blendId);
            // Falls back to Locator's version when the constructor could not read one from params.
            if (pluginVersion == null || pluginVersion.isEmpty()) {
                pluginVersion = Locator.getFreshVersion(pluginName);
            }
            if (result) {
                StatUtils.insertPluginAction(context, RuntimeFramework.getHostAPIKey(), System.currentTimeMillis(),
                        LightEnum.ActionType.INSTALL, pluginName,
                        pluginVersion, GlobalConstants.getUserid(), AppInfoParser.getInstance().getCurrentAppId());
            }
            else {
                StatUtils.insertPluginAction(context, RuntimeFramework.getHostAPIKey(), System.currentTimeMillis(),
                        LightEnum.ActionType.FAILED, pluginName,
                        pluginVersion, GlobalConstants.getUserid(), AppInfoParser.getInstance().getCurrentAppId());
            }
        }
    }
}
