/*
 * Shared contract between the light-app host side and the implementation object that
 * ActivityImplCreator loads by reflection. Its constants name the intent extras and integer codes
 * that launchers put on the intent and the creator reads back. Its methods mirror Android Activity
 * callbacks and accessors, giving a class whose concrete type is unknown at compile time one
 * interface through which those events and lookups can be invoked.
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

public interface GeneralActivityBridge {
    /**
     * Interface fields are implicitly public static final, and these are initialised with constant
     * expressions. That is what lets ActivityImplCreator use the integer codes as switch case
     * labels.
     */
    public static String EXTRA_INTENT_ID = "_id";
    /**
     * This extra is read with ACTIVITY_IN_UNKNOWN as the default. A value of 1 selects the plugin
     * loader, and every other value selects the runtime loader.
     */
    public static String EXTRA_ACTIVITY_HOST_TYPE = "_act_type";
    public static String EXTRA_LAUNCH_MODE = "_launch_mode";
    /**
     * Fully qualified name of the implementation class. The runtime path substitutes a default
     * class when it is empty, while the plugin path gives up without it.
     */
    public static String EXTRA_ACTIVITY_IMPLIMENTATION = "_runtime_act_impl";
    /**
     * A plugin launch requires the plugin name, but the version may be absent and is then handed
     * to the plugin class loader lookup as null.
     */
    public static String EXTRA_PLUGIN_NAME = "_plugin_name";
    public static String EXTRA_PLUGIN_VERSION = "_plugin_version";
    /**
     * ActivityImplCreator reads and re-puts this key as a literal string when it falls back to the
     * launcher activity.
     */
    public static String EXTRA_LIGHTAPP_URL = "_lightapp_url";
    public static int ACTIVITY_IN_RUNTIME_GUI = 0;
    public static int ACTIVITY_IN_PLUGIN = 1;
    public static int ACTIVITY_IN_UNKNOWN = -1;
    public static int LAUNCH_MODE_STANDARD = 0;
    public static int LAUNCH_MODE_SINGLE_TASK = 1;

    public void onCreate(Bundle savedInstanceState);

    public boolean onNavigateUp();

    public void onWindowAttributesChanged(WindowManager.LayoutParams arg0);

    public void onContentChanged();

    public void onStart();

    public CharSequence onCreateDescription();

    public void onProvideAssistData(Bundle data);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public Object onRetainNonConfigurationInstance();

    public void onTitleChanged(CharSequence title, int color);

    public void onLowMemory();

    public void onStop();

    public void onDestroy();

    public void onRestart();

    public void onPostCreate(Bundle savedInstanceState);

    public void onResume();

    public void onPostResume();

    public void onNewIntent(Intent intent);

    public void onRestoreInstanceState(Bundle savedInstanceState);

    public void onPause();

    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas);

    /**
     * The two overloads match LayoutInflater.Factory and Factory2, and the second also receives
     * the parent view.
     */
    public View onCreateView(String name, Context context, AttributeSet attrs);

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs);

    public void onSaveInstanceState(Bundle outState);

    public boolean onKeyShortcut(int keyCode, KeyEvent event);

    /**
     * Following the Activity convention, the boolean key, touch and menu methods return true when
     * the event has been consumed and should go no further.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event);

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    public boolean onKeyLongPress(int keyCode, KeyEvent event);

    public boolean onKeyUp(int keyCode, KeyEvent event);

    public void onBackPressed();

    public boolean onMenuOpened(int featureId, Menu menu);

    public void onPanelClosed(int featureId, Menu menu);

    public boolean onTouchEvent(MotionEvent event);

    public boolean onTrackballEvent(MotionEvent event);

    public boolean onGenericMotionEvent(MotionEvent event);

    public void onAttachedToWindow();

    public void onDetachedFromWindow();

    public boolean onPrepareOptionsMenu(Menu menu);

    public boolean onMenuItemSelected(int featureId, MenuItem item);

    public boolean onCreateOptionsMenu(Menu menu);

    /**
     * Unlike the on-prefixed callbacks, this method and openContextMenu and openOptionsMenu are
     * actions requested of the activity rather than notifications from it.
     */
    public void overridePendingTransition(int enterAnim, int exitAnim);

    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback);

    public void onActionModeStarted(ActionMode mode);

    public void onActionModeFinished(ActionMode mode);

    public boolean onSearchRequested();

    public void onCreateNavigateUpTaskStack(TaskStackBuilder builder);

    public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder);

    public void onTrimMemory(int level);

    public boolean onNavigateUpFromChild(Activity child);

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    public boolean onContextItemSelected(MenuItem item);

    public void onContextMenuClosed(Menu menu);

    /**
     * Both the plain and the Bundle-taking forms of the managed-dialog hooks are declared,
     * matching the two Activity overloads.
     */
    public Dialog onCreateDialog(int id);

    public Dialog onCreateDialog(int id, Bundle args);

    public void onOptionsMenuClosed(Menu menu);

    public void onPrepareDialog(int id, Dialog dialog);

    public void onPrepareDialog(int id, Dialog dialog, Bundle args);

    public boolean onPreparePanel(int featureId, View view, Menu menu);

    public boolean onOptionsItemSelected(MenuItem item);

    public void onUserInteraction();

    public void onUserLeaveHint();

    public void onChildTitleChanged(Activity childActivity, CharSequence title);

    public boolean onCreatePanelMenu(int featureId, Menu menu);

    public View onCreatePanelView(int featureId);

    public void onAttachFragment(Fragment fragment);

    public void onConfigurationChanged(Configuration newConfig);

    public void onWindowFocusChanged(boolean hasFocus);

    /**
     * Resources, theme and assets are part of the contract, so an implementation loaded from a
     * separate APK can answer these lookups itself rather than through the host.
     */
    public Resources getResources();

    public Resources.Theme getTheme();

    public AssetManager getAssets();

    public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first);

    public void openContextMenu(View view);

    public void openOptionsMenu();
}
