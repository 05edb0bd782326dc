/*
 * A two-state preference row whose icon is loaded from a URL through ImageLoader. Taps on the
 * checkbox area go to an OnCheckBoxPreferenceClickListener and never toggle the row themselves,
 * and the row's own onClick does nothing. onBindView caches the touch area and the checkbox view,
 * then pushes the icon, mChecked and the enabled state into them. setChecked and setEnabled later
 * update those cached views, or only the stored state when nothing is bound.
 */
package com.baidu.lappgui.widget.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.loader.ImageLoader;

public class MessageSettingsCheckBoxPreference extends TwoStatePreference {
	private Context mContext;
	private OnCheckBoxPreferenceClickListener mListener;
	private View mTouchView;
	private View mCheckBoxView;
	
	/**
	 * Set by setIconUrl and read only in onBindView, so a new URL shows on the next bind.
	 */
	private String mIconUrl;
	
	private Handler mHandler = new Handler();

	public MessageSettingsCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, ResHelper.getStyleableArrayByName("runtime_CheckBoxPreference"), defStyle, 0);
		setSummaryOn(a.getString(ResHelper.getStyleableByName("runtime_CheckBoxPreference_runtime_SummaryOn")));
		setSummaryOff(a.getString(ResHelper.getStyleableByName("runtime_CheckBoxPreference_runtime_SummaryOff")));
		setDisableDependentsState(a.getBoolean(ResHelper.getStyleableByName("runtime_CheckBoxPreference_runtime_DisableDependentsState"), false));		
		a.recycle();
		setWidgetLayoutResource(ResHelper.getLayoutByName("runtime_preference_widget_checkbox_messagesettings"));
	}
	
	public void setIconUrl(String url){
		mIconUrl = url;
	}
	
	public MessageSettingsCheckBoxPreference(Context context, AttributeSet attrs) {
		this(context, attrs, ResHelper.getAttrByName("runtime_CheckBoxPreferenceStyle"));
		// mContext is assigned only here, after the chained constructor returns; onBindView passes
		// it to ImageLoader.getInstance, so an instance built with the three-argument constructor
		// passes null.
		mContext = context;
	}

	public MessageSettingsCheckBoxPreference(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mTouchView = view.findViewById(ResHelper.getIdByName("runtime_checkbox_layout"));
		View checkboxView = view.findViewById(ResHelper.getIdByName("runtime_checkbox"));
		mCheckBoxView = checkboxView;
		ImageView iv = (ImageView) view.findViewById(ResHelper.getIdByName("runtime_icon"));
		// The load is requested on every bind, even when no URL has been set. The view's tag is
		// set to the URL first, so the ImageView carries the URL it was asked to show.
		if(iv != null){
			iv.setTag(mIconUrl);
			ImageLoader.getInstance(mContext).getBitmap(mIconUrl, iv);
		}
		// mChecked is pushed into the checkbox on each bind, so a setChecked call made while
		// unbound still shows.
		if (checkboxView != null && checkboxView instanceof Checkable) {
			((Checkable) checkboxView).setChecked(mChecked);
		}
		
		// The handler is attached at bind as well as at listener registration, so it is in place
		// whichever comes first.
		if(mTouchView != null){
			mTouchView.setOnClickListener(mCheckBoxClickListener);
			mTouchView.setEnabled(isEnabled());
		}
		// Dims the checkbox to half alpha when disabled; this runs only on API 11 (Honeycomb) and
		// up, where setAlpha exists.
		if(mCheckBoxView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mCheckBoxView.setAlpha(isEnabled() ? 1.0f : 0.5f);
		}
		syncSummaryView(view);
	}
	
	/**
	 * Only reports the tap, and only when a listener is set and the row is enabled; the listener
	 * must call setChecked if the state should change.
	 */
	private View.OnClickListener mCheckBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mListener != null && isEnabled()){
				mListener.onCheckBoxPreferenceClick(MessageSettingsCheckBoxPreference.this);
			}
		}
	};
	
	public void setOnCheckBoxPreferenceClickListener(OnCheckBoxPreferenceClickListener listener){
		mListener = listener;
		if(mTouchView != null){
			mTouchView.setOnClickListener(mCheckBoxClickListener);
		}
	}
	
	@Override
	public void setChecked(boolean checked) {
		// Writes mChecked directly rather than through the superclass setter, and mirrors it onto
		// the cached checkbox when one is bound and is Checkable.
		mChecked = checked;
		if (mCheckBoxView != null && (mCheckBoxView instanceof Checkable)) {
			((Checkable) mCheckBoxView).setChecked(checked);
		}
	}
	
	/**
	 * The enabled state is stored and pushed onto the bound views; onBindView applies it on rebind.
	 * setAlpha needs Honeycomb, so older devices get no dimming.
	 */
	@SuppressLint("NewApi")
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		if(mTouchView != null){
			mTouchView.setEnabled(enabled);
		}
		if(mCheckBoxView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mCheckBoxView.setAlpha(enabled ? 1.0f : 0.5f);
		}
	}
	
	/**
	 * Returns the stored enabled state.
	 */
	@Override
	public boolean isEnabled(){
		return super.isEnabled();
	}
	
	@Override
	protected void onClick() {
		//overriding the onClick method to do nothing. Clicks are handled by the checkbox touch view's listener.
	}

	/**
	 * Callback for taps on the checkbox area; it receives the preference, so one listener can
	 * serve several rows.
	 */
	public interface OnCheckBoxPreferenceClickListener{
		public void onCheckBoxPreferenceClick(MessageSettingsCheckBoxPreference preference);
	}
}
