/*
 * Facade the GUI uses over the plugin layer. List queries go straight to PluginCenterInfo and
 * updatePlugins forwards to PluginClient. The client calls back into onPluginUpdate, which records
 * whether the update fully succeeded and passes the result to the registered
 * IPluginUpdatedListener. The listener fields are plain slots that the GUI fills and the runtime
 * reads; each getter returns null until it is set. Install-progress listeners are kept per plugin
 * id in InstallerConfirmSwitch objects, bound on registration and unbound on removal.
 */
package com.baidu.sumeru.lightapp.gui.api;

import android.content.Context;

import com.baidu.sumeru.lightapp.plugin.PluginCenterInfo;
import com.baidu.sumeru.lightapp.plugin.PluginClient;
import com.baidu.sumeru.lightapp.plugin.PluginData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The plugin center as the GUI sees it: the plugin lists, the update of them, and the GUI
 * listeners the runtime calls (error page, install confirm, permission confirm, install progress).
 */
public class PluginCenter {

    public interface IPluginUpdatedListener {
        void onPluginUpdate(boolean updateResult, int errCode);
    }

    private static PluginCenter sInstance = null;

    /**
     * Stored as the application context, so the singleton does not hold on to the activity that
     * created it.
     */
    private final Context context;
    private ILAErrorPageHandler errorPageHandler = null;
    private ILAInstallerConfirm installerConfirmListener = null;
    private ILAPermissionConfirm permissionConfirmListener = null;
    private IPluginUpdatedListener updatedListener = null;
    /**
     * Switches keyed by plugin id; registering the same id again replaces the entry in the map.
     */
    private final HashMap<String, InstallerConfirmSwitch> progressSwitches = new HashMap<String, InstallerConfirmSwitch>();
    private boolean updated = false;

    private PluginCenter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized PluginCenter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginCenter(context);
        }
        return sInstance;
    }

    public ILAErrorPageHandler getErrorPageHandler() {
        return errorPageHandler;
    }

    public void setErrorPageHandler(ILAErrorPageHandler handler) {
        errorPageHandler = handler;
    }

    public ILAInstallerConfirm getLAInstallerConfirmListener() {
        return installerConfirmListener;
    }

    public void setLAInstallerConfirmListener(ILAInstallerConfirm listener) {
        installerConfirmListener = listener;
    }

    public ILAPermissionConfirm getLAPermissionConfirmListener() {
        return permissionConfirmListener;
    }

    public void setLAPermissionConfirmListener(ILAPermissionConfirm listener) {
        permissionConfirmListener = listener;
    }

    public PluginData getPluginDataByID(String id) {
        return PluginCenterInfo.getPluginDataByID(id);
    }

    public ArrayList<PluginData> getUpdatedPluginData() {
        return PluginCenterInfo.getAllNeedUpdate();
    }

    public ArrayList<PluginData> getUninstalledPluginData() {
        return PluginCenterInfo.getAllNeedInstall();
    }

    public ArrayList<PluginData> getInstalledPluginData() {
        return PluginCenterInfo.getAllInstalled();
    }

    /** follows the installation of a plugin from a details screen; the result controls it */
    public synchronized IPluginInstallerControl setLAInstallerProgressListener(ILAInstallerProgress listener,
            String id) {
        // A fresh switch is made on every call, so a second registration for the same id
        // overwrites the map entry and the earlier switch stays bound to its listener.
        InstallerConfirmSwitch installerSwitch = new InstallerConfirmSwitch(context, id);
        installerSwitch.bindInstallerConfirm(listener);
        progressSwitches.put(id, installerSwitch);
        return installerSwitch;
    }

    public synchronized void unbindeLAInstallerProgressListener(String id) {
        // Removing the switch from the map and binding null detaches the listener; an unknown id
        // is ignored.
        InstallerConfirmSwitch installerSwitch = progressSwitches.remove(id);
        if (installerSwitch != null) {
            installerSwitch.bindInstallerConfirm(null);
        }
    }

    public void setListener(IPluginUpdatedListener listener) {
        updatedListener = listener;
    }

    public void updatePlugins() {
        PluginClient.getInstance(context).updatePlugin();
    }

    /** true once the lists came complete from the server in this process */
    public boolean shouldIgnorePluginUpdate() {
        return updated;
    }

    /** the plugin service's answer to an update: errCode -1 is full success, 6000-6002 errors */
    public void onPluginUpdate(boolean updateResult, int errCode) {
        // Example: (true, -1) sets updated, while (true, 6000) or (false, -1) clears it, so a
        // later partial update resets shouldIgnorePluginUpdate to false.
        updated = updateResult && errCode == -1;
        // Read into a local once so that a concurrent setListener cannot swap it between the null
        // check and the call.
        IPluginUpdatedListener listener = updatedListener;
        if (listener != null) {
            listener.onPluginUpdate(updateResult, errCode);
        }
    }
}
