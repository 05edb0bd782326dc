/*
 * Shows a confirmation dialog when a light app asks for privacy-sensitive permissions, and passes
 * the user's answer back to the caller. init stores the activity and registers the shared instance
 * with PluginCenter as the permission-confirm listener, so init must run before show does
 * anything; until then show returns early. show names each required category in the message and
 * records a stat event for each category and one for the dialog itself. When the user presses a
 * button, the choice goes to the permission control on a new thread. Every caller of the single
 * instance shares the stored activity.
 */
package com.baidu.lappgui.privacy;

import android.app.Activity;
import android.content.DialogInterface;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.ui.RuntimeDialog;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.activity.LightAppActivity;
import com.baidu.sumeru.lightapp.gui.api.ILAPermissionConfirm;
import com.baidu.sumeru.lightapp.gui.api.ILAPermissionControl;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.permission.AppInfoParser;
import com.baidu.sumeru.lightapp.permission.PermissionManager;
import com.baidu.sumeru.lightapp.stat.LightEnum;
import com.baidu.sumeru.lightapp.stat.StatUtils;

import java.util.Calendar;

public class PrivacySettingsEventManager implements ILAPermissionConfirm {
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile PrivacySettingsEventManager mInstance;
	private Activity mActivity;
	private static Object mSync = new Object();

	private final String TAG = PrivacySettingsEventManager.class
			.getSimpleName();

	/**
	 * Creates the instance at most once, even when several threads call it first at the same time.
	 * The outer check skips locking once the instance exists, and the inner check stops a thread
	 * that waited on mSync from building a second one.
	 */
	public static PrivacySettingsEventManager getInstance() {
		if (mInstance == null) {
			synchronized (mSync) {
				if (mInstance == null) {
					mInstance = new PrivacySettingsEventManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Replaces any activity set earlier; later dialogs and stat writes use this one.
	 */
	public void init(Activity activity) {
		mActivity = activity;
		PluginCenter.getInstance(mActivity).setLAPermissionConfirmListener(
				getInstance());
	}

	@Override
	public void dismiss() {
		// currently do nothing
	}

	@Override
	public void show(final ILAPermissionControl permissionControl,
			PermissionManager.PermissionInfo permissionInfo) {
		// Without an activity there is no context for strings or dialogs, so this request never
		// reaches postResult.
		if (mActivity == null) {
			return;
		}

		String dialogTitle = null;
		String dialogMsg = null;
		String cameraStr = mActivity.getString(ResHelper
				.getStringByName("runtime_pref_privacy_camera"));
		String contactsStr = mActivity.getString(ResHelper
				.getStringByName("runtime_pref_privacy_contacts"));
		String locationStr = mActivity.getString(ResHelper
				.getStringByName("runtime_pref_privacy_location"));
		String systemStr = mActivity.getString(ResHelper
				.getStringByName("runtime_pref_privacy_system"));
		String descStr = mActivity.getString(ResHelper
				.getStringByName("runtime_prefs_privacy_desc"));

		// Counts the categories added so far. The first is appended bare and each later one is
		// prefixed with "、", so camera plus location gives the camera string, then "、", then the
		// location string.
		int validTypes = 0;
		StringBuilder sb_desc = new StringBuilder();
		StringBuilder sb_privacy = new StringBuilder();
		String appName = permissionInfo.getAppName();

		if (permissionInfo.isCameraRequired()) {
			sb_privacy.append(cameraStr);
			sb_desc.append(cameraStr);
			++validTypes;

			insertSlaveAppStats(LightEnum.ActionType.PERMISSION_CAMERA);
		}

		if (permissionInfo.isLocationRequired()) {
			if (validTypes == 0) {
				sb_privacy.append(locationStr);
				sb_desc.append(locationStr);
			} else {
				sb_privacy.append("、");
				sb_privacy.append(locationStr);
				sb_desc.append("、");
				sb_desc.append(locationStr);
			}
			++validTypes;

			insertSlaveAppStats(LightEnum.ActionType.PERMISSION_LOCATION);
		}

		if (permissionInfo.isTelephonyRequired()) {
			if (validTypes == 0) {
				sb_privacy.append(contactsStr);
				sb_desc.append(contactsStr);
			} else {
				sb_privacy.append("、");
				sb_privacy.append(contactsStr);
				sb_desc.append("、");
				sb_desc.append(contactsStr);
			}
			++validTypes;

			insertSlaveAppStats(LightEnum.ActionType.PERMISSION_CONTACT);
		}

		if (permissionInfo.isDeviceRequired()) {
			if (validTypes == 0) {
				sb_desc.append(systemStr);
			} else {
				sb_privacy.append("、");
				sb_privacy.append(systemStr);
				sb_desc.append("、");
				sb_desc.append(systemStr);
			}
			++validTypes;

			insertSlaveAppStats(LightEnum.ActionType.PERMISSION_SYSTEM);
		}

		dialogTitle = mActivity.getString(ResHelper.getStringByName("runtime_privacy_dialog_title"));
		// descStr is filled with the app name first and the joined category list second.
		dialogMsg = String.format(descStr, appName, sb_desc.toString());

		if (dialogTitle != null && dialogMsg != null) {
			final RuntimeDialog dlg = new RuntimeDialog(mActivity);
			dlg.setTitle(dialogTitle);
			dlg.setMessage(dialogMsg);
			// Not cancelable, which leaves the two buttons as the way to answer.
			dlg.setCancelable(false);
			dlg.setNegativeButton(ResHelper.getStringByName("runtime_privacy_cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (permissionControl != null) {
						// postResult and the stat write run on a fresh thread for each click, off
						// the dialog's click callback.
						new Thread(new Runnable() {
			                @Override
			                public void run() {
			                    permissionControl.postResult(false);
			                    
			                    insertSlaveAppStats(LightEnum.ActionType.PERMISSION_DIALOG_CANCEL);
			                }	
			            }).start();
					}
				}
			});
			dlg.setPositiveButton(ResHelper.getStringByName("runtime_privacy_confirm"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (permissionControl != null) {
						new Thread(new Runnable() {
			                @Override
			                public void run() {
			                	permissionControl.postResult(true);
			                    
			                    insertSlaveAppStats(LightEnum.ActionType.PERMISSION_DIALOG_OK);
			                }	
			            }).start();
					}
				}
			});

			// Counted once per dialog, separately from the per-category events above.
			insertSlaveAppStats(LightEnum.ActionType.PERMISSION_DIALOG);
			
			// After it is shown, the dialog is handed to the activity, which must be a
			// LightAppActivity or the cast throws.
			dlg.show();
			
			((LightAppActivity) mActivity).addDialog(dlg);
		}
	}
	
	/**
	 * Records one slave-app action of the given type for the current app. The action is stamped
	 * with the current time in milliseconds and 0 as the second time value.
	 */
	private void insertSlaveAppStats(LightEnum.ActionType type) {
		GuiLog.d(TAG, " insertSlaveAppStats, type = " + type);
		
		String kApiKey = RuntimeFramework.getHostAPIKey();
		String applicationId = AppInfoParser.getInstance().getCurrentAppId();
		String appNativeName = AppInfoParser.getInstance().getAppName(applicationId);
		StatUtils.insertSlaveAppAction(mActivity, kApiKey, applicationId,
				appNativeName, Calendar.getInstance().getTimeInMillis(), 0L, type);
	}
}
