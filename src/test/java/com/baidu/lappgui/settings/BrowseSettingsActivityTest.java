package com.baidu.lappgui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.lappgui.HostScreen;
import com.baidu.lappgui.ResHelper;
import com.baidu.sumeru.nuwa.LayerPlayerTest;
import com.baidu.webkit.sdk.internal.original.WebSettingsOrig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayerPlayerTest.MemoryShadow.class)
public class BrowseSettingsActivityTest {

    @Test
    public void saveDataSwitchStoredAndApplied() {
        HostScreen h = HostScreen.start("file:///sdcard/baidu/hybrid/www/index.html", false);
        // what the settings row does when the separate engine is loaded
        h.host.startActivity(new Intent(h.activity, BrowseSettingsActivity.class), BrowseSettingsActivity.class);
        BrowseSettingsActivity browse = Screens.follow(h.activity, BrowseSettingsActivity.class);
        ListView list = Screens.list(browse.getActivity());
        assertEquals(Arrays.asList("Browsing mode", "Night mode", "Save data"), Screens.titles(list));

        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(ResHelper.getIdByName("runtime_checkbox_layout")).performClick();
        assertTrue(browse.getActivity().getSharedPreferences("pref_key_category_spdy_saveflow_settings",
                Context.MODE_PRIVATE).getBoolean("switch", false));
        assertTrue(WebSettingsOrig.getEnableSpdy());
    }
}
