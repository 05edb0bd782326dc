/*
 * Contract for the side holding the real PreferenceActivity. Each Super method mirrors one
 * SysPreferenceActivityBridge callback with the same parameters and return type, so
 * implementations can forward calls one to one. getActivity exposes the underlying
 * PreferenceActivity itself.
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

public interface SysPreferenceActivitySuperBridge extends GeneralActivitySuperBridge {
    public PreferenceActivity getActivity();
    
    /**
     * Receives the caller's own target list, so headers added here are visible to whoever
     * requested them.
     */
    public void onBuildHeadersSuper(List<PreferenceActivity.Header> target);

    public Intent onBuildStartFragmentIntentSuper(final String fragmentName, final Bundle args,
            final int titleRes, final int shortTitleRes);

    public PreferenceActivity.Header onGetInitialHeaderSuper();

    public PreferenceActivity.Header onGetNewHeaderSuper();

    public void onHeaderClickSuper(final PreferenceActivity.Header header, final int position);

    public boolean onIsHidingHeadersSuper();

    public boolean onIsMultiPaneSuper();

    public void onListItemClickSuper(ListView l, View v, int position, long id);
    
    public boolean onPreferenceStartFragmentSuper(PreferenceFragment caller, Preference pref);

    public boolean onPreferenceTreeClickSuper(final PreferenceScreen preferenceScreen,
            final Preference pref);

}
