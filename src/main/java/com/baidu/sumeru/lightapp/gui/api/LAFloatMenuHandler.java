/*
 * Process-wide holder for one IFloatMenuSwitch. The GUI registers its switch with
 * setFloatMenuSwitch, and other code fetches it through getInstance().getFloatMenuSwitch(), which
 * returns null until a switch has been set.
 */
package com.baidu.sumeru.lightapp.gui.api;

import android.app.Activity;

/**
 * Holds the GUI's float menu for the runtime screens.
 */
public class LAFloatMenuHandler {

    public interface IFloatMenuSwitch {
        void setCurrentActivity(Activity activity);

        void showFloatMenu();

        void hideFloatMenu();
    }

    private static LAFloatMenuHandler sInstance = null;

    private IFloatMenuSwitch mFloatMenuSwitch = null;

    /**
     * The instance is created on the first call; synchronized so that concurrent first callers
     * share one instance.
     */
    public static synchronized LAFloatMenuHandler getInstance() {
        if (sInstance == null) {
            sInstance = new LAFloatMenuHandler();
        }
        return sInstance;
    }

    public IFloatMenuSwitch getFloatMenuSwitch() {
        return mFloatMenuSwitch;
    }

    public void setFloatMenuSwitch(IFloatMenuSwitch floatMenuSwitch) {
        mFloatMenuSwitch = floatMenuSwitch;
    }
}
