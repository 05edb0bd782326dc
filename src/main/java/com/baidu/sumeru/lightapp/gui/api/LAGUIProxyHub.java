/*
 * Process-wide registry where the GUI stores its ILAAppManager and ILAShareManager so the runtime
 * can fetch them later. Each getter returns null until its setter has run, and a later set
 * replaces the earlier object.
 */
package com.baidu.sumeru.lightapp.gui.api;

/**
 * Holds the GUI's app and share managers for the runtime.
 */
public class LAGUIProxyHub {

    private static LAGUIProxyHub sInstance = null;

    private ILAAppManager mAppManager = null;
    private ILAShareManager mShareManager = null;

    public static synchronized LAGUIProxyHub getInstance() {
        if (sInstance == null) {
            sInstance = new LAGUIProxyHub();
        }
        return sInstance;
    }

    public ILAAppManager getLAAppManager() {
        return mAppManager;
    }

    public void setLAAppManager(ILAAppManager appManager) {
        mAppManager = appManager;
    }

    public ILAShareManager getLAShareManager() {
        return mShareManager;
    }

    public void setLAShareManager(ILAShareManager shareManager) {
        mShareManager = shareManager;
    }
}
