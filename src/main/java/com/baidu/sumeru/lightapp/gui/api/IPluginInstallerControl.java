package com.baidu.sumeru.lightapp.gui.api;

/**
 * What the GUI may do with a plugin's installation.
 */
public interface IPluginInstallerControl {
    void confirm();

    void cancel();

    void pause();

    void resume();

    void uninstall();
}
