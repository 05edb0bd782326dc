/*
 * A group header for preference rows that is never enabled or selectable and refuses nested
 * categories. Its row height follows the title: with a title the row wraps its content, and
 * without one it takes the fixed height read from the bottom-margin dimension in the constructor.
 */
package com.baidu.lappgui.widget.preference;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.baidu.lappgui.ResHelper;

/**
 * Category is a group of "Preference"s objects.
 */
public class PreferenceCategory extends PreferenceGroup {

	private static final String TAG = "PreferenceCategory";
	
	/**
	 * Both layout params are built once per category and reused on every bind.
	 */
	private AbsListView.LayoutParams mParamWithText = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
	private AbsListView.LayoutParams mParamWithoutText;

	public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(ResHelper.getLayoutByName("runtime_preference_category"));
		// isSelectable below also returns false regardless of this flag.
		setSelectable(false);
		Resources res = context.getResources();
		// The dimension is converted to whole pixels, and an untitled header row takes exactly
		// this height.
		int height = res.getDimensionPixelSize(ResHelper.getDimenByName("runtime_preference_single_bottom_margin"));
		mParamWithoutText = new AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, height);
	}

	public PreferenceCategory(Context context, AttributeSet attrs) {
		this(context, attrs, ResHelper.getAttrByName("runtime_PreferenceCategoryStyle"));
	}

	public PreferenceCategory(Context context) {
		this(context, null);
	}

	@Override
	protected boolean onPrepareAddPreference(Preference preference) {
		// Adding a category to a category throws IllegalArgumentException; any other preference
		// goes through the superclass check, whose result is returned.
		if(preference instanceof PreferenceCategory){
			throw new IllegalArgumentException("Cannot add a PreferenceCategory directly to a PreferenceCategory");
		}
		return super.onPrepareAddPreference(preference);
	}
	
	/**
	 * A category is never enabled.
	 */	
	@Override
	public boolean isEnabled(){
	    return false;
	}
	
	/**
	 * A category is never selectable; only its children can be selected.
	 */
	@Override
	public boolean isSelectable(){
		return false;
	}
	
	@Override
	protected void onBindView(View view) {
		//A category without a title gets the fixed bottom-margin height
		if(TextUtils.isEmpty(getTitle())) {
			view.setLayoutParams(mParamWithoutText);
		} else {
			view.setLayoutParams(mParamWithText);
		}
		// The layout params are set before the superclass bind runs.
		super.onBindView(view);
	}
}
