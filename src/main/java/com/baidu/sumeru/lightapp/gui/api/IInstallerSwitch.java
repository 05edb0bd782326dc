/*
 * InstallerConfirmSwitch casts obj by the what code, so senders must pass exactly these types.
 */
package com.baidu.sumeru.lightapp.gui.api;

/**
 * Receives an installer's events: 0 complete (null), 1 error (Integer code), 2 progress
 * (InstallerProgress), 3 status (Integer).
 */
public interface IInstallerSwitch {
    void onMessage(int what, Object obj);
}
