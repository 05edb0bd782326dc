package com.baidu.lappgui.widget.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.lappgui.ResHelper;

/**
 * This text preference is never selectable and used only for display
 */
public class TextPreference extends Preference {
	/**
	 * Uses the runtime_preference_text layout. The shorter constructors pass
	 * runtime_TextPreferenceStyle as the default style.
	 */
	public TextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(ResHelper.getLayoutByName("runtime_preference_text"));
	}

	public TextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, ResHelper.getAttrByName("runtime_TextPreferenceStyle"));
	}

	public TextPreference(Context context) {
		this(context, null);
	}

	/**
	 * Always reports disabled, since the row is for display only.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}
	
	/**
	 * A TextPreference should never be selectable.
	 */
	@Override
	public boolean isSelectable() {
		return false;
	}
}
