/*
 * Checks the top-level settings screen: its row titles, a failed sign-in that leaves the row
 * unchanged, and the plugin center opening from its row.
 */
package com.baidu.lappgui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.plugin.PluginCenterActivity;
import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void rowsWithTitles() {
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        // The empty strings are rows without title text, which puts Sign in at position 1, as the
        // sign-in test expects.
        assertEquals(Arrays.asList("", "Sign in", "", "Plugin center", "Privacy", "Message settings", "About"),
                Screens.titles(Screens.list(settings.getActivity())));
    }

    @Test
    public void loginWithStandInFailsAndStaysSignedOut() {
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        ListView list = Screens.list(settings.getActivity());
        // DEBUG is a static flag, so the finally block turns it back off even if the tap throws,
        // and later tests are not left logging.
        SdkGlobalConstants.DEBUG = true; // the screen logs the failure
        try {
            Screens.tap(list, "Sign in");
        } finally {
            SdkGlobalConstants.DEBUG = false;
        }
        boolean failureShown = false;
        // Any matching message under the screen's log tag counts, whatever other log lines there
        // are.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("runtimeGUI_SettingsActivity")) {
            failureShown |= item.msg.equals("errorCode: -1, errorMsg: sign-in service not available");
        }
        assertTrue(failureShown);
        // After the failure, row 1 must still read Sign in.
        assertEquals("Sign in", Screens.title(list, 1));
    }

    @Test
    public void pluginCenterOpens() {
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        Activity shell = settings.getActivity();
        Screens.tap(Screens.list(shell), "Plugin center");
        PluginCenterActivity center = Screens.follow(shell, PluginCenterActivity.class);
        // The center's title bar text shows that the screen opened is the plugin center.
        TextView title = (TextView) center.getActivity().findViewById(ResHelper.getIdByName("runtime_title_text"));
        assertEquals("Plugin center", title.getText().toString());
    }
}
