/*
 * Contract for the plain-activity side: exposes the real Activity and takes the super bridge with
 * an APK path.
 */
package com.baidu.sumeru.lightapp.activity;

import android.app.Activity;

public interface SysActivityBridge extends GeneralActivityBridge {
    public Activity getActivity();
    public GeneralActivitySuperBridge getActivitySuperBridge();
    public void setActivitySuperBridge(SysActivitySuperBridge bridge, String apkPath);
}
