/*
 * Starts the player activity with the extras that launchLightApp puts and reaches the top web view
 * through LayerManager. It then calls the page's JS bridge object by reflection, the way page
 * script would. setUp also reports the page start, so calls are made as from that page. The tests
 * store, read and remove a value through the database service, and check that an uninstalled
 * plugin makes the GUI's installer-confirm listener show it. tearDown runs the activity to destroy
 * so each test starts from a fresh player.
 */
package com.baidu.sumeru.blend.builtin.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.baidu.sumeru.lightapp.activity.LightAppPlayerActivity;
import com.baidu.sumeru.lightapp.gui.api.ILAInstallerConfirm;
import com.baidu.sumeru.lightapp.gui.api.IPluginInstallerControl;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.plugin.PluginData;
import com.baidu.sumeru.nuwa.BlendWebView;
import com.baidu.sumeru.nuwa.LayerManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Page JS calling plugins through _nuwaExec on the player screen (started with the extras
 * launchLightApp puts); the web view runs no JS, so the test calls the JS object as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class BuiltinPluginTest {

    /**
     * The page the player is started with and reported as started.
     */
    private static final String PAGE = "http://app.example.com/index.html";
    /**
     * Kept so tearDown can drive the same activity through its lifecycle.
     */
    private ActivityController<LightAppPlayerActivity> controller;
    private WebView page;

    @Before
    public void setUp() {
        // Storage is reported mounted before the player starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LightAppPlayerActivity.class);
        // The extras name the shell implementation, keep the toolbar, and give the page to load.
        intent.putExtra("_runtime_act_impl", "com.baidu.lappgui.LappHostActivity");
        intent.putExtra("_enable_hide_toolbar", false);
        intent.putExtra("_lightapp_url", PAGE);
        // setup takes the player through create, start and resume, and idle runs what those
        // posted.
        controller = Robolectric.buildActivity(LightAppPlayerActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // The top web view of the layer manager is the one the player just set up; its inner
        // WebView holds the bridge.
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        page = (WebView) base.getWebView();
        // Reporting the page start at PAGE sets the page context before any bridge call.
        shadowOf(page).getWebViewClient().onPageStarted(page, PAGE, null);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // The activity goes through pause, stop and destroy, then posted teardown work is run.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** _nuwaExec.exec(service, action, callbackId, args, async) as the page calls it */
    private JSONObject exec(String service, String action, String args) throws Exception {
        // The bridge object is the JS interface registered under the name the page calls.
        Object bridge = shadowOf(page).getJavascriptInterface("_nuwaExec");
        // The method is looked up by its five String parameters, and setAccessible allows the call
        // even when the bridge's class is not public.
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class,
                String.class);
        exec.setAccessible(true);
        // The callback id is fixed and async is false, so the result comes back from the call
        // itself as a JSON string.
        return new JSONObject((String) exec.invoke(bridge, service, action, "cb1", args, "false"));
    }

    @Test
    public void databaseSetGetRemoveAnswerThePage() throws Exception {
        // Status 1 marks a successful call.
        assertEquals(1, exec("device.database", "set", "[{\"key\":\"city\",\"value\":\"Beijing\"}]").getInt("status"));
        JSONObject got = exec("device.database", "get", "[{\"key\":\"city\"}]");
        assertEquals(1, got.getInt("status"));
        assertEquals("Beijing", got.getString("message"));

        // remove answers with its count in message: 1 for the one key removed.
        assertEquals(1, exec("device.database", "remove", "[{\"key\":\"city\"}]").getInt("message"));
        assertEquals("", exec("device.database", "get", "[{\"key\":\"city\"}]").getString("message"));
    }

    @Test
    public void uninstalledPluginAsksGuiToInstall() throws Exception {
        final List<String> shown = new ArrayList<String>();
        // Records the id of each plugin the GUI is asked to offer for installation.
        PluginCenter.getInstance(page.getContext()).setLAInstallerConfirmListener(new ILAInstallerConfirm() {
            public void show(IPluginInstallerControl control, PluginData plugin) { shown.add(plugin.getID()); }
            public void dismiss() { }
            public void onComplete(PluginData plugin) { }
            public void onError(int errorCode, PluginData plugin) { }
            public void onProgress(PluginData data, int dl, int total, float speed) { }
            public void onStatus(int status, PluginData data) { }
        });

        // Calling a service of an uninstalled plugin must not succeed, and it must ask the
        // listener to show the camera plugin exactly once.
        JSONObject result = exec("camera.take", "picture", "[]");
        assertTrue(result.toString(), result.getInt("status") != 1);
        assertEquals("[camera]", shown.toString());
    }
}
