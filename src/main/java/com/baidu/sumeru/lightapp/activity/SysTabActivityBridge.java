/*
 * Contract for the tab-activity side: exposes the real TabActivity and takes the super bridge with
 * an APK path.
 */
package com.baidu.sumeru.lightapp.activity;

import android.app.TabActivity;

public interface SysTabActivityBridge extends GeneralActivityBridge {
    public TabActivity getActivity();
    public SysTabActivitySuperBridge getActivitySuperBridge();
    public void setActivitySuperBridge(SysTabActivitySuperBridge bridge, String apkPath);
}
