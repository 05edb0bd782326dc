/*
 * Process-wide singleton that lazily creates one LightAppUserGuideWindow and shows or hides it
 * against an anchor view. init must be called with a non-null anchor before showLightAppUserGuide,
 * which takes the window's context from that anchor. fini hides the window and drops the anchor
 * but keeps the window object, so later shows reuse it.
 */
package com.baidu.lappgui;

import android.view.View;

import com.baidu.lappgui.ui.LightAppUserGuideWindow;

public class UserGuideManager {
	
	public static final String SHARED_PREFERENCES_NAME_LIGHTAPP_USERGUIDE = "com.baidu.lightapp.userguide";
	public static final String LIGHTAPP_USERGUIDE_READED = SHARED_PREFERENCES_NAME_LIGHTAPP_USERGUIDE + ".readed";

	private static UserGuideManager sInstance;
	private LightAppUserGuideWindow mLightAppUserGuideWindow;
	
	private View mAnchorView;
	
	private UserGuideManager(){
		
	}
	
	public void init(View anchorView){
		mAnchorView = anchorView;
	}
	
	public void fini(){
		hideUserGuideUI();
		mAnchorView = null;
	}
	
	public static synchronized UserGuideManager getInstance() {
		if (null == sInstance){
			sInstance = new UserGuideManager();
		}
		return sInstance;
	}
	
	public void hideUserGuideUI(){
		if(null != mLightAppUserGuideWindow){
			mLightAppUserGuideWindow.hide();
		}
	}
	
	public boolean isUserGuideUIshowing(){
		if (null != mLightAppUserGuideWindow) {
			return mLightAppUserGuideWindow.isShowing();
		}
		return false;
	}
	
	public void showLightAppUserGuide() {
		if (null == mLightAppUserGuideWindow) {
			mLightAppUserGuideWindow = new LightAppUserGuideWindow(mAnchorView.getContext());
		}
		mLightAppUserGuideWindow.tryShow(mAnchorView);
	}
}
