/*
 * A preference row with a button widget: each bind applies the text from setButtonText and routes
 * button presses to performClick. The row always reports itself as enabled.
 */
package com.baidu.lappgui.widget.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.lappgui.ResHelper;

/**
 * Button preference
 */
public class ButtonPreference extends Preference {
	protected CharSequence mButtonText;
	
	public ButtonPreference(Context context) {
		super(context);
		// Only this constructor sets the button widget layout; the attribute-based constructors do
		// not set it here.
		setWidgetLayoutResource(ResHelper.getLayoutByName("runtime_preference_widget_button"));
	}
	
	public ButtonPreference(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ButtonPreference(Context context, AttributeSet attrs, int defStyle){
		// defStyle is not forwarded; the superclass receives 0 as the default style.
		super(context, attrs, 0);
	}
	
	@Override
	protected void onBindView(View view){
		super.onBindView(view);
		
		Button btn = (Button) view.findViewById(ResHelper.getIdByName("runtime_button"));
		if(btn != null){
			// A null or empty text leaves the layout's own label in place, and a setButtonText
			// call shows only on the next bind.
			if(!TextUtils.isEmpty(mButtonText)){
				btn.setText(mButtonText);
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performClick(null, 1);
				}
			});
		}
		
		ImageView moreIndicatorView = (ImageView) view.findViewById(ResHelper.getIdByName("runtime_more_indicator"));
		if(moreIndicatorView != null){
			moreIndicatorView.setVisibility(View.GONE);
		}
	}
	
	public void setButtonText(CharSequence text) {
		mButtonText = text;
	}
	
	@Override
	public boolean isEnabled(){
		// Returns true regardless of any setEnabled call.
		return true;
	}
}
