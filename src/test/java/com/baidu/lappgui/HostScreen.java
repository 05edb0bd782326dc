/*
 * A test helper that puts the runtime back into its fresh-process state, launches a light app
 * through LightAppRuntime and builds the player activity from the intent that was sent. It wraps
 * the activity, the player host and the first WebView found in the window, and idle is used to let
 * work crossing the runtime's handler threads and the main looper finish.
 */
package com.baidu.lappgui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.lappgui.ui.LightAppUserGuideWindow;
import com.baidu.sumeru.lightapp.activity.LightAppPlayerActivity;
import com.baidu.sumeru.lightapp.sdk.LightAppRuntime;

import com.baidu.sumeru.nuwa.LayerManager;

import java.util.Collection;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: starts the host screen as the start chain does behind the licence check
 * (LightAppRuntime.launchLightApp's intent into LightAppPlayerActivity) and finds its parts.
 */
public final class HostScreen {
    public final LightAppPlayerActivity activity;
    public final LappHostActivity host;
    public final WebView webView;

    private HostScreen(LightAppPlayerActivity activity) {
        this.activity = activity;
        // The host comes from the manager singleton, which the activity setup has filled in.
        this.host = LightAppManager.getInstance(activity.getApplicationContext()).getPlayerHost();
        this.webView = findWebView(activity.getWindow().getDecorView());
    }

    /**
     * The app leaves the process (System.exit) when its host screen goes, so each start here
     * begins as in a new process: the runtime's process-wide layer and activity records are
     * cleared (the test JVM keeps them from earlier tests).
     */
    private static void newProcess() {
        // These static collections are cleared in place, because the fields themselves are kept;
        // the others below are set to null so they are built again.
        for (String name : new String[] {"layers", "subLayers", "layerAddFlags", "reusedFlags",
                "layerProperties", "layerHistory"}) {
            Object value = ReflectionHelpers.getStaticField(LayerManager.class, name);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        }
        for (String name : new String[] {"instance", "activity", "layerContainer", "lightAppGuiCallback"}) {
            ReflectionHelpers.setStaticField(LayerManager.class, name, null);
        }
        // The record list class is loaded by name and its singleton dropped, like the layer state
        // above.
        ReflectionHelpers.setStaticField(
                ReflectionHelpers.loadClass(HostScreen.class.getClassLoader(),
                        "com.baidu.sumeru.lightapp.activity.ActivityRecordList"), "instance", null);
        LightAppManager.mCurrentAppId = null;
        ReflectionHelpers.setStaticField(UserGuideManager.class, "sInstance", null);
        // Resets the user guide flag to 0, so the guide behaves as on a first start.
        ReflectionHelpers.setStaticField(LightAppUserGuideWindow.class, "mUserGuideKnownFlag", 0);
    }

    public static HostScreen start(String url, boolean hideToolbar) {
        newProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The toolbar setting is applied before the launch, so the started intent carries it.
        LightAppRuntime.hideToolbar(hideToolbar);
        LightAppRuntime.launchLightApp(app, url);
        // The launch is only recorded by the shadow application, and the activity is then built
        // from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        LightAppPlayerActivity activity = Robolectric.buildActivity(LightAppPlayerActivity.class, intent)
                .setup().get();
        idle();
        return new HostScreen(activity);
    }

    /**
     * Runs the main looper and the runtime's background loopers (its messages go through a
     * handler thread before they reach the screen) until all are idle.
     */
    public static void idle() {
        // Three passes, because a message that a handler thread posts to the main looper, or back
        // again, after its looper was idled is picked up on the next pass.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers of threads that have ended are skipped, and the main looper is run
                // separately after the others.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public View view(String idName) {
        // Resource ids are resolved from their names at run time.
        return activity.findViewById(ResHelper.getIdByName(idName));
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if the tree has
     * none.
     */
    static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
