/*
 * Hosts a preference screen whose behaviour can be taken over by an implementation object loaded
 * at creation time. onCreate asks ActivityImplCreator for an implementation. When one comes back,
 * it is cast to SysPreferenceActivityBridge, given this activity and the apkPath, and kept in
 * bridge. Each forwarding override then hands its call and any return value to bridge, and uses
 * the PreferenceActivity version only while bridge is null. The matching *Super methods let the
 * bridge run the framework's own behaviour without re-entering the overrides; bridge lives from
 * onCreate until the end of onDestroy.
 */
package com.baidu.sumeru.lightapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;

import java.util.List;

/**
 * Each callback appears twice: a forwarding override that picks the bridge or the framework, and a
 * *Super method that always calls the framework. With a bridge loaded, the forwarding override
 * never calls super, so the framework default for that callback runs only if the bridge calls the
 * matching *Super method.
 */
public class LightAppPreferenceActivity extends PreferenceActivity implements SysPreferenceActivitySuperBridge {
	/**
	 * Null until onCreate finds an implementation, and null for the activity's whole life if
	 * ActivityImplCreator.createActivity returns null; reset to null at the end of onDestroy.
	 * Every forwarding method reads it on each call, so callbacks that arrive before onCreate or
	 * after onDestroy go to the framework.
	 */
	private SysPreferenceActivityBridge bridge = null;
	/**
	 * Does the same lookup and wiring as the first block of onCreate: ask ActivityImplCreator for
	 * an implementation for this activity and, only when one comes back, store it and introduce
	 * this activity to it.
	 */
	private void loadBridge(){		
		ActivityImplCreator.ActivityImplLoader impl =ActivityImplCreator.createActivity(this);
		if(impl != null){
			// The cast throws ClassCastException if impl.impl is not a
			// SysPreferenceActivityBridge; nothing here catches it.
			bridge = (SysPreferenceActivityBridge)impl.impl;
			// Passing this gives the bridge its back reference to the *Super methods; apkPath
			// comes from the same loader result.
			bridge.setActivitySuperBridge(this,impl.apkPath);
		}
					
	}
	/**
	 * Always returns this same instance, typed as PreferenceActivity.
	 */
	public PreferenceActivity getActivity() {
		return this;
	}
		
	/**
	 * When a bridge is loaded, it alone fills the header list h; PreferenceActivity's own
	 * onBuildHeaders then runs only through onBuildHeadersSuper.
	 */
	@SuppressLint("NewApi")
	
	public void onBuildHeaders(List<Header> h) {
		if(bridge!=null){
			bridge.onBuildHeaders(h);
		}else{
			super.onBuildHeaders(h);
		}
		
	}
	/**
	 * The four positional arguments match fragmentName, args, titleRes and shortTitleRes in
	 * onBuildStartFragmentIntentSuper and pass through unchanged; the Intent returned is whatever
	 * the handling side builds.
	 */
	@SuppressLint("Override")
	
	public Intent onBuildStartFragmentIntent(String arg0, Bundle arg1,
			int arg2, int arg3) {
		if(bridge!=null){
			return bridge.onBuildStartFragmentIntent(arg0, arg1, arg2, arg3);
		}else{
			return super.onBuildStartFragmentIntent(arg0, arg1, arg2, arg3);
		}
		
	}
	@SuppressLint("NewApi")
	
	public android.preference.PreferenceActivity.Header onGetInitialHeader() {
		if(bridge!=null){
			return bridge.onGetInitialHeader();
		}else{
			return super.onGetInitialHeader();
		}
		
	}
	
	/**
	 * Like onGetInitialHeader, this returns whatever Header the handling side picks, null
	 * included, without checking it.
	 */
	public android.preference.PreferenceActivity.Header onGetNewHeader() {
		if(bridge!=null){
			return bridge.onGetNewHeader();
		}else{
			return super.onGetNewHeader();
		}
		
	}
	
	public void onHeaderClick(Header header, int position) {
		if(bridge!=null){
			bridge.onHeaderClick(header,position);
		}else{
			super.onHeaderClick(header,position);
		}
		
	}
	
	/**
	 * The booleans from onIsHidingHeaders and onIsMultiPane are returned unmodified, so with a
	 * bridge loaded the framework's own single- or multi-pane choice is not consulted.
	 */
	public boolean onIsHidingHeaders() {
		if(bridge!=null){
			return bridge.onIsHidingHeaders();
		}else{
			return super.onIsHidingHeaders();
		}
		
	}
	
	public boolean onIsMultiPane() {
		if(bridge!=null){
			return bridge.onIsMultiPane();
		}else{
			return super.onIsMultiPane();
		}
		
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(bridge!=null){
			bridge.onListItemClick(l, v, position,id);
		}else{
			super.onListItemClick(l, v, position,id);
		}
		
	}
	
	/**
	 * Returning true tells the framework the fragment start was handled, so the bridge's answer
	 * decides whether the default fragment switch follows.
	 */
	public boolean onPreferenceStartFragment(PreferenceFragment caller,
			Preference pref) {
		if(bridge!=null){
			return bridge.onPreferenceStartFragment(caller, pref);
		}else{
			return super.onPreferenceStartFragment(caller, pref);
		}
		
	}
	
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if(bridge!=null){
			return bridge.onPreferenceTreeClick(preferenceScreen, preference);
		}else{
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		
	}
	/**
	 * Resource, theme and asset lookups are forwarded as well, so once bridge is set, the
	 * Resources used through this activity are whatever the bridge returns. Lookups made before
	 * onCreate sets bridge use the host's own resources.
	 */
	@Override
	public Resources getResources() {
		if(bridge!=null){
			return bridge.getResources();
		}else{
			return super.getResources();
		}
	}
	
	/**
	 * getTheme and getAssets switch source at the same moment as getResources: when bridge becomes
	 * non-null and again when onDestroy clears it.
	 */
	public Resources.Theme getTheme() {
		if(bridge!=null){
			return bridge.getTheme();
		}else{
			return super.getTheme();
		}
		
	}
			
	
	public AssetManager getAssets() {
		if(bridge!=null){
			return bridge.getAssets();
		}else{
			return super.getAssets();
		}
		
	}
	
	/**
	 * Order matters: load the bridge if it is not already set, register the activity, then
	 * dispatch creation. With a bridge, super.onCreate is not called here; Android requires
	 * Activity.onCreate to be reached, so the bridge has to do that, for example through
	 * onCreateSuper.
	 */
	public void onCreate(Bundle savedInstanceState) {	
		// Skips the lookup when bridge is already non-null and keeps the existing implementation
		// rather than asking for a new one.
		if (bridge == null) {
			ActivityImplCreator.ActivityImplLoader impl = ActivityImplCreator
					.createActivity(this);
			if (impl != null) {
				bridge = (SysPreferenceActivityBridge) impl.impl;
				// The back reference and apk path are set before bridge.onCreate runs below, so
				// the bridge can already use the *Super methods during creation.
				bridge.setActivitySuperBridge(this, impl.apkPath);
			}

		}
		// Registration happens whether or not a bridge was found and before creation is
		// dispatched; onDestroy undoes it with ActivityRecordList.unregister.
		ActivityRecordList.tryRegister(this);
		if (bridge != null) {
			bridge.onCreate(savedInstanceState);			
			// The flag is read only on the bridge path and only after bridge.onCreate has
			// returned, so the bridge's creation work has already run when finish is requested;
			// without a bridge it is never consulted.
			if(!SdkGlobalConstants.sInitFinished){
				//检测sdk是否初始化成功，如果失败直接关闭
				finish();
			}
		}else{
			// No implementation was returned, so from here on the activity behaves as an ordinary
			// PreferenceActivity.
			super.onCreate(savedInstanceState);
		}
	}
	/**
	 * Teardown reverses onCreate: dispatch destruction, unregister, then drop the bridge.
	 */
	@Override
	public void onDestroy() {
		if (bridge != null) {
			bridge.onDestroy();
		} else {
			super.onDestroy();
		}
		ActivityRecordList.unregister(this);
		// Clearing bridge after the dispatch lets bridge.onDestroy run first; any callback
		// delivered after this line goes to the framework versions.
		bridge = null;
	}
	
	/**
	 * onRestart through onPause are forwarded one to one. The framework requires each of these
	 * lifecycle overrides to reach its super version, so with a bridge loaded that happens only if
	 * the bridge calls the matching *Super method.
	 */
	public void onRestart() {
		if(bridge!=null){
			bridge.onRestart();
		}else{
			super.onRestart();
		}
		
	}
	
	public void onStart() {
		if(bridge!=null){
			bridge.onStart();
		}else{
			super.onStart();
		}
		
	}
	
	public void onStop() {
		if(bridge!=null){
			bridge.onStop();
		}else{
			super.onStop();
		}
		
	}
	
	public void onResume() {
		if(bridge!=null){
			bridge.onResume();
		}else{
			super.onResume();
		}
		
	}
	
	public void onPause() {
		if(bridge!=null){
			bridge.onPause();
		}else{
			super.onPause();
		}
		
	}
	
	public void onNewIntent(Intent intent) {
		if(bridge!=null){
			bridge.onNewIntent(intent);
		}else{
			super.onNewIntent(intent);
		}
		
	}
	
	/**
	 * Whichever side handles the call fills outState; with a bridge loaded, the framework's own
	 * saving of view state runs only through onSaveInstanceStateSuper.
	 */
	public void onSaveInstanceState(Bundle outState) {
		if(bridge!=null){
			bridge.onSaveInstanceState(outState);
		}else{
			super.onSaveInstanceState(outState);
		}
		
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if(bridge!=null){
			bridge.onRestoreInstanceState(savedInstanceState);
		}else{
			super.onRestoreInstanceState(savedInstanceState);
		}
		
	}
	
	/**
	 * Results for activities started from here reach the bridge with requestCode, resultCode and
	 * data unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(bridge!=null){
			bridge.onActivityResult(requestCode, resultCode,data);
		}else{
			super.onActivityResult(requestCode, resultCode,data);
		}
		
	}
	/**
	 * With a bridge loaded, a back press finishes the activity only if the bridge reaches
	 * onBackPressedSuper or finishes it some other way.
	 */
	@Override
	public void onBackPressed() {
		if(bridge!=null){
			bridge.onBackPressed();
		}else{
			super.onBackPressed();
		}		
	}	
	
	/**
	 * The framework requires super.onConfigurationChanged to be reached; with a bridge that
	 * happens only through onConfigurationChangedSuper.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(bridge!=null){
			bridge.onConfigurationChanged(newConfig);
		}else{
			super.onConfigurationChanged(newConfig);
		}
	}
	
	@Override
	public void onLowMemory() {
		
		if(bridge!=null){
			bridge.onLowMemory();
		}else{
			super.onLowMemory();
		}
		
		
	}
	
	/**
	 * The key and menu handlers return the bridge's boolean as is, so the bridge decides whether
	 * an event counts as consumed or a menu is shown.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(bridge!=null){
			return bridge.onKeyUp(keyCode, event);
		}else{
			return super.onKeyUp(keyCode, event);
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(bridge!=null){
			return bridge.onCreateOptionsMenu(menu);
		}else{
			return super.onCreateOptionsMenu(menu);
		}
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(bridge!=null){
			return bridge.onPrepareOptionsMenu(menu);
		}else{
			return super.onPrepareOptionsMenu(menu);
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(bridge!=null){
			return bridge.onOptionsItemSelected(item);
		}else{
			return super.onOptionsItemSelected(item);
		}		
	}
	
	public void onActionModeFinished(ActionMode mode) {
		if(bridge!=null){
			bridge.onActionModeFinished(mode);
		}else{
			super.onActionModeFinished(mode);
		}
		
	}
	
	public void onActionModeStarted(ActionMode mode) {
		if(bridge!=null){
			bridge.onActionModeStarted(mode);
		}else{
			super.onActionModeStarted(mode);
		}
		
	}
	
	/**
	 * Only themes applied while bridge is set reach the bridge; those applied before onCreate sets
	 * it use the framework version.
	 */
	protected void onApplyThemeResource(Resources.Theme theme, int resid,
			boolean first) {
		if(bridge!=null){
			bridge.onApplyThemeResource(theme, resid, first);
		}else{
			super.onApplyThemeResource(theme, resid, first);
		}
		
	}
	
	public void onAttachFragment(Fragment fragment) {
		if(bridge!=null){
			bridge.onAttachFragment(fragment);
		}else{
			super.onAttachFragment(fragment);
		}
		
	}
	
	
	/**
	 * Window attach and detach, content changes and child title changes are notifications only;
	 * with a bridge loaded, their framework versions run only through their *Super counterparts.
	 */
	public void onAttachedToWindow() {
		if(bridge!=null){
			bridge.onAttachedToWindow();
		}else{
			super.onAttachedToWindow();
		}
		
	}
	
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
		if(bridge!=null){
			bridge.onChildTitleChanged(childActivity, title);
		}else{
			super.onChildTitleChanged(childActivity, title);
		}
		
	}
	
	public void onContentChanged() {
		if(bridge!=null){
			bridge.onContentChanged();
		}else{
			super.onContentChanged();
		}
		
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		if(bridge!=null){
			return bridge.onContextItemSelected(item);
		}else{
			return super.onContextItemSelected(item);
		}
		
	}
	
	public void onContextMenuClosed(Menu menu) {
		if(bridge!=null){
			bridge.onContextMenuClosed(menu);
		}else{
			super.onContextMenuClosed(menu);
		}
		
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if(bridge!=null){
			bridge.onCreateContextMenu(menu, v, menuInfo);
		}else{
			super.onCreateContextMenu(menu, v, menuInfo);
		}
		
	}
	
	public CharSequence onCreateDescription() {
		if(bridge!=null){
			return bridge.onCreateDescription();
		}else{
			return  super.onCreateDescription();
		}
		
	}
	
	/**
	 * The two onCreateDialog overloads are forwarded separately, matching the two
	 * onCreateDialogSuper overloads; each returns the Dialog built by whichever side handles it.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		if(bridge!=null){
			return bridge.onCreateDialog(id, args);
		}else{
			return  super.onCreateDialog(id, args);
		}
		
	}
	
	protected Dialog onCreateDialog(int id) {
		if(bridge!=null){
			return bridge.onCreateDialog(id);
		}else{
			return  super.onCreateDialog(id);
		}
		
	}
	
	/**
	 * The TaskStackBuilder is passed by reference, so any intents the bridge adds are what the
	 * framework uses afterwards.
	 */
	public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
		if(bridge!=null){
			bridge.onCreateNavigateUpTaskStack(builder);
		}else{
			super.onCreateNavigateUpTaskStack(builder);
		}
		
	}
	
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		if(bridge!=null){
			return bridge.onCreatePanelMenu(featureId,menu);
		}else{
			return  super.onCreatePanelMenu(featureId,menu);
		}
		
	}
	
	public View onCreatePanelView(int featureId) {
		if(bridge!=null){
			return bridge.onCreatePanelView(featureId);
		}else{
			return  super.onCreatePanelView(featureId);
		}
		
	}
	
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		if(bridge!=null){
			return bridge.onCreateThumbnail(outBitmap,canvas);
		}else{
			return  super.onCreateThumbnail(outBitmap,canvas);
		}
		
	}
	
	/**
	 * Both onCreateView overloads send view inflation to the bridge once it is set; returning null
	 * leaves inflation to the inflater's default path.
	 */
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if(bridge!=null){
			return bridge.onCreateView( name, context, attrs);
		}else{
			return  super.onCreateView( name, context, attrs);
		}
		
	}
	
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		if(bridge!=null){
			return bridge.onCreateView(parent, name, context, attrs);
		}else{
			return  super.onCreateView(parent, name, context, attrs);
		}
		
	}
	
	public void onDetachedFromWindow() {
		if(bridge!=null){
			bridge.onDetachedFromWindow();
		}else{
			super.onDetachedFromWindow();
		}
		
	}
	
	public boolean onGenericMotionEvent(MotionEvent event) {
		if(bridge!=null){
			return bridge.onGenericMotionEvent(event);
		}else{
			return  super.onGenericMotionEvent(event);
		}
		
	}
	
	/**
	 * onKeyDown, onKeyLongPress, onKeyMultiple and onKeyShortcut pass their arguments unchanged,
	 * repeatCount included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(bridge!=null){
			return bridge.onKeyDown(keyCode, event);
		}else{
			return  super.onKeyDown(keyCode, event);
		}
		
	}
	
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if(bridge!=null){
			return bridge.onKeyLongPress(keyCode, event);
		}else{
			return  super.onKeyLongPress(keyCode, event);
		}
		
	}
	
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		if(bridge!=null){
			return bridge.onKeyMultiple(keyCode, repeatCount,event);
		}else{
			return  super.onKeyMultiple(keyCode, repeatCount,event);
		}
		
	}
	
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		if(bridge!=null){
			return bridge.onKeyShortcut(keyCode, event);
		}else{
			return  super.onKeyShortcut(keyCode, event);
		}
	}
	
	/**
	 * The framework's onMenuItemSelected calls onOptionsItemSelected or onContextItemSelected on
	 * this activity, so those callbacks are reached only through this forwarding step.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if(bridge!=null){
			return bridge.onMenuItemSelected(featureId, item);
		}else{
			return  super.onMenuItemSelected(featureId, item);
		}
		
	}
	
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(bridge!=null){
			return bridge.onMenuOpened(featureId, menu);
		}else{
			return  super.onMenuOpened(featureId, menu);
		}
		
	}
	
	public boolean onNavigateUp() {
		if(bridge!=null){
			return bridge.onNavigateUp();
		}else{
			return  super.onNavigateUp();
		}
		
	}
	
	public boolean onNavigateUpFromChild(Activity child) {
		if(bridge!=null){
			return bridge.onNavigateUpFromChild(child);
		}else{
			return  super.onNavigateUpFromChild(child);
		}
		
	}
	
	public void onOptionsMenuClosed(Menu menu) {
		if(bridge!=null){
			bridge.onOptionsMenuClosed(menu);
		}else{
			 super.onOptionsMenuClosed(menu);
		}
		
	}
	
	public void onPanelClosed(int featureId, Menu menu) {
		if(bridge!=null){
			bridge.onPanelClosed(featureId, menu);
		}else{
			 super.onPanelClosed(featureId, menu);
		}
		
	}
	
	/**
	 * onPostCreate and onPostResume are lifecycle steps whose framework versions, with a bridge
	 * loaded, run only through onPostCreateSuper and onPostResumeSuper.
	 */
	protected void onPostCreate(Bundle savedInstanceState) {
		if(bridge!=null){
			bridge.onPostCreate(savedInstanceState);
		}else{
			 super.onPostCreate(savedInstanceState);
		}
		
	}
	
	protected void onPostResume() {
		if(bridge!=null){
			bridge.onPostResume();
		}else{
			 super.onPostResume();
		}
		
	}
	
	/**
	 * The two onPrepareDialog overloads mirror the onCreateDialog pair: the same id and Dialog,
	 * plus args in the three-argument form.
	 */
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if(bridge!=null){
			bridge.onPrepareDialog(id, dialog,args);
		}else{
			 super.onPrepareDialog(id, dialog,args);
		}
		
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) {
		if(bridge!=null){
			bridge.onPrepareDialog(id, dialog);
		}else{
			 super.onPrepareDialog(id, dialog);
		}
		
	}
	
	public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
		if(bridge!=null){
			bridge.onPrepareNavigateUpTaskStack(builder);
		}else{
			 super.onPrepareNavigateUpTaskStack(builder);
		}
		
	}
	
	public boolean onPreparePanel(int featureId, View v, Menu menu) {
		if(bridge!=null){
			return bridge.onPreparePanel(featureId, v,menu);
		}else{
			return  super.onPreparePanel(featureId, v,menu);
		}
		
	}
	
	public void onProvideAssistData(Bundle data) {
		if(bridge!=null){
			bridge.onProvideAssistData(data);
		}else{
			 super.onProvideAssistData(data);
		}
		
	}
	
	/**
	 * Whatever object the handling side returns is what the framework keeps across a configuration
	 * change; null keeps nothing.
	 */
	public Object onRetainNonConfigurationInstance() {
		if(bridge!=null){
			return bridge.onRetainNonConfigurationInstance();
		}else{
			return  super.onRetainNonConfigurationInstance();
		}
		
	}
	
	public boolean onSearchRequested() {
		if(bridge!=null){
			return bridge.onSearchRequested();
		}else{
			return  super.onSearchRequested();
		}
		
	}
	
	protected void onTitleChanged(CharSequence title, int color) {
		if(bridge!=null){
			bridge.onTitleChanged(title,color);
		}else{
			 super.onTitleChanged(title, color);
		}
		
	}
	
	/**
	 * Touch and trackball events that no view consumed end up here; the bridge's boolean reports
	 * whether it used them.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(bridge!=null){
			return bridge.onTouchEvent(event);
		}else{
			return  super.onTouchEvent(event);
		}
		
	}
	
	public boolean onTrackballEvent(MotionEvent event) {
		if(bridge!=null){
			return bridge.onTrackballEvent(event);
		}else{
			return  super.onTrackballEvent(event);
		}
		
	}
	
	public void onTrimMemory(int level) {
		if(bridge!=null){
			bridge.onTrimMemory(level);
		}else{
			 super.onTrimMemory(level);
		}
		
	}
	
	/**
	 * onUserInteraction and onUserLeaveHint return nothing; with a bridge loaded, their framework
	 * versions run only through their *Super methods.
	 */
	public void onUserInteraction() {
		if(bridge!=null){
			bridge.onUserInteraction();
		}else{
			 super.onUserInteraction();
		}
		
	}
	
	protected void onUserLeaveHint() {
		if(bridge!=null){
			bridge.onUserLeaveHint();
		}else{
			 super.onUserLeaveHint();
		}
		
	}
	
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		if(bridge!=null){
			bridge.onWindowAttributesChanged(params);
		}else{
			 super.onWindowAttributesChanged(params);
		}
		
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		if(bridge!=null){
			bridge.onWindowFocusChanged(hasFocus);
		}else{
			 super.onWindowFocusChanged(hasFocus);
		}
		
	}
	
	/**
	 * Returning null lets the window start its default action mode; the bridge's answer is used
	 * unchanged.
	 */
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		if(bridge!=null){
			return bridge.onWindowStartingActionMode(callback);
		}else{
			return  super.onWindowStartingActionMode(callback);
		}
		
	}
	
	/**
	 * openContextMenu, openOptionsMenu and overridePendingTransition are actions, not
	 * notifications, yet they are forwarded too. With a bridge loaded, calling them on this
	 * activity has an effect only if the bridge carries it out, for example through the matching
	 * *Super method.
	 */
	public void openContextMenu(View view) {
		if(bridge!=null){
			bridge.openContextMenu(view);
		}else{
			 super.openContextMenu(view);
		}
		
	}
	
	public void openOptionsMenu() {
		if(bridge!=null){
			bridge.openOptionsMenu();
		}else{
			 super.openOptionsMenu();
		}
		
	}
	
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		if(bridge!=null){
			bridge.overridePendingTransition(enterAnim, exitAnim);
		}else{
			 super.overridePendingTransition(enterAnim, exitAnim);
		}
		
	}

	/**
	 * From here on, each *Super method calls the PreferenceActivity implementation directly. The
	 * bridge is a separate object and cannot call super on this activity, and calling the public
	 * override would send it straight back to the bridge, so these methods skip the forwarding
	 * layer.
	 */
	@Override
	public void onBuildHeadersSuper(List<Header> h){
        super.onBuildHeaders(h);
    }
	@Override
	public Intent onBuildStartFragmentIntentSuper(String fragmentName,
            Bundle args, int titleRes, int shortTitleRes){
        return super.onBuildStartFragmentIntent(fragmentName, args, titleRes, shortTitleRes);
    }
	@Override
	public Header onGetInitialHeaderSuper(){
        return super.onGetInitialHeader();
    }
	@Override
    public Header onGetNewHeaderSuper(){
        return super.onGetNewHeader();
    }
	@Override
	public void onHeaderClickSuper(Header header,
            int position){
        super.onHeaderClick(header, position);
    }
	@Override
	public boolean onIsHidingHeadersSuper(){
        return super.onIsHidingHeaders();
    }
	@Override
	public boolean onIsMultiPaneSuper(){
        return super.onIsMultiPane();
    }
	@Override
    public void onListItemClickSuper(ListView l,
            View v, int position, long id){
        super.onListItemClick(l, v, position, id);
    }
	@Override
	public boolean onPreferenceStartFragmentSuper(
            PreferenceFragment caller, Preference pref){
        return super.onPreferenceStartFragment(caller, pref);
    }
	@Override
	public boolean onPreferenceTreeClickSuper(
            PreferenceScreen preferenceScreen, Preference preference){
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	/**
	 * getResourcesSuper, getThemeSuper and getAssetsSuper give the bridge the host's own
	 * resources, theme and assets, even while the forwarding getters answer with the bridge's
	 * values.
	 */
	@Override
	public Resources getResourcesSuper(){
		return super.getResources();
	}
	@Override
    public Resources.Theme getThemeSuper(){
		return super.getTheme();
	}
	@Override	
	public AssetManager getAssetsSuper(){
		return super.getAssets();
	}
	/**
	 * The only route by which the framework's onCreate runs when a bridge is loaded.
	 */
	@Override
	
	public void onCreateSuper(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	/**
	 * Runs the framework teardown; onDestroy above still unregisters and clears bridge after
	 * bridge.onDestroy returns, whether or not this was called.
	 */
	@Override
	public void onDestroySuper(){
		super.onDestroy();
	}	
	@Override
	public void onRestartSuper(){
		super.onRestart();
	}
	@Override
	public void onStartSuper(){
		super.onStart();
	}
	@Override
    public void onStopSuper(){
		super.onStop();
	}
	@Override
    public void onResumeSuper(){
		super.onResume();
	}
	/**
	 * Lifecycle *Super methods such as this one let the bridge meet the framework's rule that each
	 * lifecycle override reaches its super version.
	 */
	@Override
	public void onPauseSuper(){
		super.onPause();
	}	
	@Override
	public void onNewIntentSuper(Intent intent){
		super.onNewIntent(intent);
	}
	@Override
	public void onSaveInstanceStateSuper(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onRestoreInstanceStateSuper(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onActivityResultSuper(int requestCode, int resultCode,
			Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressedSuper(){
		super.onBackPressed();
	}	
	@Override
	public void onConfigurationChangedSuper(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onLowMemorySuper(){
		super.onLowMemory();
	}	
	@Override
	public boolean onKeyUpSuper(int keyCode, KeyEvent event){
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenuSuper(Menu menu){
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenuSuper(Menu menu){
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelectedSuper(MenuItem item){
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onActionModeFinishedSuper(ActionMode mode){
		super.onActionModeFinished(mode);
	}
	@Override
	public void onActionModeStartedSuper(ActionMode mode){
		super.onActionModeStarted(mode);
	}
	@Override
	public void onApplyThemeResourceSuper(Resources.Theme theme, int resid,
			boolean first){
		super.onApplyThemeResource(theme, resid, first);
	}
	@Override
	public void onAttachFragmentSuper(Fragment fragment){
		super.onAttachFragment(fragment);
	}
	
	
	@Override
	public void onAttachedToWindowSuper(){
		super.onAttachedToWindow();
	}
	@Override
	public void onChildTitleChangedSuper(Activity childActivity, CharSequence title){
		super.onChildTitleChanged(childActivity, title);
	}
	@Override
	public void onContentChangedSuper(){
		super.onContentChanged();
	}
	@Override
	public boolean onContextItemSelectedSuper(MenuItem item){
		return super.onContextItemSelected(item);
	}
	@Override
	public void onContextMenuClosedSuper(Menu menu){
		super.onContextMenuClosed(menu);
	}
	@Override
	public void onCreateContextMenuSuper(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override	
	public CharSequence onCreateDescriptionSuper(){
		return super.onCreateDescription();
	}
	/**
	 * There is one onCreateDialogSuper overload per onCreateDialog form, so each framework
	 * overload stays reachable.
	 */
	@Override
	public Dialog onCreateDialogSuper(int id, Bundle args){
		return super.onCreateDialog(id, args);
	}
	@Override	
	public Dialog onCreateDialogSuper(int id){
		return super.onCreateDialog(id);
	}
	@Override
	public void onCreateNavigateUpTaskStackSuper(TaskStackBuilder builder){
		super.onCreateNavigateUpTaskStack(builder);
	}
	@Override
	public boolean onCreatePanelMenuSuper(int featureId, Menu menu){
		return super.onCreatePanelMenu(featureId, menu);
	}
	@Override
	public View onCreatePanelViewSuper(int featureId){
		return super.onCreatePanelView(featureId);
	}
	@Override
	public boolean onCreateThumbnailSuper(Bitmap outBitmap, Canvas canvas){
		return super.onCreateThumbnail(outBitmap, canvas);
	}
	@Override
	public View onCreateViewSuper(String name, Context context, AttributeSet attrs){
		return super.onCreateView(name, context, attrs);
	}
	@Override	
	public View onCreateViewSuper(View parent, String name, Context context,
			AttributeSet attrs){
		return super.onCreateView(parent,name, context,attrs);
	}
	@Override
	public void onDetachedFromWindowSuper(){
		super.onDetachedFromWindow();
	}
	@Override
	public boolean onGenericMotionEventSuper(MotionEvent event){
		return super.onGenericMotionEvent(event);
	}
	@Override
	public boolean onKeyDownSuper(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyLongPressSuper(int keyCode, KeyEvent event){
		return super.onKeyLongPress(keyCode, event);
	}
	@Override	
	public boolean onKeyMultipleSuper(int keyCode, int repeatCount, KeyEvent event){
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}
	@Override	
	public boolean onKeyShortcutSuper(int keyCode, KeyEvent event){
		return super.onKeyShortcut(keyCode, event);
	}
	/**
	 * The framework dispatch called here in turn calls onOptionsItemSelected or
	 * onContextItemSelected on this activity; those land in the forwarding overrides, so the
	 * bridge sees them next.
	 */
	@Override
	public boolean onMenuItemSelectedSuper(int featureId, MenuItem item){
		return super.onMenuItemSelected(featureId,item);
	}
	@Override
	public boolean onMenuOpenedSuper(int featureId, Menu menu){
		return super.onMenuOpened(featureId, menu);
	}
	@Override
	public boolean onNavigateUpSuper(){
		return super.onNavigateUp();
	}
	@Override	
	public boolean onNavigateUpFromChildSuper(Activity child){
		return super.onNavigateUpFromChild(child);
	}
	@Override
	public void onOptionsMenuClosedSuper(Menu menu){
		super.onOptionsMenuClosed(menu);
	}
	@Override
	public void onPanelClosedSuper(int featureId, Menu menu){
		super.onPanelClosed(featureId, menu);
	}
	@Override	
	public void onPostCreateSuper(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
	}
	@Override
	public void onPostResumeSuper(){
		super.onPostResume();
	}
	@Override
	public void onPrepareDialogSuper(int id, Dialog dialog, Bundle args){
		super.onPrepareDialog(id, dialog, args);
	}
	@Override
	public void onPrepareDialogSuper(int id, Dialog dialog){
		super.onPrepareDialog(id, dialog);
	}
	@Override
	public void onPrepareNavigateUpTaskStackSuper(TaskStackBuilder builder){
		super.onPrepareNavigateUpTaskStack(builder);
	}
	@Override
	public boolean onPreparePanelSuper(int featureId, View v, Menu menu){
		return super.onPreparePanel(featureId, v,menu);
	}
	@Override	
	public void onProvideAssistDataSuper(Bundle data){
		super.onProvideAssistData(data);
	}
	/**
	 * Returns the framework's own retained object, not the bridge's.
	 */
	@Override
	public Object onRetainNonConfigurationInstanceSuper(){
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public boolean onSearchRequestedSuper(){
		return super.onSearchRequested();
	}
	@Override
	public void onTitleChangedSuper(CharSequence title, int color){
		super.onTitleChanged(title, color);
	}
	@Override
	public boolean onTouchEventSuper(MotionEvent event){
		return super.onTouchEvent(event);
	}
	@Override
	public boolean onTrackballEventSuper(MotionEvent event){
		return super.onTrackballEvent(event);
	}
	@Override	
	public void onTrimMemorySuper(int level){
		super.onTrimMemory(level);
	}
	@Override
	public void onUserInteractionSuper(){
		super.onUserInteraction();
	}
	@Override	
	public void onUserLeaveHintSuper(){
		super.onUserLeaveHint();
	}
	@Override
	public void onWindowAttributesChangedSuper(WindowManager.LayoutParams params){
		super.onWindowAttributesChanged(params);
	}
	@Override
	public void onWindowFocusChangedSuper(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
	}
	@Override	
	public ActionMode onWindowStartingActionModeSuper(ActionMode.Callback callback){
		return super.onWindowStartingActionMode(callback);
	}
	/**
	 * openContextMenuSuper and openOptionsMenuSuper open the menus for real; with a bridge loaded,
	 * the forwarding versions do so only by way of these.
	 */
	@Override
	public void openContextMenuSuper(View view){
		super.openContextMenu(view);
	}
	@Override
	public void openOptionsMenuSuper(){
		super.openOptionsMenu();
	}
	/**
	 * Applies the enter and exit animation resources to the framework's next transition.
	 */
	@Override	
	public void overridePendingTransitionSuper(int enterAnim, int exitAnim){
		super.overridePendingTransition(enterAnim, exitAnim);
	}
	
    
}
