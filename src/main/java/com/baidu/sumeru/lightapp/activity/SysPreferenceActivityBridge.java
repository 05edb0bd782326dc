/*
 * Contract for the preference-activity side of the bridge. Besides exposing the real
 * PreferenceActivity and taking the super bridge with an APK path, it declares the
 * PreferenceActivity callbacks so implementations can receive them. These cover header building
 * and selection, list and header clicks, fragment starts and preference tree clicks.
 */
package com.baidu.sumeru.lightapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import java.util.List;

public interface SysPreferenceActivityBridge extends GeneralActivityBridge {
    public PreferenceActivity getActivity();
    
    public SysPreferenceActivitySuperBridge getActivitySuperBridge();
    
    public void setActivitySuperBridge(final SysPreferenceActivitySuperBridge bridge,
            final String apkPath);
    
    /**
     * Implementations fill the supplied list in place; nothing is returned.
     */
    public void onBuildHeaders(List<PreferenceActivity.Header> target);
    
    public Intent onBuildStartFragmentIntent(String fragmentName, Bundle args,
            int titleRes, int shortTitleRes);
    
    public PreferenceActivity.Header onGetInitialHeader();
    
    public PreferenceActivity.Header onGetNewHeader();
    
    public void onHeaderClick(PreferenceActivity.Header header, int position);
    
    public boolean onIsHidingHeaders();
    
    public boolean onIsMultiPane();
    
    public void onListItemClick(ListView l, View v, int position, long id);
    
    /**
     * Returns true when the fragment start has been handled, as in PreferenceActivity's own
     * callback.
     */
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref);
    
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference pref);
}
