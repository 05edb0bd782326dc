package com.baidu.lappgui.myapp;

import com.baidu.lappgui.data.LightAppInfo;

/**
 * Shortcut listener interface. It can be used to deal with
 * the user interface operations.
 */
public interface UiController {

    void onBackPressedRequest();

    /**
     * Called when a shortcut is clicked outside edit mode, after its new flag has been cleared.
     */
    void onInfoClickRequest(LightAppInfo lappInfo);

    void onDeletionRequest(LightAppInfo info);

    /**
     * Called after the dragged order is saved and before edit mode ends.
     */
    void onEditDoneRequest();
}
