/*
 * Adds the checkbox-specific attributes and widget layout to TwoStatePreference, and on each bind
 * copies the checked state into the widget's Checkable view.
 */
package com.baidu.lappgui.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.baidu.lappgui.ResHelper;

/**
 * A row with a checkbox; a tap toggles it before the click listener runs.
 */
public class CheckBoxPreference extends TwoStatePreference {

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These runtime_CheckBoxPreference attributes are read after the base attributes. The
        // widget layout set below replaces any runtime_WidgetLayout given in xml.
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResHelper.getStyleableArrayByName("runtime_CheckBoxPreference"), defStyle, 0);
        setSummaryOn(a.getString(ResHelper.getStyleableByName("runtime_CheckBoxPreference_runtime_SummaryOn")));
        setSummaryOff(a.getString(ResHelper.getStyleableByName("runtime_CheckBoxPreference_runtime_SummaryOff")));
        setDisableDependentsState(a.getBoolean(
                ResHelper.getStyleableByName("runtime_CheckBoxPreference_runtime_DisableDependentsState"), false));
        a.recycle();
        setWidgetLayoutResource(ResHelper.getLayoutByName("runtime_preference_widget_checkbox"));
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        // Picks up the theme's runtime_CheckBoxPreferenceStyle as the default style.
        this(context, attrs, ResHelper.getAttrByName("runtime_CheckBoxPreferenceStyle"));
    }

    public CheckBoxPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View checkboxView = view.findViewById(ResHelper.getIdByName("runtime_checkbox"));
        // A widget that is missing, or is not Checkable, is left as it is.
        if (checkboxView instanceof Checkable) {
            ((Checkable) checkboxView).setChecked(mChecked);
        }
        // Runs after super.onBindView, so it acts on the summary view that the base bind has
        // already filled.
        syncSummaryView(view);
    }
}
