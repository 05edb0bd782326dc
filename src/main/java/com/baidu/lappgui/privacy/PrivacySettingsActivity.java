/*
 * Shows the top-level privacy settings from the runtime_privacy_settings XML and handles only its
 * clear-cookie item, which opens a confirmation dialog. Confirming calls
 * PermissionManager.clearCookie and shows a short toast.
 */
package com.baidu.lappgui.privacy;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.settings.BasePreferenceActivity;
import com.baidu.lappgui.ui.RuntimeDialog;
import com.baidu.lappgui.widget.preference.Preference;
import com.baidu.lappgui.widget.preference.PreferenceFragment;
import com.baidu.lappgui.widget.preference.PreferenceScreen;
import com.baidu.sumeru.lightapp.permission.PermissionManager;

public class PrivacySettingsActivity extends BasePreferenceActivity {

    private static final String KEY_CLEAR_COOKIE = "pref_key_clear_cookie";

    @Override
    protected CharSequence getActivityTitle() {
        return getActivity().getString(ResHelper
                .getStringByName("runtime_private_setting"));
    }

    @Override
    protected PreferenceFragment getPreferenceFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(ResHelper.getXmlByName("runtime_privacy_settings"));
        // The XML must define pref_key_clear_cookie, since the result is used with no null check;
        // only that preference gets this activity as its listener.
        Preference clearCookiePref = mPreferenceManager.findPreference(KEY_CLEAR_COOKIE);
        clearCookiePref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    /**
     * Other keys do nothing, and the method returns false in every case. Cookies are cleared only
     * in the positive-button callback, never when the item is tapped.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (KEY_CLEAR_COOKIE.equals(key)) {
            RuntimeDialog dlg = new RuntimeDialog(getActivity());
            dlg.setTitle(getActivity().getString(ResHelper.getStringByName("runtime_delete_cookies")));
            dlg.setMessage(getActivity().getString(
                    ResHelper.getStringByName("runtime_confirm_clean_visit_cookies")));
            // No listener is attached to cancel, so that choice clears nothing.
            dlg.setNegativeButton(ResHelper.getStringByName("runtime_cancel_clean"), null);
            dlg.setPositiveButton(ResHelper.getStringByName("runtime_confirm_clean"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionManager.getInstance(getActivity()).clearCookie();
                            Toast.makeText(
                                    getActivity(),
                                    getActivity()
                                            .getString(
                                                    ResHelper
                                                            .getStringByName("runtime_finish_clean_visit_cookies")),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
            dlg.show();
        }
        return false;
    }
}
