/*
 * Shared base for settings screens shown inside a host activity reached through getActivity().
 * onCreate sets the layout and creates the PreferenceManager, with this screen as its tree click
 * listener. A subclass calls super.onCreate first and then addPreferencesFromResource to fill the
 * screen. onPostCreate then binds the title bar and the list, so preferences added anywhere in
 * onCreate are shown.
 */
package com.baidu.lappgui.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.ui.BdActionBar;
import com.baidu.lappgui.widget.preference.Preference;
import com.baidu.lappgui.widget.preference.PreferenceFragment;
import com.baidu.lappgui.widget.preference.PreferenceManager;
import com.baidu.lappgui.widget.preference.PreferenceScreen;
import com.baidu.sumeru.lightapp.activity.RuntimeActivityBase;

/**
 * Base of the preference screens (a screen class hosted by the shell activity): content
 * runtime_settings with a title bar and the preference list. The list and the title are bound
 * after the subclass's onCreate, which may pick its page or set its own content view.
 */
public abstract class BasePreferenceActivity extends RuntimeActivityBase implements
        PreferenceManager.OnPreferenceTreeClickListener, Preference.OnPreferenceClickListener {

    /**
     * Null until onCreate runs; addPreferencesFromResource needs it, so it must be called after
     * super.onCreate.
     */
    protected PreferenceManager mPreferenceManager;

    /**
     * Created with the looper of the thread that constructs the screen.
     */
    private final Handler mUIHandler = new Handler();

    protected abstract CharSequence getActivityTitle();

    protected abstract PreferenceFragment getPreferenceFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResHelper.getLayoutByName("runtime_settings"));
        mPreferenceManager = new PreferenceManager(this);
        mPreferenceManager.setOnPreferenceTreeClickListener(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mPreferenceManager == null) {
            // onCreate did not run: the shell found this screen already running
            return;
        }
        // The left zone finishes the host activity unless onLeftZoneIntercept returns true.
        BdActionBar titleBar = (BdActionBar) getActivity().findViewById(ResHelper.getIdByName("runtime_title_bar"));
        if (titleBar != null) {
            titleBar.setTitle(getActivityTitle());
            titleBar.setOnLeftZoneClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!onLeftZoneIntercept()) {
                        getActivity().finish();
                    }
                }
            });
        }
        ListView list = (ListView) getActivity().findViewById(android.R.id.list);
        PreferenceScreen screen = mPreferenceManager.getPreferenceScreen();
        // Without the list view, or without any preferences added, nothing is bound.
        if (list != null && screen != null) {
            screen.bind(list);
        }
    }

    /** Adds the preferences of the xml to this screen's hierarchy. */
    public void addPreferencesFromResource(int preferencesResId) {
        // The current screen is passed as the root to inflateFromResource, and the result becomes
        // the manager's screen. This must run before onPostCreate for the list to be bound there.
        PreferenceScreen screen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId,
                mPreferenceManager.getPreferenceScreen());
        mPreferenceManager.setPreferences(screen);
    }

    /** True when the subclass handled the title bar's left zone; otherwise the screen finishes. */
    protected boolean onLeftZoneIntercept() {
        return false;
    }

    public Handler getUIHandler() {
        return mUIHandler;
    }

    /** Shows the text in place of the (empty) list. */
    protected void showEmptyView(int stringResId) {
        // Only the empty view is shown; the list's own visibility is left alone.
        TextView emptyView = (TextView) getActivity().findViewById(ResHelper.getIdByName("runtime_msg_empty_view"));
        if (emptyView != null) {
            emptyView.setText(stringResId);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
