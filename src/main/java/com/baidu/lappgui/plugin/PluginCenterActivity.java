/*
 * Shows the plugin catalogue as a preference list split into updatable, not-installed and
 * installed categories, with loading, timeout and empty overlays on top. onResume registers for
 * install events and plugin-center results, and may start a server refresh while the loading
 * overlay shows. onPause drops both listeners and sets mPaused, so install events stop redrawing.
 * Server results arrive in onPluginUpdate, which copies the three lists and posts messages to
 * MainHandler to redraw or to show the timeout state; install events redraw directly. Each redraw
 * fills the non-empty categories and removes the empty ones, and it shows the empty overlay only
 * when all three are gone.
 */
package com.baidu.lappgui.plugin;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.settings.BasePreferenceActivity;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.widget.preference.ButtonPreference;
import com.baidu.lappgui.widget.preference.Preference;
import com.baidu.lappgui.widget.preference.PreferenceCategory;
import com.baidu.lappgui.widget.preference.PreferenceFragment;
import com.baidu.lappgui.widget.preference.PreferenceScreen;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.plugin.PluginData;

import java.util.ArrayList;

public class PluginCenterActivity extends BasePreferenceActivity implements PluginInstallEventManager.IPluginInstallListener,
        PluginCenter.IPluginUpdatedListener{
    private final String TAG = "PluginCenterActivity";
    private PreferenceCategory mCategoryUpdate;
    private PreferenceCategory mCategoryNotInstalled;
    private PreferenceCategory mCategoryInstalled;
    /**
     * Snapshots taken from the plugin center and replaced as a whole by getPluginList. A null list
     * is treated the same as an empty one when redrawing.
     */
    ArrayList<PluginData> mUpdatedPluginList;
    ArrayList<PluginData> mNotInstalledPluginList;
    ArrayList<PluginData> mInstalledPluginList;
    /**
     * Keys of the three categories looked up in the runtime_plugin_center preference XML that
     * onCreate inflates.
     */
    private static final String PREF_KEY_PLUGIN_UPDATE = "pref_key_category_plugin_update";
    private static final String PREF_KEY_PLUGIN_NOT_INSTALLED = "pref_key_category_plugin_not_installed";
    private static final String PREF_KEY_PLUGIN_INSTALLED = "pref_key_category_plugin_installed";

    /**
     * Overlay views found in onCreate. Every use checks for null, so a layout that lacks one of
     * them still works.
     */
    private View mLoadingView;
    private View mTimeoutView;
    private View mEmptyView;
    //刷新标识，如果需要刷新，那么每次打开activity都需要刷新
    public static boolean needRefresh = true;
    //获取插件是否成功
    private boolean mGetPluginsSuccess = false;
    //Toast 是否已经显示过，若显示过，则不再显示；为下一次获取插件时显示而设
    private static boolean mToastIsShown = false;
    /**
     * Message codes handled by MainHandler. Callers post them so that the view work runs on the
     * handler's looper rather than on the calling thread.
     */
    private static final int REFRESH_PLUGIN_LIST_UI = 1;
    private static final int SHOW_TIMEOUT_VIEW = 2;
    private static final int HIDE_LOADING_VIEW = 3;
    private static final int SHOW_TIMEOUT_TOAST = 4;
    /**
     * True from onPause until the next onResume; install callbacks skip their redraw while it is
     * set.
     */
    private boolean mPaused;
    /**
     * Created during construction with no Looper argument, so it is bound to the looper of the
     * thread that constructs this object.
     */
    private MainHandler mHandler = new MainHandler();
    
    /**
     * 处理界面更新消息
     */
    private class MainHandler extends Handler {

        /**
         * SHOW_TIMEOUT_VIEW also tries the toast, which showTimeoutToast limits to a single
         * showing until a successful fetch clears the flag.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            
            switch (msg.what) {
            case REFRESH_PLUGIN_LIST_UI:
                // 刷新插件列表
                refreshPluginListUI();
                break;
            case SHOW_TIMEOUT_VIEW:
                // 显示超时界面
                showTimeoutView();
                showTimeoutToast();
                break;
            // HIDE_LOADING_VIEW is posted at the end of every list redraw, so the spinner goes
            // away one message after the rows are in place.
            case HIDE_LOADING_VIEW:
                // 隐藏加载界面
                if (mLoadingView != null)
                    mLoadingView.setVisibility(View.GONE);
                break;
            case SHOW_TIMEOUT_TOAST:
                showTimeoutToast();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set and the preference XML added before the category and overlay
        // lookups below, because those lookups read from them.
        super.onCreate(savedInstanceState);
        setContentView(ResHelper.getLayoutByName("runtime_plugin_center_layout"));
        addPreferencesFromResource(ResHelper.getXmlByName("runtime_plugin_center"));

        mCategoryUpdate = (PreferenceCategory) mPreferenceManager
                .findPreference(PREF_KEY_PLUGIN_UPDATE);
        mCategoryNotInstalled = (PreferenceCategory) mPreferenceManager
                .findPreference(PREF_KEY_PLUGIN_NOT_INSTALLED);
        mCategoryInstalled = (PreferenceCategory) mPreferenceManager
                .findPreference(PREF_KEY_PLUGIN_INSTALLED);

        mLoadingView = getActivity().findViewById(
                ResHelper.getIdByName("runtime_plugin_loading_layout"));
        mTimeoutView = getActivity().findViewById(
                ResHelper.getIdByName("runtime_plugin_timeout_layout"));
        mEmptyView = getActivity().findViewById(
                ResHelper.getIdByName("runtime_plugin_empty_layout"));
    }
    
    @Override
    protected boolean onLeftZoneIntercept() {
        // Closes the screen the same way as the back key. Returning true marks the left-zone touch
        // as handled.
        goSettings();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        // Both listeners are registered before updatePlugins is called, so a result that arrives
        // during or right after that call reaches this screen.
        PluginInstallEventManager.getInstance().registPluginInstallListener(this);
        //设置监听
        PluginCenter.getInstance(getActivity()).setListener(this);
        //如果需要刷新或第一次获取插件失败，不忽略此次刷新
        if (needRefresh || !mGetPluginsSuccess || 
                !PluginCenter.getInstance(getActivity()).shouldIgnorePluginUpdate()) {
            //从服务端更新插件
            PluginCenter.getInstance(getActivity()).updatePlugins();
            // Runs when a refresh is forced, when no fetch has fully succeeded yet, or when the
            // plugin center says updates should not be ignored. For example, with needRefresh
            // false and an earlier success, it still runs if shouldIgnorePluginUpdate returns
            // false. The lists return when onPluginUpdate posts REFRESH_PLUGIN_LIST_UI, or the
            // timeout view replaces the spinner.
            showLoadingView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the plugin-center listener keeps a late server result from redrawing a paused
        // screen. mPaused does the same for an install event that races the unregistering below.
        mPaused = true;
        PluginInstallEventManager.getInstance().unRegistPluginInstallListener(this);
        //清除监听
        PluginCenter.getInstance(getActivity()).setListener(null);
    }

    @Override
    public void onBackPressed() {
        goSettings();
    }

    private void goSettings() {
        getActivity().finish();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves the click unconsumed here. Each plugin row carries the details
        // intent from createIntent instead.
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    @Override
    protected CharSequence getActivityTitle() {
        return getActivity().getString(
                ResHelper.getStringByName("runtime_plugin_center_title"));
    }

    @Override
    protected PreferenceFragment getPreferenceFragment() {
        return null;
    }

    private void showLoadingView() {
        if (mTimeoutView != null)
            mTimeoutView.setVisibility(View.GONE);
        if (mEmptyView != null)
            mEmptyView.setVisibility(View.GONE);
        // Removing every preference hides stale rows while loading; refreshPluginListUI adds the
        // non-empty categories back.
        mPreferenceManager.getPreferenceScreen().removeAll();
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            // An empty click listener makes the overlay clickable, so taps on it are consumed and
            // never reach the list underneath.
            mLoadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   
                }
            });
        }
        // set background animation
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), 
            ResHelper.getAnimByName("runtime_loading_circle_anim"));
        // A linear interpolator keeps the circle turning at a constant speed instead of easing at
        // each cycle.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // Catches the cast or null errors raised by a missing or differently typed view, so the
        // loading state still shows without the animation.
        try {
            ImageView lc = (ImageView) getActivity().findViewById(
                    ResHelper.getIdByName("runtime_loading_circle"));
            if (lc != null) {
                lc.clearAnimation();
                lc.startAnimation(operatingAnim);
            }
            // set icon animation
            AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) getActivity()
                    .findViewById(ResHelper.getIdByName("runtime_loading_dot"))).getDrawable();
            if (animationDrawable != null) {
                // Stopping first restarts the frame animation, because start alone does nothing
                // while the animation is already running.
                animationDrawable.stop();
                animationDrawable.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves only the timeout overlay visible; the categories stay removed from the screen until
     * the next successful redraw.
     */
    private void showTimeoutView() {
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.GONE);
        if (mEmptyView != null)
            mEmptyView.setVisibility(View.GONE);
        if (mTimeoutView != null)
            mTimeoutView.setVisibility(View.VISIBLE);
    }
    
    private void showTimeoutToast() {
        // 只显示一次
        if (!mToastIsShown) {
            // mToastIsShown is static, so the toast shows at most once across instances until
            // onPluginUpdate receives errCode -1 and clears it.
            mToastIsShown = true;
            PluginNotify.showShortToast(getActivity().getString(ResHelper.getStringByName("runtime_plugin_loading_timeout_toast")));
        }
    }

    /**
     * This is the synchronous path used by install events. It reloads the three lists from the
     * plugin center and redraws on the calling thread, without going through mHandler.
     */
    private void refreshPluginList() {
        getPluginList();
        refreshPluginListUI();
    }
    
    /**
     * 获取三类插件数据
     */
    private void getPluginList() {
        mUpdatedPluginList = PluginCenter.getInstance(getActivity()).getUpdatedPluginData();
        mNotInstalledPluginList = PluginCenter.getInstance(getActivity()).getUninstalledPluginData();
        mInstalledPluginList = PluginCenter.getInstance(getActivity()).getInstalledPluginData();
    }

    
    /**
     * Hides the timeout overlay, then handles each category in the same way. A null or empty list
     * adds one to counter and removes the category from the screen. A non-empty list clears the
     * category, adds one row per plugin and adds the category back.
     */
    private void refreshPluginListUI() {
        if (mTimeoutView != null) {
            mTimeoutView.setVisibility(View.GONE);
        }

        // For example, no updatable plugins, a null not-installed list and two installed plugins
        // give counter 2, so the empty overlay stays hidden. Only a count of 3 shows it.
        int counter = 0;
        
        if (mUpdatedPluginList != null) {
            GuiLog.d(TAG, "updatable plugins size:" + mUpdatedPluginList.size());

            if (mUpdatedPluginList.size() > 0) {
                // remove all before rebuild
                mCategoryUpdate.removeAll();

                for (PluginData plugin : mUpdatedPluginList) {
                    Preference pluginPref = genPrefForUpdatedPlugin(plugin);
                    mCategoryUpdate.addPreference(pluginPref);
                    GuiLog.d(TAG, "-Need updated plugin:" + plugin.getName());
                }
    
                mPreferenceManager.getPreferenceScreen().addPreference(mCategoryUpdate);
            } else {
                counter++;
                mPreferenceManager.getPreferenceScreen().removePreference(mCategoryUpdate);
            }
        } else {
            counter++;
            mPreferenceManager.getPreferenceScreen().removePreference(mCategoryUpdate);
        }
        
        if (mNotInstalledPluginList != null) {
            GuiLog.d(TAG, "not installed plugins size:" + mNotInstalledPluginList.size());
            
            if (mNotInstalledPluginList.size() > 0) {
                // remove all before rebuild
                mCategoryNotInstalled.removeAll();

                for (PluginData plugin : mNotInstalledPluginList) {
                    Preference pluginPref = genPrefForNotInstalledPlugin(plugin);
                    mCategoryNotInstalled.addPreference(pluginPref);
                    GuiLog.d(TAG, "-Not installed plugin:" + plugin.getName());
                }
    
                mPreferenceManager.getPreferenceScreen().addPreference(mCategoryNotInstalled);
            } else {
                counter++;
                mPreferenceManager.getPreferenceScreen().removePreference(mCategoryNotInstalled);
            }
        } else {
            counter++;
            mPreferenceManager.getPreferenceScreen().removePreference(mCategoryNotInstalled);
        }
        
        if (mInstalledPluginList != null) {
            GuiLog.d(TAG, "installed plugins size:" + mInstalledPluginList.size());

            if (mInstalledPluginList.size() > 0) {
                // remove all before rebuild
                mCategoryInstalled.removeAll();

                for (PluginData plugin : mInstalledPluginList) {
                    Preference pluginPref = genPrefForInstalledPlugin(plugin);
                    mCategoryInstalled.addPreference(pluginPref);
                    GuiLog.d(TAG, "-Installed plugin:" + plugin.getName());
                }
    
                mPreferenceManager.getPreferenceScreen().addPreference(mCategoryInstalled);
            } else {
                counter++;
                mPreferenceManager.getPreferenceScreen().removePreference(mCategoryInstalled);
            }
        } else {
            counter++;
            mPreferenceManager.getPreferenceScreen().removePreference(mCategoryInstalled);
        }
        
        if (mEmptyView != null) {
            if (counter == 3) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
        // The spinner is hidden through the handler, so it happens after this redraw returns
        // rather than inside it.
        mHandler.sendEmptyMessage(HIDE_LOADING_VIEW);
    }

    //可更新
    private Preference genPrefForUpdatedPlugin(PluginData plugin) {
        ButtonPreference pluginPref = new ButtonPreference(getActivity());
        // The key and title are both the plugin name, and the tag holds the PluginData itself for
        // later lookup from the row.
        pluginPref.setKey(plugin.getName());
        pluginPref.setTitle(plugin.getName());
        pluginPref.setIcon(PluginIconLoader.getIcon(plugin));
        
        pluginPref.setButtonText(getActivity().getText(
                ResHelper.getStringByName("runtime_plugin_update")));
        pluginPref.setTag(plugin);
        pluginPref.setIntent(createIntent(plugin));

        return pluginPref;
    }

    //未安装
    private Preference genPrefForNotInstalledPlugin(PluginData plugin) {
        ButtonPreference pluginPref = new ButtonPreference(getActivity());
        pluginPref.setKey(plugin.getName());
        pluginPref.setTitle(plugin.getName());
        pluginPref.setIcon(PluginIconLoader.getIcon(plugin));
        
        // The button label follows the download status. Any status not tested here gets the
        // install label.
        if (plugin.getStatus() == PluginData.STATUS.DOWNLOADING) {
            pluginPref.setButtonText(getActivity().getText(
                    ResHelper.getStringByName("runtime_plugin_download")));
        } else if(plugin.getStatus() == PluginData.STATUS.DOWNLOADPAUSE) {
            pluginPref.setButtonText(getActivity().getText(
                    ResHelper.getStringByName("runtime_plugin_download_continue")));
        } else if(plugin.getStatus() == PluginData.STATUS.INSTALLING) {
            pluginPref.setButtonText(getActivity().getText(
                    ResHelper.getStringByName("runtime_plugin_installing")));
        } else if(plugin.getStatus() == PluginData.STATUS.DOWNLOADWAIT) {
            pluginPref.setButtonText(getActivity().getText(
                    ResHelper.getStringByName("runtime_plugin_download_wait")));
        } else {
            pluginPref.setButtonText(getActivity().getText(
                    ResHelper.getStringByName("runtime_plugin_install")));
        }
        pluginPref.setTag(plugin);
        pluginPref.setIntent(createIntent(plugin));

        return pluginPref;
    }

    //已安装
    private Preference genPrefForInstalledPlugin(PluginData plugin) {
        // Installed plugins get a plain Preference with no action button, only the details intent.
        Preference pluginPref = new Preference(getActivity());
        pluginPref.setKey(plugin.getName());
        pluginPref.setTitle(plugin.getName());
        pluginPref.setIcon(PluginIconLoader.getIcon(plugin));

        pluginPref.setTag(plugin);
        pluginPref.setIntent(createIntent(plugin));

        return pluginPref;
    }

    private Intent createIntent(PluginData plugin) {
        // Every row opens PluginDetailsActivity, with the plugin stored under the extra key
        // plugin_data.
        Intent intent = new Intent();
        intent.setClass(getActivity(), PluginDetailsActivity.class);
        intent.putExtra("plugin_data", plugin);
        return intent;
    }
    
    @Override
    public void onComplete(PluginData plugin) {
        //刷新界面
        if (!mPaused) {
            refreshPluginList();
        }        
    }

    @Override
    public void onError(int error, PluginData plugin) {
        //刷新界面
        if (!mPaused) {
            // Errors redraw as well, so a failed install drops back to whatever status the plugin
            // center now reports.
            refreshPluginList();
        }
    }

    @Override
    public void onInstalling(PluginData plugin) {
        //刷新界面
        if (!mPaused) {
            refreshPluginList();
        }
    }
    
    /**
     * {@link PluginCenter.IPluginUpdatedListener}
     * @param updateResult 是否更新成功
     * @param errCode 更新错误原因
     */
    @Override
    public void onPluginUpdate(boolean updateResult, int errCode) {
        // Logs both values, because the error code also matters on the success path below.
        GuiLog.d(TAG, "updateResult="+updateResult+",errCode="+errCode);
        // A true result reloads the lists before posting the redraw, so the handler reads the new
        // data. A false result leaves the lists as they were and switches to the timeout view.
        if (updateResult) {
            getPluginList();
            //刷新界面
            mHandler.sendEmptyMessage(REFRESH_PLUGIN_LIST_UI);
            // Only errCode -1 counts as full success. It records the fetch as done for later
            // onResume checks and re-arms the one-time toast. Any other code still shows the new
            // lists, and it also tries the toast.
            if (errCode == -1) {
                mGetPluginsSuccess = true;
                mToastIsShown = false;
            } else {
                //否则显示toast信息
                mHandler.sendEmptyMessage(SHOW_TIMEOUT_TOAST);
            }
        } else {
            //显示超时提示
            mHandler.sendEmptyMessage(SHOW_TIMEOUT_VIEW);
        }
    }

}
