/*
 * show gets the permission details to display and the control whose postResult must receive the
 * user's choice.
 */
package com.baidu.sumeru.lightapp.gui.api;

import com.baidu.sumeru.lightapp.permission.PermissionManager;

/**
 * The GUI asking the user to grant a plugin's permissions; the answer goes to the control.
 */
public interface ILAPermissionConfirm {
    void show(ILAPermissionControl permissionControl, PermissionManager.PermissionInfo permissionInfo);

    void dismiss();
}
