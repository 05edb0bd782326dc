/*
 * Checks that the browse settings screen lists its three switches, and that turning on Save data
 * both stores the choice and sets the engine's setting.
 */
package com.baidu.lappgui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.baidu.lappgui.ResHelper;
import com.baidu.webkit.sdk.internal.original.WebSettingsOrig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseSettingsActivityTest {

    @Test
    public void saveDataSwitchStoredAndApplied() {
        // opened as the settings row does when the separate engine is loaded
        BrowseSettingsActivity browse = Screens.open(BrowseSettingsActivity.class);
        ListView list = Screens.list(browse.getActivity());
        assertEquals(Arrays.asList("Browsing mode", "Night mode", "Save data"), Screens.titles(list));

        // Position 2 is Save data, the third title asserted above.
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(ResHelper.getIdByName("runtime_checkbox_layout")).performClick();
        // The choice goes into the boolean switch of that named preferences file; false is the
        // default when nothing is stored.
        assertTrue(browse.getActivity().getSharedPreferences("pref_key_category_spdy_saveflow_settings",
                Context.MODE_PRIVATE).getBoolean("switch", false));
        // The same click must also reach the static engine setting, not only the stored
        // preference.
        assertTrue(WebSettingsOrig.getEnableSpdy());
    }
}
