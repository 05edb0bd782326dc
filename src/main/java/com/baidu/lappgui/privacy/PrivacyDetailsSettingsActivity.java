/*
 * Shows one privacy detail screen, chosen by the launching intent's action, and writes the user's
 * choices back through PermissionManager. onCreate allocates four maps, then initDetailsSettings
 * picks an inner setting class and fills those maps from PermissionManager.queryPermission. Next
 * the chosen setting's XML is inflated, and the setting's own onCreate adds one checkbox per app
 * to a shared category. The inner screens read the outer mPermissionMap and the four maps. A click
 * on an app's checkbox passes its checked state to setLAPermission. The debug screen instead
 * toggles a static flag and stores it in shared preferences once the user confirms.
 */
package com.baidu.lappgui.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.settings.BasePreferenceActivity;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.widget.preference.CheckBoxPreference;
import com.baidu.lappgui.widget.preference.Preference;
import com.baidu.lappgui.widget.preference.PreferenceCategory;
import com.baidu.lappgui.widget.preference.PreferenceFragment;
import com.baidu.lappgui.widget.preference.PreferenceScreen;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.permission.PermissionManager;

import java.util.HashMap;
import java.util.Map;

public class PrivacyDetailsSettingsActivity extends BasePreferenceActivity {

    private static final String TAG = "PrivacyDetailsSettingsActivity";

    /**
     * Intent actions recognized by initDetailsSettings, each selecting one inner setting class;
     * any other action, or none, leaves mDetailsSetting null so that onCreate finishes the
     * activity.
     */
    private static final String ACTION_LOCATION = "com.baidu.lappgui.settings.action.LOCATION_SETTINGS";
    private static final String ACTION_CONTACTS = "com.baidu.lappgui.settings.action.CONTACTS_SETTINGS";
    private static final String ACTION_CAMERA = "com.baidu.lappgui.settings.action.CAMERA_SETTINGS";
    private static final String ACTION_SYSTEM = "com.baidu.lappgui.settings.action.SYSTEM_SETTINGS";
    private static final String ACTION_DEBUG = "com.baidu.lappgui.settings.action.DEBUG_SETTINGS";

    /**
     * Per-app permission info keyed by app id, filled in initDetailsSettings and read by the inner
     * screens to title each checkbox with the app's name, so it must be set before a setting's
     * onCreate runs.
     */
    HashMap<String, PermissionManager.PermissionInfo> mPermissionMap;

    /**
     * Single-checkbox screen for a debug flag that lives in the static
     * GlobalConstants.BLENDUI_DEBUG and, once confirmed, in the preferences file named after the
     * package plus "runtime" under debug_mode.
     */
    protected class DebugSettings extends AbstractPrivacyDetailsSetting implements
            Preference.OnPreferenceClickListener {

        public DebugSettings(BasePreferenceActivity activity) {
            this.mPrefActivity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The common settings XML must contain a PreferenceCategory with this key, because the
            // result is cast and used at once with no null check.
            this.mCategory = (PreferenceCategory)mPreferenceManager
                    .findPreference(KEY_DEFAULT_PRIVACY_CATEGORY);
            mCategory.setTitle(getActivity().getString(
                    ResHelper.getStringByName("runtime_pref_privacy_debug_prompt")));
            // Uses the hosting activity as Context; the checkbox gets no key, so its clicks are
            // recognized only through this listener.
            CheckBoxPreference childPref = new CheckBoxPreference(
                    this.mPrefActivity.getActivity());
            childPref.setTitle(ResHelper.getStringByName("runtime_pref_privacy_debug"));

            // Reads the same file, with the same mode, that the confirm button writes to, so the
            // box shows the last confirmed choice; when nothing has been saved it defaults to
            // unchecked.
            boolean isDebugMode = getActivity()
                    .getSharedPreferences(
                            getActivity().getPackageName() + "runtime",
                            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                    .getBoolean("debug_mode", false);
            Log.e("NuwaWebView", "isDebugMode : " + isDebugMode);

            if (isDebugMode) {
                childPref.setChecked(true);
            } else {
                childPref.setChecked(false);
            }

            childPref.setOnPreferenceClickListener(this);
            this.mCategory.addPreference(childPref);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            final CheckBoxPreference checkboxPreference = (CheckBoxPreference) preference;
            if (checkboxPreference.isChecked()) {
                GlobalConstants.BLENDUI_DEBUG = true;
                buildChooseDialog(checkboxPreference);
            } else {
                GlobalConstants.BLENDUI_DEBUG = false;
                buildChooseDialog(checkboxPreference);
            }
            return true;
        }

        /**
         * Confirm writes the current BLENDUI_DEBUG value to debug_mode with a synchronous commit.
         * Cancel inverts both the static flag and the checkbox, undoing the click. Example: the
         * box is unchecked, the user taps it and the flag becomes true; cancel sets the flag back
         * to false and unchecks the box.
         */
        private void buildChooseDialog(final CheckBoxPreference checkboxPreference) {

            AlertDialog.Builder mInfoDialog = new AlertDialog.Builder(getActivity());
            mInfoDialog.setMessage("切换模式，请重启应用即可生效.");
            mInfoDialog.setTitle("Debug模式");
            mInfoDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences shared = getActivity().getSharedPreferences(
                            getActivity().getPackageName() + "runtime",
                            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putBoolean("debug_mode", GlobalConstants.BLENDUI_DEBUG);
                    editor.commit();
                }
            });
            mInfoDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GlobalConstants.BLENDUI_DEBUG = !GlobalConstants.BLENDUI_DEBUG;
                    checkboxPreference.setChecked(!checkboxPreference.isChecked());
                    dialog.dismiss();
                }
            });
            mInfoDialog.show();
        }

        /**
         * The debug, system, camera and contacts screens share this layout, which supplies the
         * category they fill; only the location screen loads a different XML, one that also holds
         * a master checkbox.
         */
        @Override
        int getPreferencesResource() {
            return ResHelper.getXmlByName("runtime_privacy_common_settings");
        }

        @Override
        int getTitleResource() {
            return ResHelper.getStringByName("runtime_pref_privacy_debug");
        }
    }

    /**
     * Lists every app returned by queryPermission as a checkbox, checked when that app's info
     * reports isDeviceRequired; toggling a box writes permission code 8 for that app.
     */
    protected class SystemSettings extends AbstractPrivacyDetailsSetting implements
            Preference.OnPreferenceClickListener {

        public SystemSettings(BasePreferenceActivity activity) {
            this.mPrefActivity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            this.mCategory = (PreferenceCategory)mPreferenceManager
                    .findPreference(KEY_DEFAULT_PRIVACY_CATEGORY);
            mCategory.setTitle(getActivity().getString(
                    ResHelper.getStringByName("runtime_pref_privacy_system_prompt")));

            // Iteration follows HashMap order, so the checkbox order is not tied to app names or
            // ids; an empty map leaves a category with only its title.
            for (String lappAppId : mAppRequiredSystemPermission.keySet()) {
                CheckBoxPreference childPref = new CheckBoxPreference(
                        this.mPrefActivity.getActivity());
                childPref.setTitle(mPermissionMap.get(lappAppId).getAppName());
                // The key carries the app id back to onPreferenceClick.
                childPref.setKey(lappAppId);
                if (mAppRequiredSystemPermission.get(lappAppId)) {
                    childPref.setChecked(true);
                } else {
                    childPref.setChecked(false);
                }
                childPref.setOnPreferenceClickListener(this);
                this.mCategory.addPreference(childPref);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The key is the app id set in onCreate, and the box's checked state is passed as the
            // grant flag.
            String appid = preference.getKey();
            CheckBoxPreference checkboxPreference = (CheckBoxPreference) preference;
            if (checkboxPreference.isChecked()) {
                PermissionManager.getInstance(getActivity()).setLAPermission(appid, 8, true);
            } else {
                PermissionManager.getInstance(getActivity()).setLAPermission(appid, 8, false);
            }
            return true;
        }

        @Override
        int getPreferencesResource() {
            return ResHelper.getXmlByName("runtime_privacy_common_settings");
        }

        @Override
        int getTitleResource() {
            return ResHelper.getStringByName("runtime_pref_privacy_system");
        }
    }

    /**
     * Same pattern as the system screen, but a box is checked from isCameraRequired and clicks
     * write permission code 2.
     */
    protected class CameraSettings extends AbstractPrivacyDetailsSetting implements
            Preference.OnPreferenceClickListener {

        public CameraSettings(BasePreferenceActivity activity) {
            this.mPrefActivity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            this.mCategory = (PreferenceCategory)mPreferenceManager
                    .findPreference(KEY_DEFAULT_PRIVACY_CATEGORY);
            mCategory.setTitle(getActivity().getString(
                    ResHelper.getStringByName("runtime_pref_privacy_camera_prompt")));

            for (String lappAppId : mAppRequiredPhotoPermission.keySet()) {
                CheckBoxPreference childPref = new CheckBoxPreference(
                        this.mPrefActivity.getActivity());
                childPref.setTitle(mPermissionMap.get(lappAppId).getAppName());
                childPref.setKey(lappAppId);
                if (mAppRequiredPhotoPermission.get(lappAppId)) {
                    childPref.setChecked(true);
                } else {
                    childPref.setChecked(false);
                }
                childPref.setOnPreferenceClickListener(this);
                this.mCategory.addPreference(childPref);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String appid = preference.getKey();
            CheckBoxPreference checkboxPreference = (CheckBoxPreference) preference;
            if (checkboxPreference.isChecked()) {
                PermissionManager.getInstance(getActivity()).setLAPermission(appid, 2, true);
            } else {
                PermissionManager.getInstance(getActivity()).setLAPermission(appid, 2, false);
            }
            return true;
        }

        @Override
        int getPreferencesResource() {
            return ResHelper.getXmlByName("runtime_privacy_common_settings");
        }

        @Override
        int getTitleResource() {
            return ResHelper.getStringByName("runtime_pref_privacy_camera");
        }
    }

    /**
     * Same pattern as the system screen, but a box is checked from isTelephonyRequired and clicks
     * write permission code 1.
     */
    protected class ContactsSettings extends AbstractPrivacyDetailsSetting implements
            Preference.OnPreferenceClickListener {

        public ContactsSettings(BasePreferenceActivity activity) {
            this.mPrefActivity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            this.mCategory = (PreferenceCategory)mPreferenceManager
                    .findPreference(KEY_DEFAULT_PRIVACY_CATEGORY);
            mCategory.setTitle(getActivity().getString(
                    ResHelper.getStringByName("runtime_pref_privacy_contacts_prompt")));

            for (String lappAppId : mAppRequiredContactPermission.keySet()) {
                CheckBoxPreference childPref = new CheckBoxPreference(
                        this.mPrefActivity.getActivity());
                childPref.setTitle(mPermissionMap.get(lappAppId).getAppName());
                childPref.setKey(lappAppId);
                if (mAppRequiredContactPermission.get(lappAppId)) {
                    childPref.setChecked(true);
                } else {
                    childPref.setChecked(false);
                }
                childPref.setOnPreferenceClickListener(this);
                this.mCategory.addPreference(childPref);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String appid = preference.getKey();
            CheckBoxPreference checkboxPreference = (CheckBoxPreference) preference;
            if (checkboxPreference.isChecked()) {
                PermissionManager.getInstance(getActivity()).setLAPermission(appid, 1, true);
            } else {
                PermissionManager.getInstance(getActivity()).setLAPermission(appid, 1, false);
            }
            return true;
        }

        @Override
        int getPreferencesResource() {
            return ResHelper.getXmlByName("runtime_privacy_common_settings");
        }

        @Override
        int getTitleResource() {
            return ResHelper.getStringByName("runtime_pref_privacy_contacts");
        }
    }

    /**
     * Unlike the other screens, it has a master checkbox from its own XML that holds the global
     * location state; the per-app category stays on screen only while that box is checked.
     */
    public class LocationSettings extends AbstractPrivacyDetailsSetting implements
            Preference.OnPreferenceClickListener {
        private static final String KEY_LOCATION_CHECK_BOX = "pref_key_location_checkbox";

        LocationSettings(BasePreferenceActivity activity) {
            this.mPrefActivity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            GuiLog.e(TAG, "getActivity().queryLocationState()："
                    + PermissionManager.getInstance(getActivity()).queryLocationState());
            // pref_key_location_checkbox must exist in runtime_privacy_location_settings; its
            // initial state comes from the stored location state.
            CheckBoxPreference cbPref = (CheckBoxPreference)mPreferenceManager
                    .findPreference(KEY_LOCATION_CHECK_BOX);
            cbPref.setChecked(PermissionManager.getInstance(getActivity()).queryLocationState());
            cbPref.setOnPreferenceClickListener(this);

            // The category's title is left as the XML defines it, unlike the other screens, which
            // set it from a prompt string.
            this.mCategory = (PreferenceCategory)mPreferenceManager
                    .findPreference(KEY_DEFAULT_PRIVACY_CATEGORY);

            for (String lappAppId : mAppRequiredLocationPermission.keySet()) {
                CheckBoxPreference childPref = new CheckBoxPreference(
                        this.mPrefActivity.getActivity());
                childPref.setTitle(mPermissionMap.get(lappAppId).getAppName());
                childPref.setKey(lappAppId);
                if (mAppRequiredLocationPermission.get(lappAppId)) {
                    childPref.setChecked(true);
                } else {
                    childPref.setChecked(false);
                }
                childPref.setOnPreferenceClickListener(this);
                this.mCategory.addPreference(childPref);
            }
            // Runs after the list is built, so an unchecked master box removes the already filled
            // category; it also writes that same state back through setLocationState.
            updateCategory(cbPref);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The master box's key is checked first; every other key is treated as an app id and
            // mapped to permission code 4.
            if (preference.getKey().equals(KEY_LOCATION_CHECK_BOX)) {
                updateCategory(preference);
            } else {
                String appid = preference.getKey();
                CheckBoxPreference checkboxPreference = (CheckBoxPreference) preference;
                if (checkboxPreference.isChecked()) {
                    PermissionManager.getInstance(getActivity()).setLAPermission(appid, 4, true);
                } else {
                    PermissionManager.getInstance(getActivity()).setLAPermission(appid, 4, false);
                }
            }

            return true;
        }

        @Override
        int getPreferencesResource() {
            return ResHelper.getXmlByName("runtime_privacy_location_settings");
        }

        @Override
        int getTitleResource() {
            return ResHelper.getStringByName("runtime_pref_privacy_location");
        }

        /**
         * Adds or removes the whole per-app category and stores the matching location state; a
         * preference that is not a checkbox counts as off. Per-app grants are left as they are
         * while the list is hidden.
         */
        private void updateCategory(Preference preference) {
            if (preference instanceof CheckBoxPreference && ((CheckBoxPreference) preference).isChecked()) {
                mPreferenceManager.getPreferenceScreen().addPreference(mCategory);
                PermissionManager.getInstance(getActivity()).setLocationState(true);
            } else {
                mPreferenceManager.getPreferenceScreen().removePreference(mCategory);
                PermissionManager.getInstance(getActivity()).setLocationState(false);
            }
        }
    }

    /**
     * Contract for one detail screen: the outer onCreate inflates getPreferencesResource before
     * calling onCreate, which looks up preferences in that XML, and getTitleResource supplies the
     * activity title. mCategory holds the category that receives the per-app checkboxes.
     */
    abstract class AbstractPrivacyDetailsSetting {
        PreferenceCategory mCategory;
        protected BasePreferenceActivity mPrefActivity;

        abstract void onCreate(Bundle savedInstanceState);

        abstract int getPreferencesResource();

        abstract int getTitleResource();
    }

    /**
     * Chosen from the intent action; null means no recognized action.
     */
    private AbstractPrivacyDetailsSetting mDetailsSetting;

    /**
     * Each of the four maps goes from app id to whether that app requires the permission; every
     * app from queryPermission gets an entry in all four, true or false.
     */
    private Map<String, Boolean> mAppRequiredLocationPermission;
    private Map<String, Boolean> mAppRequiredContactPermission;
    private Map<String, Boolean> mAppRequiredPhotoPermission;
    private Map<String, Boolean> mAppRequiredSystemPermission;

    public static final String KEY_DEFAULT_PRIVACY_CATEGORY = "pref_key_category_privacy";

    /**
     * Returns an empty string when no setting was chosen or getActivity() is null.
     */
    @Override
    protected CharSequence getActivityTitle() {
        if (mDetailsSetting != null && getActivity() != null) {
            return getActivity().getString(mDetailsSetting.getTitleResource());
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The maps must exist before initDetailsSettings fills them, and the XML must be inflated
        // before the setting's onCreate looks up preferences in it.
        super.onCreate(savedInstanceState);
        mAppRequiredContactPermission = new HashMap<String, Boolean>();
        mAppRequiredLocationPermission = new HashMap<String, Boolean>();
        mAppRequiredPhotoPermission = new HashMap<String, Boolean>();
        mAppRequiredSystemPermission = new HashMap<String, Boolean>();
        initDetailsSettings();
        if (mDetailsSetting != null) {
            addPreferencesFromResource(this.mDetailsSetting.getPreferencesResource());
            this.mDetailsSetting.onCreate(savedInstanceState);
        } else {
            // For an unknown or missing action, the activity finishes and shows a toast instead of
            // an empty screen.
            getActivity().finish();
            Toast.makeText(getActivity(), "Intent Action Incorrect!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null; this screen adds its preferences from XML in onCreate.
     */
    @Override
    protected PreferenceFragment getPreferenceFragment() {
        return null;
    }

    /**
     * Picks the setting class from the intent action, then loads permission info and splits it
     * into the four maps; the permission query runs even when no action matched.
     */
    private void initDetailsSettings() {
        Intent activityIntent = getActivity().getIntent();
        if (activityIntent != null) {
            String action = activityIntent.getAction();
            GuiLog.d(TAG, "PrivacyDetailsSettingsActivity ACTION:" + action);
            if (!TextUtils.isEmpty(action)) {
                // 定位
                if (ACTION_LOCATION.equals(action)) {
                    mDetailsSetting = new LocationSettings(this);
                }
                // 联系人
                else if (ACTION_CONTACTS.equals(action)) {
                    mDetailsSetting = new ContactsSettings(this);
                }
                // 相机
                else if (ACTION_CAMERA.equals(action)) {
                    mDetailsSetting = new CameraSettings(this);
                }
                // 设备信息
                else if (ACTION_SYSTEM.equals(action)) {
                    mDetailsSetting = new SystemSettings(this);
                } else if (ACTION_DEBUG.equals(action)) {
                    mDetailsSetting = new DebugSettings(this);
                }
            }
        }

        // The loop copies four boolean flags from each app's info into separate maps. Example: an
        // app that requires only the camera ends up true in the photo map and false in the other
        // three.
        mPermissionMap = PermissionManager.getInstance(getActivity()).queryPermission();
        GuiLog.d(TAG, "mPermissionMap = " + mPermissionMap);
        for (String appid : mPermissionMap.keySet()) {
            if (mPermissionMap.get(appid).isTelephonyRequired()) {
                GuiLog.d(TAG, appid + " contact permission required");
                mAppRequiredContactPermission.put(appid, true);
            } else {
                mAppRequiredContactPermission.put(appid, false);
            }
            if (mPermissionMap.get(appid).isCameraRequired()) {
                GuiLog.d(TAG, appid + " camera permission required");
                mAppRequiredPhotoPermission.put(appid, true);
            } else {
                mAppRequiredPhotoPermission.put(appid, false);
            }
            if (mPermissionMap.get(appid).isLocationRequired()) {
                GuiLog.d(TAG, appid + " locaion permission required");
                mAppRequiredLocationPermission.put(appid, true);
            } else {
                mAppRequiredLocationPermission.put(appid, false);
            }
            if (mPermissionMap.get(appid).isDeviceRequired()) {
                GuiLog.d(TAG, appid + " system permission required");
                mAppRequiredSystemPermission.put(appid, true);
            } else {
                mAppRequiredSystemPermission.put(appid, false);
            }
        }

    }

    /**
     * Both handlers return false, so clicks are not handled at this level; each inner screen
     * registers itself as the listener on the preferences it creates.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

}
