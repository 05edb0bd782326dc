/*
 * Runs a TabActivity whose behaviour can be handed off at runtime to an implementation object
 * loaded by ActivityImplCreator. onCreate (or the helper used for the same loading step) stores
 * that object as a SysTabActivityBridge and passes it this activity plus the loader's apkPath.
 * After that, every overridden callback, including the resource, theme and asset getters, goes to
 * the bridge instead of the framework. Each matching *Super method calls TabActivity directly, so
 * the implementation can still get the default behaviour. When loading yields nothing, each
 * override falls through to super, and the class acts like a plain TabActivity.
 */
package com.baidu.sumeru.lightapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TabActivity;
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

import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;

/**
 * Every override below tests implBridge on each call and goes to exactly one target: the bridge
 * when it is set, otherwise TabActivity. The interface methods ending in Super always go to
 * TabActivity, whatever the field holds.
 */
public class LightAppTabActivity extends TabActivity implements SysTabActivitySuperBridge {

    /**
     * Single switch for all routing. It is null until a loader is obtained, and set back to null
     * at the end of onDestroy. It is a plain field with no synchronisation, so it assumes the
     * callbacks arrive on the main thread, as the framework delivers them.
     */
    private SysTabActivityBridge implBridge = null;

    /**
     * Builds the bridge through the same steps as the loading block in onCreate. It leaves
     * implBridge untouched when the creator returns null.
     */
    private void initImpl() {
        // A null loader means no implementation is available. Every later callback then takes the
        // super branch.
        ActivityImplCreator.ActivityImplLoader loader = ActivityImplCreator.createActivity(this);
        if (loader != null) {
            implBridge = (SysTabActivityBridge) loader.impl;
            // Gives the implementation its way back into this activity, along with the loader's
            // path. This must happen before any callback is forwarded, so that the implementation
            // can already call the Super methods while handling it.
            implBridge.setActivitySuperBridge(this, loader.apkPath);
        }
    }

    /**
     * Exposes the activity itself, typed as TabActivity, to the implementation through the
     * SysTabActivitySuperBridge interface.
     */
    @Override
    public TabActivity getActivity() {
        return this;
    }

    /**
     * Once a bridge exists, all resource lookups made through this activity, including those made
     * by framework code, are answered by the implementation. Before the bridge is set, for example
     * while createActivity runs inside onCreate, the framework's own Resources are returned.
     */
    @Override
    public Resources getResources() {
        if (implBridge != null) {
            return implBridge.getResources();
        } else {
            return super.getResources();
        }
    }

    /**
     * Theme lookups follow the same switch as getResources. A theme obtained before the bridge was
     * set comes from the framework, and later calls may return a different object.
     */
    @Override
    public Resources.Theme getTheme() {
        if (implBridge != null) {
            return implBridge.getTheme();
        } else {
            return super.getTheme();
        }
    }

    /**
     * Asset access follows the same switch as getResources and getTheme. The implementation can
     * reach the framework's AssetManager only through getAssetsSuper.
     */
    @Override
    public AssetManager getAssets() {
        if (implBridge != null) {
            return implBridge.getAssets();
        } else {
            return super.getAssets();
        }
    }

    /**
     * Orders start-up as load, register, create. The bridge is created only when the field is
     * still null, so an earlier load is never replaced. On the delegated path super.onCreate is
     * not called here. The framework's requirement that super be called is met only if the
     * implementation calls onCreateSuper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (implBridge == null) {
            // Load the implementation here unless an earlier callback already did so.
            ActivityImplCreator.ActivityImplLoader loader = ActivityImplCreator.createActivity(this);
            if (loader != null) {
                implBridge = (SysTabActivityBridge) loader.impl;
                // Set before tryRegister and the forwarded onCreate, so that the implementation
                // can already use the Super methods.
                implBridge.setActivitySuperBridge(this, loader.apkPath);
            }
        }

        // The activity registers whether or not an implementation was loaded. onDestroy
        // unregisters it on both paths.
        ActivityRecordList.tryRegister(this);

        // The outcome is fixed by the field at this point. If loading failed, the super branch
        // below is the only creation that happens.
        if (implBridge != null) {
            implBridge.onCreate(savedInstanceState);
            // Checked only after the implementation's onCreate has run, so a flag set during that
            // call is seen. If the flag is still false, the activity finishes itself and goes on
            // to the normal teardown callbacks.
            if (!SdkGlobalConstants.sInitFinished) {
                LightAppTabActivity.this.finish();
            }
        } else {
            // Plain TabActivity creation. No implementation is involved for the rest of this
            // instance's life.
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * The teardown work is done by either the implementation or the framework. The record cleanup
     * and field reset below run in both cases, after that work returns.
     */
    @Override
    public void onDestroy() {
        if (implBridge != null) {
            implBridge.onDestroy();
        } else {
            super.onDestroy();
        }
        // Paired with tryRegister in onCreate. It runs after the implementation's teardown, so the
        // activity stays registered while that code runs.
        ActivityRecordList.unregister(this);
        // Clearing the field makes any callback that arrives after destruction fall back to
        // TabActivity. It also drops this activity's reference to the implementation object.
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

    /**
     * The lifecycle forwards from onRestart through onPause each pick one target. With a bridge
     * present, the framework's version runs only if the implementation calls the matching Super
     * method, for example onStartSuper.
     */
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

    /**
     * Only the new intent is passed on. Activity does not replace getIntent() on this path, so
     * storing it is up to whichever side handles the call.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (implBridge != null) {
            implBridge.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * With a bridge present, the framework saves window and view state only if the implementation
     * calls onSaveInstanceStateSuper with the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (implBridge != null) {
            implBridge.onSaveInstanceState(outState);
        } else {
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * The bundle named outState here is the incoming saved state. It is the same Bundle that the
     * save path filled, handed back unchanged.
     */
    @Override
    public void onRestoreInstanceState(Bundle outState) {
        if (implBridge != null) {
            implBridge.onRestoreInstanceState(outState);
        } else {
            super.onRestoreInstanceState(outState);
        }
    }

    /**
     * Request and result codes pass through untouched. Any mapping of codes to callers belongs to
     * whichever side receives the call.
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
     * With a bridge, the back key does not finish the activity by itself. The implementation has
     * to call onBackPressedSuper for the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (implBridge != null) {
            implBridge.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only called for configuration changes the manifest declares as handled. Otherwise the
     * framework recreates the activity, and onCreate runs again.
     */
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
     * The boolean reports whether the key was consumed. Returning false lets the event continue to
     * other handlers.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (implBridge != null) {
            return implBridge.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * True shows the menu and false hides it, so the implementation controls whether an options
     * menu appears.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (implBridge != null) {
            return implBridge.onCreateOptionsMenu(menu);
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (implBridge != null) {
            return implBridge.onPrepareOptionsMenu(menu);
        } else {
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (implBridge != null) {
            return implBridge.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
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
     * The framework applies the theme resource through this hook. With a bridge, resid takes
     * effect only if the implementation applies it, for example via onApplyThemeResourceSuper.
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

    /**
     * TabActivity's own onContentChanged is where it finds its tab host. With a bridge, that
     * happens only if the implementation calls onContentChangedSuper after setting content.
     */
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
        if (implBridge != null) {
            return implBridge.onContextItemSelected(item);
        } else {
            return super.onContextItemSelected(item);
        }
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
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (implBridge != null) {
            implBridge.onCreateContextMenu(menu, v, menuInfo);
        } else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Null is a valid result and means no description is provided.
     */
    @Override
    public CharSequence onCreateDescription() {
        if (implBridge != null) {
            return implBridge.onCreateDescription();
        } else {
            return super.onCreateDescription();
        }
    }

    /**
     * Activity's default two-argument version calls the one-argument overload. So when the
     * implementation calls onCreateDialogSuper(id, args), control comes back through the override
     * below into the bridge again.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (implBridge != null) {
            return implBridge.onCreateDialog(id, args);
        } else {
            return super.onCreateDialog(id, args);
        }
    }

    /**
     * Also reached through the framework's two-argument default, not only directly. Both overloads
     * end up at the bridge while it exists.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (implBridge != null) {
            return implBridge.onCreateDialog(id);
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
        if (implBridge != null) {
            implBridge.onCreateNavigateUpTaskStack(builder);
        } else {
            super.onCreateNavigateUpTaskStack(builder);
        }
    }

    /**
     * Activity's default panel handling calls onCreateOptionsMenu. So onCreatePanelMenuSuper leads
     * back into the forwarded onCreateOptionsMenu above.
     */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (implBridge != null) {
            return implBridge.onCreatePanelMenu(featureId, menu);
        } else {
            return super.onCreatePanelMenu(featureId, menu);
        }
    }

    @Override
    public View onCreatePanelView(int featureId) {
        if (implBridge != null) {
            return implBridge.onCreatePanelView(featureId);
        } else {
            return super.onCreatePanelView(featureId);
        }
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        if (implBridge != null) {
            return implBridge.onCreateThumbnail(outBitmap, canvas);
        } else {
            return super.onCreateThumbnail(outBitmap, canvas);
        }
    }

    /**
     * This works as the LayoutInflater factory hook. Returning null lets the inflater build the
     * view itself, so the implementation can replace individual tags.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (implBridge != null) {
            return implBridge.onCreateView(name, context, attrs);
        } else {
            return super.onCreateView(name, context, attrs);
        }
    }

    /**
     * Four-argument factory variant, routed separately from the three-argument one. An
     * implementation has to handle both to cover every inflation path.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (implBridge != null) {
            return implBridge.onCreateView(parent, name, context, attrs);
        } else {
            return super.onCreateView(parent, name, context, attrs);
        }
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
        if (implBridge != null) {
            return implBridge.onGenericMotionEvent(event);
        } else {
            return super.onGenericMotionEvent(event);
        }
    }

    /**
     * Key presses follow the same either-or rule as onKeyUp. A consumed onKeyDown does not stop
     * onKeyUp from being forwarded later.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (implBridge != null) {
            return implBridge.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (implBridge != null) {
            return implBridge.onKeyLongPress(keyCode, event);
        } else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (implBridge != null) {
            return implBridge.onKeyMultiple(keyCode, repeatCount, event);
        } else {
            return super.onKeyMultiple(keyCode, repeatCount, event);
        }
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        if (implBridge != null) {
            return implBridge.onKeyShortcut(keyCode, event);
        } else {
            return super.onKeyShortcut(keyCode, event);
        }
    }

    /**
     * Activity's default here sends options items to onOptionsItemSelected and context items to
     * onContextItemSelected. Calling onMenuItemSelectedSuper therefore re-enters those forwarded
     * overrides.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (implBridge != null) {
            return implBridge.onMenuItemSelected(featureId, item);
        } else {
            return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (implBridge != null) {
            return implBridge.onMenuOpened(featureId, menu);
        } else {
            return super.onMenuOpened(featureId, menu);
        }
    }

    /**
     * False means up navigation was not handled. Activity's default would otherwise navigate to
     * the parent activity.
     */
    @Override
    public boolean onNavigateUp() {
        if (implBridge != null) {
            return implBridge.onNavigateUp();
        } else {
            return super.onNavigateUp();
        }
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        if (implBridge != null) {
            return implBridge.onNavigateUpFromChild(child);
        } else {
            return super.onNavigateUpFromChild(child);
        }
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

    /**
     * TabActivity's post-create step runs only through onPostCreateSuper while a bridge exists.
     */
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

    /**
     * Activity's three-argument onPrepareDialog calls this overload. The Super variant of the
     * three-argument form therefore reaches the bridge again here.
     */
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

    /**
     * Activity's default calls onPrepareOptionsMenu. A false result from either side keeps the
     * panel from being shown.
     */
    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        if (implBridge != null) {
            return implBridge.onPreparePanel(featureId, v, menu);
        } else {
            return super.onPreparePanel(featureId, v, menu);
        }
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
     * Whatever is returned here is what getLastNonConfigurationInstance yields in the recreated
     * instance. That instance's onCreate runs before it can be read.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        if (implBridge != null) {
            return implBridge.onRetainNonConfigurationInstance();
        } else {
            return super.onRetainNonConfigurationInstance();
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (implBridge != null) {
            return implBridge.onSearchRequested();
        } else {
            return super.onSearchRequested();
        }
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
     * Only called for touches that no view consumed. The return value says whether this activity
     * consumed the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (implBridge != null) {
            return implBridge.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (implBridge != null) {
            return implBridge.onTrackballEvent(event);
        } else {
            return super.onTrackballEvent(event);
        }
    }

    /**
     * The level is passed through unchanged. Interpreting it is left to the side that handles the
     * call.
     */
    @Override
    public void onTrimMemory(int level) {
        if (implBridge != null) {
            implBridge.onTrimMemory(level);
        } else {
            super.onTrimMemory(level);
        }
    }

    /**
     * Called before each key, touch or trackball event is dispatched, so work done here adds to
     * the cost of every input event.
     */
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

    /**
     * A null result lets the window create its default action mode.
     */
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        if (implBridge != null) {
            return implBridge.onWindowStartingActionMode(callback);
        } else {
            return super.onWindowStartingActionMode(callback);
        }
    }

    /**
     * This is a public method, not just a callback. Calls from anywhere, including the
     * implementation itself, land in the bridge. To actually open the menu, the implementation
     * must use openContextMenuSuper, or it calls itself again.
     */
    @Override
    public void openContextMenu(View view) {
        if (implBridge != null) {
            implBridge.openContextMenu(view);
        } else {
            super.openContextMenu(view);
        }
    }

    /**
     * Same re-entry rule as openContextMenu. The implementation opens the framework menu with
     * openOptionsMenuSuper.
     */
    @Override
    public void openOptionsMenu() {
        if (implBridge != null) {
            implBridge.openOptionsMenu();
        } else {
            super.openOptionsMenu();
        }
    }

    /**
     * The framework honours a transition only right after startActivity or finish. The forwarded
     * call has to reach overridePendingTransitionSuper within that window.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        if (implBridge != null) {
            implBridge.overridePendingTransition(enterAnim, exitAnim);
        } else {
            super.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * From here on, each method calls TabActivity directly and skips this class's override. This
     * lets the implementation get default behaviour without being sent back to itself.
     */
    @Override
    public Resources getResourcesSuper() {
        // Returns the framework's Resources even while a bridge exists, which getResources above
        // would not.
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

    /**
     * The delegated path in onCreate never calls super itself, so this is how the framework's
     * creation runs when an implementation is present.
     */
    @Override
    public void onCreateSuper(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenuSuper(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Performs only the framework teardown. onDestroy still unregisters the activity and clears
     * the field after the forwarded call returns.
     */
    @Override
    public void onDestroySuper() {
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

    /**
     * The framework restores view state from this bundle. Passing a different bundle here than the
     * one given to onRestoreInstanceState changes what is restored.
     */
    @Override
    public void onRestoreInstanceStateSuper(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    public void onResumeSuper() {
        super.onResume();
    }

    /**
     * Writes the framework's view and window state into outState. The implementation can add its
     * own entries to the same bundle before or after this call.
     */
    @Override
    public void onSaveInstanceStateSuper(Bundle outState) {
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
    public void onCreateContextMenuSuper(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public CharSequence onCreateDescriptionSuper() {
        return super.onCreateDescription();
    }

    /**
     * Calls Activity's default, which in turn calls the overridable one-argument onCreateDialog.
     * So unlike most Super methods, this one can lead back to the bridge.
     */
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
    public View onCreateViewSuper(View parent, String name, Context context, AttributeSet attrs) {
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

    /**
     * Runs TabActivity's post-create work. The implementation chooses when, relative to its own
     * post-create code.
     */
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
    public boolean onPreparePanelSuper(int featureId, View v, Menu menu) {
        return super.onPreparePanel(featureId, v, menu);
    }

    @Override
    public void onProvideAssistDataSuper(Bundle data) {
        super.onProvideAssistData(data);
    }

    /**
     * The object returned becomes the framework's retained instance for the next configuration. It
     * is offered as an alternative to the value the implementation builds itself.
     */
    @Override
    public Object onRetainNonConfigurationInstanceSuper() {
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
    public boolean onTouchEventSuper(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEventSuper(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    public void onTrimMemorySuper(int level) {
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

    /**
     * Returns the framework's action mode for the callback. A null result means none was started.
     */
    @Override
    public ActionMode onWindowStartingActionModeSuper(ActionMode.Callback callback) {
        return super.onWindowStartingActionMode(callback);
    }

    @Override
    public void openContextMenuSuper(View view) {
        // Opens the context menu for the given view without passing back through the forwarded
        // openContextMenu.
        super.openContextMenu(view);
    }

    @Override
    public void openOptionsMenuSuper() {
        super.openOptionsMenu();
    }

    @Override
    public void overridePendingTransitionSuper(int enterAnim, int exitAnim) {
        // Applies the transition directly. It has the same timing rule as the forwarded
        // overridePendingTransition: right after startActivity or finish.
        super.overridePendingTransition(enterAnim, exitAnim);
    }

}
