/*
 * Builds the runtime settings screen from the "runtime_settings" XML resource, adds About and an
 * optional browse entry in code, and handles clicks on them through this activity. Login state
 * reaches the login entry's title and subtitle by three routes: the check in onResume, the
 * LoginManager listener callbacks, and LOGIN_TRUE messages handled by LoginHandler. onResume
 * registers as the PluginCenter listener and asks for a plugin update, and onPause removes it.
 * onPluginUpdate compares the updated plugins with a static snapshot taken on the last
 * plugin-center click, and shows or clears a badge on that entry. Back and the left zone both
 * finish this screen and start LappHostActivity.
 */
package com.baidu.lappgui.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.baidu.cards.model.HasCardsResponse;
import com.baidu.cards.sdk.BaiduCardsManager;
import com.baidu.cards.sdk.ILightPayCallback;
import com.baidu.lappgui.LappHostActivity;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.intro.LightAppIntroActivity;
import com.baidu.lappgui.login.AccountInfo;
import com.baidu.lappgui.login.LoginManager;
import com.baidu.lappgui.ui.RuntimeDialog;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.Utility;
import com.baidu.lappgui.widget.preference.Preference;
import com.baidu.lappgui.widget.preference.PreferenceCategory;
import com.baidu.lappgui.widget.preference.PreferenceFragment;
import com.baidu.lappgui.widget.preference.PreferenceScreen;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.plugin.PluginData;
import com.baidu.sumeru.lightapp.stat.LightEnum;
import com.baidu.sumeru.lightapp.stat.StatUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SettingsActivity extends BasePreferenceActivity implements PluginCenter.IPluginUpdatedListener{
    /**
     * Dialog id that onCreateDialog handles itself instead of passing it to the superclass.
     */
    private static final int DIALOG_UNBIND_WEIBO = 1;
    /**
     * Passed to LoginManager.isLogin so login results can come back as messages; it is created
     * while the activity is constructed, so it uses that thread's Looper.
     */
    private LoginHandler mHandler = new LoginHandler();

    /**
     * Static, so it outlives any single activity instance. It starts empty, which means the first
     * successful update that reports any updated plugin shows the badge.
     */
    private static ArrayList<PluginData> sLastUpdatePlugins = new ArrayList<PluginData>();

    private Preference mPrefLogin;

    private Preference mPrefPrivacy;
    
    private Preference mPrefAbout;
    
    private Preference mPrefBrowse;

    private Preference mPrefPlugin;
    /**
     * These keys must match keys in the runtime_settings XML. The lookups in onCreate use the
     * results without null checks, so a missing key fails on the first call.
     */
    private static final String KEY_PLUGIN_CENTER = "pref_key_plugin_center";
    private static final String KEY_PRACITE_SETTING = "pref_key_privacy";
    private static final String KEY_LOGIN = "pref_key_login";
    private static final String KEY_ABOUT_SETTING = "pref_key_about";

    private static final String KEY_SETTINGS_CATEGORY = "pref_key_category_center";
    
    private static final String KEY_BROWSE_SETTING = "pref_key_browse_t5";

    private static final String KEY_LOGIN_CATEGORY = "pref_key_category_login";
    /**
     * Values of Message.what for LoginHandler; only LOGIN_TRUE has a branch.
     */
    private static final int LOGIN_FALSE = 0;
    private static final int LOGIN_TRUE = 1;
    
    private final String TAG = "SettingsActivity";

    private LoginManager mLoginManager;
    @Override
    protected CharSequence getActivityTitle() {
        return getActivity().getString(ResHelper.getStringByName("runtime_preference"));
    }

    @Override
    protected PreferenceFragment getPreferenceFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before any content is added, so this call comes ahead
    	// of super.onCreate and the resource inflation.
    	getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(ResHelper.getXmlByName("runtime_settings"));
        mPrefLogin = mPreferenceManager.findPreference(KEY_LOGIN);
        mPrefLogin.setOnPreferenceClickListener(this);
        mLoginManager = LoginManager.getInstance(getActivity());
        // When LoginManager has no login (getLogin returns null), the whole login category is
        // removed. mPrefLogin keeps its reference, so later title updates still run but are not
        // shown.
        if (mLoginManager != null) {
            mLoginManager.addLoginStatusChangedListener(mLoginStatusChangedListener);
            if (mLoginManager.getLogin() == null) {
                mPreferenceManager.getPreferenceScreen().removePreference(
                        mPreferenceManager.findPreference(KEY_LOGIN_CATEGORY));
            }
        }
        
        mPrefPrivacy = mPreferenceManager.findPreference(KEY_PRACITE_SETTING);
        mPrefPrivacy.setOnPreferenceClickListener(this);
        mPrefPlugin = mPreferenceManager.findPreference(KEY_PLUGIN_CENTER);
        mPrefPlugin.setOnPreferenceClickListener(this);
        setupBrowseSetting();
        setupAboutSetting();
        
      
    }

    /**
     * About is built in code and opened through the preference's Intent with "pref_about" set to
     * true. It gets no click listener, so clicking it records no setting stat.
     */
    private void setupAboutSetting() {
    	mPrefAbout = new Preference(getActivity());
    	mPrefAbout.setKey(KEY_ABOUT_SETTING);
    	mPrefAbout.setTitle(ResHelper.getStringByName("runtime_about_settings"));
    	Intent intent = new Intent();
        intent.setClass(getActivity(), LightAppIntroActivity.class);
        intent.putExtra("pref_about", true);
        mPrefAbout.setIntent(intent);
        
    	PreferenceCategory p = (PreferenceCategory) mPreferenceManager.getPreferenceScreen().findPreference(KEY_SETTINGS_CATEGORY);
    	p.addPreference(mPrefAbout);
    }
    
    /**
     * The browse entry exists only when Utility.isZeusEngineLoad returns true. Otherwise the
     * KEY_BROWSE_SETTING branch in onPreferenceClick is never reached and mPrefBrowse stays null.
     */
    private void setupBrowseSetting() {
        boolean isLoad = Utility.isZeusEngineLoad();
        GuiLog.d("BrowseSettingsActivity", "isZesuLoaded  : " + isLoad);
        if (isLoad) {
            mPrefBrowse = new Preference(getActivity());
            mPrefBrowse.setKey(KEY_BROWSE_SETTING);
            mPrefBrowse.setTitle(ResHelper.getStringByName("runtime_browse_settings"));
            Intent intent = new Intent();
            intent.setClass(getActivity(), BrowseSettingsActivity.class);
            mPrefBrowse.setIntent(intent);
            PreferenceCategory p = (PreferenceCategory) mPreferenceManager.getPreferenceScreen()
                    .findPreference(KEY_SETTINGS_CATEGORY);
            p.addPreference(mPrefBrowse);
            mPrefBrowse.setOnPreferenceClickListener(this);
        } else {
            GuiLog.d("BrowseSettingsActivity", "T5 is not install.");
        }     
    }
    
    /**
     * Returning true claims the left-zone event; the screen closes the same way as on back.
     */
    @Override
    protected boolean onLeftZoneIntercept() {
        openUrl(null);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the user is logged in but getAccountInfo returns null, the title is left as it was.
        // Later updates can also come through mHandler or the listener.
        if (mLoginManager!=null && mLoginManager.isLogin(mHandler)) {
            AccountInfo info = mLoginManager.getAccountInfo();
            if (info != null) {
                GuiLog.d("runtimeGUI_BrowseSettingsActivity", "account info is " + info.getUserName());
                mPrefLogin.setTitle(ResHelper.getStringByName("runtime_title_logout"));
                mPrefLogin.setSubTitle(info.getUserName());
            }
        } else {
            mPrefLogin.setTitle(ResHelper.getStringByName("runtime_title_login"));
            mPrefLogin.setSubTitle("");
        }
        // The listener is set before updatePlugins is called, so the result reaches
        // onPluginUpdate. onPause clears it, so results that arrive after a pause are dropped for
        // this screen.
        PluginCenter.getInstance(getActivity()).setListener(this);
        PluginCenter.getInstance(getActivity()).updatePlugins();
    }

    @Override
    public void onPause() {
        super.onPause();
        PluginCenter.getInstance(getActivity()).setListener(null);
    }

    @Override
    public void onDestroy() {
        // Removing the listener here pairs with the addLoginStatusChangedListener call in
        // onCreate.
        if (mLoginManager != null) {
            mLoginManager.removeLoginStatusChangedListener(mLoginStatusChangedListener);
            mLoginManager.releaseLoginDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        openUrl(null);
    }

    /**
     * Finishes this activity, then starts LappHostActivity with the URL, after addSchemeIfNeed,
     * under "_lightapp_url". Both callers pass null.
     */
    private void openUrl(String url) {
        getActivity().finish();
        Intent intent = new Intent();        
        intent.putExtra("_lightapp_url", Utility.addSchemeIfNeed(url));
        startActivity(intent, LappHostActivity.class);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_UNBIND_WEIBO:
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Returning false leaves tree clicks to the default handling, so each entry's Intent or
     * listener applies.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each known key records a stat; only login and plugin center do more.
        final String key = preference.getKey();
        GuiLog.d(TAG, "On setting click, key: " + key);
        if (KEY_LOGIN.equals(key)) {
            insertSettingStats(LightEnum.ActionType.LOGIN);
            // The login work is posted to the UI thread because it shows a dialog or starts the
            // login flow.
            this.getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if (mLoginManager != null) {
                        if(mLoginManager.isLogin(mHandler)) {
                        
                           // Already logged in: a confirmation dialog is shown. Its positive
                           // button logs out, and the title is then reset through the listener's
                           // onLogout.
                           RuntimeDialog dlg = new RuntimeDialog(getActivity());
                           dlg.setTitle(ResHelper.getStringByName("runtime_dialog_title_logout"));
                           dlg.setMessage(getActivity().getString(
                                   ResHelper.getStringByName("runtime_dialog_description_logout"), mLoginManager.getUserName()));
                           dlg.setPositiveButton(ResHelper.getStringByName("runtime_dialog_title_logout"), new DialogInterface.OnClickListener(){
			
                               @Override
                               public void onClick(DialogInterface dialog, int which) {

                                   if (mLoginManager != null) {
                                       mLoginManager.logout();
                                   }
                               }
                           });
                           dlg.setNegativeButton(ResHelper.getStringByName("runtime_cancel"), new DialogInterface.OnClickListener(){

                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.dismiss();
                               }});
                           dlg.show();

                         }else{
                                // Not logged in: the login flow starts, and its outcome arrives
                                // through mLoginStatusChangedListener.
                                mLoginManager.login(getActivity());
                           } 
                        }
                    }
            });
        } else if (KEY_PLUGIN_CENTER.equals(key)) {
            this.insertSettingStats(LightEnum.ActionType.PLUGIN_CENTER);            
            // Takes a snapshot of the plugins that were marked updated when the user opened the
            // plugin center. hasUpdatePlugins compares later results with this snapshot.
            sLastUpdatePlugins = PluginCenter.getInstance(getActivity()).getUpdatedPluginData();
        } else if(KEY_PRACITE_SETTING.equals(key)){
            this.insertSettingStats(LightEnum.ActionType.PRIVACY);
        } else if(KEY_BROWSE_SETTING.equals(key)){
            // Browse clicks are recorded with the same PRIVACY action type as the privacy entry.
            this.insertSettingStats(LightEnum.ActionType.PRIVACY);
        }

        // Returning false lets the preference go on to its own handling, such as launching its
        // Intent.
        return false;
    }
    
    /**
     * Registered in onCreate and removed in onDestroy; it keeps the login entry in step with login
     * and logout events.
     */
    private LoginManager.LoginStatusChangedListener mLoginStatusChangedListener = new LoginManager.LoginStatusChangedListener() {

        @Override
        public void onLoginSuccess(final AccountInfo accountInfo) {
            // Preference changes are posted to the UI thread. Success also starts the card check
            // for the account.
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if (accountInfo != null && mPrefLogin != null) {
                        GuiLog.i("settingsActivity", accountInfo.getUserName());
                        mPrefLogin.setTitle(ResHelper.getStringByName("runtime_title_logout"));
                        mPrefLogin.setSubTitle(accountInfo.getUserName());
                        showMyCardsPreference(accountInfo);
                    }
                }
            });

        }

        @Override
        public void onLoginFail(int errorCode, String errorMsg) {
            // The text is built before posting and is only logged.
            final String toastText = "errorCode: " + errorCode + ", errorMsg: " + errorMsg;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GuiLog.d("SettingsActivity", toastText);
                }
            });
        }

        @Override
        public void onLogout() {
            if (mPrefLogin != null) {
                mPrefLogin.setTitle(ResHelper.getStringByName("runtime_title_login"));
                mPrefLogin.setSubTitle("");
            }
        }
    };
    
    /**
     * Handles messages sent to mHandler on its Looper. LOGIN_TRUE reads the current account info
     * and shows the logged-in title and user name; other codes are ignored.
     */
    public class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_TRUE:
                    AccountInfo info = mLoginManager.getAccountInfo();
                    if (info != null) {
                        GuiLog.d("runtimeGUI_BrowseSettingsActivity",
                                "account info is " + info.getUserName());
                        mPrefLogin.setTitle(ResHelper.getStringByName("runtime_title_logout"));
                        mPrefLogin.setSubTitle(info.getUserName());
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Records the action with the host API key and the current time in milliseconds from Calendar.
     */
    private void insertSettingStats(final LightEnum.ActionType type) {
        StatUtils.insertSettingAction(getActivity(), RuntimeFramework.getHostAPIKey(), Calendar
                .getInstance().getTimeInMillis(), type);
    }
    
    /**
     * Decides whether the plugin-center badge is shown. An empty updated list gives false. An
     * empty snapshot gives true. Otherwise the result is true only if a plugin with the same name
     * has a different version. For example, snapshot {A 1.0} with update {A 1.1} gives true, while
     * update {B 2.0} gives false, because names missing from the snapshot are not compared.
     */
    private boolean hasUpdatePlugins() {
        ArrayList<PluginData> updatedPluginList = PluginCenter.getInstance(getActivity())
                .getUpdatedPluginData();
        
        boolean needUpdate = false;
        GuiLog.d(TAG, "updatedPluginList size is  : " + updatedPluginList.size()); 
        GuiLog.d(TAG, "sLastUpdatePlugins size is  : " + sLastUpdatePlugins.size());
        if(updatedPluginList.size() == 0) {
            needUpdate = false;
        } else if(sLastUpdatePlugins.size() == 0) {
            needUpdate = true;
        } else {
            // The labelled break leaves both loops at the first version mismatch, because one
            // mismatch is enough.
            outter : for(int i = 0; i < updatedPluginList.size(); i++) {
                for(int j = 0; j < sLastUpdatePlugins.size(); j++) {
                    if(updatedPluginList.get(i).getName().equals(sLastUpdatePlugins.get(j).getName())) {
                        GuiLog.d(TAG, "updatedPluginList name equals sLastUpdatePlugins  is  : " + updatedPluginList.get(i).getName());
                        if(!updatedPluginList.get(i).getVersion().equals(sLastUpdatePlugins.get(j).getVersion())) {
                            needUpdate = true;
                            break outter;
                        }
                    }
                }
            }
        }

        return needUpdate;
    }

    @Override
    public void onPluginUpdate(boolean updateResult, int errCode) {
        GuiLog.d(TAG, "updateResult=" + updateResult+ ", errCode=" + errCode);
        if(updateResult) {
            // Posted through the UI handler because both the comparison and setTitleImage touch
            // the preference.
            getUIHandler().post(new Runnable() {
                
                @Override
                public void run() {
                    // Sets the badge image when hasUpdatePlugins finds a change; a null image
                    // removes it.
                    if(mPrefPlugin != null) {                        
                        if(hasUpdatePlugins()) {
                            mPrefPlugin.setTitleImage(ResHelper.getDrawableByName("runtime_plugin_new_updates"));
                        } else {
                            mPrefPlugin.setTitleImage(null);
                        }
                    }
                }
            });
            
        }
        
    }
    
    /**
     * Asks BaiduCardsManager whether the account has cards, passing the account's BDUSS, or null
     * when there is no account. Both callbacks switch to the UI thread before doing anything.
     */
    private void showMyCardsPreference(AccountInfo accountInfo) {
            // 请求网络判断用户名是否用户有推荐卡片信息
            BaiduCardsManager.getInstance(getActivity()).hasCards(
                    BaiduCardsManager.REQUEST_ID_HAS_CARDS, "0",
                    accountInfo == null ? null : accountInfo.getBduss(), new ILightPayCallback() {

                        @Override
                        public void onSuccess(int requestId, final Object response) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Only a HasCardsResponse is read; a response of any other
                                    // type is ignored.
                                    if (response != null && response instanceof HasCardsResponse) {
                                        boolean recCards = ((HasCardsResponse) response).hasCards;
                                        if (recCards) {
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int requestId, int errorCode, String msg) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                }
                            });
                        }
                    });

    }
}
