/*
 * Hosts light-app pages in a web view: it configures the engine, exposes native objects to page
 * JavaScript, routes every load through app bookkeeping, a history stack and a timeout watcher,
 * maps hardware keys to document events and forwards lifecycle calls to plugins. A view becomes
 * usable after loadConfiguration (plugin manager, app, share and env helpers, whitelist) and then
 * setup (settings, message queue, bridge objects); the constructors and bindRuntime run them in
 * that order. Loads go loadUrl → loadLightAppIntoView → loadUrlNow → engine. Shared state includes
 * the url stack, mBlendId as the plugin-manager key, the whitelist cache and the mLoadSync
 * handshake between the UI thread and the timeout watcher thread.
 */
package com.baidu.sumeru.nuwa;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.baidu.sumeru.lightapp.gui.api.ILAErrorPageHandler;
import com.baidu.sumeru.lightapp.gui.api.LAWebViewHandler;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.permission.AppInfoParser;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.nuwa.api.INuwaWebView;
import com.baidu.sumeru.nuwa.api.NuwaInterface;
import com.baidu.sumeru.nuwa.utils.Utils;
import com.baidu.webkit.sdk.BValueCallback;
import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.BWebSettings;
import com.baidu.webkit.sdk.BWebView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
class NuwaWebview extends BWebView implements INuwaWebView {

    /**
     * Kept equal to the 'injekt:' literal that injektObject writes into the generated prompt
     * calls, so a prompt carrying this prefix can be told apart from an ordinary page prompt.
     */
    static final String INJEKT_TAG = "injekt:";
    static final int FILECHOOSER_REQUESTCODE = 538052401;
    private static final String TAG = "NuwaWebView";
    /**
     * Name of the private directory that setup passes to the engine as its app cache path.
     */
    private final String appCacheDirName = "appcache";
    /**
     * Host that supplies the Activity; configuration, property lookups and error-page resets all
     * dereference it, so it must be set before loadConfiguration or setup runs.
     */
    NuwaInterface nuwa;
    /**
     * Created in setup; until then sendJavascript and execJsOnly silently drop their statements.
     */
    JsMessageQueue jsMessageQueue;
    /**
     * Shared manager obtained in loadConfiguration; it stays null if that step throws, which is
     * why postMessage and the lifecycle methods check it.
     */
    NuwaPluginManager pluginManager;
    NuwaEnv env;
    NuwaWebViewClient viewClient;
    AppManager appManager;
    ShareManager shareManager;
    CallbackServer callbackServer;
    /**
     * 当前加载页面的baseUrl
     */
    String baseUrl;
    /**
     * 当前要加载的url
     */
    public String lightAppUrl;

    /**
     * Kept by the setWebChromeClient overload; loadUrl checks it for null, while the timeout
     * watcher and pause/resume use it directly.
     */
    private BlendWebChromeClient chromeClient;

    /**
     * URL patterns allowed by the whitelist.
     */
    private ArrayList<Pattern> whiteList = new ArrayList<Pattern>();
    /**
     * Holds only URLs, with the query removed, that already matched a pattern; misses are not
     * cached and are scanned again each time, and entries are never removed.
     */
    private HashMap<String, Boolean> whiteListCache = new HashMap<String, Boolean>();

    /**
     * Key codes registered through bindButton; onKeyDown consumes only these, and repeated
     * registration adds duplicates.
     */
    private ArrayList<Integer> keyDownCodes = new ArrayList<Integer>();
    private ArrayList<Integer> keyUpCodes = new ArrayList<Integer>();

    /**
     * Set by the timeout runnable after it stops loading, so the next reload reissues lightAppUrl
     * instead of reloading the engine's current page.
     */
    private boolean mIsStopLoading = false;
    /**
     * Key under which this view is registered with the plugin manager; the placeholder stays until
     * bindRuntime or setBlendId supplies a real id.
     */
    String mBlendId = "invalid-id";
    /**
     * Own history stack, consulted by canGoBack and backHistory only when useBrowserHistory is
     * false; loadUrl also treats an empty stack as "first load" and then prefers the intent's url
     * extra.
     */
    private Stack<String> urls = new Stack<String>();
    /**
     * When true the back key fires a 'backbutton' document event instead of navigating back.
     */
    private boolean bound;
    private boolean paused;
    private boolean volumedownBound;
    private boolean volumeupBound;
    boolean isBorn = false;
    boolean useBrowserHistory = false;
    /**
     * Generation value captured by startTimeoutTrigger; if it differs when the watcher wakes, that
     * watcher treats its load as superseded and reports nothing.
     */
    int loadUrlTimeout = 0;
    private boolean handleButton = false;
    private boolean mFirstDataRecevied = false;
    // 可用作文件上传的Uri
    Uri mUploadFileUri = null;
    // 文件上传回调
    BValueCallback<Uri> mUploadCallback = null;
    /**
     * Guarded by mLoadSync: true once the current load was notified, so loadWait returns without
     * blocking.
     */
    private boolean mLoadNotified = false;

    /**
     * Monitor shared by the UI thread and the watcher thread started in startTimeoutTrigger.
     */
    private Object mLoadSync = new Object();

    /**
     * 是否使用JavascriptInterface对象桥的方式，否则使用jsprompt的方式
     */
    public boolean useJsObjectBridge = true;

    /**
     * Objects exposed through generated JavaScript, keyed by their global name; injecting a second
     * object under the same name replaces the entry.
     */
    private ConcurrentHashMap<String, InjektObject> injektObjects = new ConcurrentHashMap<String, NuwaWebview.InjektObject>();

    /*---------------------------constructor area start---------------------------*/
    NuwaWebview(NuwaInterface nuwa) {
        super(nuwa.getActivity());
        this.nuwa = nuwa;
        this.loadConfiguration();
        this.setup(nuwa.getActivity());
        initGestureDetector(nuwa.getActivity().getBaseContext());
    }

    /**
     * Leaves nuwa unset and performs no configuration; bindRuntime must run before the view is
     * used.
     */
    NuwaWebview(Context context) {
        super(context);
    }

    /**
     * Only records the host when the context implements NuwaInterface; no clients, settings or
     * bridge objects are installed here.
     */
    NuwaWebview(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (NuwaInterface.class.isInstance(context)) {
            this.nuwa = (NuwaInterface) context;
        } else {
            LogUtils.d(TAG, "Your activity must implement NuwaInterface to work");
        }
    }

    /**
     * Clients are installed before loadConfiguration and setup so that viewClient and chromeClient
     * are already set when later steps or loads read them.
     */
    NuwaWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (NuwaInterface.class.isInstance(context)) {
            this.nuwa = (NuwaInterface) context;
        } else {
            LogUtils.d(TAG, "Your activity must implement NuwaInterface to work");
        }
        setWebChromeClient(new BlendWebChromeClient(this));
        initWebViewClient(nuwa);
        loadConfiguration();
        this.setup(context);
        initGestureDetector(context);
    }

    /**
     * Same sequence as the three-argument constructor, with the extra flag passed straight to the
     * engine's constructor.
     */
    @TargetApi(11)
    NuwaWebview(Context context, AttributeSet attrs, int defStyle, boolean b) {
        super(context, attrs, defStyle, b);
        if (NuwaInterface.class.isInstance(context)) {
            this.nuwa = (NuwaInterface) context;
        } else {
            LogUtils.d(TAG, "Your activity must implement NuwaInterface to work");
        }
        setWebChromeClient(new BlendWebChromeClient(this));
        initWebViewClient(nuwa);
        loadConfiguration();
        this.setup(context);
        initGestureDetector(context);
    }

    /**
     * Turns a fling into a synthetic scroll report: the vertical velocity is negated and sent as
     * the new top offset, so an upward fling with velocityY -1200 arrives as t = 1200; the other
     * arguments are always 0.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (LAWebViewHandler.getInstance().getOnScrollChangedListener() != null) {
                LAWebViewHandler.getInstance().getOnScrollChangedListener().onWebViewScrollChanged(0,
                        -(int) velocityY, 0, 0);
            }
            // Returns the default result so the detector's own handling is unchanged; onTouchEvent
            // ignores it anyway.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };
    private GestureDetector mGestureDetector;

    /**
     * Must exist before the first touch, since onTouchEvent passes every event to it without a
     * null check.
     */
    private void initGestureDetector(Context context) {
        mGestureDetector = new GestureDetector(context, onGestureListener);
    }

    /*---------------------------constructor area end---------------------------*/

    String getDomainUrl() {
        // Null until a web view client has been installed.
        return viewClient != null ? viewClient.getDomainUrl() : null;
    }

    /**
     * Execute the JavaScript statement directly, without queueing it for a callback.
     *
     * @param statement
     */
    public void execJsOnly(String statement) {
        // Goes through the message queue but bypasses the callback queueing that sendJavascript
        // uses.
        if (jsMessageQueue != null) {
            jsMessageQueue.execJsOnly(statement);
        }
    }

    /**
     * The argument is not used; the client is always built around this view.
     */
    private void initWebViewClient(NuwaInterface ni) {
        setWebViewClient(new NuwaWebViewClient(this));
    }

    /*---------------------------jsbridge area---------------------------*/

    @SuppressLint("AddJavascriptInterface")
    @SuppressWarnings("deprecation")
    private void setup(Context context) {
        // The queue is created first because exposeJsInterface may reach injektObject, which sends
        // its generated script through sendJavascript and therefore this queue.
        jsMessageQueue = new JsMessageQueue(this, nuwa);

        this.setLayerType(View.LAYER_TYPE_NONE, null);

        // Scale 0 leaves the initial zoom to the engine's default behaviour.
        this.setInitialScale(0);
        this.setVerticalScrollBarEnabled(false);
        this.setScrollBarStyle(BWebView.SCROLLBARS_INSIDE_OVERLAY);
        this.requestFocusFromTouch();

        // Enable JavaScript
        final BWebSettings settings = this.getSettings();
        // With no settings object every later step is skipped, including bridge exposure and the
        // parser reset.
        if (settings == null) {
            LogUtils.i(TAG, "BWebSettings is null");
        } else {
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLayoutAlgorithm(BWebSettings.BLayoutAlgorithm.NORMAL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.getSettings().setUseGLRendering(true);
            }
            // A private per-app directory, created if absent, serves as the app cache location.
            final String PLUGIN_STORAGE_PATH = nuwa.getActivity().getDir(appCacheDirName, Context.MODE_PRIVATE).getAbsolutePath();
            // The runtime marker is appended to the engine's default user agent rather than
            // replacing it.
            settings.setUserAgentString(settings.getUserAgentString() + " BaiduLightAppRuntime/2.7.0.0.3");
            settings.setAppCachePath(PLUGIN_STORAGE_PATH);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setUseWideViewPort(true); // manage viewport in the page
            // Each block below is gated on the platform API level at which the setting applies.
            if (Build.VERSION.SDK_INT < 11) {
                settings.setNavDump(true);
            }

            if (Build.VERSION.SDK_INT > 15) {
                settings.setAllowUniversalAccessFromFileURLs(true);
            }

            // 数据库设置
            settings.setDatabaseEnabled(true);
            // Database storage lives in its own private directory of the application context.
            settings.setDatabasePath(nuwa.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
            settings.setUrlSecurityCheckEnabled(true);
            settings.setDomStorageEnabled(true);

            settings.setGeolocationEnabled(true);

            if (Build.VERSION.SDK_INT > 10) {
                settings.setEnableSmoothTransition(true);
            }
            settings.setCustomFocusEnabled(false);

            // 支持硬件加速skia，需要判断是否支持该方法
            Method setHardwareFunc = null;
            try {
                setHardwareFunc = BWebSettings.class.getMethod("setHardwareAccelSkiaEnabled", boolean.class);
            } catch (NoSuchMethodException e) {
                LogUtils.i(TAG, "the setHardwareAccelSkiaEnabled is not defined");
            }
            if (null != setHardwareFunc) {
                LogUtils.i(TAG, "the setHardwareAccelSkiaEnabled is defined");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Acceleration is enabled only when the default shared preferences hold true under
                // this key; an absent key counts as false.
                boolean hardwareAccelerate = preferences.getBoolean("enable_hardware_accel_skia", false);
                if (true == hardwareAccelerate) {
                    LogUtils.i(TAG, " setHardwareAccelSkiaEnabled to true");
                    try {
                        setHardwareFunc.invoke(settings, true);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        LogUtils.i(TAG, "call setHardwareAccelSkiaEnabled error");
                    }
                }
            }

            // These preference-driven features are applied only when the active engine is the one
            // reported as ENGINE_ZEUS.
            if (BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS)
            {
                initZeusNewFeature("pref_key_category_night_mode_settings", settings);
                initZeusNewFeature("pref_key_category_image_autoload_settings", settings);
                initZeusNewFeature("pref_key_category_spdy_saveflow_settings", settings);
            }

            // 向JavaScript中注入相应的接口
            exposeJsInterface();

            // 清除相应的缓存
            AppInfoParser.getInstance().clear();
        }
    }

    /**
     * Reads a boolean "switch" from a private preferences file named after the category key, false
     * if absent, and maps it to one engine setting. Night mode follows the switch directly; image
     * autoload is inverted, so switch on means images are not loaded automatically; the
     * flow-saving switch toggles SPDY and lowers image quality only when on, never restoring it
     * when off. Unknown keys change nothing.
     */
    private void initZeusNewFeature(String prefCategoryKey, BWebSettings webSettings)
    {
        SharedPreferences preferences = nuwa.getActivity().getSharedPreferences(prefCategoryKey,
                                                                                Context.MODE_PRIVATE);
        boolean bChecked = preferences.getBoolean("switch", false);
        if (prefCategoryKey.equals("pref_key_category_night_mode_settings")) {
            webSettings.setNightModeEnabled(bChecked);
        } else if (prefCategoryKey.equals("pref_key_category_image_autoload_settings")) {
            webSettings.setLoadsImagesAutomatically(bChecked ? false : true);
        } else if (prefCategoryKey.equals("pref_key_category_spdy_saveflow_settings")) {
            BWebSettings.setEnableSpdy(bChecked);
            if (bChecked) {
                BWebSettings.setImgQuality(BWebSettings.BImgQuality.LOW_COMPRESS);
            }
        }
    }

    /**
     * Chooses the bridge mode: without object-bridge support the prompt path is used and no
     * objects are added here; otherwise each anonymous object below is registered under a fixed
     * global name.
     */
    @SuppressLint({ "JavascriptInterface" })
    private void exposeJsInterface() {

        // Only logs the build details of this device combination; behaviour is unchanged.
        if (Build.VERSION.RELEASE.startsWith("2.3") && Build.MANUFACTURER.equals("unknown")) {
            LogUtils.w(TAG,
                    "Warning: Build.VERSION.RELEASE=" + Build.VERSION.RELEASE + "  Build.MANUFACTURER=" + Build.MANUFACTURER);
        }

        // Check if bridge is supported
        if (!BridgeSupport.isBridgeSupported(nuwa.getActivity())) {
            LogUtils.i(TAG, "js to native bridge: jsprompt");
            this.useJsObjectBridge = false;
            removeJavascriptInterface("searchBoxJavaBridge_");
        } else {
            this.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public String exec(String svcName, String methodName, String callBackId, String argsJson, String async) throws JSONException {
                    return pluginManager.execPlugin(mBlendId, svcName, methodName, callBackId,
                    argsJson, Boolean.valueOf(async).booleanValue());
                }
            }, "_nuwaExec");

            this.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public String getSystemType() {
                    return "android";
                }
            }, "system");

            this.addJavascriptInterface(new Object() {
                // Install NuwaPlugin
                @JavascriptInterface
                public void install(String pluginId, String json) {
                    // Malformed JSON is printed and the install request dropped; nothing is
                    // reported back to the page.
                    try {
                        JSONObject jObject = new JSONObject(json);
                        pluginManager.sendInstallMessage(mBlendId, pluginId, jObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public void bindAk(String id) {
                    try {
                        // 传入的是ak
                        pluginManager.setCurrentBlendId(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "_nuwaPluginManager");

            // Numeric arguments arrive as strings and go through Integer.parseInt; a non-numeric
            // value throws, is printed and turns the call into a no-op. No exception from these
            // methods ever reaches the page.
            this.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void subscribe(String name, String type) {
                    try {
                        appManager.subscribeApp(name, Integer.parseInt(type));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public void hasSubscribed(String id, String type) {
                    try {
                        appManager.queryAppSubscriptions(id, Integer.parseInt(type));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public void addShortcut(String name, String type) {
                    try {
                        appManager.addShortcut(name, Integer.parseInt(type));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public void stat(int id, String json) {
                    try {
                        // The stat is reported against whatever URL the view shows at the moment
                        // of the call.
                        AppManager.reportStat(NuwaWebview.this.getUrl(), id, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public void enterFullScreen() {
                    try {
                        appManager.enterFullScreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public void exitFullScreen() {
                    try {
                        appManager.exitFullScreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public void setOrientation(int orientation) {
                    try {
                        appManager.setOrientation(orientation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public void getOrientationStatus(String retStr) {
                    try {
                        appManager.getOrientation(Integer.parseInt(retStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @JavascriptInterface
                public boolean hideToolbar() {
                    // Starts as false so the page receives false whenever the toolbar call throws.
                    boolean success = false;
                    try {
                        success = AppManager.hideToolbar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return success;
                }

                @JavascriptInterface
                public boolean showToolbar() {
                    boolean success = false;
                    try {
                        success = AppManager.showToolbar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return success;
                }

                @JavascriptInterface
                public void setMeta(String metaData) {
                    try {
                        appManager.setMeta(metaData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, "_nuwaAppManager");

            // Same pattern: the share type string is parsed as an int, and any failure only prints
            // a stack trace.
            this.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void share(String type, String json) {
                    try {
                        shareManager.share(Integer.parseInt(type), json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "_nuwaShareManager");
        }
    }

    /**
     * Keeps a typed reference because other methods call client-specific methods such as
     * prepareNavigation and onReceivedError.
     */
    void setWebViewClient(NuwaWebViewClient client) {
        this.viewClient = client;
        super.setWebViewClient(client);
    }

    void setWebChromeClient(BlendWebChromeClient client) {
        this.chromeClient = client;
        super.setWebChromeClient(client);
    }

    /*---------------------------whitelist area start---------------------------*/

    /**
     * Add entry to approved list of URLs (whitelist)
     *
     * @param origin
     *            URL regular expression to allow
     * @param subdomains
     *            T=include all subdomains under origin
     */
    private void addWhiteListEntry(String origin, boolean subdomains) {
        try {
            // Unlimited access to network resources
            if (origin.compareTo("*") == 0) {
                LogUtils.d(TAG, "Unlimited access to network resources");
                whiteList.add(Pattern.compile(".*"));
            } else { // specific access
                if (subdomains) {
                    if (origin.startsWith("http")) {
                        whiteList.add(Pattern.compile(origin.replaceFirst("https?://",
                                "^https?://(.*\\.)?")));
                    } else {
                        whiteList.add(Pattern.compile("^https?://(.*\\.)?" + origin));
                    }
                    LogUtils.d(TAG, "Origin to allow with subdomains: %s", origin);
                } else {
                    if (origin.startsWith("http")) {
                        whiteList.add(Pattern.compile(origin.replaceFirst("https?://", "^https?://")));
                    } else {
                        whiteList.add(Pattern.compile("^https?://" + origin));
                    }
                    LogUtils.d(TAG, "Origin to allow: %s", origin);
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "Failed to add origin %s", origin);
        }
    }

    /**
     * Determine if URL is in approved list of URLs to load.
     *
     * @param url
     * @return true if the URL matches the whitelist
     */
    boolean isUrlWhiteListed(String url) {

        // Strip the query part
        int gapPos = url.indexOf("?");
        if (0 < gapPos) {
            url = url.substring(0, gapPos);
        }

        // Check to see if we have matched url previously
        if (whiteListCache.get(url) != null) {
            return true;
        }

        // Look for match in white list
        Iterator<Pattern> pit = whiteList.iterator();
        while (pit.hasNext()) {
            Pattern p = pit.next();
            Matcher m = p.matcher(url);

            // If match found, then cache it to speed up subsequent comparisons
            if (m.find()) {
                whiteListCache.put(url, true);
                return true;
            }
        }
        return false;
    }

    /*---------------------------loadurl related area start---------------------------*/
    /**
     * Load the url into the webview.
     *
     * @param url
     */
    @Override
    public void loadUrl(String url) {

        // Every non-script load updates app bookkeeping. When the parser recognises a light-app
        // URL the view leaves full screen, returns to portrait and marks the app as changed; the
        // landing prefix gets the same screen reset without an app switch. A node is recorded even
        // when the parsed name is empty.
        if (url != null && !url.startsWith("javascript:")) {
            LogUtils.e(TAG, "***loadUrl and url is: " + url);
            String appName = AppInfoParser.getInstance().parseLightAppUrl(url);
            if (!TextUtils.isEmpty(appName)) {
                appManager.exitFullScreen();
                appManager.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// SCREEN_ORIENTATION_PORTRAIT
                AppInfoParser.getInstance().setAppChanged(true);
                AppInfoParser.getInstance().parseAppName(appName);
            } else if (url.startsWith("http://m.baidu.com/lightapp")) {
                appManager.exitFullScreen();
                appManager.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            AppInfoParser.AppNode node = new AppInfoParser.AppNode(appName, url);
            AppInfoParser.getInstance().add(node);

            // The chrome client's load state and the error page are reset before the new load so
            // the previous page's state does not carry over.
            if (this.chromeClient != null) {
                this.chromeClient.resetLoadState();
            }

            ILAErrorPageHandler errHandler = PluginCenter.getInstance(nuwa.getActivity())
                    .getErrorPageHandler();
            if (errHandler != null) {
                errHandler.onPageReset(mBlendId);
            }
        }

        // Blank pages and script URLs bypass history and the initial-url override. Every other
        // load, null included, goes through loadLightAppIntoView, and while the url stack is empty
        // the intent's "url" extra replaces the requested URL.
        if (url != null && (url.equals("about:blank") || url.startsWith("javascript:"))) {
            this.loadUrlNow(url);
        } else {
            String initUrl = getProperty("url", null);
            if (initUrl != null && urls.size() <= 0) {
                this.loadLightAppIntoView(initUrl);
            } else {
                this.loadLightAppIntoView(url);
            }
        }
    }

    /**
     * Load the url into the webview, showing the splashscreen on first launch.
     *
     * @param url
     * @param time
     */
    void loadUrl(String url, int time) {
        String initUrl = getProperty("url", null);
        if (initUrl != null && urls.size() <= 0) {
            this.loadLightAppIntoView(initUrl);
        } else {
            this.loadLightAppIntoView(url, time);
        }
    }

    /**
     * Load URL in webview.
     *
     * @param url
     */
    private void loadLightAppIntoView(final String url) {
        LogUtils.d(TAG, ">>> loadUrl(" + url + ")");
        this.lightAppUrl = url;
        if (this.baseUrl == null && null != url) {
            url.lastIndexOf('/');
            // Set the baseUrl
            this.baseUrl = url;
            if (!useBrowserHistory) {
                this.urls.push(url); // 用于记录跳转的url
            }
        }
        this.loadUrlNow(url);
    }

    /**
     * Starts a watcher that reports a timeout error if the page has not loaded in time. The limit
     * comes from the intent extra "loadUrlTimeoutValue", defaulting to 30000 ms; a non-numeric
     * value throws here on the caller's thread. The generation value is captured now so a later
     * change can cancel this watcher.
     */
    public void startTimeoutTrigger(final String url) {
        LogUtils.e(TAG, "startTimeoutTrigger: " + url);
        final int initialTimeout = this.loadUrlTimeout;
        final int parseInt = Integer.parseInt(this.getProperty("loadUrlTimeoutValue",
                "30000"));

        // Runs on the UI thread: stops the load, marks it stopped for reload, and passes an error
        // to the view client as if the engine had reported it.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!NuwaWebview.this.isDestroyed()) {
                    NuwaWebview.this.stopLoading();
                    NuwaWebview.this.mIsStopLoading = true;
                    LogUtils.e(TAG, "NuwaWebView: TIMEOUT ERROR!");
                    if (NuwaWebview.this.viewClient != null) {
                        String errMsg = "The connection to the server was unsuccessful.";

                        final NuwaWebview webview = NuwaWebview.this;
                        // -8: timeout error code
                        NuwaWebview.this.viewClient.onReceivedError(webview, -8,
                                errMsg, url);
                    }
                }
            }
        };

        // Waits on a background thread, then fires only if the full limit elapsed and the view is
        // alive, not paused, still on the same generation and not yet loaded. With a 30000 ms
        // limit, a loadNotify after 12 s gives d of about 12000, so nothing fires; an early or
        // spurious wakeup is filtered the same way.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                long tStart = System.currentTimeMillis();
                loadWait(parseInt);
                long d = System.currentTimeMillis() - tStart;
                int loadTimeout = NuwaWebview.this.loadUrlTimeout;
                long timeout = parseInt;
                if (!NuwaWebview.this.isDestroyed() && loadTimeout == initialTimeout && d >= timeout
                        && !NuwaWebview.this.isPaused() && !NuwaWebview.this.chromeClient.isPageLoaded()) {
                    NuwaWebview.this.nuwa.getActivity().runOnUiThread(runnable);
                }
            }
        };

        // loadNotify first releases any watcher still waiting from an earlier load, then loadStart
        // clears the flag so the new watcher really blocks; the reverse order would let the new
        // watcher return at once.
        this.nuwa.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NuwaWebview.this.loadNotify();
                NuwaWebview.this.loadStart();
                new Thread(r).start();
            }
        });
    }

    /**
     * Must run before the watcher waits; otherwise a leftover notified flag makes loadWait return
     * immediately.
     */
    void loadStart() {
        synchronized (mLoadSync) {
            mLoadNotified = false;
        }

    }

    /**
     * Returns at once if already notified, else blocks up to time ms; following Object.wait, a
     * time of 0 waits with no limit until loadNotify. An interrupt is printed and ends the wait
     * early.
     */
    void loadWait(int time) {
        synchronized (mLoadSync) {
            if (!mLoadNotified) {
                try {
                    mLoadSync.wait(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wakes every waiter; handleDestroy also calls it so no watcher thread outlives the view while
     * blocked.
     */
    void loadNotify() {
        synchronized (mLoadSync) {
            mLoadNotified = true;
            mLoadSync.notifyAll();
        }
    }

    /**
     * Load the url into the webview.
     *
     * @param url
     */
    void loadUrlNow(final String url) {

        LogUtils.d(TAG, "webview %s >>> loadUrlNow(): %s", mBlendId, url);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        if (Utils.isUrl(uri) && NuwaWebview.this.viewClient != null) {
            NuwaWebview.this.viewClient.prepareNavigation();
        }
        NuwaWebview.super.loadUrl(url);
    }

    /**
     * Load URL in webview, showing the splashscreen when the app is first launched.
     *
     * @param url
     * @param time
     */
    private void loadLightAppIntoView(final String url, final int time) {
        if (!url.startsWith("javascript:") && urls.size() <= 0 && !this.canGoBack()) { // APP第一次启动
            LogUtils.d(TAG, "NuwaActivity.loadUrl(%s, %d)", url, time);
            this.postMessage("splashscreen", "show");
        }
        this.loadLightAppIntoView(url);
    }

    /**
     * Send JavaScript statement back to JavaScript. (This is a convenience
     * method)
     *
     * @param statement
     */
    @Override
    public void sendJavascript(final String statement) {
        if (jsMessageQueue != null) {
            jsMessageQueue.enqueue(statement);
        }
    }

    /**
     * Send a message to all plugins.
     *
     * @param id
     * @param data
     */
    @Override
    public void postMessage(String id, Object data) {
        if (this.pluginManager != null) {
            this.pluginManager.postMessage(mBlendId, id, data);
        }
    }

    /**
     * peek at the truly current URL
     *
     * @return
     */
    private String peekAtUrlStack() {
        if (urls.size() > 0) {
            return urls.peek();
        } else {
            return "";
        }
    }

    void pushUrl(String url) {
        urls.push(url);
    }

    /*---------------------------history operation area start---------------------------*/

    /**
     * Go to previous page in history.
     *
     * @return true if we went back, false if we are already at top
     */
    @Override
    public boolean backHistory() {
        LogUtils.e(TAG, "***backHistory");

        boolean bChanged = AppInfoParser.getInstance().goBack();

        if (bChanged) {
            appManager.exitFullScreen();
            appManager.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 在这里将ErrorPage置为消失状态
        ILAErrorPageHandler errHandler = PluginCenter.getInstance(this.nuwa.getActivity()).getErrorPageHandler();
        if (errHandler != null) {
            errHandler.onPageReset(mBlendId);
        }
        if (this.useBrowserHistory) {
            if (super.canGoBack()) {
                if (this.viewClient != null) {
                    this.viewClient.prepareNavigation();
                }
                super.goBack();
                return true;
            }
        } else {
            if (this.urls.size() > 1) {
                this.urls.pop(); // pop the current one
                this.loadUrl(this.urls.pop()); // 跳转进入上一层url
                return true;
            }
        }
        return false;
    }

    /**
     * Go to next page in history.
     */
    @Override
    public void goForward() {
        LogUtils.e(TAG, "***goForward");
        AppInfoParser.getInstance().goForward();
        super.goForward();
        // 在这里将ErrorPage置为消失状态
        ILAErrorPageHandler errHandler = PluginCenter.getInstance(this.nuwa.getActivity()).getErrorPageHandler();
        if (errHandler != null) {
            errHandler.onPageReset(mBlendId);
        }
    }

    /**
     * Can we go back in history
     *
     * @return
     */
    @Override
    public boolean canGoBack() {

        if (this.useBrowserHistory) {
            return super.canGoBack();
        }
        return this.urls.size() > 1;
    }

    /*---------------------------others area start---------------------------*/

    /**
     * Show web page in webview.
     *
     * @param url
     *            The URL to load
     * @param openExternal
     *            Load url in browser instead of Webview.
     * @param clearHistory
     *            Clear the history stack, so new page becomes top of history
     * @param params
     *            parameters for new app
     */
    @Override
    public void showWebPage(String url, boolean openExternal, boolean clearHistory,
                            HashMap<String, Object> params) {
        LogUtils.d(TAG, "showWebPage(%s, %b, %b, HashMap", url, openExternal, clearHistory);
        if (clearHistory) {
            this.clearHistory();
        }

        // If loading into our webview
        if (!openExternal) {
            // Make sure url is in whitelist
            if (url.startsWith("file://") || (this.baseUrl != null && url.indexOf(this.baseUrl) == 0) || isUrlWhiteListed(url)) {
                // Clear out current url from history, since it will be replaced
                if (clearHistory) {
                    this.urls.clear();
                }
                // Load new URL
                this.loadUrl(url);
            } else { // Load in default viewer if not
                LogUtils.w(TAG,
                        "showWebPage: Cannot load URL into webview since it is not in white list.  Loading into browser instead. (URL="
                                + url + ")");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    this.nuwa.getActivity().startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    LogUtils.e(TAG, "Error loading url " + url, e);
                }
            }
        }
        // Load in default view intent
        else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                this.nuwa.getActivity().startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                LogUtils.e(TAG, "Error loading url " + url, e);
            }
        }
    }

    NuwaInterface getNuwa() {
        return this.nuwa;
    }

    /**
     * Completes a view built with the context-only constructor. The host and id are set before
     * loadConfiguration so registerWebview uses the real id; each call also adds another "*"
     * whitelist entry.
     */
    void bindRuntime(NuwaInterface context, String blendId) {
        this.nuwa = context;
        this.mBlendId = blendId;
        loadConfiguration();
        setup(context.getActivity());
        initGestureDetector(context.getActivity().getBaseContext());
    }

    public String getBlendId() {
        return this.mBlendId;
    }

    /**
     * Reports the title only when this view's own id is not 2 and its blend id is the top layer's,
     * so background views stay silent.
     */
    public void notifyTitleChanged() {
        if (this.getId() != 2
                && LayerManager.getInstance(nuwa.getActivity()).getTopBlendId().equals(this.mBlendId)) {
            postMessage("onReceivedTitle", this.getTitle());
        }
    }

    // 替换blendId，并重新绑定blendid与Webview
    public void setBlendId(String blendId) {
        this.mBlendId = blendId;
        this.pluginManager.registerWebview(this.mBlendId, this, this.nuwa);
    }

    @SuppressWarnings("deprecation")
    private void loadConfiguration() {
        // 设置白名单
        this.addWhiteListEntry("*", true);

        try {
            // 完成plugins的初始化
            this.pluginManager = NuwaPluginManager.getInstance(this.nuwa.getActivity());
            this.pluginManager.registerWebview(this.mBlendId, this, this.nuwa);
            this.appManager = new AppManager(this, this.nuwa);
            this.shareManager = new ShareManager(this);
            this.env = new NuwaEnv(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.useBrowserHistory = true;
    }

    /**
     * Reads the hosting Activity's intent extras; any value type is returned through toString, and
     * a missing bundle or key yields defaultValue.
     */
    private String getProperty(String name, String defaultValue) {
        Bundle bundle = this.nuwa.getActivity().getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }
        Object p = bundle.get(name);
        if (p == null) {
            return defaultValue;
        }
        return p.toString();
    }

    /*---------------------------override api----------------------------*/

    @Override
    public void reload() {
        LogUtils.d(TAG, "reload lightAppUrl %s: , isStopLoading: %b", lightAppUrl, mIsStopLoading);
        if (mIsStopLoading && Build.VERSION.SDK_INT > 10) {
            mIsStopLoading = false;
            this.loadUrl(lightAppUrl);
        } else {
            String url = super.getUrl();
            LogUtils.d("LappHostActivity", "NuwaWebView now reload url is : " + url);
            if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(lightAppUrl)) {
                this.loadUrl(lightAppUrl);
            } else if (TextUtils.isEmpty(url) && TextUtils.isEmpty(lightAppUrl)) {
                this.loadUrl("http://m.baidu.com/lightapp?pname=com.baidu.lightapp.runtime.dn=");
            } else {
                super.reload();
            }
        }
        ILAErrorPageHandler errHandler = PluginCenter.getInstance(this.nuwa.getActivity()).getErrorPageHandler();
        if (errHandler != null) {
            errHandler.onPageReset(mBlendId);
        }
    }

    /**
     * Only volume keys registered through bindButton are consumed and turned into document events;
     * every other key, registered or not, gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // Capture volume button if necessary
        // WebviewJsBridge: 增加对按键事件的接收
        if (keyDownCodes.contains(keyCode)) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                LogUtils.d(TAG, "Down Key Hit");
                this.loadUrl("javascript:nuwa.fireDocumentEvent('volumedownbutton');");
                return true;
            }
            // If volumeup key
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                LogUtils.d(TAG, "Up Key Hit");
                this.loadUrl("javascript:nuwa.fireDocumentEvent('volumeupbutton');");
                return true;
            }
            // 针对其他的按钮，默认采用原生处理的方式
            else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A bound back key fires the 'backbutton' event and reports handled; unbound, the result is
     * whatever backHistory returns. Menu fires its event but still passes to the default handler,
     * while search is fully consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) // Handle the back button
    {
        boolean overriden = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.bound) {
                this.loadUrl("javascript:nuwa.fireDocumentEvent('backbutton');");
            } else {
                overriden = backHistory();
            }
        }
        // Legacy
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.loadUrl("javascript:nuwa.fireDocumentEvent('menubutton');");
            return super.onKeyUp(keyCode, event);
        }
        // WebviewJsBridge: 增加对按钮的响应处理
        // 1. searchbutton 按钮
        else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            this.loadUrl("javascript:nuwa.fireDocumentEvent('searchbutton');");
            return true;
        }
        // 2. 音量增加减少键位的响应
        else if (keyUpCodes.contains(Integer.valueOf(keyCode))) {
            return super.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return overriden;
    }

    /**
     * 绑定退出按钮
     *
     * @param override
     *            T=override default behavior F=use default behavior
     */
    @Override
    public void bindButton(boolean override) {
        this.bound = override;
    }

    /**
     * 绑定按钮事件
     */
    @Override
    public void bindButton(String button, boolean override) {
        if (button.compareTo("volumeup") == 0) {
            keyDownCodes.add(Integer.valueOf(KeyEvent.KEYCODE_VOLUME_UP));
        } else if (button.compareTo("volumedown") == 0) {
            keyDownCodes.add(Integer.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN));
        }
    }

    private void bindButton(int keyCode, boolean keyDown, boolean override) {
        if (keyDown) {
            keyDownCodes.add(Integer.valueOf(keyCode));
        } else {
            keyUpCodes.add(Integer.valueOf(keyCode));
        }
    }

    @Override
    public boolean isBackButtonBound() {
        return this.bound;
    }

    /**
     * The pause event is fired to the page first, then the chrome client's timer controller and
     * the plugins pause. Engine timers stop only when the app must not keep running, and the
     * paused flag also keeps a pending timeout watcher from firing.
     */
    void handlePause(boolean keepRunning) {
        LogUtils.d(TAG, "Handle the pause");
        this.loadUrl("javascript:try{nuwa.fireDocumentEvent('pause');}catch(e){console.log('exception firing pause event from native');};");
        // 在这里暂停真正的定时器
        this.chromeClient.timerController.pause();

        // Forward to plugins
        if (this.pluginManager != null) {
            this.pluginManager.onPauseAll(keepRunning);
        }
        // If app doesn't want to run in background
        if (!keepRunning) { // Pause JavaScript timers
            LogUtils.d(TAG, "pauseTimers");
            this.pauseTimers();
        }
        this.paused = true;

    }

    /**
     * Engine timers resume when they were paused (keepRunning false) or when keepRunningTimer asks
     * for it explicitly; plugins resume and the paused flag is cleared.
     */
    void handleResume(boolean keepRunning, boolean keepRunningTimer) {
        this.loadUrl("javascript:try{nuwa.fireDocumentEvent('resume');}catch(e){console.log('exception firing resume event from native');};");
        // 在这里恢复真正的定时器
        this.chromeClient.timerController.resume();
        // Forward to plugins
        if (this.pluginManager != null) {
            this.pluginManager.onResumeAll(keepRunning);
        }
        // Resume JavaScript timers
        if (!keepRunning || keepRunningTimer) {
            LogUtils.d(TAG, "resumeTimers");
            this.resumeTimers();
        }
        this.paused = false;
    }

    /**
     * Plugins are destroyed first, then any waiting timeout watcher is released, the app parser is
     * cleared and finally the engine view is destroyed.
     */
    void handleDestroy() {
        // Forward to plugins
        if (this.pluginManager != null) {
            this.pluginManager.destroyAll();
        }
        // 释放等待加载超时的线程
        loadNotify();
        AppInfoParser.getInstance().clear();
        this.destroy();

    }

    void onNewIntent(Intent intent) {
        // Forward to plugins
        if (this.pluginManager != null) {
            this.pluginManager.onNewIntentAll(intent);
        }
    }

    /**
     * @return the paused
     */
    @Override
    public boolean isPaused() {
        return paused;
    }

    private boolean hadKeyEvent() {
        return this.handleButton;
    }

    /**
     * clear history
     */
    @Override
    public void clearHistory() {
        super.clearHistory();
        urls.clear();
    }

    /**
     * @return the mFirstDataRecevied
     */
    boolean isFirstDataReceived() {
        return mFirstDataRecevied;
    }

    /**
     * @param dataRecevied
     *            the mFirstDataRecevied to set
     */
    void setFirstDataReceived(boolean dataRecevied) {
        this.mFirstDataRecevied = dataRecevied;
    }

    /**
     * Without object-bridge support the object is exposed through a generated prompt-based wrapper
     * instead of the engine interface.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (!BridgeSupport.isBridgeSupported(this.nuwa.getActivity())) {
            injektObject(object, name);
        } else {
            super.addJavascriptInterface(object, name);
        }
    }

    /**
     * Resends the generated wrappers for every registered object, since script globals do not
     * survive a page load; it does nothing when the object bridge is supported.
     */
    void restoreInjekt() {
        if (!BridgeSupport.isBridgeSupported(this.nuwa.getActivity())) {
            for (InjektObject obj : injektObjects.values()) {
                Log.e(TAG, obj.name);
                injektObject(obj.target, obj.name);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public String invokeInjektmethod(String objName, String mthName, String argsJson) {
        LogUtils.e(TAG, "invokeInjektmethod %s, %s, %s", objName, mthName, argsJson);
        String ret = "";
        InjektObject obj = injektObjects.get(objName);
        if (obj != null) {
            Method mtd = obj.methods.get(mthName);
            if (mtd != null) {
                ArrayList<Object> args = new ArrayList<Object>();
                try {
                    JSONArray tmpArr = new JSONArray(argsJson);
                    for (int i = 0; i < tmpArr.length(); ++i)
                    {
                        args.add(tmpArr.get(i));
                    }
                    // Reflection needs the JSON element types to fit the parameters; for example a
                    // string where an int is declared throws IllegalArgumentException and ends in
                    // createErrorJSON.
                    Object result = mtd.invoke(obj.target, args.toArray());
                    ret = String.valueOf(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    createErrorJSON(e);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    createErrorJSON(e);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    createErrorJSON(e);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    createErrorJSON(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    createErrorJSON(e);
                }
            } else {
                if (BridgeSupport.isDebugEnabled(this.nuwa.getActivity())) {
                    this.loadUrl("javascript:console.error(mtd is null);");
                }
            }
        } else {
            if (BridgeSupport.isDebugEnabled(this.nuwa.getActivity())) {
                this.loadUrl("javascript:console.error(InjektObject is null);");
            }
        }

        return ret;
    }

    @SuppressLint("NewApi")
    private void injektObject(Object object, String name) {
        // Only methods declared on the object's own class that are public and carry
        // @JavascriptInterface are exposed; since the map is keyed by name, the last of several
        // overloads wins.
        Method[] mths = object.getClass().getDeclaredMethods();
        HashMap<String, Method> mtdMaps = new HashMap<String, Method>();

        StringBuffer sb = new StringBuffer();
        // Defines the argument-serialising helper only if the page does not have one yet, so
        // repeated injections reuse it.
        sb.append("if (argsToMsg === undefined) {var argsToMsg = function(args) {var tmpArr = [];for (var i in args) tmpArr.push(args[i]);return JSON.stringify(tmpArr);};}");
        sb.append("window." + name + " = {");

        for (Method method : mths) {
            if (Modifier.isPublic(method.getModifiers()) && method.isAnnotationPresent(JavascriptInterface.class)) {
                String mName = method.getName();
                mtdMaps.put(mName, method);

                // For object "system" this emits getSystemType : function() { return
                // prompt(argsToMsg(arguments), 'injekt:' + JSON.stringify(['system',
                // 'getSystemType'])); }, so the prompt text carries the arguments and the default
                // value names the target.
                sb.append(mName + " : function() {");
                // 返回值
                sb.append("return prompt(argsToMsg(arguments), 'injekt:' + JSON.stringify(");
                sb.append("[" + "'" + name + "', '" + mName + "'" + "]");
                sb.append("));},");
            }
        }
        sb.append("};");

        // The registry is updated before the script is sent, so restoreInjekt and
        // invokeInjektmethod can find the object.
        injektObjects.put(name, new InjektObject(name, object, mtdMaps));
        this.sendJavascript(sb.toString());
    }

    @SuppressWarnings("unused")
    private final class InjektObject {

        Object target;
        String name;
        HashMap<String, Method> methods;

        InjektObject(String name, Object target, HashMap<String, Method> methods) {
            this.name = name;
            this.target = target;
            this.methods = methods;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Prints each throwable of the cause chain, outermost first, into one string.
     */
    private String getErrorStack(Throwable tr) {
        Throwable thrown = tr;

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        while (thrown != null) {
            thrown.printStackTrace(pw);
            thrown = thrown.getCause();
        }
        String s = sw.toString();
        pw.close();
        return s;
    }

    /**
     * In debug mode only, the message and stack go to the page console as a JSON object; otherwise
     * the error is not reported to the page at all.
     */
    private void createErrorJSON(Throwable tr) {
        JSONObject json = new JSONObject();
        if (BridgeSupport.isDebugEnabled(this.nuwa.getActivity())) {
            try {
                json.put("Error_Message", tr.getMessage());
                json.put("Error_Stack", getErrorStack(tr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.d(TAG, "javascript:console.log(" + getErrorStack(tr) + ");");
            this.loadUrl("javascript:console.error(" + json + " );");
        }
    }
}
