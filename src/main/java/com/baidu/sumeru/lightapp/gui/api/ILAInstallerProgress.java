/*
 * When bound, InstallerConfirmSwitch calls the overload without data instead of the inherited one.
 */
package com.baidu.sumeru.lightapp.gui.api;

/**
 * An installation followed from a plugin's details screen.
 */
public interface ILAInstallerProgress extends ILAInstallerConfirm {
    void onProgress(int dlSize, int totalSize, float speed);
}
