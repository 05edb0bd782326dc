/*
 * Checks that a plugin notification's details intent targets LightAppActivity and that the
 * activity shows the plugin the intent names. The rule serves two plugins, and the host screen is
 * started first so that both plugin records are loaded before any intent is built from them. The
 * second half checks single-task behaviour. While the first activity is paused, a second launch
 * finishes its own new instance, and the live activity shows the new plugin once it resumes.
 */
package com.baidu.sumeru.lightapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.lappgui.HostScreen;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.plugin.PluginNotify;
import com.baidu.lappgui.settings.Screens;
import com.baidu.sumeru.lightapp.plugin.PluginCenterInfo;
import com.baidu.testing.PluginServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LightAppActivityTest {
    @Rule
    public PluginServerRule server = new PluginServerRule("barcode", "scanner");

    /** A plugin notification's intent (single task) opens the plugin details screen in the host activity. */
    @Test
    public void hostActivityRunsTheScreenTheIntentNames() throws Exception {
        // the host screen asks the plugin server for its plugins
        HostScreen.start("file:///sdcard/baidu/hybrid/www/index.html", false);
        // Polling for the second record means both records exist before either intent is built;
        // getPluginDataByID gives nothing usable before the server's list has arrived.
        Screens.waitFor(() -> PluginCenterInfo.getPluginDataByID("scanner") != null);

        Intent intent = PluginNotify.pluginDetailsIntent(PluginCenterInfo.getPluginDataByID("barcode"));
        assertEquals(LightAppActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LightAppActivity> controller = Robolectric.buildActivity(LightAppActivity.class, intent)
                .setup();
        TextView name = (TextView) controller.get().findViewById(ResHelper.getIdByName("runtime_plugin_name"));
        assertEquals("barcode", name.getText().toString());

        // single task: a second start of the screen goes to the live one, the new shell closes
        controller.pause();
        Intent again = PluginNotify.pluginDetailsIntent(PluginCenterInfo.getPluginDataByID("scanner"));
        // The new instance is already finishing right after create, so its intent went to the
        // paused activity; the name check after resume confirms that.
        assertTrue(Robolectric.buildActivity(LightAppActivity.class, again).create().get().isFinishing());
        controller.resume();
        assertEquals("scanner", name.getText().toString());
        controller.pause().stop().destroy();
    }
}
