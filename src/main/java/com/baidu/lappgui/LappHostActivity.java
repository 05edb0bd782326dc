/*
 * Hosts a light-app web player inside an activity and ties it to toolbar, menu, push, plugin and
 * layer managers. onCreate builds the layout, attaches the web view, registers one page callback
 * and starts asynchronous initialisation. When that finishes, onInitFinished either loads a URL
 * left pending by onNewIntent or posts MSG_INIT so init() reads the launch intent and loads the
 * first URL. The launch flags mFromShortcut, mNeedClearHistory and mAppMainUrl are reset and
 * refilled from each intent, then read by the back handling and page callbacks. Error-page
 * callbacks build timeout or failure views, and a layout listener active between onResume and
 * onPause reports soft-keyboard changes.
 */
package com.baidu.lappgui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.lappgui.plugin.PluginInstallEventManager;
import com.baidu.lappgui.privacy.PrivacySettingsEventManager;
import com.baidu.lappgui.toolbar.Toolbar;
import com.baidu.lappgui.toolbar.ToolbarEventController;
import com.baidu.lappgui.ui.FakeProgressBar;
import com.baidu.lappgui.util.APIUtils;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.ShareUtils;
import com.baidu.lappgui.util.Utility;
import com.baidu.lightapp.internel.support.CrashReportStarter;
import com.baidu.lightapp.internel.support.UserInfoCollector;
import com.baidu.lightapp.internel.util.CommonUtils;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.channel.IRuntimeChannel;
import com.baidu.sumeru.lightapp.channel.LoginManager;
import com.baidu.sumeru.lightapp.gui.api.ILAErrorPageHandler;
import com.baidu.sumeru.lightapp.gui.api.ILightAppGUICallback;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.permission.AppInfoParser;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.sdk.PushReceiver;
import com.baidu.sumeru.lightapp.sdk.RQPUtils;
import com.baidu.sumeru.lightapp.sdk.RuntimeTest;
import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;
import com.baidu.sumeru.lightapp.stat.StatUtils;
import com.baidu.sumeru.nuwa.LayerManager;
import com.baidu.sumeru.nuwa.RuntimeStaticPackHostPreprocessor;
import com.baidu.sumeru.nuwa.RuntimeWebPlayerActivityBase;
import com.baidu.sumeru.nuwa.utils.URLUtils;
import com.baidu.webkit.sdk.BCookieSyncManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the browse, error-page, toolbar and share callback interfaces, so
 * ToolbarEventController, PluginCenter and PushController call back into this instance once
 * onCreate and init() have registered it.
 */
public class LappHostActivity extends RuntimeWebPlayerActivityBase implements
        ToolbarEventController.OnBrowseStateChangedListener, ILAErrorPageHandler,
        PushController.IToolbarHandler, PushController.IShareHandler {

    private static final String TAG = LappHostActivity.class.getSimpleName();

    /**
     * Window in milliseconds: a second back press within 1500 ms of the one that showed the toast
     * exits, and any later press starts the window again.
     */
    private static final int DOUBLE_BACK_INTERVAL = 1500;

    /**
     * Minimum change, in pixels, in the gap below the visible window frame that counts as the soft
     * keyboard being shown or hidden.
     */
    private static final int SOFT_KEYBOARD_HEIGHT_MIN = 100;

    /**
     * Direction values compared in onScrollPositionChanged; mScrollDirection starts at 0, so the
     * first qualifying scroll always counts as a change of direction.
     */
    private static final int SCROLL_TO_TOP = -1;

    private static final int SCROLL_TO_BOTTOM = 1;

    /**
     * Scroll deltas below 5 pixels are ignored, but mScrollPosition is still updated, so steady
     * steps of 3 pixels never trigger a direction change.
     */
    private static final int SCROLL_DIRECTION_CHANGE_THRESHOLD = 5;

    /**
     * Time of the last back press that showed the toast; the initial 0 makes the first press
     * always show the toast rather than exit.
     */
    private long mLastBackPressTime = 0;

    /**
     * Home URL taken from a shortcut or hybrid launch intent; onGoHome loads it when the white
     * list gives no home URL, and it stays null if no such launch happened.
     */
    private String mAppMainUrl;

    /**
     * True only for a shortcut launch; makes back go to the home screen, disables toolbar back
     * without history, and ends the process in onDestroy.
     */
    private boolean mFromShortcut = false;

    /**
     * Set in onDestroy so that a late onPageFinished skips the cookie work.
     */
    private boolean mIsDestory = false;

    private boolean mPageLoadFinished = false;

    /**
     * When true, the next onPageFinished clears history and resets it, so the page just loaded
     * becomes the first history entry.
     */
    private boolean mNeedClearHistory;

    /**
     * URL from onNewIntent held until asynchronous init completes; onInitFinished loads it and
     * sets it back to null.
     */
    private String mShorCutUrl = null;

    /**
     * App id parsed from the launch URL; loadSplashView uses it as the file-name prefix when
     * looking up the icon.
     */
    private String mCurAppId = "";

    private MenuManager mMenuManager;

    private int mScrollDirection = 0;

    /**
     * Last vertical scroll offset seen while the toolbar was shown.
     */
    private int mScrollPosition;

    private ToolbarEventController toolbarEventController;

    private FrameLayout webviewFrame;

    private View webView;

    private Toolbar mToolbar;

    private int mToolbarHeight = -1;

    private FakeProgressBar mProgressBar;

    private ViewGroup mSplashView;

    private int mTranslationY = 0;

    /**
     * Kept so that onPause removes the same listener instance that onResume added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = null;

    /**
     * Gap height at which the last keyboard show or hide was reported; new gaps are measured
     * against it.
     */
    private int mLastContentViewHeightDifference = 0;

    private TranslateAnimation anim;

    /**
     * Three-second timer with 50 ms ticks that do nothing; onFinish hides the splash layout, so a
     * splash shown by loadSplashView stays up about three seconds.
     */
    private CountDownTimer mTimer = new CountDownTimer(3000, 50) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            getActivity().findViewById(ResHelper.getIdByName("runtime_splash_layout")).
                    setVisibility(View.GONE);
        }

    };

    @Override
    public String getRuntimePkgName() {
        // Package name reported to the runtime base class as this runtime's own.
        return "com.baidu.lappgui";
    }

    @Override
    public void startActivity(Intent intent, Class className) {
        super.startActivity(intent, className);

    }

    /**
     * Order matters: the layout must be set before any findViewById call, and every manager must
     * be wired before initAsync, whose completion leads to init() and the first page load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Start timestamp; the difference with the end timestamp gives the GUI creation time
        // reported at the end.
        long timeToStartCreateGUI = (new Date()).getTime();
        super.onCreate(savedInstanceState);
        GuiLog.d(TAG, "Enter onCreate");
        // Called for its side effect of creating the LightAppManager singleton with the
        // application context before later calls use it.
        LightAppManager.getInstance(getActivity().getApplicationContext());
        // Constants.LIGHT_APP_STORE is static, so the check keeps a recreated activity from
        // appending the package-name query a second time.
        if (!Constants.LIGHT_APP_STORE.contains("?pname=")) {
            Constants.LIGHT_APP_STORE = LightAppManager.addPackageName(getActivity().getApplicationContext(),
                    Constants.LIGHT_APP_STORE);
        }

        // Config.HOST_IS_BAIDU_TIEBA is static and only ever set to true here; for that host it
        // hides the toolbar, shows a floating menu and exits on the first back press.
        if ("com.baidu.tieba".equals(getActivity().getPackageName())) {
            Config.HOST_IS_BAIDU_TIEBA = true;
        }
        // The hardware-acceleration window flag is applied only on Honeycomb or later and only for
        // that host.
        if (APIUtils.hasHoneycomb() && Config.HOST_IS_BAIDU_TIEBA) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            GuiLog.d(TAG, "enable hardware accelerated for tieba");
        }

        mIsDestory = false;
        // Runs before the ResHelper name lookups below that resolve the layout, ids and drawables.
        ResHelper.transcodingByName(getActivity().getApplicationContext());
        GuiLog.d(TAG, "NOTF1-Activity: " + getActivity() + ", Resources: " + getActivity().getResources());
        // Must precede the findViewById calls that follow, which would otherwise return null.
        super.setContentView(ResHelper.getLayoutByName("runtime_main_layout"));
        // API key from the application's meta-data; the runtime framework keeps it, and the crash
        // reporter and stats below read it back.
        String apiKey = CommonUtils.getMetaDataFromApplicationNode(getActivity().getApplicationContext(),
                "lightapp_apikey");
        RuntimeFramework.setHostAPIKey(apiKey);
        RuntimeFramework.setHostPackageName(getActivity().getApplicationContext().getPackageName());
        RuntimeStaticPackHostPreprocessor.setContext(getContext());
        if (CrashReportStarter.ENABLE) {
            CrashReportStarter.init(getActivity().getApplicationContext(), RuntimeFramework.getHostAPIKey());
            CrashReportStarter.setCustomCrashLogPath(RuntimeStaticPackHostPreprocessor.getCustomCrashLogPath());
        }

        mProgressBar = (FakeProgressBar) getActivity().findViewById(
                ResHelper.getIdByName("runtime_toolbar_progress_bar"));

        // PushController gets this activity as toolbar and share handler, so push code reaches
        // hideToolbar, showToolbar and shareLightApp.
        PushController.getInstance().init(getActivity().getApplicationContext());
        PushController.getInstance().setToolbarHandler(this);
        PushController.getInstance().setShareHandler(this);

        mToolbar = (Toolbar) getActivity().findViewById(
                        ResHelper.getIdByName("runtime_toolbar_root"));
        // The user guide is attached to the toolbar only when the toolbar can be shown.
        if (!SdkGlobalConstants.ENABLE_HIDE_TOOLBAR) {
            UserGuideManager.getInstance().init(mToolbar);
        }

        // The singleton controller reports browse events to this activity and toolbar state to
        // mToolbar; its URL starts as the store URL until a page finishes.
        toolbarEventController = ToolbarEventController.getInstance();
        toolbarEventController.init(getActivity());
        toolbarEventController.setRuntimeActivity(this);
        toolbarEventController.setOnBrowseStateChangedListener(this);
        toolbarEventController.notifyBrowseUrlChanged(Constants.LIGHT_APP_STORE);
        toolbarEventController.setOnToolbarStateChangedListener(mToolbar);

        mMenuManager = MenuManager.getInstance();
        mMenuManager.init(getActivity());


        if (Config.HOST_IS_BAIDU_TIEBA) {
            FloatMenuManager.getInstance().init(getActivity(), this);
            mToolbar.setVisibility(View.GONE);
        }

        // The light-app view from the base class is placed inside the frame defined in the layout.
        webviewFrame = (FrameLayout) getActivity().findViewById(ResHelper.getIdByName("runtime_webview_frame"));
        webView = getLightAppView();
        webviewFrame.addView(webView);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                ResHelper.getDrawableByName("runtime_blend_layer_default_loading"));
        LayerManager.getInstance(getActivity()).setLayerDefaultLoadingBitmap(bitmap);

        // The same callback instance goes to LayerManager and to the base class, so page events
        // from both arrive in LappWebViewCallback.
        LappWebViewCallback callback = new LappWebViewCallback();
        LayerManager.getInstance(getActivity()).setLightAppGuiCallback(callback);
        setLACallback(callback);

        // Completion arrives at onInitFinished, which posts MSG_INIT to mHandler so init() runs on
        // the handler's thread.
        initAsync(mHandler);

        long timeToEndCreateGUI = (new Date()).getTime();
        // Elapsed creation time in milliseconds, sent to the test utility only when enabled and
        // always to stats.
        long timeToCreateGUI = timeToEndCreateGUI - timeToStartCreateGUI;
        if (RuntimeTest.ENABLE) {
            RQPUtils.init();
            RQPUtils.execute(GlobalConstants.VERSION_NAME, "load_gui", timeToCreateGUI, "runtime");
        }
        StatUtils.insertRuntimeTime(getActivity().getApplicationContext(), RuntimeFramework.getHostAPIKey(), 
                (new Date()).getTime(), UserInfoCollector.getNetWorkType(getActivity().getApplicationContext()),
                timeToCreateGUI, "RUNTIME", "load_gui");
    }

    /**
     * Writes the logged-in account's token as a cookie; does nothing when the login manager has no
     * account info.
     */
    private void initAccount() {
        LoginManager loginManager  = LoginManager.getInstance();
        IRuntimeChannel.AccountInfo info = loginManager.getAccountInfo();
        if (info != null) {
            webLogin(getActivity().getApplicationContext(), info.bduss);
        }
    }

    /**
     * Returns false for a null context, an empty token or any Throwable while writing; the cookie
     * is set for the parent domain with path "/".
     */
    private boolean webLogin(Context mContext, String bduss) {
        boolean success = true;

        if (mContext == null || TextUtils.isEmpty(bduss)) {
            success = false;
        } else {
            try {
                String bdussCookie = "BDUSS=" + bduss + ";domain=baidu.com;path=/";

                // createInstance must run before CookieSyncManager.getInstance(), which throws if
                // no instance was created.
                CookieSyncManager.createInstance(mContext);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie("http://www.baidu.com", bdussCookie);
                CookieSyncManager.getInstance().sync();
            } catch (Throwable e) {
                success = false;
            }
        }

        return success;
    }
 
    /**
     * Runs from MSG_INIT after asynchronous init; loads the URL from the launch intent, or the
     * store URL when that URL is not valid, after registering this activity with the plugin and
     * layer managers.
     */
    private void init() {
        StatUtils.initStat(getActivity().getApplicationContext(), RuntimeFramework.getHostAPIKey());

        GuiLog.d(TAG, "NOTF2-Activity: " + getActivity() + ", Resources: " + getActivity().getResources());
        PluginInstallEventManager.getInstance().init(getActivity());
        PrivacySettingsEventManager.getInstance().init(getActivity());


        LightAppManager.getInstance(getActivity().getApplicationContext()).setPlayerHost(this);
        PluginCenter.getInstance(getActivity()).setErrorPageHandler(this);

        // Created here so that onPageFinished can call BCookieSyncManager.getInstance().sync()
        // later.
        BCookieSyncManager.createInstance(webView.getContext());
        Intent intent = getActivity().getIntent();

        String url = intent.getStringExtra("_lightapp_url");
        mCurAppId = AppInfoParser.getInstance().parseLightAppUrl(url);
        // Resets and refills the launch flags before loading, so a shortcut launch also shows the
        // splash.
        updateNotifiy(intent);
        if (!URLUtils.isLoadingUrlValid(url)) {
            loadLightApp(Constants.LIGHT_APP_STORE);
        } else {
            loadLightApp(url);
        }

        // Decides mNeedClearHistory after updateNotifiy, so it replaces the true set by
        // replacedExitbyHome: a shortcut intent without "_return_main" ends with the flag false
        // here.
        if (intent.getBooleanExtra("_return_main", false)) {
            GuiLog.d(TAG, "Return main");
            mNeedClearHistory = true;
        } else {
            mNeedClearHistory = false;
        }
    }

    /**
     * A valid URL is stored in mShorCutUrl and asynchronous init is started again, so
     * onInitFinished loads it; an invalid URL reloads only when nothing is loaded yet.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (UserGuideManager.getInstance().isUserGuideUIshowing()) {
            UserGuideManager.getInstance().hideUserGuideUI();
        }
        String url = intent.getStringExtra("_lightapp_url");
        GuiLog.e(TAG, "onNewIntent URL: " + url);

        mCurAppId = AppInfoParser.getInstance().parseLightAppUrl(url);

        LogUtils.d(TAG, "onNewIntent mCurAppId is : " + mCurAppId);

        if (URLUtils.isLoadingUrlValid(url)) {
            updateNotifiy(intent);
            mShorCutUrl = url;
            initAsync(mHandler);
        } else {
            GuiLog.d(TAG, "current Url is " + getUrl());
            if (getUrl() == null || "".equals(getUrl().trim())) {
                loadLightApp(null);
            }
        }
        // Unlike init(), this only ever sets the flag to true and never clears it.
        if (intent.getBooleanExtra("_return_main", false)) {
            GuiLog.d(TAG, "Return main");
            mNeedClearHistory = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only logs; the following condition also guards against null.
        if (mMenuManager == null) {
            LogUtils.e(TAG, "MenuManager is null in onResume, which is fatal error");
        }
        // An open menu is closed on resume instead of the toolbar being repositioned.
        if (mMenuManager != null && mMenuManager.isMenuShowing()) {
            mMenuManager.hideMenu();
        } else {
            translateYPoppyView(true);
        }

        PluginInstallEventManager.getInstance().onResume();
        // Added on every resume and removed on every pause, so at most one listener is active.
        registerOnGlobalLayoutListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        PluginInstallEventManager.getInstance().onPaused();
        unregisterOnGlobalLayoutListener();
    }

    @Override
    public void onDestroy() {
        // Clears the controller's toolbar listener so the singleton stops calling a destroyed
        // view, and drops pending handler messages so init() or the progress-bar hide cannot run
        // afterwards.
        super.onDestroy();
        GuiLog.w(TAG, "toolbarEventController=" + toolbarEventController);
        if (mMenuManager != null) {
            mMenuManager.onDestroy();
        }
        if (toolbarEventController != null) {
            toolbarEventController.setOnToolbarStateChangedListener(null);
        }

        mHandler.removeCallbacksAndMessages(null);

        mIsDestory = true;
        CrashReportStarter.unmarkNativeCrash();
        // Shortcut launches end the whole process once the activity is destroyed.
        if (mFromShortcut) {
            System.exit(0);
        }

    }

    /**
     * Notifies the toolbar controller and returns false in every case.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (toolbarEventController != null) {
            toolbarEventController.onOpenMenu();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(ResHelper.getMenuByName("runtime_light_app_host"), menu);
        return true;
    }

    /**
     * Consumes the menu key only when the custom menu is showing and closes it; every other key
     * goes unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (MenuManager.getInstance().isMenuShowing()) {
                MenuManager.getInstance().hideMenu();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Every key-up hides the toolbar's adding view; back is handled only when the base class did
     * not consume the event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        ToolbarEventController.getInstance().hideAddingView();
        if (!super.onKeyUp(keyCode, event)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                backPressed();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Example: a press at 10000 ms shows the toast and stores 10000; a press at 11200 ms (1200 <
     * 1500) exits, while one at 12000 ms (2000) shows the toast again. For that host the first
     * press exits.
     */
    public void backPressed() {
        if (MenuManager.getInstance().isMenuShowing()) {
            MenuManager.getInstance().hideMenu();
        } else {
            Calendar mCal = Calendar.getInstance();
            long cur = mCal.getTimeInMillis();
            if (cur - mLastBackPressTime < DOUBLE_BACK_INTERVAL || Config.HOST_IS_BAIDU_TIEBA) {
                // A shortcut launch first brings up the home screen, so the user lands there
                // rather than in the host app.
                if (mFromShortcut) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(startMain);
                }
                if (Config.HOST_IS_BAIDU_TIEBA) {
                    FloatMenuManager.getInstance().removeFloatMenu();
                }
                // finish() is followed by System.exit(0), so the process ends and never returns to
                // this activity.
                getActivity().finish();

                GuiLog.d(TAG, "###exit lapp, pid: " + android.os.Process.myPid());
                System.exit(0);
            } else {
                mLastBackPressTime = cur;
                Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(
                        ResHelper.getStringByName("runtime_back_confirm")),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Goes back in web history, or ends the process when there is no history.
     */
    @Override
    public void onBrowserBack() {
        if (canGoBack()) {
            goBack();
        } else {
            System.exit(0);
        }
    }

    @Override
    public void onBrowserForward() {
        if (canGoForward()) {
            goForward();
        }
    }

    /**
     * Always reloads, whether or not a load is in progress.
     */
    @Override
    public void onRefreshOrCancel() {
        reload();
    }

    @Override
    public void onBrowseStateChanged(int state) {

    }

    @Override
    public void onBrowseTitleChanged(String title) {

    }

    @Override
    public void onGoBaidu() {
        loadLightApp("http://m.baidu.com");
    }

    @Override
    public void onGoAppStore() {
        loadLightApp(Constants.LIGHT_APP_STORE);
    }

    /**
     * Sets the clear-history flag first, so the home page becomes the first history entry; a
     * white-list home URL takes priority over mAppMainUrl.
     */
    @Override
    public void onGoHome() {
        mNeedClearHistory = true;
        GuiLog.d(TAG, "onGoHome url = " + mAppMainUrl);
        String whiteMainUrl = WhiteListManager.getHomeUrl(getActivity());
        if (whiteMainUrl != null) {
            loadLightApp(whiteMainUrl);
        } else {
            loadLightApp(mAppMainUrl);
        }
    }

    /**
     * Subscription state mirrors the controller; back stays enabled whenever history exists and is
     * disabled without history only for shortcut launches.
     */
    private void updateToolbarStat() {
        if (toolbarEventController.canSubscribe()) {
            toolbarEventController.notifyCanSubscribe(
                    true);
        } else {
            toolbarEventController.notifyCanSubscribe(
                    false);
        }

        if (canGoBack()) {
            toolbarEventController.notifyCanGoBack(true);
        } else if (mFromShortcut) {
            toolbarEventController.notifyCanGoBack(false);
        } else {
            toolbarEventController.notifyCanGoBack(true);
        }

    }

    /**
     * Shows the splash, then picks an icon file whose name starts with mCurAppId; if several
     * match, the last one listed wins.
     */
    private void loadSplashView() {
        getActivity().findViewById(ResHelper.getIdByName("runtime_splash_layout")).
                setVisibility(View.VISIBLE);
        
        String filePath = "";
        String lightAppName = "";
        File iconPath = new File(Constants.LAPP_ICON_PATH);
        if (iconPath.exists()) {
            File[] files = iconPath.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith(mCurAppId)) {
                        filePath = Constants.LAPP_ICON_PATH + file.getName();
                        // Takes the text between the first '_' and the last '.': for
                        // "123_Weather.png", indexOf gives 3, lastIndexOf gives 11, and
                        // substring(4, 11) is "Weather".
                        lightAppName = file.getName().substring(file.getName().indexOf("_") + 1, file
                                .getName().lastIndexOf("."));
                    }
                }
            }
        }
        GuiLog.d(TAG, "lightapp icon filePath:" + filePath);
        GuiLog.d(TAG, "lightapp name:" + lightAppName);

        ImageView icon = (ImageView) getActivity().findViewById(ResHelper.getIdByName("runtime_splash_icon"));
        // Without a matching file the default icon is used; a name shows the title and hides the
        // slogan, otherwise the slogan shows.
        if (!TextUtils.isEmpty(filePath)) {
            Bitmap bmp = BitmapFactory.decodeFile(filePath, null);
            icon.setImageBitmap(bmp);
        } else {
            icon.setImageResource(ResHelper.getDrawableByName("runtime_lightapp_icon"));
        }

        TextView tw = (TextView) getActivity().findViewById(
                ResHelper.getIdByName("runtime_splash_title"));
        ImageView slogan = (ImageView) getActivity().findViewById(
                ResHelper.getIdByName("runtime_splash_slogan"));

        if (!TextUtils.isEmpty(lightAppName)) {
            tw.setVisibility(View.VISIBLE);
            tw.setText(lightAppName);
            slogan.setVisibility(View.GONE);
        } else {
            tw.setVisibility(View.GONE);
            slogan.setVisibility(View.VISIBLE);
        }

        // Restarting the timer on each call gives a full three seconds before the splash is
        // hidden.
        mTimer.start();

    }

    /**
     * Clears the launch flags, then applies this intent: a push launch removes its app id from the
     * saved notification map; a shortcut launch records the home URL, marks the shortcut and shows
     * the splash.
     */
    private void updateNotifiy(Intent intent) {
        resetState(intent);
        if (intent.getBooleanExtra("fromPush", false)) {
            GuiLog.d(TAG, "fromPush is not null");
            String appid = intent.getStringExtra("appid");
            GuiLog.d(TAG, "appid=" + appid);
            if (!TextUtils.isEmpty(appid)) {
                // The map is written back only when it exists; an empty or missing app id leaves
                // it untouched.
                HashMap<String, Integer> mNotiMap = PushManager.getAppNotiMap(getActivity());
                if (mNotiMap != null) {
                    mNotiMap.remove(appid);
                    PushManager.saveAppNotiMap(getActivity(), mNotiMap);
                }
            }
        }

        if (intent.getBooleanExtra("fromShortcut", false)) {
            GuiLog.d(TAG, "App start from shortcut click");
            replacedExitbyHome(intent);
            ToolbarEventController.setAppCallFrom(3);
            mFromShortcut = true;
            loadSplashView();
        }

        // A hybrid boot records the home URL and requests a history clear, but does not set the
        // shortcut flag.
        if (Config.BOOT_FROM == 1) {
            GuiLog.d(TAG, "App start from hybrid");
            replacedExitbyHome(intent);
        }

    }

    /**
     * Resets the caller marker and both flags so a previous launch's state does not carry into
     * this intent.
     */
    private void resetState(Intent intent) {
        ToolbarEventController.setAppCallFrom(0);
        mNeedClearHistory = false;
        mFromShortcut = false;
    }

    /**
     * Replaces the home URL only with a valid one, keeping the previous value otherwise, and
     * always requests a history clear.
     */
    private void replacedExitbyHome(Intent intent) {
        String url = intent.getStringExtra("_lightapp_url");
        if (URLUtils.isLoadingUrlValid(url)) {
            if (!url.equals(mAppMainUrl)) {
                mAppMainUrl = url;
            }
        }
        mNeedClearHistory = true;
    }

    /**
     * Visibility is read on the calling thread and applied on the UI thread; returns whether the
     * toolbar was shown, and animations are cleared before hiding.
     */
    @Override
    public boolean hideToolbar() {
        final boolean canHideToolbar = mToolbar.isShown();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (canHideToolbar) {
                    cleanToolBarAnim();
                    mToolbar.setVisibility(View.GONE);
                }
            }
        });

        return canHideToolbar;
    }

    /**
     * Shows the toolbar only when it is hidden, the host flag is off and toolbar hiding is not
     * enabled; returns that decision, which is applied on the UI thread.
     */
    @Override
    public boolean showToolbar() {
        final boolean canShowToolbar = (!mToolbar.isShown() && !Config.HOST_IS_BAIDU_TIEBA && !SdkGlobalConstants.ENABLE_HIDE_TOOLBAR);

        GuiLog.d(TAG, "canShowToolbar is : " + canShowToolbar + " SdkGlobalConstants.ENABLE_HIDE_TOOLBAR is : " 
                + SdkGlobalConstants.ENABLE_HIDE_TOOLBAR);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (canShowToolbar) {
                    mToolbar.setVisibility(View.VISIBLE);
                }
            }
        });

        return canShowToolbar;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Receives page events from the web view and layers, and drives the progress bar, toolbar,
     * history clearing and deferred init.
     */
    public class LappWebViewCallback implements ILightAppGUICallback {

        @Override
        public void onPageStarted(String url) {
            GuiLog.d(TAG, "onPageStarted url: " + url);
            mPageLoadFinished = false;
            LightAppManager.getInstance(getActivity().getApplicationContext()).onUrlLoaded(url);
            // Cancels a pending hide from the previous page, so the new load's progress bar stays
            // up.
            mHandler.removeMessages(MSG_HIDE_PROGRESSBAR);
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.start();
            }
            // The user guide appears only when subscribing is possible and the toolbar is visible.
            if (toolbarEventController.canSubscribe() && mToolbar.getVisibility() == View.VISIBLE) {
                UserGuideManager.getInstance().showLightAppUserGuide(); 
            }
            updateToolbarStat();
            if (!mMenuManager.isMenuShowing()) {
                translateYPoppyView(true);
            }
        }

        @Override
        public void onPageFinished(String url) {
            GuiLog.d(TAG, "onPageFinished url: " + url);
            mPageLoadFinished = true;
            // Skipped after destroy; one host package writes the account cookie, all others sync
            // cookies through BCookieSyncManager, which init() created.
            if (!mIsDestory) {
                if ("com.baiyi_mobile.lightapp".equals(getActivity().getApplicationContext().getPackageName())) {
                    initAccount();
                } else {
                    BCookieSyncManager.getInstance().sync();
                }
                
            }
            toolbarEventController.notifyBrowseUrlChanged(url);
            // Clearing after the load keeps the page just loaded and drops earlier entries; the
            // flag is reset so only one load clears history.
            if (mNeedClearHistory) {
                GuiLog.d(TAG, "clear history");
                clearHistory();
                mNeedClearHistory = false;
            }

            // White-listed URLs hide the toolbar; others show it and refresh button states.
            if (WhiteListManager.isHideToolbarWhiteList(getActivity(), url)) {
                GuiLog.d(TAG, "url is in whitelist");
                hideToolbar();
            } else {
                GuiLog.d(TAG, "url is not in whitelist");
                showToolbar();
                updateToolbarStat();
            }
            
            // Hides the bar 100 ms later; onPageStarted cancels this if another load begins first.
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESSBAR, 100);
        }

        @Override
        public void onFirstDataReceived() {
        }

        @Override
        public void onProgressChanged(int progress) {
        }

        /**
         * A URL left pending by onNewIntent takes priority; init() runs through MSG_INIT only when
         * none is pending.
         */
        @Override
        public void onInitFinished() {
            GuiLog.d(TAG, "onInitFinished.mShorCutUrl : " + mShorCutUrl);
            PushReceiver.setLoadComplete();
            if (mShorCutUrl != null) {
                loadLightApp(mShorCutUrl);
                mShorCutUrl = null;
            } else {
                mHandler.sendEmptyMessage(MSG_INIT);
            }
        }

        @Override
        public void onReceivedTitle(String titile) {
            toolbarEventController.notifyTitleUpdate(titile);
        }

    }

    static private final int MSG_HIDE_SPLASH = 1;

    static private final int MSG_HIDE_PROGRESSBAR = 2;

    static private final int MSG_INIT = 3;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so these
     * messages run there; exceptions from init() are logged instead of propagating.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_HIDE_SPLASH:
                mSplashView.setVisibility(View.GONE);
                break;
            case MSG_HIDE_PROGRESSBAR:
                mProgressBar.hide();
                break;
            case MSG_INIT:
                try {
                    init();
                } catch (Exception e) {
					GuiLog.e(TAG, "Lightapp init got exception=========");
                    e.printStackTrace();
                }
                break;
            }
        }
    };

    /**
     * A timeout page shows a refresh button, which is handed to LayerManager with the page.
     */
    @Override
    public void onLoadTimeout(String layerName) {
        GuiLog.d(TAG, "onLoadTimeout");
        View errorPage = initErrorPage(true);
        setErrorImage(errorPage);
        Button refreshBtn = setRefreshBtn(errorPage, true);
        LayerManager.getInstance(getActivity()).onLayerLoadTimeout(layerName, errorPage, refreshBtn);
    }

    /**
     * A failure page hides the refresh button, and only the page is passed on.
     */
    @Override
    public void onLoadFailure(String layerName) {
        GuiLog.d(TAG, "onLoadFailure");
        View errorPage = initErrorPage(false);
        setErrorImage(errorPage);
        setRefreshBtn(errorPage, false);
        LayerManager.getInstance(getActivity()).onLayerLoadFailure(layerName, errorPage);
    }

    /**
     * Night-mode colours, background, icon and padding apply only when Utility.isZeusEngineLoad()
     * and night mode are both true; otherwise the layout's styling stays.
     */
    private Button setRefreshBtn(View errorPage, boolean isLoadTimeout) {
        Button refreshBtn = (Button) errorPage.findViewById(ResHelper.getIdByName("btn_refresh"));
        if (isLoadTimeout) {
            refreshBtn.setVisibility(View.VISIBLE);
            if (Utility.isZeusEngineLoad() && isNightMode()) {
                refreshBtn.setTextColor(getActivity().getResources().getColor(
                        ResHelper.getColorByName("runtime_load_network_timeout")));
                refreshBtn.setBackgroundResource(ResHelper.getDrawableByName(
                        "runtime_error_page_button_bg_night_mode"));
                refreshBtn.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(
                        ResHelper.getDrawableByName("runtime_error_page_refresh_icon_night_mode")),
                        null, null, null);
                refreshBtn.setPadding((int) getActivity().getResources().getDimension(
                        ResHelper.getDimenByName("runtime_error_page_padding_left")),
                        (int) getActivity().getResources().getDimension(
                                ResHelper.getDimenByName("runtime_error_page_padding_top")),
                        (int) getActivity().getResources().getDimension(
                                ResHelper.getDimenByName("runtime_error_page_padding_right")),
                        (int) getActivity().getResources().getDimension(
                                ResHelper.getDimenByName("runtime_error_page_padding_bottom")));
            }
        } else {
            refreshBtn.setVisibility(View.GONE);
        }
        return refreshBtn;
    }

    /**
     * Changes the image and background only under the same engine and night-mode condition as the
     * refresh button.
     */
    private void setErrorImage(View errorPage) {
        if (Utility.isZeusEngineLoad() && isNightMode()) {
            ImageView errorImage = (ImageView) errorPage.findViewById(ResHelper.getIdByName("runtime_error_img"));
            errorImage.setImageResource(ResHelper.getDrawableByName("runtime_loading_timeout_night_mode"));
            errorPage.setBackgroundColor(getActivity().getResources().getColor(
                    ResHelper.getColorByName("runtime_load_failure_night_mode")));
        }
    }

    /**
     * Reads the boolean "switch" from the night-mode preferences file, defaulting to false.
     */
    private boolean isNightMode() {
        return getActivity().getSharedPreferences("pref_key_category_night_mode_settings", 0).getBoolean(
                "switch", false);
    }
    
    /**
     * Inflated without a parent, so fill-parent layout params are set explicitly; the flag picks
     * the timeout or network texts.
     */
    private View initErrorPage(boolean isLoadTimeout) {
        View errorPage = LayoutInflater.from(getActivity()).inflate(
                ResHelper.getLayoutByName("runtime_error_page"), null);

        TextView errorHint = (TextView)errorPage.findViewById(ResHelper.getIdByName("runtime_error_hint"));
        TextView errorReason = (TextView)errorPage.findViewById(ResHelper.getIdByName("runtime_error_reason"));
        if (isLoadTimeout) {
            errorHint.setText(getActivity().getString(ResHelper.getStringByName("runtime_error_timeout_hint")));
            errorReason.setText(getActivity().getString(ResHelper.getStringByName("runtime_error_timeout_reason")));
        } else {
            errorHint.setText(getActivity().getString(ResHelper.getStringByName("runtime_error_network_hint")));
            errorReason.setText(getActivity().getString(ResHelper.getStringByName("runtime_error_network_reason")));
        }

        errorPage.setLayoutParams(new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        errorPage.setVisibility(View.VISIBLE);
        return errorPage;
    }


    @Override
    public void onPageReset(String layerName) {
        GuiLog.d(TAG, "onPageReset");
        LayerManager.getInstance(getActivity()).onLayerReset(layerName);
    }

    /**
     * Clears toolbar and progress-bar animations, then hides the toolbar by its id.
     */
    @Override
    public void enterFullScreen() {
        cleanToolBarAnim();
        getActivity().findViewById(ResHelper.getIdByName("runtime_toolbar_root")).setVisibility(View.GONE);
    }

    @Override
    public void leaveFullScreen() {
        getActivity().findViewById(ResHelper.getIdByName("runtime_toolbar_root")).setVisibility(View.VISIBLE);
    }

    /**
     * Tracked only while the toolbar is shown; e.g. moving from 100 to 160 passes the 5-pixel
     * threshold and is reported as a scroll toward the bottom.
     */
    @Override
    public void onWebViewScrollChanged(int l, int t, int oldl, int oldt) {
        if (mToolbar.isShown()) {
            if (Math.abs(t - mScrollPosition) >= SCROLL_DIRECTION_CHANGE_THRESHOLD) {
                onScrollPositionChanged(mScrollPosition, t);
            }
            mScrollPosition = t;
        }
    }

    /**
     * A smaller new offset means scrolling toward the top, e.g. 200 to 150; repeated moves in the
     * same direction do not call translateYPoppyView again.
     */
    private void onScrollPositionChanged(int oldScrollPosition, int newScrollPosition) {
        int newScrollDirection = newScrollPosition < oldScrollPosition ? SCROLL_TO_TOP : SCROLL_TO_BOTTOM;
        if (newScrollDirection != mScrollDirection) {
            mScrollDirection = newScrollDirection;
            translateYPoppyView(false);
        }
    }
    
    @SuppressLint("NewApi")
    private void translateYPoppyView(boolean resume) {
    }

    /**
     * Sets the clickable state of the back, center, subscribe and menu buttons together.
     */
    private void setToolbarClickable(boolean clickable) {
        getActivity().findViewById(ResHelper.getIdByName("runtime_button_back")).setClickable(clickable);
        getActivity().findViewById(ResHelper.getIdByName("runtime_button_center")).setClickable(clickable);
        getActivity().findViewById(ResHelper.getIdByName("runtime_button_subscirbe")).setClickable(clickable);
        getActivity().findViewById(ResHelper.getIdByName("runtime_button_menu")).setClickable(clickable);
    }

    private void cleanToolBarAnim() {
        mToolbar.clearAnimation();
        mProgressBar.clearAnimation();
    }

    /**
     * Looks up the content view's first child again and removes the stored listener; the field is
     * not cleared afterwards.
     */
    private void unregisterOnGlobalLayoutListener() {
        if (mGlobalLayoutListener != null) {
            ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
            View contentViewChild = contentView.getChildAt(0);
            contentViewChild.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * Creates a new listener on each resume, watching the first child of the content view; nothing
     * is registered if that child is missing.
     */
    private void registerOnGlobalLayoutListener() {
        ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        final View view = contentView.getChildAt(0);
        if (view != null) {
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    view.getWindowVisibleDisplayFrame(r);

                    // Example: root height 1920 and frame bottom 1100 give a gap of 820; 820 - 0 >
                    // 100 reports a show of 820, and a later gap of 0 gives 0 - 820 < -100,
                    // reporting a hide.
                    int screenHeight = view.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or
                    // device button.
                    int heightDifference = screenHeight - r.bottom;

                    // A change larger than the threshold means the soft keyboard was shown or hidden
                    if (heightDifference - mLastContentViewHeightDifference > SOFT_KEYBOARD_HEIGHT_MIN) {
                        // The stored gap changes only when an event is reported, so smaller shifts
                        // are measured against the last reported value.
                        mLastContentViewHeightDifference = heightDifference;
                        LayerManager.getInstance(getActivity()).onSoftKeyboardShow(heightDifference);
                    } else if (heightDifference - mLastContentViewHeightDifference < -SOFT_KEYBOARD_HEIGHT_MIN) {
                        mLastContentViewHeightDifference = heightDifference;
                        LayerManager.getInstance(getActivity()).onSoftKeyboardHide();
                    }
                }
            };
            view.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * Arguments are copied into finals for the runnable; the share runs on the UI thread and true
     * is returned whatever its outcome.
     */
    @Override
    public boolean shareLightApp(String title, String content, String linkUrl, String imageUrl) {
        final String shareTitle = title;
        final String shareContent = content; 
        final String shareLink = linkUrl;
        final String shareImageUrl = imageUrl;
       
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareUtils.shareApp(LappHostActivity.this, shareTitle, shareContent, shareLink, shareImageUrl);
            }
        });

        return true;
    }
    
    /**
     * Joins the asset's lines, each followed by "\n", so lines "a" and "b" give "a\nb\n"; any
     * exception yields an empty string.
     */
    private String getFromAssets(String fileName){
        try {
            InputStreamReader inputReader = new InputStreamReader(getActivity().getResources().getAssets().open(fileName) );
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while((line = bufReader.readLine()) != null)
                Result += line + "\n";
            GuiLog.d(TAG, "read assets file:" + Result);
            return Result;
        } catch (Exception e) { 
            e.printStackTrace(); 
        }     
        return "";
    }
}
