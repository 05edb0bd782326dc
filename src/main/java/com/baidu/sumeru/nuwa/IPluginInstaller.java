/*
 * Contract for one installer: three getters identify the plugin, the setter and
 * updatePluginManager hand in collaborators, and the on* methods report install events as they
 * happen.
 */
package com.baidu.sumeru.nuwa;

import android.content.Context;

import com.baidu.sumeru.lightapp.gui.api.IInstallerSwitch;

/**
 * Installer of one plugin: follows its download and install, tells the page and the GUI (through
 * its installer switch) and loads the plugin when it is ready.
 */
public interface IPluginInstaller {
    String getPluginName();

    String getPluginVersion();

    String getBlendId();

    void setInstallerSwitch(IInstallerSwitch installerSwitch);

    void updatePluginManager(IPluginManager pluginManager);

    void onError(int error);

    /**
     * Takes the same three values InstallerProgress holds, so an implementation can pass them on
     * unchanged.
     */
    void onProgress(int currentProgress, int maxProgress, float progressValue);

    void onCancel();

    void onStatus(int status);

    boolean needPermissionCheck();

    boolean checkUrl(String url);

    void onComplete(boolean hasUserPermission);

    void loadPlugin(Context context);
}
