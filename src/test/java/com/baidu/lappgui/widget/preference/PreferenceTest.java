package com.baidu.lappgui.widget.preference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.lappgui.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    @Test
    public void dependentDisabledWhileDependencyOff() {
        ResHelper.transcodingByName(RuntimeEnvironment.getApplication());
        PreferenceManager manager = new PreferenceManager(null);
        PreferenceScreen screen = new PreferenceScreen(RuntimeEnvironment.getApplication(), null);
        manager.setPreferences(screen);
        CheckBoxPreference master = new CheckBoxPreference(RuntimeEnvironment.getApplication());
        master.setKey("master");
        screen.addPreference(master);
        Preference dependent = new Preference(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(ResHelper.getAttrByName("runtime_Dependency"), "master").build());
        screen.addPreference(dependent);

        assertFalse(dependent.isEnabled());
        master.performClick(screen, 0);
        assertTrue(master.isChecked());
        assertTrue(dependent.isEnabled());
        master.performClick(screen, 0);
        assertFalse(dependent.isEnabled());
    }
}
