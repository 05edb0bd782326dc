/*
 * InstallerConfirmSwitch forwards installer events here with the plugin's data; show receives the
 * control through which the user's answer goes back.
 */
package com.baidu.sumeru.lightapp.gui.api;

import com.baidu.sumeru.lightapp.plugin.PluginData;

/**
 * The GUI asking the user to install a plugin and following its installation.
 */
public interface ILAInstallerConfirm {
    void show(IPluginInstallerControl control, PluginData plugin);

    void dismiss();

    void onComplete(PluginData plugin);

    void onError(int errorCode, PluginData plugin);

    void onProgress(PluginData data, int dlSize, int totalSize, float speed);

    void onStatus(int status, PluginData data);
}
