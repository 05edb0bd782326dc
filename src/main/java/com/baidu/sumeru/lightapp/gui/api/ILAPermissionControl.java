/*
 * The GUI passes the user's yes or no as the boolean.
 */
package com.baidu.sumeru.lightapp.gui.api;

/**
 * Takes the user's answer to a permission request.
 */
public interface ILAPermissionControl {
    void postResult(boolean result);
}
