/*
 * Hosts a light app's web views inside a RelativeLayout root that LayerManager fills with layers.
 * onCreate reads res/xml/config.xml, sets the window flags, saves any notification intent and
 * builds the root. initAsync later sets up the web engine and base layer "0", then reports
 * onInitFinished. Lifecycle events are broadcast to the web views of every layer. The web views
 * report page events back through onMessage, which forwards most of them to the
 * ILightAppGUICallback on the UI thread. Activity results go to the registered plugin and to any
 * pending file-chooser callbacks.
 */
package com.baidu.sumeru.nuwa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.htmlNotification.BdNotificationInfor;
import com.baidu.htmlNotification.WebContentActivity;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.activity.LightAppActivity;
import com.baidu.sumeru.lightapp.activity.RuntimeActivityBase;
import com.baidu.sumeru.lightapp.activity.SysActivityBridge;
import com.baidu.sumeru.lightapp.gui.api.ILightAppGUICallback;
import com.baidu.sumeru.lightapp.gui.api.ILightAppRuntime;
import com.baidu.sumeru.lightapp.gui.api.LAWebViewHandler;
import com.baidu.sumeru.lightapp.plugin.PluginServiceUtils;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;
import com.baidu.sumeru.nuwa.api.IPlugin;
import com.baidu.sumeru.nuwa.api.NuwaInterface;
import com.baidu.webkit.sdk.BCookieSyncManager;
import com.baidu.webkit.sdk.BWebChromeClient;
import com.baidu.webkit.sdk.BWebKitFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBlendWebView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class RuntimeWebPlayerActivityBase extends RuntimeActivityBase
        implements SysActivityBridge, ILightAppRuntime, LAWebViewHandler.OnScrollChangedListener, NuwaInterface {
    /**
     * Holds the defaults until loadConfigXml runs in onCreate; the values change only when
     * config.xml has a "main" tag.
     */
    private AppConfig config = new AppConfig();

    /**
     * Only cancelLoadUrl() sets this flag, and nothing in this class clears it.
     */
    protected boolean cancelLoadUrl = false;

    // Plugin to call when activity result is received
    protected IPlugin activityResultCallback = null;
    protected NuwaWebViewClient webViewClient;
    /**
     * Snapshot of keepRunning taken in startActivityForResult; onResume copies it back into
     * keepRunning and resets it, so a result round-trip does not lose the setting.
     */
    protected boolean activityResultKeepRunning;

    /**
     * Applied to root in onCreate and again on every loadUrl(String) call.
     */
    private int backgroundColor = Color.BLACK;

    /**
     * Stays STATE_INITIAL until the first onResume; endActivity sets STATE_FINISHING so that
     * onPause skips the pause broadcast for an activity that is closing.
     */
    private int state = STATE_INITIAL;
    /**
     * These constants are static but not final; state is compared to them by value.
     */
    private static int STATE_INITIAL = 0;
    private static int STATE_RESUMED = 1;
    private static int STATE_FINISHING = 2;

    private final class AppConfig {
        /**
         * Set from the "notitle" attribute; an attribute that is missing or not "true" makes it
         * false.
         */
        boolean noTitle = true; // false: displays title bar, true: hides title bar

        /**
         * Read once in onCreate to choose between FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN.
         */
        boolean fullScreen = false; // false: shows status bar, true: hides status bar

        /**
         * When true, loadUrl(String) loads an empty or null url as given instead of swapping in
         * startUrl; nothing here sets it to true.
         */
        boolean keepDefaultUrl = false;
        /**
         * The "uri" attribute of the "main" tag; stays null when config.xml or that attribute is
         * missing.
         */
        String startUrl = null;
    }

    protected int splashscreen = 0;
    /**
     * Records the time last passed to loadUrl(String, int).
     */
    protected int splashscreenTime = 0;
    protected int loadUrlTimeoutValue = 20000;
    /**
     * Passed to each web view's handlePause/handleResume; startActivityForResult clears it while a
     * plugin waits for a result.
     */
    protected boolean keepRunning = false;

    protected RelativeLayout root;

    /**
     * Web view of base layer "0", captured by initLayer/attachLayer. Once more layers are pushed
     * it can differ from the top web view: goForward, canGoForward, the auth-token helpers and the
     * error fallback use this one, while most other calls use getTopWebView2().
     */
    NuwaWebview webView;

    protected final int WEBVIEW_INDEX = 0;
    protected final int ERROR_PAGE_INDEX = 1;
    /**
     * Reset in onCreate and cleared by the first onPageFinished message.
     */
    private boolean firstPageLoad = true;

    private static String LOG_TAG = "NuwaActivity";
    private static final String WEBKIT_JS_KEY = "flyflow_webkit_js";
    private static final String PREF_VERSION_CODE = "pref_version_code";
    public static final String ACTION_BAIDU_NOTIFICATION = "baidu.intent.action.NOTIFICATION";

    /**
     * Filled by saveNotificationFromIntent; reset to null each time the notification code runs, so
     * one saved notification opens at most once.
     */
    private BdNotificationInfor pendingNotification;

    /**
     * rootUrl is set by loadLightApp and currentUrl by each onPageFinished. Together they decide
     * whether a failed load falls back to the current page.
     */
    String rootUrl = null;
    String currentUrl = null;
    private Dialog errorDialog;
    protected ProgressDialog spinnerDialog = null;
    private ILightAppGUICallback guiCallback;

    /**
     * Static, so it outlives the activity. The onDestroy broadcast sets it, and the next
     * initLayer, possibly in a new instance, resumes the new top web view's timers and clears it.
     */
    private static boolean timersPaused = false;

    /**
     * Returns the web view of the top layer.
     */
    private NuwaWebview getTopWebView2() {
        // Can return null before initLayer has built a layer; callers either check for null or
        // call initLayer first.
        return LayerManager.getInstance(getActivity()).getTopWebView();
    }

    @Override
    public void startActivityForResult(IPlugin command, Intent intent, Class clazz,
            int requestCode) {
        // Does nothing when any argument is null. Otherwise setPluginCommParam adds the plugin and
        // class to the intent, and the three-argument overload records the callback and launches
        // it.
        if (command != null && intent != null && clazz != null) {
            setPluginCommParam(intent, command, clazz);
            this.startActivityForResult(command, intent, requestCode);
        }
    }

    /**
     * Copies the four notification fields into extras for WebContentActivity. The pending value is
     * cleared even when it was already null.
     */
    private void openPendingNotification() {
        if (pendingNotification != null) {
            Intent intent = new Intent(getActivity(), WebContentActivity.class);
            intent.putExtra("com.android.notification.ReplaceId",
                    pendingNotification.getReplaceId());
            intent.putExtra("com.android.notification.PackageName",
                    pendingNotification.getPkgName());
            intent.putExtra("com.android.notification.AppId", pendingNotification.getAppId());
            intent.putExtra("com.android.notification.Url", pendingNotification.getUrl());
            getActivity().startActivity(intent);
        }

        pendingNotification = null;
    }

    /**
     * Opens the pending notification if the intent is a notification intent.
     * 
     * @param intent
     *            The notification intent.
     */
    private void handleNotificationIntent(Intent intent) {
        // Matches any action that ends with the notification action, while
        // saveNotificationFromIntent needs an exact match; whatever notification is pending gets
        // opened.
        if (intent != null && intent.getAction() != null
                && intent.getAction().endsWith(ACTION_BAIDU_NOTIFICATION)) {
            if (pendingNotification != null) {
                Intent startIntent = new Intent(getActivity(), WebContentActivity.class);
                startIntent.putExtra("com.android.notification.ReplaceId",
                        pendingNotification.getReplaceId());
                startIntent.putExtra("com.android.notification.PackageName",
                        pendingNotification.getPkgName());
                startIntent.putExtra("com.android.notification.AppId",
                        pendingNotification.getAppId());
                startIntent.putExtra("com.android.notification.Url", pendingNotification.getUrl());
                getActivity().startActivity(startIntent);
            }
            pendingNotification = null;
        }
    }

    private void saveNotificationFromIntent(Intent intent) {
        // Intents relaunched from the recent-apps list carry FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
        // and are skipped, so an old notification is not opened again. Missing extras read as 0
        // for the id and null for the strings.
        if (intent != null
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
                && intent.getAction() != null
                && intent.getAction().equals(ACTION_BAIDU_NOTIFICATION)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pendingNotification = new BdNotificationInfor();
                pendingNotification.setReplaceId(bundle.getInt("com.android.notification.ReplaceId"));
                pendingNotification.setPkgName(bundle
                        .getString("com.android.notification.PackageName"));
                pendingNotification.setAppId(bundle.getString("com.android.notification.AppId"));
                pendingNotification.setUrl(bundle.getString("com.android.notification.Url"));
            }
        }
    }

    private boolean initWebKitEngine() {
        // Tries engine 1 first and falls back to engine 0. The cookie sync manager is created only
        // after init succeeded, whichever engine was chosen. Returns false if init fails or if
        // neither engine can be set.
        boolean successed = BWebKitFactory.init(getActivity(), RuntimeFramework.getHostPackageName());
        if (successed) {
            successed = BWebKitFactory.setEngine(1);
            LogUtils.d("====================engine return:",
                    successed + ", engine type:1");
            if (!successed) {
                successed = BWebKitFactory.setEngine(0);
                LogUtils.d("====================set original engine return:", successed + "");
            }
            BCookieSyncManager.createInstance(getActivity().getApplicationContext());
        }
        return successed;
    }

    private void setAuthenticationToken(AuthToken authToken, String domain,
            String realm) {
        // These token helpers all go to the base web view's client; before initLayer they do
        // nothing or return null.
        if (webView != null && webView.viewClient != null) {
            webView.viewClient.setAuthenticationToken(authToken, domain, realm);
        }
    }

    private AuthToken removeAuthenticationToken(String domain, String realm) {
        if (webView != null && webView.viewClient != null) {
            return webView.viewClient.removeAuthenticationToken(domain, realm);
        }
        return null;
    }

    private AuthToken getAuthenticationToken(String domain, String realm) {
        if (webView != null && webView.viewClient != null) {
            return webView.viewClient.getAuthenticationToken(domain, realm);
        }
        return null;
    }

    private void clearAuthenticationTokens() {
        if (webView != null && webView.viewClient != null) {
            webView.viewClient.clearAuthenticationTokens();
        }
    }

    private static void doNothing(){}

    private static boolean alwaysTrue(){
        return true;
    }

    /**
     * Treats a current engine of -1 as not yet set up. In that case it does the same init and
     * fallback as initWebKitEngine; otherwise it returns true and keeps the host's engine as it
     * is.
     */
    private boolean initWebKitEngineIfNeeded() {
        boolean init = true;
        if (BWebKitFactory.getCurEngine() != -1) {
            LogUtils.d(LOG_TAG,"Host already init engine: " + BWebKitFactory.getCurEngine());
        } else {
            init = BWebKitFactory.init(getActivity(), RuntimeFramework.getHostPackageName());
            if (init) {
                init = BWebKitFactory.setEngine(1);
                LogUtils.d("====================engine return:",
                        init + ", engine type:1");
                if (!init) {
                    init = BWebKitFactory.setEngine(0);
                    LogUtils.d("====================set original engine return:", init + "");
                }
                BCookieSyncManager.createInstance(getActivity().getApplicationContext());
            }
        }
        return init;
    }

    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState
     *            The state of the WebPlayerActivity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the flag is already true while the base class
        // initialises.
        SdkGlobalConstants.sInitFinished = true;
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "NuwaActivity.onCreate() this: " + this);
        this.firstPageLoad = true;
        // Must run before the fullScreen check below, which depends on the values it parses.
        this.loadConfigXml();

        GlobalConstants.setRuntimeProductName(getActivity().getPackageName());
        PluginServiceUtils.init(getActivity());

        if (this.config.fullScreen) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // Only saves the launch notification; later code opens it.
        saveNotificationFromIntent(getActivity().getIntent());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int displayWith = display.getWidth();
        @SuppressWarnings("deprecation")
        int displayHeight = display.getHeight();

        // The root node of our page is a relative layout
        this.root = new RelativeLayout(getActivity());
        // Fills the whole window with the configured background colour until web content covers
        // it.
        this.root.setBackgroundColor(this.backgroundColor);
        this.root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Makes the hardware volume keys adjust the media stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // A listener registered earlier is set again and kept; this activity becomes the scroll
        // listener only when none exists.
        if (LAWebViewHandler.getInstance().getOnScrollChangedListener() != null) {
            LAWebViewHandler.getInstance().setOnScrollChangedListener(
                    LAWebViewHandler.getInstance().getOnScrollChangedListener());
        } else {
            LAWebViewHandler.getInstance().setOnScrollChangedListener(this);
        }

    }

    protected void initAsync(Handler messageHandler) {
        // A new Handler() is bound to the calling thread's looper. When called from the main
        // thread, the work runs after the current callback, such as onCreate, returns.
        final Handler msgHandler = messageHandler != null ? messageHandler : new Handler();
        msgHandler.post(new Runnable() {
            @Override
            public void run() {
                // The engine is set up before any web view is created, and onInitFinished is sent
                // last, so the GUI callback sees a ready base layer. The engine result is not
                // checked.
                initWebKitEngineIfNeeded();
                ensureWebView();
                onMessage("onInitFinished",null);
            }
        });
    }

    private void ensureWebView() {
        // Keeps initAsync from building a second base layer once webView exists.
        if (webView == null) {
            initLayer();
        }
    }

    private void loadConfigXml() {
        // Read the start settings from res/xml/config.xml
        int stringId = getActivity().getResources().getIdentifier("config", "xml", getActivity().getPackageName());
        // getIdentifier returns 0 when the resource does not exist; the start settings then keep
        // their defaults.
        if (stringId == 0) {
            LogUtils.e(LOG_TAG, "config.xml missing, open default url");
        } else {
            XmlResourceParser configXml = getActivity().getResources().getXml(stringId);
            if (configXml != null) {
                int eventType = -1;
                // Starts at -1 so that the first pass skips the tag check and only advances the
                // parser. A later "main" tag overwrites an earlier one.
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    if (eventType == XmlResourceParser.START_TAG) {
                        String strNode = configXml.getName();
                        if (strNode.equals("main")) {
                            this.config.startUrl = configXml.getAttributeValue(null, "uri");
                            if ("true".equals(configXml.getAttributeValue(null, "notitle")))
                                this.config.noTitle = true;
                            else
                                this.config.noTitle = false;

                            if ("true".equals(configXml.getAttributeValue(null, "fullscreen")))
                                this.config.fullScreen = true;
                            else
                                this.config.fullScreen = false;

                        } else if (strNode.equals("log")) {
                            configXml.getAttributeValue(null, "level");
                        }
                    }
                    try {
                        // When next() throws, eventType keeps its old value and the loop calls
                        // next() again.
                        eventType = configXml.next();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void putIntentExtra(String key, int value) {
        Intent intent = getActivity().getIntent();
        // Changes the activity's own intent in place, so later getIntentExtraInt calls see the
        // value.
        intent.putExtra(key, value);
    }

    /**
     * Returns the fallback when there are no extras or the key is absent. A value stored as
     * another type goes through toString and parseInt: "42" gives 42, while text that is not a
     * number makes parseInt throw NumberFormatException.
     */
    private int getIntentExtraInt(String key, int fallback) {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            Integer value;
            try {
                value = (Integer) bundle.get(key);
            } catch (ClassCastException e) {
                // For cases when value is stored as extra integer, but
                // previously retrieved as extra string.
                String extra = bundle.get(key).toString();
                value = Integer.parseInt(extra);
            }
            if (value != null) {
                fallback = value.intValue();
            }
        }

        return fallback;
    }

    /**
     * initial the webview
     */
    private void initLayer() {
        // The container and the NuwaInterface are set before prepareLayer, so the base layer's
        // views go into root. The pull-to-refresh wrapper is then unwrapped to reach its
        // NuwaWebview.
        LayerManager.getInstance(getActivity()).setLayerContainer(this.root);
        LayerManager.getInstance(getActivity()).setNuwaInterface(this);
        JsToNativeBridge.attach(getActivity());

        this.webView = LayerManager.getInstance(getActivity()).prepareLayer("0", "")
                .getWebView().getRefreshableView();

        LayerManager.getInstance(getActivity()).loadLayer("0", null);

        // Resumes timers that a previous onDestroy broadcast paused, since timersPaused is static.
        if (timersPaused) {
            this.getTopWebView2().resumeTimers();
            timersPaused = false;
        }

    }

    /**
     * Attaches the base layer without resuming the timers.
     */
    private void attachLayer() {
        // Same set-up as initLayer, but it leaves timersPaused as it is.
        LayerManager.getInstance(getActivity()).setLayerContainer(this.root);
        LayerManager.getInstance(getActivity()).setNuwaInterface(this);
        JsToNativeBridge.attach(getActivity());

        this.webView = LayerManager.getInstance(getActivity()).prepareLayer("0", "")
                .getWebView().getRefreshableView();

        LayerManager.getInstance(getActivity()).loadLayer("0", null);
    }

    private static String getUrlFromIntent(Intent intent) {
        // Returns "" for any other action or when the extra is missing, never null; the intent
        // must not be null.
        if ("com.baidu.sumeru.action.VIEW".equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            return url != null ? url : "";
        }
        return "";
    }

    protected void load(Intent intent) {
        String url = "";
        if ("com.baidu.sumeru.action.VIEW".equals(intent.getAction())) {
            String intentUrl = intent.getStringExtra("url");
            url = intentUrl != null ? intentUrl : "";
        }
        // An empty url goes through loadUrl(""), which may replace it with config.startUrl.
        if (url.length() == 0) {
            this.loadUrl("");
        } else {

            NuwaWebview wv = getTopWebView2();

            if (wv == null) {
                this.initLayer();
                wv = getTopWebView2();
            }

            // Sets the base url to startUrl, which can be null when config.xml has none.
            wv.baseUrl = config.startUrl;

            // Reads the top web view again before showing the page.
            NuwaWebview newtop = getTopWebView2();
            if (newtop != null) {
                newtop.showWebPage(url, false, false, null);
            }

        }
    }

    /**
     * Load the url into the webview.
     * 
     * @param url
     */
    protected void loadUrl(String url) {
        ((LightAppActivity)this.getActivity()).removeAllDialog();
        // removeAllDialog is called first, which needs the host activity to be a LightAppActivity.
        // If there is no layer yet, one is built here, so wv is never null below.
        NuwaWebview wv = getTopWebView2();
        if (wv == null) {
            this.initLayer();
            wv = getTopWebView2();
        }
        this.root.setBackgroundColor(this.backgroundColor);

        // An empty url falls back to the start url from config.xml
        if (!config.keepDefaultUrl && (url == null || url.length() == 0) && config.startUrl != null) {
            wv.loadUrl(config.startUrl);
        } else {
            wv.loadUrl(url);
        }
    }

    /**
     * Unlike loadUrl(String), this overload neither falls back to startUrl nor removes dialogs or
     * resets the background.
     */
    protected void loadUrl(String url, int time) {

        NuwaWebview wv = getTopWebView2();
        if (wv == null) {
            this.initLayer();
            wv = getTopWebView2();
        }

        this.splashscreenTime = time;
        wv.loadUrl(url, time);
    }

    /**
     * Cancel loadUrl before it has been loaded.
     */
    @Override
    @Deprecated
    public void cancelLoadUrl() {
        this.cancelLoadUrl = true;
    }

    private void clearWebCache() {
        // Builds the base layer when needed, so the cache clear always has a web view to act on.
        NuwaWebview webView = getTopWebView2();
        if (webView == null) {
            this.initLayer();
            webView = getTopWebView2();
        }

        webView.clearCache(true);
    }

    /**
     * Goes back through the layer manager.
     * 
     * @return always false
     */
    final boolean handleBack() {
        // Returns false whether or not LayerManager found anything to go back to.
        this.goBack();
        return false;
    }

    /**
     * Called when the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Takes down a full-screen custom view, such as video, before pausing so it does not stay
        // visible.
        if (customView != null)
            hideCustomView();

        LogUtils.d(LOG_TAG, "Paused the application!");

        // Don't process pause if shutting down, since onDestroy() will be
        // called
        if (state != STATE_FINISHING) {
            broadcastLifecycleMessage("onPause");
            this.dismissErrorDialog();
        }

    }

    /**
     * Called when the activity receives a new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(LOG_TAG, "onNewIntent");
        // Saves first so that the check below can open the notification this same intent carries.
        saveNotificationFromIntent(intent);

        if (intent != null && intent.getAction() != null
                && intent.getAction().endsWith(ACTION_BAIDU_NOTIFICATION)) {
            if (pendingNotification != null) {
                Intent startIntent = new Intent(getActivity(), WebContentActivity.class);
                startIntent.putExtra("com.android.notification.ReplaceId",
                        pendingNotification.getReplaceId());
                startIntent.putExtra("com.android.notification.PackageName",
                        pendingNotification.getPkgName());
                startIntent.putExtra("com.android.notification.AppId",
                        pendingNotification.getAppId());
                startIntent.putExtra("com.android.notification.Url", pendingNotification.getUrl());
                getActivity().startActivity(startIntent);
            }
            pendingNotification = null;
        }

        NuwaWebview topWebView = this.getTopWebView2();
        if (topWebView != null) {
            // The top layer also receives the intent.
            topWebView.onNewIntent(intent);
        }

        // Intents carrying FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, as launcher starts do, leave the
        // current page as it is; other intents go through load.
        if (intent == null || ((intent.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) == 0)) {
            load(intent);
        }
    }

    /**
     * Sends one lifecycle step to the web view of every layer; any other message does nothing. On
     * "onDestroy" each layer is cleared by its blend id and the static timersPaused is set for the
     * next initLayer.
     */
    private void broadcastLifecycleMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            for (PullToRefreshBlendWebView pWebView : LayerManager.getInstance(getActivity())
                    .getAllWebView()) {
                NuwaWebview webView = pWebView.getRefreshableView();
                LogUtils.d(LOG_TAG, "broadcastMessageToAllWebview message: " + message + ", view: "
                        + webView);
                if (message.equals("onPause")) {
                    webView.onPause();
                    webView.handlePause(keepRunning);
                } else if (message.equals("onResume")) {
                    webView.onResume();
                    webView.handleResume(keepRunning, activityResultKeepRunning);
                } else if (message.equals("onDestroy")) {
                    webView.handleDestroy();
                    LayerManager.getInstance(getActivity()).clearLayer(webView.getBlendId());
                    timersPaused = true;
                }
            }
        }
    }

    /**
     * Called when the activity will start interacting with the user.
     * 
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(LOG_TAG, "Resuming the App");

        // State is marked resumed before the broadcast.
        state = STATE_RESUMED;
        broadcastLifecycleMessage("onResume");

        // The condition holds only when activityResultKeepRunning is true. Example: keepRunning
        // true, then a plugin launch sets keepRunning false and saves true; here keepRunning
        // becomes true again. When the saved value is false, nothing changes.
        if ((!keepRunning || activityResultKeepRunning) && activityResultKeepRunning) {
            this.keepRunning = this.activityResultKeepRunning;
            this.activityResultKeepRunning = false;
        }
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    public void onDestroy() {
        LogUtils.d(LOG_TAG, "onDestroy()  appView: " + webView);
        super.onDestroy();
        // The dialog is closed before the destroy broadcast clears the layers.
        this.dismissErrorDialog();

        broadcastLifecycleMessage("onDestroy");
    }

    /**
     * Posts a message to every web view of all layers.
     */
    private void postMessageToAllWebViews(String action, Object obj) {
        // Gives every layer's web view the same action and object through its postMessage.
        for (PullToRefreshBlendWebView pWebView : LayerManager.getInstance(getActivity())
                .getAllWebView()) {
            NuwaWebview webView = pWebView.getRefreshableView();
            webView.postMessage(action, obj);
        }
    }

    private void dismissSpinner() {
        // The field is reset only when the dialog was showing; a hidden dialog object stays
        // referenced.
        if (spinnerDialog != null && spinnerDialog.isShowing()) {
            spinnerDialog.dismiss();
            spinnerDialog = null;
        }
    }

    private void endActivity() {
        LogUtils.d(LOG_TAG, "before endActivity");
        // Set before finish() so the onPause that follows skips the pause broadcast.
        this.state = STATE_FINISHING;
        getActivity().finish();
    }

    /**
     * Launch an activity for which you would like a result when it finished. When this activity exits, your onActivityResult() method will be called.
     * 
     * @param command
     *            The command object
     * @param intent
     *            The intent to start
     * @param requestCode
     *            The request code that is passed to callback to identify the activity
     */
    @Override
    public void setActivityResultCallback(IPlugin plugin) {
        // Replaces the plugin that receives results without launching anything.
        this.activityResultCallback = plugin;
    }

    @Override
    public void startActivityForResult(IPlugin command, Intent intent, int requestCode) {
        // The callback is recorded before the launch, so a null command also clears any earlier
        // callback; keepRunning is saved before it is cleared.
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;
        LogUtils.d(LOG_TAG, "startActivityForResult requestCode: " + requestCode + ", command: "
                + command);
        // If multitasking turned on, then disable it for activities that return
        // results
        if (command != null) {
            // Only a non-null plugin turns keepRunning off; onResume restores it from the
            // snapshot.
            this.keepRunning = false;
        }

        // Start activity
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with, the resultCode it returned, and any additional data from it. The
     * <i>resultCode</i> will be RESULT_CANCELED if the activity explicitly returned that, didn't return any result, or crashed during its operation.
     * 
     * @param requestCode
     *            The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode
     *            The integer result code returned by the child activity through its setResult().
     * @param intent
     *            An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        LogUtils.d(LOG_TAG,
                "onActivityResult requestCode: " + requestCode + ", callback: "
                        + this.activityResultCallback);
        // The callback is not cleared here, so later results also reach the same plugin until
        // another one replaces it.
        IPlugin callback = this.activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }

        for (PullToRefreshBlendWebView pWebView : LayerManager.getInstance(getActivity())
                .getAllWebView()) {
            // file chooser result for a pending upload callback
            if (requestCode == NuwaWebview.FILECHOOSER_REQUESTCODE
                    && pWebView.getRefreshableView().mUploadCallback != null) {

                Uri result = null;
                // Uses the result intent's data uri when the result is OK.
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }

                // With RESULT_OK but no data, falls back to the uri the web view stored in
                // mUploadFileUri. A cancelled chooser passes null.
                if (result == null && resultCode == Activity.RESULT_OK) {
                    result = pWebView.getRefreshableView().mUploadFileUri;
                }

                // if cancelled, will get null here!!
                pWebView.getRefreshableView().mUploadCallback
                        .onReceiveValue(result);
                pWebView.getRefreshableView().mUploadCallback = null;
            }
        }

    }

    /**
     * Shows the current page again when another url failed to load.
     * 
     * @param url
     *            The url that failed to load.
     */
    private void showErrorPageIfNeeded(String url) {
        if (currentUrl != null
                && (currentUrl.startsWith("file://") || (rootUrl != null && currentUrl.indexOf(rootUrl) == 0) || webView
                        .isUrlWhiteListed(currentUrl)) && !url.equals(currentUrl)) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissSpinner();
                    webView.showWebPage(currentUrl, false, true, null);
                }
            });
        }
    }

    /**
     * Show an error dialog to the user.
     */
    private void showErrorDialog(String title, final String message, final String buttonText,
            final boolean finishOnClose) {
        // Built on the UI thread and not cancelable, so only the button closes it; with
        // finishOnClose the button ends the activity through endActivity.
        final Activity me = RuntimeWebPlayerActivityBase.this.getActivity();
        me.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(me);
                    alertDialog.setMessage(message);
                    alertDialog.setTitle(title);
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(buttonText,
                            new AlertDialog.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (finishOnClose) {
                                        endActivity();
                                    }
                                }
                            });
                    alertDialog.create();
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(LOG_TAG, "display error dialog failed, finish the activity");
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Check to see if url is white-listed.
     */
    private boolean isUrlWhiteListed(String source) {
        // Returns false when no layer exists yet.
        NuwaWebview webView = getTopWebView2();
        if (webView != null) {
            return webView.isUrlWhiteListed(source);
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false here and from onPrepareOptionsMenu keeps Android from showing a native
        // options menu; the web views only get the menu object.
        postMessageToAllWebViews("onCreateOptionsMenu", menu);
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        postMessageToAllWebViews("onPrepareOptionsMenu", menu);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true, so the selection counts as handled after it is posted to every web view.
        postMessageToAllWebViews("onOptionsItemSelected", item);
        return true;
    }

    /**
     * Get the Android activity. Deprecated December 2012!
     * 
     * @return
     */
    @Override
    public Context getContext() {
        LogUtils.d(LOG_TAG, "This will be deprecated December 2012");
        // Returns the hosting activity.
        return getActivity();
    }

    /**
     * Shows the url in the top web view.
     */
    private void showWebPage(String url) {
        // Does nothing when no layer exists yet.
        NuwaWebview wv = getTopWebView2();
        if (wv != null) {
            wv.showWebPage(url, false, false, null);
        }
    }

    /**
     * Dismiss the error dialog.
     */
    private void dismissErrorDialog() {
        // Like dismissSpinner, the field is reset only when the dialog was showing.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Show the welcome page to the user.
     */
    private void showWelcome() {
        LogUtils.d(LOG_TAG, "tryShowWelcome");
        // getIdentifier returns 0 when there is no "welcome" drawable, and only a log entry
        // follows.
        int resWelcomeId = getActivity().getResources().getIdentifier("welcome", "drawable",
                this.getActivity().getPackageName());
        if (resWelcomeId == 0) {
            LogUtils.e(LOG_TAG, "welcome missing");
        } else {
            ImageView view = new ImageView(getActivity());
            view.setImageResource(resWelcomeId);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // Replaces the activity's whole content view with the image stretched to fill it.
            getActivity().setContentView(view);
        }
    }

    @Override
    public Object onMessage(String id, final Object data) {
        // Dispatches events that the web views report. Most are posted to the UI thread, each
        // checking for a null guiCallback; onProgressChanged instead runs on the caller's thread.
        // Always returns null.
        LogUtils.d(LOG_TAG, "onMessage(" + id + "," + data + ")");
        if ("onPageFinished".equals(id)) {
            // Each finished page becomes currentUrl; data must be a String.
            this.currentUrl = (String) data;
            if (this.firstPageLoad) {
                this.firstPageLoad = false;
            }
            if (guiCallback != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        guiCallback.onPageFinished((String) data);
                    }
                });
            }

        } else if ("onPageStarted".equals(id)) {
            if (guiCallback != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        guiCallback.onPageStarted((String) data);
                    }
                });
            }
        } else if ("onFirstDataReceived".equals(id)) {
            if (guiCallback != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        guiCallback.onFirstDataReceived();
                    }
                });
            }
        } else if ("onProgressChanged".equals(id)) {
            if (guiCallback != null) {
                // data must be an Integer; it is unboxed here.
                guiCallback.onProgressChanged((Integer) data);
            }
        } else if ("onReceivedError".equals(id)) {
            // Expects a JSONObject with errorCode, description and url keys. A missing key throws
            // JSONException, which is only printed, so there is no fallback.
            JSONObject d = (JSONObject) data;
            try {
                int errorCode = d.getInt("errorCode");
                String description = d.getString("description");
                String url = d.getString("url");
                // Same test as showErrorPageIfNeeded, using the base layer's web view to check the
                // whitelist and to re-show the page.
                if (currentUrl != null
                        && (currentUrl.startsWith("file://") || (rootUrl != null && currentUrl.indexOf(rootUrl) == 0) || this.webView
                                .isUrlWhiteListed(currentUrl)) && !url.equals(currentUrl)) {
                    this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissSpinner();
                            webView.showWebPage(currentUrl, false, true, null);
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("onInitFinished".equals(id)) {
            // Sent by initAsync once the engine and base layer are ready.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (guiCallback != null) {
                        guiCallback.onInitFinished();
                    }
                }
            });
        } else if ("exit".equals(id)) {
            LogUtils.d(LOG_TAG, "receive the exit message, end the Activity");
            // Closes the activity through endActivity so that onPause skips the pause broadcast.
            this.endActivity();
        } else if ("onReceivedTitle".equals(id)) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (guiCallback != null) {
                        guiCallback.onReceivedTitle((String) data);
                    }
                }
            });
        }

        return null;
    }

    /**
     * Called when a key is released.
     * 
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back first closes a custom view if one is showing; that path returns true.
        if (customView != null && keyCode == KeyEvent.KEYCODE_BACK) {
            hideCustomView();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            ret = showMenu();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back without a custom view goes to LayerManager, which returns whether it was
            // handled.
            ret = LayerManager.getInstance(getActivity()).onBackPressed(event);
        } else {
            // Other keys go to the top web view, so a layer must exist by then.
            ret = this.getTopWebView2().onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * Notifies the light app that the menu button was pressed.
     */
    private boolean showMenu() {
        // Queues app.onMenuButton() for the top web view's page and always reports the key as
        // handled.
        getTopWebView2().jsMessageQueue.addJavaScript("app.onMenuButton();");

        // we handle the app
        return true;
    }

    /**
     * Set by showCustomView and reset by hideCustomView; onPause and the back key both check it.
     */
    private View customView = null; // custom view shown for video playback
    private BWebChromeClient.BCustomViewCallback customViewCallback = null;

    /**
     * Display a custom view, e.g. for full screen video.
     * 
     * @param view
     */
    final void showCustomView(View view, BWebChromeClient.BCustomViewCallback callback) {
        // The top web view is hidden first. A second custom view is refused by telling its
        // callback it was hidden, and the first one stays.
        getTopWebView2().setVisibility(View.GONE);

        // if a view already exists then immediately terminate the new one
        if (this.customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(p);

        // Added to the layer container, which is root once initLayer has run.
        LayerManager.getInstance(getActivity()).getLayerContainer().addView(view);

        this.customView = view;
        this.customViewCallback = callback;

        // show full screen
        this.enterFullScreen();
    }

    /**
     * Hide a custom view.
     **/
    final void hideCustomView() {
        // Leaves full screen, hides and removes the view, and resets the field before calling the
        // callback, so a nested call to hideCustomView returns early.
        if (this.customView == null)
            return;

        // leave full screen mode
        this.leaveFullScreen();

        // Hide the custom view.
        this.customView.setVisibility(View.GONE);

        // Remove the custom view from its container.
        LayerManager.getInstance(getActivity()).getLayerContainer().removeView(this.customView);
        this.customView = null;

        this.customViewCallback.onCustomViewHidden();

        // Makes the top web view visible again after it was hidden in showCustomView.
        getTopWebView2().setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes go only to the base class.
        super.onConfigurationChanged(newConfig);
    }

    public void setLACallback(ILightAppGUICallback guiCallback) {
        // null is allowed; every use in onMessage checks for it.
        this.guiCallback = guiCallback;
    }

    @Override
    public View getLightAppView() {
        // root is null until onCreate has run.
        return root;
    }

    @Override
    public void goBack() {
        // Back navigation goes through LayerManager, while forward navigation below uses the base
        // web view only.
        LayerManager.getInstance(getActivity()).goBack();
    }

    @Override
    public void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    @Override
    public boolean canGoBack() {
        return LayerManager.getInstance(getActivity()).canGoBack();
    }

    @Override
    public boolean canGoForward() {
        if (webView != null) {
            return webView.canGoForward();
        } else {
            return false;
        }
    }

    /**
     * @param url
     */
    @Override
    public void loadLightApp(String url) {
        // rootUrl is set before loading, so error fallback treats pages under this url as part of
        // the app. loadUrl builds the layer if needed, so the top web view is not null afterwards.
        this.rootUrl = url;
        this.loadUrl(url);
        this.getTopWebView2().isBorn = false;

    }

    /**
     * @param content
     * @param baseUrl
     */
    @Override
    public void loadLightApp(String content, String baseUrl) {
        // Builds the base layer if needed, sets layer "0"'s env url to baseUrl, then loads the
        // content into that layer as UTF-8 text/html.
        NuwaWebview webView = this.getTopWebView2();
        if (webView == null) {
            this.initLayer();
            webView = this.getTopWebView2();
        }
        this.rootUrl = baseUrl;
        LayerManager.getInstance(getActivity()).setEnvUrl(
                "0", baseUrl);
        LayerManager.getInstance(getActivity()).loadDataWithBaseURL(
                "0", "",
                content, "text/html", "UTF-8", "");
        webView.isBorn = false;

    }

    @Override
    public void reload() {
        // Reloads through LayerManager rather than through a single web view.
        LayerManager.getInstance(getActivity()).reload();
    }

    @Override
    public void clearHistory() {
        NuwaWebview webView = this.getTopWebView2();
        if (webView != null) {
            // Clears only the top web view's history.
            webView.clearHistory();
        }
    }

    @Override
    public String getUrl() {
        NuwaWebview webView = this.getTopWebView2();
        if (webView != null) {
            // Returns "" when no layer exists yet.
            return webView.getUrl();
        }
        return "";
    }

    /**
     * @param o
     * @param name
     */
    @Override
    public void addJavascriptInterface(Object o, String name) {
        NuwaWebview topWebView = this.getTopWebView2();
        if (topWebView != null) {
            // Only the current top web view gets the interface; layers pushed later do not.
            topWebView.addJavascriptInterface(o, name);
        }
    }

    /**
     * Receives scroll changes when onCreate registered this activity, that is, when no other
     * listener existed before.
     */
    @Override
    public abstract void onWebViewScrollChanged(int l, int t, int oldl, int oldt);

    /**
     * Called by hideCustomView before the custom view is removed.
     */
    public abstract void leaveFullScreen();

    /**
     * Called by showCustomView after the custom view is added.
     */
    public abstract void enterFullScreen();

    public abstract String getRuntimePkgName();
}
