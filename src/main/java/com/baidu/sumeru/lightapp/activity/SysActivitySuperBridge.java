/*
 * Super-bridge contract that adds access to the underlying Activity.
 */
package com.baidu.sumeru.lightapp.activity;

import android.app.Activity;

public interface SysActivitySuperBridge extends GeneralActivitySuperBridge {
    public Activity getActivity();
}
