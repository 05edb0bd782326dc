/*
 * Shared logic behind the light-app activities: it builds and starts intents aimed at a fixed
 * launcher activity, forwards every activity callback to a super bridge, and can swap in resources
 * loaded from a plugin APK. Launch helpers tag an intent with the implementation class name and
 * either plain (_act_type 0) or plugin (_act_type 1) extras, then pick the launcher by which
 * runtime base class the implementation extends. onCreate builds pluginResources and pluginTheme
 * when an APK path was set beforehand. getResources, getTheme and getAssets serve those until
 * ownResourcesEnabled is cleared. The content-view methods clear that flag for the length of their
 * call, so these getters hand back the super bridge's objects while the view is being set.
 */
package com.baidu.sumeru.lightapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.sumeru.nuwa.RuntimeWebPlayerActivityBase;
import com.baidu.sumeru.nuwa.api.IPlugin;
import com.baidu.sumeru.nuwa.utils.ResUtils;

public abstract class GeneralActivityImpl implements GeneralActivityBridge{

    /**
     * Maps an implementation class to a launcher activity class name by the first runtime base it
     * is assignable to. The tests run in this order, so a class matching several bases gets the
     * earliest one's launcher. Returns null when no base matches, and any Throwable raised by the
     * checks is printed and the name found so far is returned.
     */
    private static String getLauncherActivityName(Class clazz){
        String launcherActivityName = null;
        try{
            if(RuntimeWebPlayerActivityBase.class.isAssignableFrom(clazz)){
                launcherActivityName = "com.baidu.sumeru.lightapp.activity.LightAppPlayerActivity";
            }else if(RuntimeTransparentActivityBase.class.isAssignableFrom(clazz)){
                launcherActivityName = "com.baidu.sumeru.lightapp.activity.LightAppTransparentActivity";
            }else if(RuntimeConfigchangesActivityBase.class.isAssignableFrom(clazz)){
                launcherActivityName = "com.baidu.sumeru.lightapp.activity.LightAppConfigchangesActivity";
            }else if(RuntimeActivityBase.class.isAssignableFrom(clazz)){
                launcherActivityName = "com.baidu.sumeru.lightapp.activity.LightAppActivity";
            }else if(RuntimeTabActivityBase.class.isAssignableFrom(clazz)){
                launcherActivityName = "com.baidu.sumeru.lightapp.activity.LightAppTabActivity";
            }else if(RuntimePreferenceActivityBase.class.isAssignableFrom(clazz)){
                launcherActivityName = "com.baidu.sumeru.lightapp.activity.LightAppPreferenceActivity";
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return launcherActivityName;
    }

    /**
     * Marks the intent as a plain launch (_act_type 0) and records the implementation class name
     * for the launcher. It then points the intent's component at the matching launcher activity,
     * replacing any component the caller had already set.
     */
    private static void applyLaunchTarget(Context context, Intent intent, Class clazz){
        intent.putExtra("_act_type", 0);
        intent.putExtra("_runtime_act_impl", clazz.getName());
        String launcherActivityName = getLauncherActivityName(clazz);
        intent.setComponent(new ComponentName(context, launcherActivityName));
    }

    /**
     * Intent for single launch mode (_launch_mode 1) carrying the given id; the two-argument
     * overload below passes id 0.
     */
    public static Intent getNewIntentSingle(Context context,
            Class clazz, int id) {
        return createIntent(context, clazz, true, id);
    }

    public static Intent getNewIntentSingle(Context context,
            Class clazz) {
        return createIntent(context, clazz, true, 0);
    }

    /**
     * Standard launch mode (_launch_mode 0) with id 0.
     */
    public static Intent getNewIntentStandard(Context context,
            Class clazz) {
        return createIntent(context, clazz, false, 0);
    }

    /**
     * Always starts from a fresh Intent, so no caller extras are carried over. isSingleTask true
     * gives _launch_mode 1 and false gives 0, and _id is always written. For example,
     * getNewIntentStandard(ctx, C) yields _act_type 0, _runtime_act_impl set to C's name,
     * _launch_mode 0 and _id 0.
     */
    private static Intent createIntent(Context context,
            Class clazz, boolean isSingleTask, int id){
        Intent intent = new Intent();
        applyLaunchTarget(context, intent, clazz);
        if(isSingleTask){
            intent.putExtra("_launch_mode", 1);
        }else{
            intent.putExtra("_launch_mode", 0);
        }
        intent.putExtra("_id", id);
        return intent;
    }

    /**
     * Rewrites the caller's intent in place before starting it, so its component is always the
     * launcher, never the one the caller set.
     */
    public void startActivity(Intent intent, Class clazz) {
        applyLaunchTarget(getActivity(), intent, clazz);
        getActivity().startActivity(intent);
    }

    public void startActivity(Intent intent, Bundle options, Class clazz) {
        // The options overloads of startActivity exist only above API 15 (ICE_CREAM_SANDWICH_MR1).
        // On older devices this method starts nothing and leaves the intent untouched.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            applyLaunchTarget(getActivity(), intent, clazz);
            getActivity().startActivity(intent, options);
        }
    }

    public void startActivityForResult(Intent intent,
            int requestCode, Class clazz) {
        applyLaunchTarget(getActivity(), intent, clazz);
        getActivity().startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Intent intent,
            int requestCode, Bundle options, Class clazz) {
        // Same version gate as the options startActivity: on API 15 and below nothing is launched
        // and no result will arrive for requestCode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            applyLaunchTarget(getActivity(), intent, clazz);
            getActivity().startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Plugin counterpart of applyLaunchTarget: it sets _act_type 1 and adds the plugin's suite
     * name and version beside the implementation class name. It then points the component at the
     * same launcher chosen by getLauncherActivityName. plugin must be non-null; the public plugin
     * launchers check this before calling.
     */
    protected void setPluginCommParam(Intent intent,
            IPlugin plugin, Class clazz) {
        intent.putExtra("_act_type", 1);
        intent.putExtra("_runtime_act_impl", clazz.getName());
        intent.putExtra("_plugin_name", plugin.getSuiteName());
        intent.putExtra("_plugin_version", plugin.getVersion());
        String launcherActivityName = getLauncherActivityName(clazz);
        intent.setComponent(new ComponentName(getActivity(), launcherActivityName));
    }

    public void startActivity(IPlugin plugin,
            Intent intent, Class clazz) {
        // A null plugin, intent or class makes the call return quietly instead of launching.
        if (plugin == null || intent == null || clazz == null) {
            return;
        }
        setPluginCommParam(intent, plugin, clazz);
        getActivity().startActivity(intent);
    }

    public void startActivity(IPlugin plugin,
            Intent intent, Bundle options, Class clazz) {
        // Also returns without launching on API 15 and below, where the options overload is
        // unavailable.
        if (plugin == null || intent == null || clazz == null
                || Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }
        setPluginCommParam(intent, plugin, clazz);
        getActivity().startActivity(intent, options);
    }

    public void startActivityForResult(IPlugin plugin,
            Intent intent,
            int requestCode, Class clazz) {
        // Null arguments skip the launch, so no onActivityResult follows for requestCode.
        if (plugin == null || intent == null || clazz == null) {
            return;
        }
        setPluginCommParam(intent, plugin, clazz);
        getActivity().startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(IPlugin plugin,
            Intent intent,
            int requestCode, Bundle options, Class clazz) {
        if (plugin == null || intent == null || clazz == null
                || Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }
        setPluginCommParam(intent, plugin, clazz);
        getActivity().startActivityForResult(intent, requestCode, options);
    }

    /**
     * Inflates with a null parent, so the root element's layout_ attributes have no parent to
     * apply to, then reuses setContentView(View). Inflation itself runs before ownResourcesEnabled
     * is cleared.
     */
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(getActivity())
                                    .inflate(layoutResID, null);
        setContentView(view);
    }

    public void setContentView(View view) {
        // ownResourcesEnabled is false only while the activity's setContentView runs. During that
        // call getResources, getTheme and getAssets return the super bridge's objects; once it
        // returns, they return the plugin ones again.
        synchronized(ownResourcesEnabled) {
            ownResourcesEnabled = false;
            getActivity().setContentView(view);
            ownResourcesEnabled = true;
        }
    }

    /**
     * Same flag toggle as setContentView(View), around the overload that takes layout params.
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        synchronized(ownResourcesEnabled) {
            ownResourcesEnabled = false;
            getActivity().setContentView(view, params);
            ownResourcesEnabled = true;
        }
    }

    /**
     * Adding content also runs with ownResourcesEnabled false, so the same getters fall back to
     * the super bridge during the call.
     */
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        synchronized(ownResourcesEnabled) {
            ownResourcesEnabled = false;
            getActivity().addContentView(view, params);
            ownResourcesEnabled = true;
        }
    }

    // 插件相关
    private Boolean ownResourcesEnabled = true;
    /**
     * Path to the plugin APK, read once in onCreate. Null means no plugin resources are built.
     */
    private String apkPath = null;
    // 当前插件的Resources对象
    private Resources pluginResources = null;
    /**
     * Theme built from pluginResources in onCreate; it is set together with pluginResources and
     * stays null when they are null.
     */
    private Resources.Theme pluginTheme = null;
    /**
     * Has an effect only when called before onCreate; later changes do not rebuild pluginResources
     * or pluginTheme.
     */
    protected void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
    protected String getApkPath() {
        return apkPath;
    }
 // ------插件相关------//

    public abstract Activity getActivity();
    /**
     * Every callback below forwards to the matching *Super method on this bridge. The bridge is
     * fetched anew on each call rather than cached.
     */
    public abstract GeneralActivitySuperBridge getActivitySuperBridge();
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        // The title feature is requested before onCreateSuper because a window feature cannot be
        // requested once content has been added.
        getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getActivitySuperBridge().onCreateSuper(savedInstanceState);
        // Plugin resources are built only when an APK path was set. Otherwise, or if
        // ResUtils.getRes returns null, pluginResources and pluginTheme stay null and the getters
        // fall back to the super bridge.
        if (getApkPath() != null) {
            
            pluginResources = ResUtils
                    .getRes(getActivitySuperBridge().getResourcesSuper(),
                            getApkPath());
            if (pluginResources != null) {
            	// ResUtils.setResources hands the plugin Resources to the activity. A new theme is
            	// then created from them with the style from selectDefaultTheme2, applied with
            	// force true so its values win over any already in the theme.
            	ResUtils.setResources(getActivity(), pluginResources);
            	pluginTheme = pluginResources.newTheme();
            	pluginTheme.applyStyle(ResUtils.selectDefaultTheme2(getActivity()), true);
            }
        }
    }
    
    /**
     * From here through overridePendingTransition each callback adds nothing of its own. It passes
     * its arguments to the matching *Super method and returns that result unchanged, so the
     * behaviour there is exactly the super bridge's.
     */
    @Override
    public void onDestroy() {
        getActivitySuperBridge().onDestroySuper();
    }

    @Override
    public void onRestart() {
        getActivitySuperBridge().onRestartSuper();
    }
    
    @Override
    public void onStart() {
        getActivitySuperBridge().onStartSuper();
    }
    
    @Override
    public void onStop() {
        getActivitySuperBridge().onStopSuper();
    }
    
    @Override
    public void onResume() {
        getActivitySuperBridge().onResumeSuper();
    }
    
    @Override
    public void onPause() {
        getActivitySuperBridge().onPauseSuper();
    }
    
    @Override
    public void onNewIntent(Intent newIntent) {
        getActivitySuperBridge().onNewIntentSuper(newIntent);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        getActivitySuperBridge().onRestoreInstanceStateSuper(savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        getActivitySuperBridge().onSaveInstanceStateSuper(savedInstanceState);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        getActivitySuperBridge().onActivityResultSuper(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        getActivitySuperBridge().onBackPressedSuper();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getActivitySuperBridge().onConfigurationChangedSuper(newConfig);
    }
    
    @Override
    public void onLowMemory() {
        getActivitySuperBridge().onLowMemorySuper();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent){
        return getActivitySuperBridge().onKeyUpSuper(keyCode, keyEvent);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return getActivitySuperBridge().onCreateOptionsMenuSuper(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return getActivitySuperBridge().onPrepareOptionsMenuSuper(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return getActivitySuperBridge().onOptionsItemSelectedSuper(item);
    }
    
    
    
    @Override
    public void onActionModeFinished(ActionMode mode) {
        getActivitySuperBridge().onActionModeFinishedSuper(mode);
    }
    
    @Override
    public void onActionModeStarted(ActionMode mode) {
        getActivitySuperBridge().onActionModeStartedSuper(mode);
    }
    
    @Override
    public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        getActivitySuperBridge().onApplyThemeResourceSuper(theme, resid, first);
    }
    
    @Override
    public void onAttachFragment(Fragment fragment) {
        getActivitySuperBridge().onAttachFragmentSuper(fragment);
    }
    
    @Override
    public void onAttachedToWindow() {
        getActivitySuperBridge().onAttachedToWindowSuper();
    }
    
    @Override
    public void onChildTitleChanged(Activity childActivity, CharSequence title) {
        getActivitySuperBridge().onChildTitleChangedSuper(childActivity, title);
    }
    
    @Override
    public void onContentChanged() {
        getActivitySuperBridge().onContentChangedSuper();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return getActivitySuperBridge().onContextItemSelectedSuper(item);
    }
    
    @Override
    public void onContextMenuClosed(Menu menu) {
        getActivitySuperBridge().onContextMenuClosedSuper(menu);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        getActivitySuperBridge().onCreateContextMenuSuper(menu, v, menuInfo);
    }


    @Override
    public CharSequence onCreateDescription() {
        return getActivitySuperBridge().onCreateDescriptionSuper();
    }
    

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        return getActivitySuperBridge().onCreateDialogSuper(id, args);
    }


    @Override
    public Dialog onCreateDialog(int id) {
        return getActivitySuperBridge().onCreateDialogSuper(id);
    }


    @Override
    public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
        getActivitySuperBridge().onCreateNavigateUpTaskStackSuper(builder);
    }


    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return getActivitySuperBridge().onCreatePanelMenuSuper(featureId, menu);
    }


    @Override
    public View onCreatePanelView(int featureId) {
        return getActivitySuperBridge().onCreatePanelViewSuper(featureId);
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return getActivitySuperBridge().onCreateThumbnailSuper(outBitmap, canvas);
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return getActivitySuperBridge().onCreateViewSuper(name, context, attrs);
    }


    @Override
    public View onCreateView(View parent, String name, Context context,
            AttributeSet attrs) {
        return getActivitySuperBridge().onCreateViewSuper(parent, name, context, attrs);
    }


    @Override
    public void onDetachedFromWindow() {
        getActivitySuperBridge().onDetachedFromWindowSuper();
    }


    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return getActivitySuperBridge().onGenericMotionEventSuper(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return getActivitySuperBridge().onKeyDownSuper(keyCode, event);
    }


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return getActivitySuperBridge().onKeyLongPressSuper(keyCode, event);
    }


    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return getActivitySuperBridge().onKeyMultipleSuper(keyCode, repeatCount, event);
    }


    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return getActivitySuperBridge().onKeyShortcutSuper(keyCode, event);
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return getActivitySuperBridge().onMenuItemSelectedSuper(featureId, item);
    }


    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return getActivitySuperBridge().onMenuOpenedSuper(featureId, menu);
    }


    @Override
    public boolean onNavigateUp() {
        return getActivitySuperBridge().onNavigateUpSuper();
    }


    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        return getActivitySuperBridge().onNavigateUpFromChildSuper(child);
    }


    @Override
    public void onOptionsMenuClosed(Menu menu) {
        getActivitySuperBridge().onOptionsMenuClosedSuper(menu);
    }


    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        getActivitySuperBridge().onPanelClosedSuper(featureId, menu);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        getActivitySuperBridge().onPostCreateSuper(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        getActivitySuperBridge().onPostResumeSuper();
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        getActivitySuperBridge().onPrepareDialogSuper(id, dialog, args);
    }


    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        getActivitySuperBridge().onPrepareDialogSuper(id, dialog);
    }


    @Override
    public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
        getActivitySuperBridge().onPrepareNavigateUpTaskStackSuper(builder);
    }


    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        return getActivitySuperBridge().onPreparePanelSuper(featureId, v, menu);
    }


    @Override
    public void onProvideAssistData(Bundle data) {
        getActivitySuperBridge().onProvideAssistDataSuper(data);
    }


    @Override
    public Object onRetainNonConfigurationInstance() {
        return getActivitySuperBridge().onRetainNonConfigurationInstanceSuper();
    }


    @Override
    public boolean onSearchRequested() {
        return getActivitySuperBridge().onSearchRequestedSuper();
    }


    @Override
    public void onTitleChanged(CharSequence title, int color) {
        getActivitySuperBridge().onTitleChangedSuper(title, color);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getActivitySuperBridge().onTouchEventSuper(event);
    }


    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return getActivitySuperBridge().onTrackballEventSuper(event);
    }
    
    
    @Override
    public void onTrimMemory(int level) {
        getActivitySuperBridge().onTrimMemorySuper(level);
    }




    @Override
    public void onUserInteraction() {
        getActivitySuperBridge().onUserInteractionSuper();
    }


    @Override
    public void onUserLeaveHint() {
        getActivitySuperBridge().onUserLeaveHintSuper();
    }


    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        getActivitySuperBridge().onWindowAttributesChangedSuper(params);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        getActivitySuperBridge().onWindowFocusChangedSuper(hasFocus);
    }


    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return getActivitySuperBridge().onWindowStartingActionModeSuper(callback);
    }


    @Override
    public void openContextMenu(View view) {
        getActivitySuperBridge().openContextMenuSuper(view);
    }

    @Override
    public void openOptionsMenu() {
        getActivitySuperBridge().openOptionsMenuSuper();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        getActivitySuperBridge().overridePendingTransitionSuper(enterAnim, exitAnim);
    }
    
    /**
     * Returns pluginResources unless none were built or ownResourcesEnabled is false. For example,
     * after onCreate loads a plugin APK this returns pluginResources, but during setContentView it
     * returns getResourcesSuper().
     */
    @Override
    public Resources getResources() {
        synchronized(ownResourcesEnabled) {
            Resources res = null;
            if (pluginResources == null || !ownResourcesEnabled) {
                res = getActivitySuperBridge().getResourcesSuper();
            } else {
                res = pluginResources;
            }

            return res;
        }
    }

    /**
     * Follows the same rule with pluginTheme, which onCreate sets together with pluginResources.
     */
    @Override
    public Resources.Theme getTheme() {
        synchronized(ownResourcesEnabled) {
            Resources.Theme theme = null;
            if (pluginTheme == null || !ownResourcesEnabled) {
                theme = getActivitySuperBridge().getThemeSuper();
            } else {
                theme = pluginTheme;
            }

            return theme;
        }
    }

    /**
     * Assets come from pluginResources rather than a separate field, so plugin assets are served
     * exactly when getResources would return the plugin resources.
     */
    @Override
    public AssetManager getAssets() {
        synchronized(ownResourcesEnabled) {
            AssetManager assets = null;
            if (pluginResources == null || !ownResourcesEnabled) {
                assets = getActivitySuperBridge().getAssetsSuper();
            } else {
                assets = pluginResources.getAssets();
            }

            return assets;
        }
    }
}
