package com.baidu.sumeru.lightapp.activity;

import android.app.TabActivity;

/**
 * Tab variant; only exposes the underlying TabActivity through the bridge.
 */
public class RuntimeTabActivityBase extends GeneralActivityImpl implements SysTabActivityBridge {
    private SysTabActivitySuperBridge a = null;

    @Override
    public SysTabActivitySuperBridge getActivitySuperBridge() {
        return a;
    }

    @Override
    public void setActivitySuperBridge(SysTabActivitySuperBridge b, String apkPath) {
        super.setApkPath(apkPath);
        a = b;
    }

    @Override
    public TabActivity getActivity() {
        // Throws a NullPointerException if called before setActivitySuperBridge.
        return a.getActivity();
    }
}
