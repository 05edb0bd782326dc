/*
 * Tab-activity side of the bridge. It keeps the super bridge and APK path and returns the
 * TabActivity that bridge exposes.
 */
package com.baidu.sumeru.lightapp.activity;

import android.app.TabActivity;

public class RuntimeTabActivityBase extends GeneralActivityImpl implements SysTabActivityBridge {
    private SysTabActivitySuperBridge superBridge = null;

    @Override
    public SysTabActivitySuperBridge getActivitySuperBridge() {
        return superBridge;
    }

    @Override
    public void setActivitySuperBridge(SysTabActivitySuperBridge bridge, String apkPath) {
        super.setApkPath(apkPath);
        superBridge = bridge;
    }

    @Override
    public TabActivity getActivity() {
        // Dereferences superBridge directly, so setActivitySuperBridge must come first.
        return superBridge.getActivity();
    }
}
