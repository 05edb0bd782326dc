/*
 * Unit tests for the preference widgets. They check a dependency between a checkbox and a
 * dependent row. They check that two switch row types keep their disabled state. They check that a
 * button row starts its intent with an extra action flag added.
 */
package com.baidu.lappgui.widget.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.plugin.PluginDetailsActivity;
import com.baidu.lappgui.settings.Screens;
import com.baidu.lappgui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    @Test
    public void dependentDisabledWhileDependencyOff() {
        // Prepares ResHelper with the application before getAttrByName is used below; this test
        // opens no screen.
        ResHelper.transcodingByName(RuntimeEnvironment.getApplication());
        // The screen is the manager's root, so keys and the dependency lookup resolve within it.
        PreferenceManager manager = new PreferenceManager(null);
        PreferenceScreen screen = new PreferenceScreen(RuntimeEnvironment.getApplication(), null);
        manager.setPreferences(screen);
        CheckBoxPreference master = new CheckBoxPreference(RuntimeEnvironment.getApplication());
        // The key set here is the value the dependent row's dependency attribute names.
        master.setKey("master");
        screen.addPreference(master);
        // The dependency comes from an attribute set built in code, and the row is added after its
        // dependency exists on the screen.
        Preference dependent = new Preference(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(ResHelper.getAttrByName("runtime_Dependency"), "master").build());
        screen.addPreference(dependent);

        // The dependency starts unchecked, so the dependent row starts disabled.
        assertFalse(dependent.isEnabled());
        // Each performClick toggles the checkbox: the first turns it on and enables the dependent
        // row, the second turns it off again.
        master.performClick(screen, 0);
        assertTrue(master.isChecked());
        assertTrue(dependent.isEnabled());
        master.performClick(screen, 0);
        assertFalse(dependent.isEnabled());
    }

    @Test
    public void switchRowsKeepTheirDisabledState() {
        MessageSettingsCheckBoxPreference message = new MessageSettingsCheckBoxPreference(RuntimeEnvironment.getApplication());
        // Both switch row types must report the state that was set, not override it.
        message.setEnabled(false);
        assertFalse(message.isEnabled());
        BrowseSettingsCheckBoxPreference browse = new BrowseSettingsCheckBoxPreference(RuntimeEnvironment.getApplication());
        browse.setEnabled(false);
        assertFalse(browse.isEnabled());
    }

    @Test
    public void rowButtonStartsRowIntentWithAction() {
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        ButtonPreference row = new ButtonPreference(settings.getActivity());
        row.setTitle("plugin");
        row.setIntent(new Intent(settings.getActivity(), PluginDetailsActivity.class));
        ListView list = Screens.list(settings.getActivity());
        ((PreferenceCategory) list.getAdapter().getItem(2)).addPreference(row);
        // Idling lets the list pick up the added row before its position is looked up.
        Screens.idle();
        View view = list.getAdapter().getView(Screens.titles(list).indexOf("plugin"), null, list);
        // The click goes to the row's button, not to the row.
        view.findViewById(ResHelper.getIdByName("runtime_button")).performClick();

        Intent started = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(PluginDetailsActivity.class.getName(), started.getStringExtra("_runtime_act_impl"));
        // The started intent carries key_do_action set to 1, while the row's own intent has no
        // such extra, so the flag is added to a different Intent than the one the row keeps.
        assertEquals(1, started.getIntExtra("key_do_action", -1));
        assertFalse(row.getIntent().hasExtra("key_do_action"));
    }
}
