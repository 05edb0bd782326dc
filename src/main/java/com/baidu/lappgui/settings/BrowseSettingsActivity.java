/*
 * Builds a browse settings screen with two switches, night mode and save-flow quality mode, and
 * applies each one to the topmost web view. onCreate inflates the XML layout, finds the category,
 * clears it and adds the switches. Each switch keeps its state as the boolean "switch" in a
 * SharedPreferences file named after its key, and that value defaults to false. The stored value
 * goes to the web view when the switch is built and again on every click. A click flips the
 * checked state, applies it and commits it to storage.
 */
package com.baidu.lappgui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.widget.preference.BrowseSettingsCheckBoxPreference;
import com.baidu.lappgui.widget.preference.Preference;
import com.baidu.lappgui.widget.preference.PreferenceCategory;
import com.baidu.lappgui.widget.preference.PreferenceFragment;
import com.baidu.lappgui.widget.preference.PreferenceScreen;
import com.baidu.sumeru.nuwa.BlendWebView;
import com.baidu.sumeru.nuwa.LayerManager;

public class BrowseSettingsActivity extends BasePreferenceActivity {
	private static final String TAG = BrowseSettingsActivity.class.getSimpleName();
	
	/**
	 * Static, so it holds the last top web view that any instance looked up; each getBlendWebView
	 * call refreshes it.
	 */
	private static BlendWebView mBlendView;
	
	private PreferenceCategory mCategoryBrowseSettings;
	
	private static final String PREF_KEY_T5_BROWSER_MODE_SETTINGS = "pref_key_category_t5_browse_mode_settings";
	
	@Override
	protected PreferenceFragment getPreferenceFragment() {
		// No fragment is supplied; the preferences come from addPreferencesFromResource in
		// initView.
		return null;
	}
	
	@Override
	protected CharSequence getActivityTitle() {
		return getActivity().getString(ResHelper.getStringByName("runtime_browse_settings"));
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns false so the click is not consumed here; each switch's own listener handles its
		// clicks.
		return false;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		// initData uses the category that initView found, so initView must run first.
		initData();
	}
	
	/**
	 * 初始化所有的控件
	 */
	private void initView() {
		addPreferencesFromResource(ResHelper.getXmlByName("runtime_browse_settings"));
		
		mCategoryBrowseSettings = (PreferenceCategory) mPreferenceManager.findPreference(PREF_KEY_T5_BROWSER_MODE_SETTINGS);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Cleared first so that only the two switches added below appear, whatever the XML put in
		// the category.
		mCategoryBrowseSettings.removeAll();
		Preference nightModePref = addBrowserPref("pref_key_category_night_mode_settings", "runtime_browse_night_mode", "runtime_browse_night_mode");
		mCategoryBrowseSettings.addPreference(nightModePref);
		
		Preference qualityModePref = addBrowserPref("pref_key_category_spdy_saveflow_settings", "runtime_browse_quality_mode", "runtime_browse_quality_mode");
		mCategoryBrowseSettings.addPreference(qualityModePref);
	}
	
	/**
	 * 添加标准的开关按钮
	 */
	private Preference addBrowserPref(final String key, String title, String icon) {
		Preference p = null;
		
		final BrowseSettingsCheckBoxPreference brosePref = new BrowseSettingsCheckBoxPreference(getActivity());
		brosePref.setKey(key);
		brosePref.setTitle(ResHelper.getStringByName(title));
		brosePref.setIcon(ResHelper.getDrawableByName(icon));
		
		// Each key gets its own preferences file. A missing value reads as false, so on first run
		// both switches start off and the web view is told so.
		SharedPreferences sp = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
		boolean result = sp.getBoolean("switch", false);
		brosePref.setChecked(result);
		setSwitchOpen(key, result);
		GuiLog.d(TAG, "brosePref.setChecked() default result is : " + result);
		
		// Click On the Switch.
		brosePref.setOnCheckBoxPreferenceClickListener(new BrowseSettingsCheckBoxPreference.OnCheckBoxPreferenceClickListener() {
			@Override
			public void onCheckBoxPreferenceClick(
					BrowseSettingsCheckBoxPreference preference) {
				SharedPreferences sp;
				SharedPreferences.Editor editor;
				BrowseSettingsCheckBoxPreference checkboxPreference = preference;
				
				// isChecked gives the state before this click, so a checked switch turns off and
				// an unchecked one turns on. The web view, the stored value and the check mark are
				// updated in that order.
				if (checkboxPreference.isChecked()) {
					// Off State Instance.
					GuiLog.d(TAG, "Preference " + brosePref.getKey() + " set false ...");
					setSwitchOpen(brosePref.getKey(), false);
					
					sp = getActivity().getSharedPreferences(brosePref.getKey(), Context.MODE_PRIVATE);
					editor = sp.edit();
					editor.putBoolean("switch", false);
					// commit writes synchronously on the calling thread before the check mark
					// changes.
					editor.commit();
					checkboxPreference.setChecked(false);
				} else {
					// On State Instance.
					GuiLog.d(TAG, "Preference " + brosePref.getKey() + " set true ...");
					setSwitchOpen(brosePref.getKey(), true);
					
					sp = getActivity().getSharedPreferences(brosePref.getKey(), Context.MODE_PRIVATE);
					editor = sp.edit();
					editor.putBoolean("switch", true);
					editor.commit();
					checkboxPreference.setChecked(true);
				}
				
				// Re-enabled after every toggle so the switch stays clickable.
				checkboxPreference.setEnabled(true);
			}
        });
		
		p = brosePref;
		return p;
	}
	
	private BlendWebView getBlendWebView() {
		// Looks up the current top web view on each call instead of reusing the cached field.
		mBlendView = LayerManager.getInstance(null).getTopWebView();
		return mBlendView != null ? mBlendView : null;
	}
	
	/**
	 * 设置开关状态
	 */
	private void setSwitchOpen(String key, boolean isOpen) {
		// Maps a key to its web view setter; keys not listed here are only logged.
		if (key.equals("pref_key_category_night_mode_settings")) {
			getBlendWebView().setNightMode(isOpen);
		} else if (key.equals("pref_key_category_image_autoload_settings")) {
			getBlendWebView().setImagesAutomaticLoad(isOpen);
		} else if (key.equals("pref_key_category_spdy_saveflow_settings")) {
			getBlendWebView().setSpdy(isOpen);
		}
		
		GuiLog.d(TAG, "BlendWebView " + key + " is : " + isOpen);
	}
}
