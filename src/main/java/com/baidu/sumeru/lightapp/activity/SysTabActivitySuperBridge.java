/*
 * Super-bridge contract that adds access to the underlying TabActivity.
 */
package com.baidu.sumeru.lightapp.activity;

import android.app.TabActivity;

public interface SysTabActivitySuperBridge extends GeneralActivitySuperBridge {
    public TabActivity getActivity();
}
