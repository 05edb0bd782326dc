/*
 * Checks that the plugin center lists what a local plugin server offers and that tapping a plugin
 * opens its details screen.
 */
package com.baidu.lappgui.plugin;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.settings.Screens;
import com.baidu.testing.PluginServerRule;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginCenterActivityTest {
    @Rule
    public PluginServerRule server = new PluginServerRule("barcode");

    @Test
    public void listsWhatTheServerServesAndOpensDetails() throws Exception {
        PluginCenterActivity center = Screens.open(PluginCenterActivity.class);
        ListView list = Screens.list(center.getActivity());
        // Two rows are expected: an untitled-section header reading Not installed, and the plugin
        // itself.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Not installed", "barcode"), Screens.titles(list));
        // Row 1 is the plugin; its button must offer installation, since nothing is installed yet.
        Button install = (Button) list.getAdapter().getView(1, null, list)
                .findViewById(ResHelper.getIdByName("runtime_button"));
        assertEquals("Install", install.getText().toString());

        Screens.tap(list, "barcode");
        // follow reads the intent the center started and builds the details screen that it hosts.
        PluginDetailsActivity details = Screens.follow(center.getActivity(), PluginDetailsActivity.class);
        TextView name = (TextView) details.getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_name"));
        assertEquals("barcode", name.getText().toString());
    }
}
