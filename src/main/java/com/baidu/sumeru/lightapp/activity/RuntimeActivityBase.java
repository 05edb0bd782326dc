/*
 * Implements the plain-activity side of the bridge. It stores the super bridge and APK path given
 * to setActivitySuperBridge and resolves the real Activity through that bridge. When the
 * GlobalConstants host check is true, resume and configuration changes point the float-menu switch
 * at the current activity and show it, and pause hides it. Errors there are printed, not rethrown.
 */
package com.baidu.sumeru.lightapp.activity;

import android.app.Activity;
import android.content.res.Configuration;

import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.gui.api.LAFloatMenuHandler;

public class RuntimeActivityBase extends GeneralActivityImpl implements SysActivityBridge {

    private SysActivitySuperBridge superBridge = null;

    @Override
    public SysActivitySuperBridge getActivitySuperBridge() {
        return superBridge;
    }

    @Override
    public void setActivitySuperBridge(SysActivitySuperBridge bridge, String apkPath) {
        super.setApkPath(apkPath);
        superBridge = bridge;
    }

    /**
     * Throws NullPointerException until setActivitySuperBridge has supplied a bridge.
     */
    @Override
    public Activity getActivity() {
        return getActivitySuperBridge().getActivity();
    }
    
    @Override
    public void onConfigurationChanged(Configuration config) {
    	// The parent's handling runs first, then the float menu is re-attached and shown again.
    	super.onConfigurationChanged(config);
    	if(GlobalConstants.isRuntimeRunForBaiduTieba()){
			try {
				LAFloatMenuHandler.getInstance().getFloatMenuSwitch().setCurrentActivity(getActivity());
				LAFloatMenuHandler.getInstance().getFloatMenuSwitch().showFloatMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(GlobalConstants.isRuntimeRunForBaiduTieba()){
			try {
				LAFloatMenuHandler.getInstance().getFloatMenuSwitch().setCurrentActivity(getActivity());
				LAFloatMenuHandler.getInstance().getFloatMenuSwitch().showFloatMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	if(GlobalConstants.isRuntimeRunForBaiduTieba()){
			try {
				LAFloatMenuHandler.getInstance().getFloatMenuSwitch().hideFloatMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
