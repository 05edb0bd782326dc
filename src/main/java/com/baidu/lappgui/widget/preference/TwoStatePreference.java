/*
 * Adds a checked flag to a preference. A click flips it, and each real change first tells
 * dependents whether they should now be disabled, then refreshes the row. The row's summary is the
 * on or off text for the current state, falling back to the plain summary when that text is empty.
 */
package com.baidu.lappgui.widget.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;

/**
 * A preference with a checked state that a tap toggles (onClick, before the click listeners).
 */
public abstract class TwoStatePreference extends Preference {

    /**
     * Package-private, so other classes in this package can read or set it without the change
     * notifications setChecked sends.
     */
    boolean mChecked;
    private CharSequence mSummaryOn;
    private CharSequence mSummaryOff;
    private boolean mDisableDependentsState;

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TwoStatePreference(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onClick() {
        // The base click handling runs before the toggle, so it sees the old state.
        super.onClick();
        setChecked(!isChecked());
    }

    public void setChecked(boolean checked) {
        // Setting the current value again sends no notification.
        if (mChecked != checked) {
            mChecked = checked;
            // Dependents are updated before the row is redrawn.
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public boolean shouldDisableDependents() {
        // By default an unchecked preference disables its dependents; with disableDependentsState
        // true, a checked one does. Either way, the base class can also disable them.
        boolean shouldDisable = mDisableDependentsState ? mChecked : !mChecked;
        return shouldDisable || super.shouldDisableDependents();
    }

    public void setSummaryOn(CharSequence summary) {
        mSummaryOn = summary;
        // Redraws only when the summary just set is the one currently shown.
        if (isChecked()) {
            notifyChanged();
        }
    }

    public void setSummaryOff(CharSequence summary) {
        mSummaryOff = summary;
        if (!isChecked()) {
            notifyChanged();
        }
    }

    public void setDisableDependentsState(boolean disableDependentsState) {
        // Takes effect at the next state change; no notification is sent here.
        mDisableDependentsState = disableDependentsState;
    }

    /** Shows the on/off summary for the current state, else the plain summary. */
    void syncSummaryView(View view) {
        TextView summaryView = (TextView) view.findViewById(ResHelper.getIdByName("runtime_summary"));
        if (summaryView != null) {
            CharSequence summary = mChecked ? mSummaryOn : mSummaryOff;
            // An unset or empty on/off text falls back to getSummary().
            if (TextUtils.isEmpty(summary)) {
                summary = getSummary();
            }
            summaryView.setText(summary);
            // The view is hidden when even the fallback summary is empty.
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }
    }
}
