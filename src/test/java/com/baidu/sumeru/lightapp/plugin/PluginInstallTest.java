/*
 * Tests install failures for a plugin the page calls before it is installed. setUp opens the host
 * screen and fires onPageStarted through the web view's client, as the engine would. exec calls
 * the "_nuwaExec" bridge object by reflection, the way page script calls it. installAfterCall
 * walks the shared path. The call must not succeed, the install dialog appears, and its positive
 * button starts the download. The helper then waits until the page receives the error event with
 * the expected code, and returns the failure dialog for each test to check its message.
 */
package com.baidu.sumeru.lightapp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.baidu.lappgui.HostScreen;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.settings.Screens;
import com.baidu.testing.PluginServerRule;
import com.baidu.testing.RecordingWebView;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * The page calls a plugin that is not installed, on the host screen: the install dialog, OK, the
 * download from the plugin server stand-in, and the dialog telling why the install failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PluginInstallTest {
    private static final String PAGE = "http://app.example.com/index.html";

    /**
     * The rule serves only "barcode", so "ghost" is a plugin the server lacks.
     */
    @Rule
    public PluginServerRule server = new PluginServerRule("barcode");

    private HostScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = HostScreen.start(PAGE, false);
        shadowOf(screen.webView).getWebViewClient().onPageStarted(screen.webView, PAGE, null);
        HostScreen.idle();
    }

    /** the page calls _nuwaExec.exec(service, action, callbackId, args, async) */
    private JSONObject exec(String service) throws Exception {
        Object bridge = shadowOf(screen.webView).getJavascriptInterface("_nuwaExec");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class,
                String.class);
        // setAccessible lets invoke reach the method even when the bridge's class is not public.
        exec.setAccessible(true);
        // Arguments are the service name, action "run", callback id "cb1", empty JSON arguments
        // and async "false"; the synchronous reply is a JSON string with a status field.
        return new JSONObject((String) exec.invoke(bridge, service, "run", "cb1", "[]", "false"));
    }

    private String string(String name) {
        return screen.activity.getString(ResHelper.getStringByName(name));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResHelper.getIdByName(id))).getText().toString();
    }

    /**
     * The page calls the plugin, which asks to install; the user says OK; the download runs on the
     * service's threads until the page hears the error. Gives the dialog shown then.
     */
    private Dialog installAfterCall(String plugin, int error) throws Exception {
        // The plugin is absent, so the reply's status must differ from 1; idling afterwards lets
        // the install dialog appear.
        assertNotEquals(1, exec(plugin + ".run").getInt("status"));
        HostScreen.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(string("runtime_plugin_install_dlg_title"), text(ask, "title"));
        ask.findViewById(ResHelper.getIdByName("pos_btn")).performClick();
        RecordingWebView page = Shadow.extract(screen.webView);
        String heard = "nuwa.pm._emit('" + plugin + "', 'error', '" + error + "')";
        // The download and checks run on the service's threads, so this polls until the page has
        // loaded the error script, for example "nuwa.pm._emit('ghost', 'error', '3003')".
        Screens.waitFor(() -> page.loadedContaining(heard));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(string("runtime_plugin_install_fail"), text(failed, "title"));
        return failed;
    }

    @Test
    public void unsignedPackageIsRefusedAndInstallFailedShows() throws Exception {
        // the package downloads, then the signature check refuses it (3004)
        Dialog failed = installAfterCall("barcode", 3004);
        // The message is three parts joined: the prefix for this error, the plugin name, and the
        // common failure suffix.
        assertEquals(string("runtime_plugin_install_error_unknown") + "barcode" + string("runtime_plugin_install_fail_msg"),
                text(failed, "content_tv"));
        assertFalse(PluginCenterInfo.isPluginInstalled("barcode"));
    }

    @Test
    public void pluginTheServerLacksShowsNotExist() throws Exception {
        Dialog failed = installAfterCall("ghost", 3003);
        assertEquals(string("runtime_plugin_install_error_download_plugin_not_exist") + "ghost"
                + string("runtime_plugin_install_fail_msg"), text(failed, "content_tv"));
    }
}
