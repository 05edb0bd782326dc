/*
 * Implements the preference-activity side of the bridge. Every PreferenceActivity callback here is
 * forwarded unchanged to the matching Super method of the bridge set through
 * setActivitySuperBridge, and the bridge's result is returned. setActivitySuperBridge must run
 * before any callback, because superBridge starts null and each forwarder dereferences it.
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

public class RuntimePreferenceActivityBase extends GeneralActivityImpl
        implements SysPreferenceActivityBridge {
    private SysPreferenceActivitySuperBridge superBridge = null;

    @Override
    public SysPreferenceActivitySuperBridge getActivitySuperBridge() {
        return superBridge;
    }

    @Override
    public void setActivitySuperBridge(final SysPreferenceActivitySuperBridge bridge,
            final String apkPath) {
        // The APK path goes to the parent before the bridge is stored.
        super.setApkPath(apkPath);
        superBridge = bridge;
    }

    @Override
    public PreferenceActivity getActivity() {
        return superBridge.getActivity();
    }

    /**
     * Header building is left wholly to the bridge. The same target list is passed through, so
     * headers it adds reach the caller.
     */
    @Override
    public void onBuildHeaders(final List<PreferenceActivity.Header> target) {
        getActivitySuperBridge().onBuildHeadersSuper(target);
    }

    @Override
    public Intent onBuildStartFragmentIntent(final String fragmentName, final Bundle args,
            final int titleRes, final int shortTitleRes) {
        // Results from the bridge, including a null intent, are returned as they are.
        return getActivitySuperBridge().onBuildStartFragmentIntentSuper(fragmentName, args,
                titleRes, shortTitleRes);
    }

    @Override
    public PreferenceActivity.Header onGetInitialHeader() {
        // A null header from the bridge is returned unchanged.
        return getActivitySuperBridge().onGetInitialHeaderSuper();
    } 

    @Override
    public PreferenceActivity.Header onGetNewHeader() {
        return getActivitySuperBridge().onGetNewHeaderSuper();
    }

    @Override
    public void onHeaderClick(final PreferenceActivity.Header header, final int position) {
        getActivitySuperBridge().onHeaderClickSuper(header, position);
    }

    @Override
    public boolean onIsHidingHeaders() {
        return getActivitySuperBridge().onIsHidingHeadersSuper();
    }

    @Override
    public boolean onIsMultiPane() {
        return getActivitySuperBridge().onIsMultiPaneSuper();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // The list, view, position and row id are passed on untouched.
        getActivitySuperBridge().onListItemClickSuper(l, v, position, id);
    }
    
    @Override
    public boolean onPreferenceStartFragment(final PreferenceFragment caller, final Preference pref) {
        return getActivitySuperBridge().onPreferenceStartFragmentSuper(caller, pref);
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
            final Preference pref) {
        return getActivitySuperBridge().onPreferenceTreeClickSuper(preferenceScreen, pref);
    }
}
