/*
 * Lists one checkbox per subscribed light app so the user can turn its push messages on or off.
 * The subscription list is fetched from PushController on a worker thread. The category is rebuilt
 * on the UI thread, or an empty hint is shown when there are no subscriptions. Each checkbox keeps
 * its current bound state as its key string, which a click reads to choose between unbind and
 * bind. The checkbox stays disabled until the asynchronous result arrives and then shows the
 * outcome.
 */
package com.baidu.lappgui.message;

import android.os.Bundle;
import android.widget.Toast;

import com.baidu.lappgui.PushController;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.data.SubscribeAppEntity;
import com.baidu.lappgui.settings.BasePreferenceActivity;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.Utility;
import com.baidu.lappgui.widget.preference.MessageSettingsCheckBoxPreference;
import com.baidu.lappgui.widget.preference.Preference;
import com.baidu.lappgui.widget.preference.PreferenceCategory;
import com.baidu.lappgui.widget.preference.PreferenceFragment;
import com.baidu.lappgui.widget.preference.PreferenceScreen;

import java.util.List;

public class MessageSettingsActivity extends BasePreferenceActivity {

	private static final String PREF_KEY_MSG_SETTINGS = "pref_key_category_message_settings";

	private static final String TAG = MessageSettingsActivity.class.getSimpleName();

	private PreferenceCategory mCategoryMsgSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		addPreferencesFromResource(ResHelper.getXmlByName("runtime_message_settings"));
		// The lookup must follow addPreferencesFromResource, since the category exists only once
		// the XML is inflated.
		mCategoryMsgSetting = (PreferenceCategory) mPreferenceManager.findPreference(PREF_KEY_MSG_SETTINGS);
	}
	
	private void initData() {
		Utility.newThread(new Runnable() {
			@Override 
			public void run() {
				final List<SubscribeAppEntity> sites = PushController.getInstance().getSubscribeList(getActivity());
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared first so the rebuilt category holds only the fetched
						// subscriptions.
						mCategoryMsgSetting.removeAll();
						if (sites != null && sites.size()>0) {
							mCategoryMsgSetting.setTitle(ResHelper.getStringByName("runtime_message_switch_tips"));
							for (SubscribeAppEntity  site : sites) {
								Preference p = genLappPref(site);
								mCategoryMsgSetting.addPreference(p);
							}
						} else {
							mCategoryMsgSetting.setTitle("");
							showEmptyView(ResHelper.getStringByName("runtime_message_switch_empty_tips"));
						}
					}
				});
			}
		}, "get lapp switches").start();
	}

	/**
	 * 生成每个轻应用的偏好条目
	 */
	private Preference genLappPref(final SubscribeAppEntity entity) {
		final MessageSettingsCheckBoxPreference cpPref = new MessageSettingsCheckBoxPreference(getActivity());
		cpPref.setTitle(entity.appName);
		cpPref.setIcon(ResHelper.getDrawableByName("runtime_message_default_icon"));
		// The key stores "true" or "false" for the bound state rather than an identifier; the
		// click handler reads it back with Boolean.valueOf.
		cpPref.setKey(String.valueOf(entity.bind));
		cpPref.setChecked(entity.bind);
		cpPref.setIconUrl(entity.appLogo_Src);
		cpPref.setOnCheckBoxPreferenceClickListener(new MessageSettingsCheckBoxPreference.OnCheckBoxPreferenceClickListener() {

			@Override
			public void onCheckBoxPreferenceClick(final MessageSettingsCheckBoxPreference preference) {
				// Without a network only a toast is shown; the key, check state and enabled state
				// stay as they were.
				if (!Utility.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), ResHelper.getStringByName("runtime_network_not_available"), Toast.LENGTH_SHORT).show();
				} else {
					// Disabled so further taps are ignored until the bind or unbind result comes
					// back.
					preference.setEnabled(false);
					boolean bind = Boolean.valueOf(preference.getKey()); // 当前状态
					if (bind) {
						// 已被绑定
						GuiLog.d(TAG, "unbind::" + entity.toString());
						
						PushController.getInstance().unbind(entity, new PushController.OnBindListener() {
							@Override
							public void onBindResult(final boolean success) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// After an unbind, success means the app is now unbound:
										// success true gives key "false" and an unchecked box,
										// while failure keeps it "true" and checked.
										preference.setKey(String.valueOf(!success));
										preference.setChecked(!success);
										preference.setEnabled(true);
									}
								});
							}
						});
					} else {
						GuiLog.d(TAG, "bind::" + entity.toString());
						
						PushController.getInstance().bind(entity, new PushController.OnBindListener() {
							@Override
							public void onBindResult(final boolean success) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// After a bind the new state equals success: true gives
										// key "true" and a checked box, false leaves it unbound.
										preference.setKey(String.valueOf(success));
										preference.setChecked(success);
										preference.setEnabled(true);
									}
								});
							}
						});
					}
				}
			}
		});
		return cpPref;
	}

	@Override
	protected PreferenceFragment getPreferenceFragment() {
		return null;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	protected CharSequence getActivityTitle() {
		return getActivity().getString(ResHelper.getStringByName("runtime_message_manage"));
	}
}
