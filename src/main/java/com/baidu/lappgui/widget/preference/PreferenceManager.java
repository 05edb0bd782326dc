/*
 * Holds one screen's preference tree and the activity that owns it. Inflation goes through a fresh
 * PreferenceInflater on each call. setPreferences attaches a new root first to this manager and
 * then to the activity. Rows start their intents through startActivity, which resolves the
 * intent's component class and has the owner host it.
 */
package com.baidu.lappgui.widget.preference;

import android.content.Context;
import android.content.Intent;

import com.baidu.sumeru.lightapp.activity.RuntimeActivityBase;

/**
 * Holds the preference hierarchy of one screen and the screen that owns it: rows' intents are
 * started through that screen, so screen classes are hosted like any other.
 */
public class PreferenceManager {

    /**
     * Receives clicks on rows of the tree; the boolean presumably reports whether the click was
     * handled, as returned by the implementer.
     */
    public interface OnPreferenceTreeClickListener {
        boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference);
    }

    private final RuntimeActivityBase mOwner;
    /**
     * Null until setPreferences is called; findPreference then returns null.
     */
    private PreferenceScreen mPreferenceScreen;
    private OnPreferenceTreeClickListener mOnPreferenceTreeClickListener;

    public PreferenceManager(RuntimeActivityBase owner) {
        mOwner = owner;
    }

    /**
     * Inflates the xml; with a root given, its children are added to that root.
     */
    public PreferenceScreen inflateFromResource(Context context, int resId, PreferenceScreen rootPreferences) {
        // The parser comes from the context's resources and is closed by the inflater.
        return new PreferenceInflater(context, this).inflate(context.getResources().getXml(resId), rootPreferences);
    }

    /** Sets the root; false when it is the one already set. */
    public boolean setPreferences(PreferenceScreen preferenceScreen) {
        // Compared by identity; on a change the root is attached to the hierarchy before the
        // activity, the same order addPreference uses.
        if (preferenceScreen != mPreferenceScreen) {
            mPreferenceScreen = preferenceScreen;
            preferenceScreen.onAttachedToHierarchy(this);
            preferenceScreen.onAttachedToActivity();
            return true;
        }
        return false;
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
    }

    public void setOnPreferenceTreeClickListener(OnPreferenceTreeClickListener listener) {
        mOnPreferenceTreeClickListener = listener;
    }

    OnPreferenceTreeClickListener getOnPreferenceTreeClickListener() {
        return mOnPreferenceTreeClickListener;
    }

    /** Starts a row's intent: its target class is a screen class, hosted by the owner. */
    void startActivity(Intent intent) {
        // The target class is loaded by name with Class.forName, so it must be on this app's class
        // path.
        try {
            // a copy: starting through the host re-targets the intent it is given
            mOwner.startActivity(new Intent(intent), Class.forName(intent.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            // An unknown class name comes out as IllegalArgumentException rather than a checked
            // exception.
            throw new IllegalArgumentException("No screen class for " + intent, e);
        }
    }
}
