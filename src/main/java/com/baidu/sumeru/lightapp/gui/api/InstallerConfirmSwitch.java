/*
 * Wraps the plugin's installer from PluginClient and registers itself as that installer's switch,
 * so progress and results arrive in onMessage. There each event becomes a call on the bound
 * ILAInstallerConfirm, with the plugin's data looked up each time. The control methods send the
 * user's choices to PluginClient by plugin id, and the IPluginInstaller methods forward to the
 * wrapped installer.
 */
package com.baidu.sumeru.lightapp.gui.api;

import android.content.Context;

import com.baidu.sumeru.lightapp.plugin.PluginClient;
import com.baidu.sumeru.lightapp.plugin.PluginData;
import com.baidu.sumeru.nuwa.IPluginInstaller;
import com.baidu.sumeru.nuwa.IPluginManager;
import com.baidu.sumeru.nuwa.InstallerProgress;

/**
 * Joins a plugin's installer and the GUI listener following it: the installer's events go to the
 * bound ILAInstallerConfirm with the plugin's data, the GUI's answers (confirm, cancel, pause,
 * resume, uninstall) go to the plugin service.
 */
public class InstallerConfirmSwitch implements IPluginInstaller, IPluginInstallerControl, IInstallerSwitch {

    private final Context context;
    private final String pluginId;
    private final IPluginInstaller installer;
    /**
     * Events that arrive before bindInstallerConfirm, or after binding null, are dropped, not
     * queued.
     */
    private ILAInstallerConfirm listener = null;

    public InstallerConfirmSwitch(Context context, String pluginId) {
        this.context = context.getApplicationContext();
        this.pluginId = pluginId;
        // May be null when PluginClient has no installer for the id; then this object is not
        // registered and receives no events.
        this.installer = PluginClient.getInstance(this.context).getInstaller(pluginId);
        if (installer != null) {
            installer.setInstallerSwitch(this);
        }
    }

    public void bindInstallerConfirm(ILAInstallerConfirm listener) {
        this.listener = listener;
    }

    public IPluginInstaller getPluginInstaller() {
        return installer;
    }

    @Override
    public void onMessage(int what, Object obj) {
        // A single read of the field, so the whole event goes to one listener even if
        // bindInstallerConfirm runs meanwhile.
        ILAInstallerConfirm l = listener;
        if (l == null) {
            return;
        }
        // Fetched fresh for every event, so listeners see the current data.
        PluginData data = PluginCenter.getInstance(context).getPluginDataByID(pluginId);
        if (data == null) {
            // A plugin unknown to PluginCenter still gets a PluginData built from its id, so
            // listeners never receive null data.
            data = (new PluginData.Builder(pluginId, "", pluginId)).create();
        }
        switch (what) {
        case 0:
            l.onComplete(data);
            break;
        case 1:
            // The error code arrives boxed; a null or non-Integer obj throws here.
            l.onError((Integer) obj, data);
            break;
        case 2:
            InstallerProgress p = (InstallerProgress) obj;
            // A progress listener gets only the numbers through its own overload; others get the
            // data too. Example: 300 of 1200 at 2.5 becomes onProgress(300, 1200, 2.5f).
            if (l instanceof ILAInstallerProgress) {
                ((ILAInstallerProgress) l).onProgress(p.getCurrentProgress(), p.getMaxProgress(),
                        p.getProgressValue());
            } else {
                l.onProgress(data, p.getCurrentProgress(), p.getMaxProgress(), p.getProgressValue());
            }
            break;
        case 3:
            l.onStatus((Integer) obj, data);
            break;
        // Unknown codes are ignored.
        default:
            break;
        }
    }

    @Override
    public void confirm() {
        // confirm starts the download with the installer object itself, while the other controls
        // name the plugin by id.
        PluginClient.getInstance(context).downloadPlugin(installer);
    }

    @Override
    public void cancel() {
        PluginClient.getInstance(context).cancelDownload(pluginId);
    }

    @Override
    public void pause() {
        PluginClient.getInstance(context).pauseDownload(pluginId);
    }

    @Override
    public void resume() {
        PluginClient.getInstance(context).resumeDownload(pluginId);
    }

    @Override
    public void uninstall() {
        PluginClient.getInstance(context).uninstallPlugin(pluginId);
    }

    @Override
    public String getPluginName() {
        return installer.getPluginName();
    }

    @Override
    public String getPluginVersion() {
        return installer.getPluginVersion();
    }

    @Override
    public String getBlendId() {
        return installer.getBlendId();
    }

    @Override
    public void setInstallerSwitch(IInstallerSwitch installerSwitch) {
        installer.setInstallerSwitch(installerSwitch);
    }

    @Override
    public void updatePluginManager(IPluginManager pluginManager) {
        installer.updatePluginManager(pluginManager);
    }

    @Override
    public void onError(int error) {
        installer.onError(error);
    }

    @Override
    public void onProgress(int currentProgress, int maxProgress, float progressValue) {
        installer.onProgress(currentProgress, maxProgress, progressValue);
    }

    @Override
    public void onCancel() {
        installer.onCancel();
    }

    @Override
    public void onStatus(int status) {
        installer.onStatus(status);
    }

    @Override
    public boolean needPermissionCheck() {
        return installer.needPermissionCheck();
    }

    @Override
    public boolean checkUrl(String url) {
        return installer.checkUrl(url);
    }

    @Override
    public void onComplete(boolean hasUserPermission) {
        installer.onComplete(hasUserPermission);
    }

    @Override
    public void loadPlugin(Context context) {
        installer.loadPlugin(context);
    }
}
