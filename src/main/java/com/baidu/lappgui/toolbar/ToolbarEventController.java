/*
 * Turns clicks on the light-app toolbar and picks from its menu into browser actions, activity
 * launches, subscriptions and statistics records, through one shared instance. init must supply
 * the host Activity first, because nearly every path looks up views, resources or the app manager
 * through it. Browser actions go to the registered OnBrowseStateChangedListener, and toolbar state
 * changes go to the OnToolbarStateChangedListener. Subscribing runs through addLightApp, which
 * shows a blocking loading overlay, starts a 5-second timeout and calls the push service. The push
 * result is handled on the UI thread, where it hides the overlay and reports success or failure by
 * toast, statistics and the optional callback.
 */
package com.baidu.lappgui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.IPushLightappListener;
import com.baidu.android.pushservice.PushLightapp;
import com.baidu.lappgui.Config;
import com.baidu.lappgui.ErrorConstants;
import com.baidu.lappgui.LappHostActivity;
import com.baidu.lappgui.LightAppManager;
import com.baidu.lappgui.MenuManager;
import com.baidu.lappgui.PushController;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.UserGuideManager;
import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.lappgui.intro.LightAppIntroActivity;
import com.baidu.lappgui.message.MessageCenterActivity;
import com.baidu.lappgui.myapp.LauncherActivity;
import com.baidu.lappgui.settings.SettingsActivity;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.Utility;
import com.baidu.lightapp.internel.support.UserInfoCollector;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.gui.api.ILAAppManager;
import com.baidu.sumeru.lightapp.sdk.RQPUtils;
import com.baidu.sumeru.lightapp.sdk.RuntimeTest;
import com.baidu.sumeru.lightapp.stat.LightEnum.ActionType;
import com.baidu.sumeru.lightapp.stat.StatUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarEventController implements View.OnClickListener, MenuManager.MenuSelectedListener {

    private static final String TAG = "ToolbarEventController";
    /**
     * Static entry flag holding one of the APP_CALL_FROM_* values; it picks the shortcut menu,
     * makes exit open the home screen for shortcut launches, and makes back return to the message
     * center.
     */
    private static int mAppCallFrom = 0;
    public static final int APP_CALL_FROM_HOST = 0;
    public static final int APP_CALL_FROM_MYAPP = 1;
    public static final int APP_CALL_FROM_MSG_CENTER = 2;
    public static final int APP_CALL_FROM_SHORTCUT = 3; // 从桌面快捷方式打开

    /**
     * Error kinds passed to showAddLightAppErrorToast; any value other than
     * ADD_LIGHT_APP_ERROR_NETWORK gets the generic add-failed reason.
     */
    public static final int ADD_LIGHT_APP_ERROR_DEFAULT = 0;
    public static final int ADD_LIGHT_APP_ERROR_NETWORK = 1;

    private static ToolbarEventController sInstance;
    private OnToolbarStateChangedListener mOnToolbarStateChangedListener;
    private OnBrowseStateChangedListener mOnBrowserStateChangedListener;

    private String mAppCenterTitle;

    public interface KeyEventCallback {
        boolean onKeyDown(int keyCode, KeyEvent event);
        boolean onKeyUp(int keyCode, KeyEvent event);
        boolean onBackPressed();
        boolean dispatchKeyEvent(KeyEvent event);
    }

    public interface OnToolbarStateChangedListener {
        void onCanSubscribe(boolean can);
        void onCanRefreshOrCancel(boolean can);
        void onCanGoBack(boolean can);
        void onCanGoForward(boolean can);
        void onCanGoHome(boolean can);
        void updateNewTitle(CharSequence title);
    }

    public interface OnBrowseStateChangedListener {
        void onBrowserBack();
        void onBrowserForward();
        void onRefreshOrCancel();
        void onGoAppStore();
        void onGoBaidu();
        void onGoHome();

        void onBrowseTitleChanged(String title);
        void onBrowseStateChanged(int newProgress);
    }

    public interface OnSwitchScreenListener {
        void onBackExit(boolean exit);
        void onGoHome();
    }

    /**
     * Set to the current browse URL when the message center or my-apps screen is opened from the
     * menu.
     */
    public static String lastUrl;

    /**
     * Host activity used to open the settings, intro, message center and launcher screens; it must
     * be set before those menu items or the message-center back path are used.
     */
    private LappHostActivity runtimeActivityBase;
    public void setRuntimeActivity(LappHostActivity runtimeActivity) {
        this.runtimeActivityBase = runtimeActivity;
    }

    private ToolbarEventController() {
    }

    /**
     * Lazy singleton with double-checked locking, so only one instance is built even if two
     * threads race on the first call.
     */
    public static ToolbarEventController getInstance() {
        if (sInstance == null) {
            synchronized (ToolbarEventController.class) {
                if (sInstance == null) {
                    sInstance = new ToolbarEventController();
                }
            }
        }
        return sInstance;
    }

    private String mCurrentUrl = null;
    private Activity mActivity = null;

    /**
     * Must run before the other methods, which read mActivity; it also caches the app-center title
     * that notifyTitleUpdate shows for the main app.
     */
    public final void init(Activity activity) {
        mActivity = activity;
        mAppCenterTitle = mActivity.getResources().getString(ResHelper.getStringByName("runtime_menu_center"));
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setOnToolbarStateChangedListener(OnToolbarStateChangedListener listener) {
        mOnToolbarStateChangedListener = listener;
    }

    public void setOnBrowseStateChangedListener(OnBrowseStateChangedListener listener) {
        mOnBrowserStateChangedListener = listener;
    }

    /**
     * Ends the whole process rather than finishing the activity; the activity argument is not
     * used.
     */
    private void onExit(Activity activity) {
        GuiLog.d(TAG, "exit button clicked ###exit lapp, pid: " + android.os.Process.myPid());
        System.exit(0);
    }

    // add entrance flag
    public static void setAppCallFrom(int from){
        mAppCallFrom = from;
    }

    /**
     * Rebuilds the menu on each open so the subscribe entry follows the current canSubscribe
     * result. A shortcut launch, or Config.BOOT_FROM equal to 1, selects the shortcut menu. Style
     * 0 is used when a current app id is set and the app is not the Baidu one, otherwise style 1.
     */
    private void onClickMenu(Context context) {

        boolean canSubcribe = getInstance()
                .canSubscribe();

        // 从桌面快捷方式进入时使用快捷方式菜单
        if (mAppCallFrom == APP_CALL_FROM_SHORTCUT || Config.BOOT_FROM == 1) {
            MenuManager.getInstance().setShortcutMenu(canSubcribe);
        } else {
            MenuManager.getInstance().setDefaultMenu(canSubcribe);
        }

        MenuManager.getInstance().setOnMenuItemSelectedListener(this);

        GuiLog.d(TAG, "LightAppManager.mCurrentAppId=" + LightAppManager.mCurrentAppId);
        if (!TextUtils.isEmpty(LightAppManager.mCurrentAppId) && !LightAppManager.getInstance(mActivity.getApplicationContext()).isBaidu()) {
            MenuManager.getInstance().showMenu(0);
        } else {
            MenuManager.getInstance().showMenu(1);
        }
    }

    /**
     * All five checks must hold: not the main app, not the Baidu app, a non-empty current app id,
     * not already subscribed, and not the electron-ticket subject. An empty app id alone returns
     * false.
     */
    public boolean canSubscribe() {
        return !LightAppManager.getInstance(mActivity.getApplicationContext()).isMain() &&
                !LightAppManager.getInstance(mActivity.getApplicationContext()).isBaidu() &&
                !TextUtils.isEmpty(LightAppManager.mCurrentAppId) &&
                !PushController.getInstance().hasSubscribed(LightAppManager.mCurrentAppId) &&
                !LightAppManager.getInstance(mActivity.getApplicationContext()).isElectronTicketSubject();
    }

    public void notifyCanSubscribe(boolean can){
        if (mOnToolbarStateChangedListener != null) {
            mOnToolbarStateChangedListener.onCanSubscribe(can);
        }
    }

    public void notifyCanGoBack(boolean canGoBack) {
        if (mOnToolbarStateChangedListener != null) {
            mOnToolbarStateChangedListener.onCanGoBack(canGoBack);
        }
    }

    public void notifyCanGoForward(boolean canGoForward) {
        if (mOnToolbarStateChangedListener != null) {
            mOnToolbarStateChangedListener.onCanGoForward(canGoForward);
        }
    }

    /**
     * The main app always shows the cached app-center title and ignores the page title passed in.
     */
    public void notifyTitleUpdate(String title) {
        String toolbarTitle;
        if (LightAppManager.getInstance(mActivity.getApplicationContext()).isMain()) {
            toolbarTitle = mAppCenterTitle;
        } else {
            toolbarTitle = title;
        }
        if (mOnToolbarStateChangedListener != null) {
            mOnToolbarStateChangedListener.updateNewTitle(toolbarTitle);
        }
    }

    /**
     * The URL is kept only while a browse listener is registered, so without one mCurrentUrl keeps
     * its previous value.
     */
    public void notifyBrowseUrlChanged(String url) {
        if (mOnBrowserStateChangedListener != null) {
            mCurrentUrl = url;
        }
    }

    /**
     * Acts like a tap on the toolbar menu button by passing that view through onClick, so the user
     * guide is hidden and the menu is rebuilt the same way.
     */
    public void onOpenMenu() {
        if (mActivity != null) {
            View view = mActivity.findViewById(ResHelper.getIdByName("runtime_button_menu"));
            onClick(view);
        }
    }

    /**
     * Records an ONLINE statistic even when no browse listener is registered to handle the action.
     */
    public void onGoBaidu(Activity activity) {
        GuiLog.d(TAG, "onGoBaidu");
        insertBDAppStats(ActionType.ONLINE);
        if (mOnBrowserStateChangedListener != null) {
            mOnBrowserStateChangedListener.onGoBaidu();
        }
    }

    public void onGoHome() {
        GuiLog.d(TAG, "onGoHome");
        if (mOnBrowserStateChangedListener != null) {
            mOnBrowserStateChangedListener.onGoHome();
        }
    }

    /**
     * Subscription timeout of 5000 ms; ticks every 50 ms are ignored. showAddingView starts it and
     * hideAddingView cancels it, so onFinish runs only if no push result hid the overlay within 5
     * seconds.
     */
    private CountDownTimer mTimer = new CountDownTimer(5000, 50) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The timeout only updates the UI and statistics; it does not cancel the push request,
            // so a later result still runs its own branch.
            GuiLog.d(TAG, "add light app timeout");
            hideAddingView();
            showAddLightAppErrorToast(ADD_LIGHT_APP_ERROR_DEFAULT);
            insertToolbarSubscribeStats(mAddingAppId, ActionType.NETWORK_ERROR, "订阅超过5s");
        }
    };

    /**
     * Overlay found when showAddingView runs; it is kept so hideAddingView can hide it later.
     */
    private View mLoadingView;
    /**
     * App id being subscribed, kept so the timeout can label its statistic.
     */
    private String mAddingAppId;
    private void showAddingView() {
        // The timer starts before the views are found, so the timeout still fires when the overlay
        // layout is missing.
        mTimer.start();
        mLoadingView = mActivity.findViewById(ResHelper.getIdByName("runtime_plugin_loading_layout"));
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            // An empty click listener makes the overlay consume taps, so the page under the adding
            // dialog cannot be clicked while it is shown.
            mLoadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拦截加号订阅弹出框之下区域点击事件
                }
            });
        }
        TextView textView = (TextView) mActivity.findViewById(ResHelper.getIdByName("runtime_loading_txt"));
        textView.setText(mActivity.getString(ResHelper.getStringByName("runtime_lightapp_adding")));

        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, ResHelper.getAnimByName("runtime_loading_circle_anim"));
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        try {
            ImageView lc = (ImageView) mActivity.findViewById(ResHelper.getIdByName("runtime_loading_circle"));
            if (lc != null) {
                // Clearing first restarts the spin from the beginning when the overlay is shown
                // again.
                lc.clearAnimation();
                lc.startAnimation(operatingAnim);
            }
            ImageView ivPointLoading = (ImageView) mActivity.findViewById(ResHelper.getIdByName("runtime_loading_dot"));
            AnimationDrawable animationDrawable = (AnimationDrawable) ivPointLoading.getDrawable();
            if (animationDrawable != null) {
                // AnimationDrawable.start has no effect while the animation is running, so stop
                // then start restarts the dot animation from its first frame.
                animationDrawable.stop();
                animationDrawable.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideAddingView() {
        // Cancelling first stops a pending timeout from reporting a failure after a result has
        // already arrived.
        mTimer.cancel();
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void showAddLightAppErrorToast(int type) {
        String format = mActivity.getString(ResHelper.getStringByName("runtime_try_later"));
        String reason;
        if (type == ADD_LIGHT_APP_ERROR_NETWORK) {
            //网络不可用
            reason = mActivity.getString(ResHelper.getStringByName("runtime_network_connect_fail"));
        } else {
            //添加轻应用失败
            reason = mActivity.getString(ResHelper.getStringByName("runtime_add_lightapp_fail"));
        }

        // The runtime_try_later string is used as a format into which the chosen reason is
        // inserted.
        String message = String.format(format, reason);

        Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void addLightApp(final String appId, final ILAAppManager.SubscribeCallback callback) {

        // With no network it fails at once: a toast, a NETWORK_ERROR statistic and the callback's
        // no-network error, with no overlay or timer.
        if (!Utility.isNetworkConnected(mActivity)) {
            GuiLog.e(TAG, "addLightApp:network error");
            showAddLightAppErrorToast(ADD_LIGHT_APP_ERROR_NETWORK);
            insertToolbarSubscribeStats(appId, ActionType.NETWORK_ERROR, "网络不可用");
            if (callback != null) {
                callback.onError(ErrorConstants.Subscribe.ERROR_CODE_NO_NETWORK, "Network is not available"); //网络不可用
            }
            return;
        }

        // Start time used to compute the subscription duration when the push result succeeds.
        final long startAddLightApp = new Date().getTime();
        PushLightapp push = PushController.getInstance().getPush();
        // When the push instance is missing it starts push initialization and records a statistic.
        // The callback is not called and no overlay is shown, so the user must tap again once push
        // is ready.
        if (push == null) {
            PushController.getInstance().init(mActivity.getApplicationContext());
            GuiLog.e(TAG, "addLightApp:push is null");
            insertToolbarSubscribeStats(appId, ActionType.PUSH_NULL_ERROR, "Push 实例为空");
        } else {
            // The overlay is shown through runOnUiThread so this method can be called from a
            // non-UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAddingView();
                }
            });

            mAddingAppId = appId;
            String packageName = mActivity.getApplicationContext().getPackageName();
            GuiLog.d(TAG, "addLightApp packageName: " + packageName);
            // The result listener may run off the UI thread, so every view, toast and callback
            // step below is posted with runOnUiThread.
            push.subscribeLight(appId, packageName, true, new IPushLightappListener() {

                @Override
                public void onSubscribeResult(final int errorCode, final String errorMsg) {
                    GuiLog.i(TAG, "pushErrorCode=" + errorCode);
                    GuiLog.i(TAG, "pushErrorMsg: " + errorMsg);

                    // Error code 0 is success; it records a subscribe action and a runtime-time
                    // entry whose duration is the current time minus startAddLightApp.
                    if (errorCode == 0) {
                        // 统计订阅成功
                        StatUtils.insertSlaveAppAction(mActivity, RuntimeFramework.getHostAPIKey(), appId, "", Calendar.getInstance().getTimeInMillis(), 0L, ActionType.SIMPLE_SUBSCRIBE);

                        //统计订阅时长
                        StatUtils.insertRuntimeTime(mActivity, RuntimeFramework.getHostAPIKey(), new Date().getTime(), UserInfoCollector.getNetWorkType(mActivity), new Date().getTime() - startAddLightApp, "RUNTIME","addLightApp");

                        if (RuntimeTest.ENABLE) {
                            RQPUtils.init();
                            RQPUtils.execute(GlobalConstants.VERSION_NAME,"addLightApp",new Date().getTime() - startAddLightApp, "runtime");
                        }

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAddingView();

                                // The toolbar is told the new subscribe state, which canSubscribe
                                // now evaluates again for the current app.
                                notifyCanSubscribe(canSubscribe());

                                // On success errorMsg carries JSON; the add_shortcut flag defaults
                                // to true when it is missing or the text cannot be parsed, so the
                                // shortcut-added toast is shown.
                                boolean addshortcut = true;
                                try {
                                    addshortcut = new JSONObject(errorMsg).getBoolean("add_shortcut");
                                    GuiLog.d(TAG, "addshortcut: " + addshortcut);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (addshortcut) {
                                    Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(ResHelper.getStringByName("runtime_shortcut_tips")),Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(ResHelper.getStringByName("runtime_add_lightapp_to_desktop_fail")),Toast.LENGTH_SHORT).show();

                                    insertToolbarSubscribeStats(appId, ActionType.ADD_DESKTOP_FAIL, "不允许添加桌面快捷方式");

                                }

                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
                    } else {
                        // For error code 40001 the push controller is initialized again before the
                        // failure is reported like any other non-zero code.
                        if (errorCode == 40001) {
                            PushController.getInstance().init(mActivity.getApplicationContext());
                        }

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAddingView();

                                showAddLightAppErrorToast(ADD_LIGHT_APP_ERROR_DEFAULT);
                                // The statistic message carries the raw push code and message, for
                                // example " errorCode : 40001 errorMsg : ..." for that code.
                                insertToolbarSubscribeStats(appId, ActionType.PUSH_SERVICE_ERROR, " errorCode : " + String.valueOf(errorCode) + " errorMsg : " + errorMsg);

                                if (callback != null) {
                                    callback.onError(ErrorConstants.Subscribe.ERROR_CODE_PUSH_SERVICE, "Push Service is error"
                                            + "Push errorCode : "
                                            + String.valueOf(errorCode) + "Push errorMsg : " + errorMsg); // errorMsg --> Push非0的错误值

                                }
                            }
                        });
                    }
                }

                @Override
                public void onUnsubscribeResult(int errorCode, String errorMsg) {
                }

                @Override
                public void initialComplete(PushLightapp push) {
                }

                @Override
                public void onUnbindLightResult(int errorCode, String errorMsg) {
                }
            });
        }

    }

    /**
     * Menu item ids are the integer ids of string resources, so each branch compares against the
     * id of the matching menu label string.
     */
    @Override
    public void onMenuItemSelected(int id) {
        if (id == ResHelper.getStringByName("runtime_menu_exit")) {
            // Before exit, an action record is written for the current app when one is known, then
            // the EXIT toolbar statistic.
            LightAppInfo appInfo = PushController.getInstance().getCurrentAppInfo();
            if (appInfo != null) {
                LightAppManager.getInstance(mActivity).insertSlaveAppAction(appInfo);
            }

            insertToolbarStats(ActionType.EXIT);

            // 从桌面快捷方式打开，退出时打开桌面
            if (mAppCallFrom == ToolbarEventController.APP_CALL_FROM_SHORTCUT) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(startMain);
            }
            onExit(mActivity);
        } else if (id == ResHelper.getStringByName("runtime_menu_settings")) {

            insertToolbarStats(ActionType.SETTING);
            Intent intent = new Intent(mActivity, SettingsActivity.class);
            runtimeActivityBase.startActivity(intent, SettingsActivity.class);

        } else if (id == ResHelper.getStringByName("runtime_menu_share")) {
            insertToolbarStats(ActionType.SHARE);
            Intent intent = new Intent(mActivity, LightAppIntroActivity.class);
            runtimeActivityBase.startActivity(intent, LightAppIntroActivity.class);
        } else if (id == ResHelper.getStringByName("runtime_menu_msg")) {
            insertSettingStats(ActionType.MESSAGE_CENTER);

            Intent intent = new Intent(mActivity, MessageCenterActivity.class);
            runtimeActivityBase.startActivity(intent, MessageCenterActivity.class);

            // The current URL is saved so it stays available after leaving the browse screen for
            // the message center.
            lastUrl = mCurrentUrl;

        } else if (id == ResHelper.getStringByName("runtime_menu_refresh")) {
            // Refresh is neither recorded nor run when no browse listener is registered.
            if (mOnBrowserStateChangedListener != null) {
                insertToolbarStats(ActionType.REFRESH);
                mOnBrowserStateChangedListener.onRefreshOrCancel();
            }
        } else if (id == ResHelper.getStringByName("runtime_menu_center")) {
            if (mOnBrowserStateChangedListener != null) {

                insertSettingStats(ActionType.LIGHT_CENTER);
                mOnBrowserStateChangedListener.onGoAppStore();
            }
        } else if (id == ResHelper.getStringByName("runtime_menu_my_app")) {
            insertSettingStats(ActionType.MYAPP);

            Intent intent = new Intent(mActivity , LauncherActivity.class);
            runtimeActivityBase.startActivity(intent, LauncherActivity.class);

            // Same URL hand-off as the message-center branch, for the my-apps screen.
            lastUrl = mCurrentUrl;

        } else if (id == ResHelper.getStringByName("runtime_menu_baidu")) {
            onGoBaidu(mActivity);
        } else if (id == ResHelper.getStringByName("runtime_menu_home")) {
            onGoHome();
        } else if (id == ResHelper.getStringByName("runtime_menu_subcribe")) {

            insertToolbarStats(ActionType.DEEP_SUBSCRIBE);

            // Subscribes the current app with no callback, so the result reaches the user only
            // through toasts and statistics.
            addLightApp(LightAppManager.mCurrentAppId, null);

        }
    }

    @Override
    public void onClick(View v) {
        //使用toolbar就会把引导界面关掉
        if(UserGuideManager.getInstance().isUserGuideUIshowing()){
            UserGuideManager.getInstance().hideUserGuideUI();
        }
        if (v.getId() == ResHelper.getIdByName("runtime_button_back")) {

            // After an app opened from the message center, back reopens the message center once
            // and resets the flag to HOST, so the next back goes to browser history.
            if (mAppCallFrom == ToolbarEventController.APP_CALL_FROM_MSG_CENTER) {
                insertToolbarStats(ActionType.BACK);

                Intent intent = new Intent(mActivity, MessageCenterActivity.class);
                runtimeActivityBase.startActivity(intent, MessageCenterActivity.class);
                mAppCallFrom = ToolbarEventController.APP_CALL_FROM_HOST;
            } else {
                // Browser back is recorded and run only when a browse listener is registered.
                if (mOnBrowserStateChangedListener != null) {
                    insertToolbarStats(ActionType.BACK);
                    mOnBrowserStateChangedListener.onBrowserBack();
                }
            }
        } else if (v.getId() == ResHelper.getIdByName("runtime_button_menu")) {
            onClickMenu(v.getContext());
        } else if (v.getId() == ResHelper.getIdByName("runtime_button_subscirbe")) { // 订阅按钮

                // Same flow as the subscribe menu item: a DEEP_SUBSCRIBE statistic, then
                // addLightApp for the current app id with no callback.
                insertToolbarStats(ActionType.DEEP_SUBSCRIBE);

                addLightApp(LightAppManager.mCurrentAppId, null);

        } else if (v.getId() == ResHelper.getIdByName("runtime_button_center")) {
            // The app-store action, recorded as a LIGHT_CENTER setting statistic, runs only when a
            // browse listener is registered.
            if (mOnBrowserStateChangedListener != null) {
                insertSettingStats(ActionType.LIGHT_CENTER);
                mOnBrowserStateChangedListener.onGoAppStore();
            }
        }
    }

    /**
     * Toolbar statistic stamped with the current time and the host API key.
     */
    private void insertToolbarStats(ActionType actionType){
        GuiLog.d(TAG, " insertToolbarAction, type = " + actionType);
        StatUtils.insertToolbarAction(mActivity, RuntimeFramework.getHostAPIKey(), Calendar.getInstance().getTimeInMillis(), actionType);
    }


    /**
     * The app name is taken from the current app's info, not looked up by appid. It falls back to
     * appid when there is no current info or its title is empty.
     */
    private void insertToolbarSubscribeStats(String appid, ActionType actionType, String messgae) {
        String appName = appid;
        LightAppInfo appInfo = PushController.getInstance().getCurrentAppInfo();
        if (appInfo != null) {
            if(TextUtils.isEmpty(appInfo.getTitle())) {
                appName = appid;
            } else {
                appName = appInfo.getTitle();
            }
        }
        GuiLog.d(TAG, " insertSubscribeAction, type = " + actionType + " ,  msg = " + messgae + " appInfo name : " + appName);
        StatUtils.insertSubscribeAction(mActivity, RuntimeFramework.getHostAPIKey(), appid, appName, Calendar.getInstance().getTimeInMillis(), actionType, UserInfoCollector.getNetWorkType(mActivity), messgae);
    }

    /**
     * Setting-screen statistic, used for menu entries that leave the page, such as the message
     * center, my apps and the app center.
     */
    private void insertSettingStats(ActionType actionType){
        GuiLog.d(TAG, " insertSettingAction, type = " + actionType);
        StatUtils.insertSettingAction(mActivity, RuntimeFramework.getHostAPIKey(), Calendar.getInstance().getTimeInMillis(), actionType);
    }

    /**
     * Statistic for the Baidu entry, written by onGoBaidu.
     */
    private void insertBDAppStats(ActionType actionType){
        GuiLog.d(TAG, " insertBDAppStats, type = " + actionType);
        StatUtils.insertBDAppAction(mActivity, RuntimeFramework.getHostAPIKey(), Calendar.getInstance().getTimeInMillis(), actionType);
    }
}
