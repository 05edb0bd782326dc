/*
 * Drives a permission refusal on the player screen. setUp launches LightAppPlayerActivity with the
 * launch extras. The test then writes a manifest asking for the camera to the path Locator gives,
 * and installs a confirm listener that records each request and refuses it. It then asks the
 * runtime's plugin manager to check permissions for the base layer. The assertions read three
 * things: what the listener saw, the scripts the RecordingWebView shadow recorded for the base
 * page, and the temporary grants PermissionManager holds.
 */
package com.baidu.sumeru.lightapp.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.baidu.sumeru.lightapp.activity.LightAppPlayerActivity;
import com.baidu.sumeru.lightapp.gui.api.ILAPermissionConfirm;
import com.baidu.sumeru.lightapp.gui.api.ILAPermissionControl;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.plugin.Locator;
import com.baidu.sumeru.nuwa.BlendWebView;
import com.baidu.sumeru.nuwa.IPluginManager;
import com.baidu.sumeru.nuwa.LayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.baidu.testing.RecordingWebView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A plugin whose manifest asks for the camera, on the player screen: the user is asked through the
 * GUI's permission listener, and a refusal stops the plugin from loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PermissionRefusalTest {

    private ActivityController<LightAppPlayerActivity> controller;

    @Before
    public void setUp() {
        // Storage is marked mounted before the activity is built, so any check of the storage
        // state during startup sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LightAppPlayerActivity.class);
        intent.putExtra("_runtime_act_impl", "com.baidu.lappgui.LappHostActivity");
        intent.putExtra("_enable_hide_toolbar", false);
        intent.putExtra("_lightapp_url", "http://app.example.com/index.html");
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs the work posted during startup, so the base layer exists when the test reads
        // LayerManager.
        controller = Robolectric.buildActivity(LightAppPlayerActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // The full lifecycle runs on every test, and idling afterwards runs what destruction
        // posted, so the next test starts without a live screen.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refusedPermissionStopsThePlugin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Right after setUp the top web view is the base layer, whose blend id is the one passed
        // to checkPermission.
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        RecordingWebView page = (RecordingWebView) Shadow.extract(base.getWebView());

        // the plugin "scanner" sits in the workshop; its manifest asks for the camera
        Locator.init(app);
        // The name and version pair in Meta select the manifest path; its directories may not
        // exist in a fresh sandbox, hence mkdirs.
        File manifest = new File(Locator.getManifestPath(new Locator.Meta("scanner", "1.0.0.0-1.0.0.0")));
        manifest.getParentFile().mkdirs();
        FileWriter w = new FileWriter(manifest);
        w.write("<manifest><service name=\"scanner\" version=\"1.0.0.0\" versionCode=\"1.0.0.0\">"
                + "<permission name=\"camera\"/></service></manifest>");
        w.close();

        // Each entry is the requested permission set printed as a string, so one camera request
        // makes the list print as "[[camera]]".
        final List<String> asked = new ArrayList<String>();
        PluginCenter.getInstance(app).setLAPermissionConfirmListener(new ILAPermissionConfirm() {
            public void show(ILAPermissionControl control, PermissionManager.PermissionInfo info) {
                asked.add(info.toSet().toString());
                // Answering from inside show, before returning, takes the refusal path at once,
                // with no dialog left waiting.
                control.postResult(false); // the user refuses
            }

            public void dismiss() {
            }
        });

        // the runtime's plugin manager (package-private class) as the installer reaches it
        IPluginManager manager = ReflectionHelpers.callStaticMethod(
                Class.forName("com.baidu.sumeru.nuwa.NuwaPluginManager"), "getInstance",
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        // The answer comes back through the listener above; idling the main looper afterwards lets
        // the posted outcome reach the page before the assertions run.
        manager.checkPermission("scanner", base.getBlendId(), true);
        ShadowLooper.idleMainLooper();

        assertEquals("[[camera]]", asked.toString());
        // the page hears the install was cancelled, nothing was loaded and no grant was kept
        assertTrue(page.loadedContaining("nuwa.pm._emit('scanner', 'cancel')"));
        assertFalse(page.loadedContaining("nuwa.pm._emit('scanner', 'complete')"));
        // After a refusal, no temporary permission may remain for the current app id.
        assertNull(PermissionManager.getInstance(app).getLATempPermission(AppInfoParser.getInstance().getCurrentAppId()));
    }
}
