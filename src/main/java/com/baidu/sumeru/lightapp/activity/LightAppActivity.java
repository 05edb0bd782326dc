/*
 * Hosts an Activity whose behaviour comes from a separately loaded implementation. initImplBridge
 * asks ActivityImplCreator for a loader, casts its impl to SysActivityBridge, and hands that
 * bridge this Activity along with the loader's apk path. Once the bridge is set, resource lookups
 * and most lifecycle, input, menu, dialog and window callbacks are forwarded to it; while it is
 * null they fall through to the stock Activity behaviour. The class also implements
 * SysActivitySuperBridge, so the bridge can reach the stock behaviour through the methods ending
 * in Super, which call the superclass directly. onCreate registers the instance with
 * ActivityRecordList, onDestroy unregisters it and drops the bridge, and dialogs passed to
 * addDialog are held weakly so removeAllDialog can dismiss any still showing.
 */
package com.baidu.sumeru.lightapp.activity;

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
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.sumeru.lightapp.sdk.LightAppRuntime;
import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LightAppActivity extends Activity implements
		SysActivitySuperBridge {
	/**
	 * Null until initImplBridge succeeds, and null again after onDestroy. Every forwarding method
	 * tests it on each call instead of caching the choice, so routing changes as soon as the field
	 * changes.
	 */
	private SysActivityBridge implBridge = null;

	/**
	 * Weak references, so listing a dialog here does not keep it reachable. Entries leave the list
	 * only through removeAllDialog, so cleared references stay until it runs.
	 */
	private ArrayList<WeakReference<Dialog>> dialogRefs = new ArrayList<WeakReference<Dialog>>();

	/**
	 * Dismisses every tracked dialog that still exists and is showing, then forgets all entries
	 * whether or not anything was dismissed.
	 */
	public void removeAllDialog() {
		for (int i = 0; i < dialogRefs.size(); i++) {
			Dialog diaInstance = dialogRefs.get(i).get();
			// get() yields null once the dialog has been collected, and dismiss is called only on
			// dialogs still showing, so collected or already-hidden dialogs are skipped.
			if (null != diaInstance && diaInstance.isShowing()) {
				diaInstance.dismiss();
			}
		}
		// Clearing after the loop drops every entry, collected ones included. Example: three
		// entries, one collected, one hidden and one showing, give one dismiss call and an empty
		// list.
		dialogRefs.clear();
	}

	/**
	 * 将创建的对话框弱引用添加到列表中
	 */
	public synchronized void addDialog(Dialog dialog) {
		// Nothing checks for duplicates, so adding the same dialog twice creates two entries.
		WeakReference<Dialog> refDialog = new WeakReference<Dialog>(dialog);
		dialogRefs.add(refDialog);
	}

	private void initImplBridge() {
		// A null loader leaves implBridge null, which onCreate treats as the fallback case. The
		// cast expects impl to implement SysActivityBridge; any other type throws
		// ClassCastException here.
		ActivityImplCreator.ActivityImplLoader activityImplLoader = ActivityImplCreator
				.createActivity(this);
		if (activityImplLoader != null) {
			implBridge = (SysActivityBridge) activityImplLoader.impl;
			// Runs right after assignment, so the bridge knows its host Activity and apk path
			// before onCreate forwards anything to it.
			implBridge.setActivitySuperBridge(this, activityImplLoader.apkPath);
		}
	}

	/** Override start */
	
	@Override
	public Activity getActivity() {
		// Lets the bridge, which holds this object only as a SysActivitySuperBridge, reach the
		// real Activity instance.
		return this;
	}
	
	/**
	 * Like every override from here to overridePendingTransition, this picks the bridge when one
	 * is set and the stock Activity otherwise. Calls that arrive before onCreate has loaded the
	 * bridge, or after a failed load, take the stock path.
	 */
	@Override
	public Resources getResources() {
		return implBridge != null ? implBridge.getResources() : super
				.getResources();
	}

	@Override
	public Resources.Theme getTheme() {
		return implBridge != null ? implBridge.getTheme() : super.getTheme();
	}

	@Override
	public AssetManager getAssets() {
		return implBridge != null ? implBridge.getAssets() : super.getAssets();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Checked with the application context before the bridge is loaded; onCreate does not
		// branch on the result.
		LightAppRuntime.isRuntimeAvailable(getApplicationContext());
		boolean isImplBridgeInit = true;
		// The bridge is normally null at first creation. The check reuses an already-set bridge
		// instead of loading another.
		if (implBridge == null) {
			initImplBridge();
			if (implBridge == null) {
				isImplBridgeInit = false;
			}
		}

		// The bridge's onCreate runs only when the bridge loaded and tryRegister reports a new
		// activity; otherwise the stock onCreate runs. Example: bridge loaded but isNewAct false
		// gives super.onCreate, yet implBridge stays set, so onStart, onResume and later callbacks
		// still go to the bridge.
		boolean isNewAct = ActivityRecordList.tryRegister(this);
		System.out.println("LightAppActivity  onCreate isNewAct: " + isNewAct);
		if (isImplBridgeInit && isNewAct) {
			// On this path this method never calls super.onCreate itself; onCreateSuper is the
			// entry that reaches it.
			implBridge.onCreate(savedInstanceState);

			// If SDK initialisation has not finished, the activity closes itself right after the
			// bridge's onCreate.
			if (!SdkGlobalConstants.sInitFinished) {
				finish();
			}
		} else {
			super.onCreate(savedInstanceState);
		}
		// Applied after creation on both paths. setTheme can trigger onApplyThemeResource, which
		// goes to the bridge when one is set.
		this.setTheme(android.R.style.Theme_Light);
	}

	@Override
	public void onDestroy() {
		// Exactly one of the bridge's onDestroy and the stock onDestroy runs here; onDestroySuper
		// is the bridge's route to the stock one.
		if (implBridge != null) {
			implBridge.onDestroy();
		} else {
			super.onDestroy();
		}
		// Unregistering runs whichever branch onCreate took, even if tryRegister had returned
		// false there.
		ActivityRecordList.unregister(this);
		// Cleared last, so any callback arriving after destruction takes the stock path.
		implBridge = null;
	}

	@Override
	public void onRestart() {
		if (implBridge != null) {
			implBridge.onRestart();
		} else {
			super.onRestart();
		}
	}

	@Override
	public void onStart() {
		if (implBridge != null) {
			implBridge.onStart();
		} else {
			super.onStart();
		}
	}

	@Override
	public void onStop() {
		if (implBridge != null) {
			implBridge.onStop();
		} else {
			super.onStop();
		}
	}

	@Override
	public void onResume() {
		if (implBridge != null) {
			implBridge.onResume();
		} else {
			super.onResume();
		}
	}

	@Override
	public void onPause() {
		if (implBridge != null) {
			implBridge.onPause();
		} else {
			super.onPause();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (implBridge != null) {
			implBridge.onNewIntent(intent);
		} else {
			super.onNewIntent(intent);
		}
	}

	/**
	 * The bridge gets the same outState bundle the system stores, so whatever it writes comes back
	 * as savedInstanceState in a later onCreate and onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (implBridge != null) {
			implBridge.onSaveInstanceState(outState);
		} else {
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (implBridge != null) {
			implBridge.onRestoreInstanceState(savedInstanceState);
		} else {
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	/**
	 * requestCode, resultCode and data pass through unchanged, so the bridge must match its own
	 * request codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (implBridge != null) {
			implBridge.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * With a bridge set, the stock Back handling is not invoked from here; onBackPressedSuper is
	 * the way to reach it.
	 */
	@Override
	public void onBackPressed() {
		if (implBridge != null) {
			implBridge.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (implBridge != null) {
			implBridge.onConfigurationChanged(newConfig);
		} else {
			super.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onLowMemory() {
		if (implBridge != null) {
			implBridge.onLowMemory();
		} else {
			super.onLowMemory();
		}
	}

	/**
	 * Whichever handler runs, its boolean is returned as is; true tells the framework the key
	 * event was consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return implBridge != null ? implBridge.onKeyUp(keyCode, event) : super
				.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return implBridge != null ? implBridge.onCreateOptionsMenu(menu) : super
				.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return implBridge != null ? implBridge.onPrepareOptionsMenu(menu) : super
				.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return implBridge != null ? implBridge.onOptionsItemSelected(item) : super
				.onOptionsItemSelected(item);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		if (implBridge != null) {
			implBridge.onActionModeFinished(mode);
		} else {
			super.onActionModeFinished(mode);
		}
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		if (implBridge != null) {
			implBridge.onActionModeStarted(mode);
		} else {
			super.onActionModeStarted(mode);
		}
	}

	/**
	 * setTheme in onCreate can land here, so theme application is decided by the bridge whenever
	 * it is already set.
	 */
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		if (implBridge != null) {
			implBridge.onApplyThemeResource(theme, resid, first);
		} else {
			super.onApplyThemeResource(theme, resid, first);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		if (implBridge != null) {
			implBridge.onAttachFragment(fragment);
		} else {
			super.onAttachFragment(fragment);
		}
	}

	@Override
	public void onAttachedToWindow() {
		if (implBridge != null) {
			implBridge.onAttachedToWindow();
		} else {
			super.onAttachedToWindow();
		}
	}

	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
		if (implBridge != null) {
			implBridge.onChildTitleChanged(childActivity, title);
		} else {
			super.onChildTitleChanged(childActivity, title);
		}
	}

	@Override
	public void onContentChanged() {
		if (implBridge != null) {
			implBridge.onContentChanged();
		} else {
			super.onContentChanged();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return implBridge != null ? implBridge.onContextItemSelected(item) : super
				.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		if (implBridge != null) {
			implBridge.onContextMenuClosed(menu);
		} else {
			super.onContextMenuClosed(menu);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (implBridge != null) {
			implBridge.onCreateContextMenu(menu, v, menuInfo);
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public CharSequence onCreateDescription() {
		return implBridge != null ? implBridge.onCreateDescription() : super
				.onCreateDescription();
	}

	/**
	 * Both dialog-creation overloads are forwarded independently, and each has its own Super
	 * method, so each overload reaches the bridge on its own.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return implBridge != null ? implBridge.onCreateDialog(id, args) : super
				.onCreateDialog(id, args);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return implBridge != null ? implBridge.onCreateDialog(id) : super
				.onCreateDialog(id);
	}

	@Override
	public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
		if (implBridge != null) {
			implBridge.onCreateNavigateUpTaskStack(builder);
		} else {
			super.onCreateNavigateUpTaskStack(builder);
		}
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return implBridge != null ? implBridge.onCreatePanelMenu(featureId, menu) : super
				.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public View onCreatePanelView(int featureId) {
		return implBridge != null ? implBridge.onCreatePanelView(featureId) : super
				.onCreatePanelView(featureId);
	}

	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		return implBridge != null ? implBridge
				.onCreateThumbnail(outBitmap, canvas) : super.onCreateThumbnail(
				outBitmap, canvas);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return implBridge != null ? implBridge.onCreateView(name, context, attrs)
				: super.onCreateView(name, context, attrs);
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return implBridge != null ? implBridge.onCreateView(parent, name, context,
				attrs) : super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public void onDetachedFromWindow() {
		if (implBridge != null) {
			implBridge.onDetachedFromWindow();
		} else {
			super.onDetachedFromWindow();
		}
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return implBridge != null ? implBridge.onGenericMotionEvent(event) : super
				.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return implBridge != null ? implBridge.onKeyDown(keyCode, event) : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return implBridge != null ? implBridge.onKeyLongPress(keyCode, event)
				: super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return implBridge != null ? implBridge.onKeyMultiple(keyCode, repeatCount,
				event) : super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		return implBridge != null ? implBridge.onKeyShortcut(keyCode, event)
				: super.onKeyShortcut(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return implBridge != null ? implBridge.onMenuItemSelected(featureId, item)
				: super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return implBridge != null ? implBridge.onMenuOpened(featureId, menu) : super
				.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onNavigateUp() {
		return implBridge != null ? implBridge.onNavigateUp() : super.onNavigateUp();
	}

	@Override
	public boolean onNavigateUpFromChild(Activity child) {
		return implBridge != null ? implBridge.onNavigateUpFromChild(child) : super
				.onNavigateUpFromChild(child);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		if (implBridge != null) {
			implBridge.onOptionsMenuClosed(menu);
		} else {
			super.onOptionsMenuClosed(menu);
		}
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		if (implBridge != null) {
			implBridge.onPanelClosed(featureId, menu);
		} else {
			super.onPanelClosed(featureId, menu);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		if (implBridge != null) {
			implBridge.onPostCreate(savedInstanceState);
		} else {
			super.onPostCreate(savedInstanceState);
		}
	}

	@Override
	protected void onPostResume() {
		if (implBridge != null) {
			implBridge.onPostResume();
		} else {
			super.onPostResume();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (implBridge != null) {
			implBridge.onPrepareDialog(id, dialog, args);
		} else {
			super.onPrepareDialog(id, dialog, args);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (implBridge != null) {
			implBridge.onPrepareDialog(id, dialog);
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
		if (implBridge != null) {
			implBridge.onPrepareNavigateUpTaskStack(builder);
		} else {
			super.onPrepareNavigateUpTaskStack(builder);
		}
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return implBridge != null ? implBridge.onPreparePanel(featureId, view, menu)
				: super.onPreparePanel(featureId, view, menu);
	}

	@Override
	public void onProvideAssistData(Bundle data) {
		if (implBridge != null) {
			implBridge.onProvideAssistData(data);
		} else {
			super.onProvideAssistData(data);
		}
	}

	/**
	 * The object returned by either handler is what getLastNonConfigurationInstance yields to the
	 * next instance after a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return implBridge != null ? implBridge.onRetainNonConfigurationInstance()
				: super.onRetainNonConfigurationInstance();
	}

	@Override
	public boolean onSearchRequested() {
		return implBridge != null ? implBridge.onSearchRequested() : super
				.onSearchRequested();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		if (implBridge != null) {
			implBridge.onTitleChanged(title, color);
		} else {
			super.onTitleChanged(title, color);
		}
	}

	/**
	 * Touches not consumed by any view arrive here. The bridge's boolean decides whether the event
	 * counts as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return implBridge != null ? implBridge.onTouchEvent(ev) : super
				.onTouchEvent(ev);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		return implBridge != null ? implBridge.onTrackballEvent(ev) : super
				.onTrackballEvent(ev);
	}

	@Override
	public void onTrimMemory(int level) {
		if (implBridge != null) {
			implBridge.onTrimMemory(level);
		} else {
			super.onTrimMemory(level);
		}
	}

	@Override
	public void onUserInteraction() {
		if (implBridge != null) {
			implBridge.onUserInteraction();
		} else {
			super.onUserInteraction();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		if (implBridge != null) {
			implBridge.onUserLeaveHint();
		} else {
			super.onUserLeaveHint();
		}
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		if (implBridge != null) {
			implBridge.onWindowAttributesChanged(params);
		} else {
			super.onWindowAttributesChanged(params);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (implBridge != null) {
			implBridge.onWindowFocusChanged(hasFocus);
		} else {
			super.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return implBridge != null ? implBridge.onWindowStartingActionMode(callback)
				: super.onWindowStartingActionMode(callback);
	}

	@Override
	public void openContextMenu(View view) {
		if (implBridge != null) {
			implBridge.openContextMenu(view);
		} else {
			super.openContextMenu(view);
		}
	}

	@Override
	public void openOptionsMenu() {
		if (implBridge != null) {
			implBridge.openOptionsMenu();
		} else {
			super.openOptionsMenu();
		}
	}

	/**
	 * Unlike most forwarded methods, this is an action that code calls, not a framework callback.
	 * With a bridge set, the only route here to the stock version is
	 * overridePendingTransitionSuper.
	 */
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		if (implBridge != null) {
			implBridge.overridePendingTransition(enterAnim, exitAnim);
		} else {
			super.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/** Override end */

	@Override
	public Resources getResourcesSuper() {
		// Goes straight to the superclass. Calling getResources() instead would route back into
		// implBridge whenever it is set.
		return super.getResources();
	}

	@Override
	public Resources.Theme getThemeSuper() {
		return super.getTheme();
	}

	@Override
	public AssetManager getAssetsSuper() {
		return super.getAssets();
	}

	@Override
	public void onActivityResultSuper(int requestCode, int resultCode, Intent data) {
		// Gives the bridge the stock result handling, which dispatches to fragments, without
		// re-entering this class's forwarding override.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressedSuper() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChangedSuper(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreateSuper(Bundle savedInstanceState) {
		// Android requires the stock onCreate during creation and throws SuperNotCalledException
		// otherwise. When onCreate takes the bridge path, this method is the route to it.
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenuSuper(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroySuper() {
		// The stock onDestroy is subject to the same super-call check, so on the bridge path this
		// must be reached during destruction.
		super.onDestroy();
	}

	@Override
	public boolean onKeyUpSuper(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLowMemorySuper() {
		super.onLowMemory();
	}

	@Override
	public void onNewIntentSuper(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelectedSuper(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPauseSuper() {
		// Part of the lifecycle group, with onStart, onResume, onStop, onRestart, onPostCreate and
		// onPostResume, whose stock versions Android also checks were called.
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenuSuper(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestartSuper() {
		super.onRestart();
	}

	@Override
	public void onRestoreInstanceStateSuper(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResumeSuper() {
		// Reached only through this method when a bridge is set, since onResume above does not
		// call the superclass on that path.
		super.onResume();
	}

	@Override
	public void onSaveInstanceStateSuper(Bundle outState) {
		// The stock version saves view hierarchy and fragment state into outState, so skipping it
		// loses that state on recreation.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStartSuper() {
		super.onStart();
	}

	@Override
	public void onStopSuper() {
		super.onStop();
	}

	@Override
	public void onActionModeFinishedSuper(ActionMode mode) {
		super.onActionModeFinished(mode);
	}

	@Override
	public void onActionModeStartedSuper(ActionMode mode) {
		super.onActionModeStarted(mode);
	}

	@Override
	public void onApplyThemeResourceSuper(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);

	}

	@Override
	public void onAttachFragmentSuper(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public void onAttachedToWindowSuper() {
		super.onAttachedToWindow();
	}

	@Override
	public void onChildTitleChangedSuper(Activity childActivity, CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
	}

	@Override
	public void onContentChangedSuper() {
		super.onContentChanged();
	}

	@Override
	public boolean onContextItemSelectedSuper(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosedSuper(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	@Override
	public void onCreateContextMenuSuper(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public CharSequence onCreateDescriptionSuper() {
		return super.onCreateDescription();
	}

	@Override
	public Dialog onCreateDialogSuper(int id, Bundle args) {
		return super.onCreateDialog(id, args);
	}

	@Override
	public Dialog onCreateDialogSuper(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public void onCreateNavigateUpTaskStackSuper(TaskStackBuilder builder) {
		super.onCreateNavigateUpTaskStack(builder);
	}

	@Override
	public boolean onCreatePanelMenuSuper(int featureId, Menu menu) {
		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public View onCreatePanelViewSuper(int featureId) {
		return super.onCreatePanelView(featureId);
	}

	@Override
	public boolean onCreateThumbnailSuper(Bitmap outBitmap, Canvas canvas) {
		return super.onCreateThumbnail(outBitmap, canvas);
	}

	@Override
	public View onCreateViewSuper(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public View onCreateViewSuper(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public void onDetachedFromWindowSuper() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onGenericMotionEventSuper(MotionEvent event) {
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDownSuper(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPressSuper(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyMultipleSuper(int keyCode, int repeatCount, KeyEvent event) {
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyShortcutSuper(int keyCode, KeyEvent event) {
		return super.onKeyShortcut(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelectedSuper(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onMenuOpenedSuper(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onNavigateUpSuper() {
		return super.onNavigateUp();
	}

	@Override
	public boolean onNavigateUpFromChildSuper(Activity child) {
		return super.onNavigateUpFromChild(child);
	}

	@Override
	public void onOptionsMenuClosedSuper(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPanelClosedSuper(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public void onPostCreateSuper(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResumeSuper() {
		super.onPostResume();
	}

	@Override
	public void onPrepareDialogSuper(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	public void onPrepareDialogSuper(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onPrepareNavigateUpTaskStackSuper(TaskStackBuilder builder) {
		super.onPrepareNavigateUpTaskStack(builder);
	}

	@Override
	public boolean onPreparePanelSuper(int featureId, View view, Menu menu) {
		return super.onPreparePanel(featureId, view, menu);
	}

	@Override
	public void onProvideAssistDataSuper(Bundle data) {
		super.onProvideAssistData(data);
	}

	@Override
	public Object onRetainNonConfigurationInstanceSuper() {
		// The stock version returns null, so nothing is retained unless the bridge supplies an
		// object.
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public boolean onSearchRequestedSuper() {
		return super.onSearchRequested();
	}

	@Override
	public void onTitleChangedSuper(CharSequence title, int color) {
		super.onTitleChanged(title, color);
	}

	@Override
	public boolean onTouchEventSuper(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onTrackballEventSuper(MotionEvent ev) {
		return super.onTrackballEvent(ev);
	}

	@Override
	public void onTrimMemorySuper(int level) {
		// level is passed as received; the stock handler forwards it to registered callbacks such
		// as fragments.
		super.onTrimMemory(level);
	}

	@Override
	public void onUserInteractionSuper() {
		super.onUserInteraction();
	}

	@Override
	public void onUserLeaveHintSuper() {
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowAttributesChangedSuper(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	@Override
	public void onWindowFocusChangedSuper(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public ActionMode onWindowStartingActionModeSuper(
			android.view.ActionMode.Callback callback) {
		return super.onWindowStartingActionMode(callback);
	}

	@Override
	public void openContextMenuSuper(View view) {
		super.openContextMenu(view);
	}

	@Override
	public void openOptionsMenuSuper() {
		super.openOptionsMenu();
	}

	@Override
	public void overridePendingTransitionSuper(int enterAnim, int exitAnim) {
		// Like every method from getResourcesSuper down, this calls the superclass directly and
		// never reads implBridge, so it cannot loop back into the bridge.
		super.overridePendingTransition(enterAnim, exitAnim);
	}

}
