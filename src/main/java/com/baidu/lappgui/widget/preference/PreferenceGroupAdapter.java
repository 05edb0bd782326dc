/*
 * Presents a preference tree to a ListView as one flat list of rows, with each group followed by
 * its descendants. It registers itself as the internal change listener on the root and on every
 * row. Any row or hierarchy change posts a single rebuild to the main looper, however many changes
 * arrive before it runs. Rows are built by each preference's getView, and row enablement follows
 * isSelectable.
 */
package com.baidu.lappgui.widget.preference;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens a preference screen for a ListView: each child, and for a group its children after
 * it. Changes of rows and of the hierarchy are gathered and applied once on the main thread.
 */
class PreferenceGroupAdapter extends BaseAdapter implements Preference.OnPreferenceChangeInternalListener {

    private final PreferenceGroup mPreferenceGroup;
    private List<Preference> mPreferenceList = new ArrayList<Preference>();
    /**
     * Bound to the main looper so the rebuild and notifyDataSetChanged always run on the UI
     * thread, whatever thread reported the change.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a rebuild is queued; it lets a burst of changes cause only one rebuild.
     */
    private boolean mSyncPosted;

    private final Runnable mSyncRunnable = new Runnable() {
        public void run() {
            // Cleared before rebuilding, so a change reported during the rebuild queues a new one.
            mSyncPosted = false;
            syncMyPreferences();
        }
    };

    PreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        mPreferenceGroup = preferenceGroup;
        mPreferenceGroup.setOnPreferenceChangeInternalListener(this);
        // The first flattening runs synchronously, so the adapter has rows before it is attached
        // to a list.
        syncMyPreferences();
    }

    private void syncMyPreferences() {
        List<Preference> list = new ArrayList<Preference>();
        flattenPreferenceGroup(list, mPreferenceGroup);
        // The list is swapped in whole rather than mutated, so the ListView never reads a
        // half-built list.
        mPreferenceList = list;
        notifyDataSetChanged();
    }

    private void flattenPreferenceGroup(List<Preference> preferences, PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            preferences.add(preference);
            // Re-registering on every rebuild also covers preferences added since the last one.
            preference.setOnPreferenceChangeInternalListener(this);
            if (preference instanceof PreferenceGroup) {
                flattenPreferenceGroup(preferences, (PreferenceGroup) preference);
            }
        }
    }

    @Override
    public int getCount() {
        return mPreferenceList.size();
    }

    @Override
    public Preference getItem(int position) {
        return mPreferenceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across rebuilds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because isEnabled(position) varies from row to row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isSelectable();
    }

    private void postSync() {
        if (!mSyncPosted) {
            mSyncPosted = true;
            mHandler.post(mSyncRunnable);
        }
    }

    @Override
    public void onPreferenceChange(Preference preference) {
        postSync();
    }

    @Override
    public void onPreferenceHierarchyChange(Preference preference) {
        postSync();
    }
}
