/*
 * Keeps a group's children in a list sorted by Preference's own comparison, and passes the group's
 * attachment to a manager and to an activity down to those children. addPreference numbers
 * children that have no order in the order they arrive, finds their sorted slot by binary search,
 * and lets onPrepareAddPreference adjust or veto them. It then attaches each child and reports a
 * hierarchy change. Once the group is attached to an activity, each later child is attached to it
 * as soon as it is added.
 */
package com.baidu.lappgui.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.baidu.lappgui.ResHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A preference holding ordered child preferences. Children without an order of their own are
 * ordered as added (runtime_OrderingFromXml, on by default).
 */
public abstract class PreferenceGroup extends Preference {

    private final List<Preference> mPreferenceList = new ArrayList<Preference>();
    /**
     * Read from the style in the constructor; when no attribute is given it stays true.
     */
    private boolean mOrderingAsAdded = true;
    /**
     * Next order number for children without one: the first such child gets 0, the next 1, and so
     * on.
     */
    private int mCurrentPreferenceOrder = 0;
    /**
     * Set once the group is attached to an activity, so addPreference can attach later children
     * straight away.
     */
    private boolean mAttachedToActivity;

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResHelper.getStyleableArrayByName("runtime_PreferenceGroup"), defStyle, 0);
        mOrderingAsAdded = a.getBoolean(
                ResHelper.getStyleableByName("runtime_PreferenceGroup_runtime_OrderingFromXml"), mOrderingAsAdded);
        a.recycle();
    }

    public int getPreferenceCount() {
        return mPreferenceList.size();
    }

    public Preference getPreference(int index) {
        return mPreferenceList.get(index);
    }

    /** Adds the preference in order; adding one already present changes nothing. */
    public boolean addPreference(Preference preference) {
        // A duplicate still returns true, so callers cannot tell it apart from a new addition.
        if (mPreferenceList.contains(preference)) {
            return true;
        }
        // Integer.MAX_VALUE is taken as "no order of its own"; a child with an explicit order
        // keeps it.
        if (preference.getOrder() == Integer.MAX_VALUE && mOrderingAsAdded) {
            preference.setOrder(mCurrentPreferenceOrder++);
        }
        int insertionIndex = Collections.binarySearch(mPreferenceList, preference);
        // binarySearch returns -(insertion point) - 1 when no equal element exists, e.g. -3
        // becomes slot 2; an equal element's index is used as is.
        if (insertionIndex < 0) {
            insertionIndex = insertionIndex * -1 - 1;
        }
        // The order number was already used above, so a vetoed child still consumes one.
        if (!onPrepareAddPreference(preference)) {
            return false;
        }
        mPreferenceList.add(insertionIndex, preference);
        // Attach runs after insertion so the child gets this group's manager; activity attach
        // follows only if this group already has it.
        preference.onAttachedToHierarchy(getPreferenceManager());
        if (mAttachedToActivity) {
            preference.onAttachedToActivity();
        }
        notifyHierarchyChanged();
        return true;
    }

    /** Removes the preference; one that is not a child is ignored. */
    public boolean removePreference(Preference preference) {
        boolean removed = mPreferenceList.remove(preference);
        if (removed) {
            notifyHierarchyChanged();
        }
        return removed;
    }

    public void removeAll() {
        mPreferenceList.clear();
        notifyHierarchyChanged();
    }

    protected boolean onPrepareAddPreference(Preference preference) {
        // super.isEnabled() reads Preference's own state, bypassing any subclass override; a child
        // added to a disabled group is disabled.
        if (!super.isEnabled()) {
            preference.setEnabled(false);
        }
        return true;
    }

    /** This group or the first preference below it with the key. */
    public Preference findPreference(CharSequence key) {
        // Checks the group itself, then its children in list order, going down into subgroups
        // before trying the next sibling.
        if (TextUtils.equals(getKey(), key)) {
            return this;
        }
        for (Preference preference : mPreferenceList) {
            if (TextUtils.equals(preference.getKey(), key)) {
                return preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) preference).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        for (Preference preference : mPreferenceList) {
            preference.onAttachedToHierarchy(preferenceManager);
        }
    }

    @Override
    void onAttachedToActivity() {
        super.onAttachedToActivity();
        mAttachedToActivity = true;
        // Iterates a copy so a child that adds or removes preferences in its callback cannot cause
        // a ConcurrentModificationException.
        for (Preference preference : new ArrayList<Preference>(mPreferenceList)) {
            preference.onAttachedToActivity();
        }
    }
}
