/*
 * Each test starts from cleared LayerManager statics, and setUp opens the player activity, so
 * every test gets a fresh base layer "0". Tests reach JS interfaces by name through the shadow
 * WebView and read the RecordingWebView shadow to see what each page was sent. Page loads are
 * simulated with finishPage. Work that reaches the page from other threads is awaited by polling:
 * each pass idles the main looper, then checks a condition, until a ten-second deadline passes.
 * tearDown waits for the cover timers, destroys the activity and resets the statics again, and a
 * reflection helper also shuts down the plugin manager's install looper.
 */
package com.baidu.sumeru.nuwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.baidu.sumeru.lightapp.activity.LightAppPlayerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBlendWebView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.baidu.testing.RecordingWebView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player screen as the app starts it past the licence check (LightAppPlayerActivity with the
 * extras launchLightApp puts): base layer, layers pushed and popped through lc_bridge, and results
 * returned to the page through the message queue. The web view runs no JS: the test fires the
 * engine's page callbacks and calls the JS objects itself, and reads the scripts the runtime
 * loaded into each page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class LayerPlayerTest {

    /**
     * Built once per test. The other page URLs used by the tests are made by replacing part of
     * this one.
     */
    private String appUrl;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<LightAppPlayerActivity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // LayerManager keeps layers, history and its instance in static fields, so anything left
        // by an earlier test is cleared before the screen is built.
        resetStatics();
        // The mounted state is set before the URL is built from the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();

        appUrl = "file://" + Environment.getExternalStorageDirectory() + "/baidu/hybrid/"
                + app.getPackageName() + "/www/index.html";
        // the extras LightAppRuntime.launchLightApp puts
        Intent intent = new Intent(app, LightAppPlayerActivity.class);
        intent.putExtra("_runtime_act_impl", "com.baidu.lappgui.LappHostActivity");
        intent.putExtra("_enable_hide_toolbar", false);
        intent.putExtra("_lightapp_url", appUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() takes the activity through create, start and resume, so the base layer exists
        // once it returns.
        controller = Robolectric.buildActivity(LightAppPlayerActivity.class, intent).setup();
        activity = controller.get();
        // Runs any work that start-up posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        // the loading covers time out on threads of their own after 600 ms
        Thread.sleep(700);
        // The cover threads post their removal to the main looper, so it is idled before the
        // activity is destroyed.
        ShadowLooper.idleMainLooper();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper();
        // Clearing again keeps this screen's layers out of later test classes.
        resetStatics();
    }

    @Test
    public void pageLoadsIntoBaseLayerOfPlayerScreen() throws Exception {
        // The history prints as a list of layer ids, so "[0]" means only the base layer is
        // present.
        assertEquals("[0]", LayerManager.layerHistory.toString());
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        assertEquals("0", base.getBlendId());
        // the base layer sits in the screen's root view, which is in the activity's window
        View layer = (View) base.getParent().getParent();
        assertSame(LayerManager.layerContainer, layer.getParent());
        // The container's root view is the decor view only when the container is attached to the
        // activity's window.
        assertSame(activity.getWindow().getDecorView(), LayerManager.layerContainer.getRootView());
        // loaded lists every URL and script the recording shadow saw loaded into this view.
        assertTrue(recorder(base).loaded.contains(appUrl));
        assertNotNull(jsObject(base, "lc_bridge"));
        assertNotNull(jsObject(base, "_nuwaExec"));

        // the engine reports the page: the runtime injects nuwa.js and tells the page its layer loaded
        finishPage(base, appUrl);
        // isBorn is expected to be set once the finished callback has run.
        assertTrue(base.isBorn);
        // These scripts come from other threads, so they are awaited rather than asserted at once.
        awaitScript(base, "nuwa.callbackSuccess");
        awaitScript(base, "'layerLoadFinish'");
        assertTrue(recorder(base).loadedContaining("window._injektNuwaEnv"));
    }

    @Test
    public void layerPushedThroughBridgeShowsAndGoBackPopsIt() throws Exception {
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        finishPage(base, appUrl);
        JsToNativeBridge bridge = (JsToNativeBridge) jsObject(base, "lc_bridge");
        String url2 = appUrl.replace("index.html", "list.html");

        // Preparing loads the "list" page without showing it. The idle runs the work that
        // prepareLayer posted.
        bridge.prepareLayer("list", "{\"url\":\"" + url2 + "\"}");
        ShadowLooper.idleMainLooper();
        // The layer is read from LayerManager's private static "layers" map.
        BlendWebView second = layerWebView("list");
        assertTrue(recorder(second).loaded.contains(url2));
        final Layer secondLayer = (Layer) second.getParent().getParent();
        finishPage(second, url2);
        // a prepared layer shows its loading cover for at least 600 ms
        assertEquals(2, secondLayer.getChildCount());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return secondLayer.getChildCount() == 1;
            }
        }, "loading cover removed");

        // The slide lasts 300 ms, so the looper is then moved 400 ms ahead to run the animation
        // past its end.
        bridge.resumeLayer("list", "{\"fx\":\"slide\",\"duration\":300}");
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("[0, list]", LayerManager.layerHistory.toString());
        assertSame(second, LayerManager.getInstance(null).getTopWebView());
        Layer baseLayer = (Layer) base.getParent().getParent();
        assertEquals(View.VISIBLE, secondLayer.getVisibility());
        // The layer underneath is hidden, not removed, so going back can show it again.
        assertEquals(View.INVISIBLE, baseLayer.getVisibility());
        assertTrue(recorder(base).loadedContaining("'layerShowEnd'"));

        // back with history inside the top layer goes back there and tells the pages
        shadowOf((WebView) second.getWebView()).setCanGoBack(true);
        activityGoBack();
        assertTrue(recorder(base).loadedContaining("'layerGoBack'"));
        assertEquals("[0, list]", LayerManager.layerHistory.toString());

        // without history the layer is popped: the pages hear it and the base layer shows again
        shadowOf((WebView) second.getWebView()).setCanGoBack(false);
        // Without history, going back pops the layer. The 400 ms idle lets the pop animation
        // finish before visibility is checked.
        activityGoBack();
        assertTrue(recorder(base).loadedContaining("'layerPoped'"));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("[0]", LayerManager.layerHistory.toString());
        assertSame(base, LayerManager.getInstance(null).getTopWebView());
        assertEquals(View.VISIBLE, baseLayer.getVisibility());
        assertEquals(View.INVISIBLE, secondLayer.getVisibility());
    }

    @Test
    public void runtimeBridgeCallReturnsResultThroughQueue() throws Exception {
        final BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        finishPage(base, appUrl);
        // The interface is used as a plain Object and its methods are found by name through
        // reflection.
        final Object appManager = jsObject(base, "_nuwaAppManager");
        // the page's call arrives on the JS bridge thread
        Thread jsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call is made with callback id "7", and the result is expected under that
                    // same id.
                    appManager.getClass().getMethod("getOrientationStatus", String.class).invoke(appManager, "7");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        jsThread.start();
        // Joining ensures the call has returned before the wait for its script begins.
        jsThread.join();
        awaitScript(base, "javascript:try{nuwa.am._emit(7, 'success', '{\"orientation\":");
    }

    @Test
    public void subLayerInBaseLayerHearsLayerEvents() throws Exception {
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        finishPage(base, appUrl);
        JsToNativeBridge bridge = (JsToNativeBridge) jsObject(base, "lc_bridge");
        // subLayer is true, and the layer is resumed straight away without waiting for its page.
        bridge.prepareLayer("side", "{\"url\":\"" + appUrl.replace("index", "side") + "\",\"subLayer\":true}");
        bridge.resumeLayer("side", "{}");
        ShadowLooper.idleMainLooper();
        // A sub-layer is looked up in the "subLayers" map, not in "layers".
        BlendWebView side = layerWebView("subLayers", "side");
        // placed inside the base page, not pushed as a layer of its own
        assertSame(base.getWebView(), ((View) side.getParent().getParent()).getParent());
        // The history is unchanged because a sub-layer is not pushed.
        assertEquals("[0]", LayerManager.layerHistory.toString());

        WebView wv = (WebView) base.getWebView();
        // Only the base page's finished callback fires here, yet the sub-layer page must still
        // receive the layerLoadFinish event.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, appUrl);
        assertTrue(recorder(side).loadedContaining("'layerLoadFinish'"));
    }

    @Test
    public void sliderPageLoadLeavesItsLayerAlone() throws Exception {
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        finishPage(base, appUrl);
        JsToNativeBridge bridge = (JsToNativeBridge) jsObject(base, "lc_bridge");
        String menu = appUrl.replace("index", "menu");
        // The id "0" targets the base layer, and sliderLayer makes this page the layer's slider
        // page rather than a new layer.
        bridge.prepareLayer("0", "{\"url\":\"" + menu + "\",\"sliderLayer\":true}");
        ShadowLooper.idleMainLooper();
        Layer layer = (Layer) base.getParent().getParent();
        // The slider view is reached through a private field of the layer.
        BlendWebView slider = ReflectionHelpers.getField(layer, "sliderWebView");
        assertTrue(recorder(slider).loaded.contains(menu));

        finishPage(slider, menu);
        // After the slider page finishes, the layer's URL must still be the base page's URL.
        assertEquals(appUrl, layer.currentLayerUrl());
    }

    @Test
    public void htmlLoadedIntoBaseLayerGivesPagesItsEnv() throws Exception {
        RuntimeWebPlayerActivityBase host = (RuntimeWebPlayerActivityBase) LayerManager.getInstance(null).getNuwaInterface();
        // The HTML is loaded with appUrl as its base URL. The page's env must then report that URL
        // as APP_URL.
        host.loadLightApp("<p>offline</p>", appUrl);
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        assertEquals("<p>offline</p>", shadowOf((WebView) base.getWebView()).getLastLoadDataWithBaseURL().data);
        JsToNativeBridge bridge = (JsToNativeBridge) jsObject(base, "lc_bridge");
        assertEquals(appUrl, new JSONObject(bridge.getEnv()).getString("APP_URL"));
    }

    @Test
    public void pullDownTellsPageAndStopRefreshEndsIt() throws Exception {
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        JsToNativeBridge bridge = (JsToNativeBridge) jsObject(base, "lc_bridge");
        // Pull-to-refresh is enabled on the base layer, with custom pull text.
        bridge.layerSetPullRefresh("0", true, "{\"pullText\":\"Pull me\"}");
        ShadowLooper.idleMainLooper();
        PullToRefreshBlendWebView ptr = (PullToRefreshBlendWebView) base.getParent();
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

        long t = SystemClock.uptimeMillis();
        // A 400 px drag: down at y 100, moves to 300 and 500, then up at 500, with events 10 ms
        // apart at x 50.
        float[] ys = {100, 300, 500, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 50, ys[i], 0));
        }
        // After the drag the wrapper must be refreshing and the page must have received
        // layerPullDown.
        assertTrue(ptr.isRefreshing());
        assertTrue(recorder(base).loadedContaining("'layerPullDown'"));

        bridge.layerStopRefresh("0");
        ShadowLooper.idleMainLooper();
        assertFalse(ptr.isRefreshing());
        // Stopping the refresh must also scroll the wrapper back to its top.
        assertEquals(0, ptr.getScrollY());
    }

    @Test
    public void layerGroupShowsPagesAndReportsSelection() throws Exception {
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        finishPage(base, appUrl);
        JsToNativeBridge bridge = (JsToNativeBridge) jsObject(base, "lc_bridge");
        String a = appUrl.replace("index", "a");
        String b = appUrl.replace("index", "b");
        // The group "tabs" starts on page "b". Page "a" has autoload set, and the group sits 40
        // from the top.
        bridge.addLayerGroup("{\"id\":\"tabs\",\"active\":\"b\",\"infos\":[{\"id\":\"a\",\"url\":\"" + a
                + "\",\"autoload\":true},{\"id\":\"b\",\"url\":\"" + b + "\"}]}", "{\"top\":40}");
        ShadowLooper.idleMainLooper();
        Layer baseLayer = (Layer) base.getParent().getParent();
        LayerGroup group = null;
        // The group is found by type among the base layer's children. If more than one matched,
        // the last would be kept.
        for (int i = 0; i < baseLayer.getChildCount(); i++) {
            if (baseLayer.getChildAt(i) instanceof LayerGroup) {
                group = (LayerGroup) baseLayer.getChildAt(i);
            }
        }
        assertEquals(2, group.getAdapter().getCount());
        // Index 1 is "b", the active page from the JSON.
        assertEquals(1, group.getCurrentItem());
        // the selected page is loaded on selection, the other because of autoload
        for (PullToRefreshBlendWebView page : group.getAllWebViews()) {
            BlendWebView view = page.getRefreshableView();
            // Each page must have loaded its own URL: "b" because it is selected, "a" because of
            // autoload.
            assertTrue(recorder(view).loaded.contains(view.getBlendId().equals("a") ? a : b));
        }
        assertTrue(recorder(base).loadedContaining("'groupSelected'", "event['layerId']='b'"));

        // Showing "a" moves to index 0 and reports the selection of "a" to the base page.
        bridge.showLayerInGroup("tabs", "a");
        ShadowLooper.idleMainLooper();
        assertEquals(0, group.getCurrentItem());
        assertTrue(recorder(base).loadedContaining("'groupSelected'", "event['layerId']='a'"));

        // removing the page before the shown one keeps back on the shown page
        bridge.removeLayerInGroup("tabs", "a", "b");
        ShadowLooper.idleMainLooper();
        assertEquals(1, group.getAdapter().getCount());
        assertEquals(0, group.getCurrentItem());
        // The group does not add to the back history, so nothing is left to go back to.
        assertFalse(LayerManager.getInstance(null).canGoBack());
    }

    @Test
    public void resumingTheShownLayerKeepsItVisible() throws Exception {
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        finishPage(base, appUrl);
        JsToNativeBridge bridge = (JsToNativeBridge) jsObject(base, "lc_bridge");
        // The base layer is resumed while it is already on top, which must not hide it.
        bridge.resumeLayer("0", "{\"fx\":\"slide\",\"duration\":300}");
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, ((View) base.getParent().getParent()).getVisibility());
    }

    @Test
    public void shortcutOfUnknownTypeAnswersOnlyWithError() throws Exception {
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        finishPage(base, appUrl);
        Object appManager = jsObject(base, "_nuwaAppManager");
        // The unknown type "x" is sent with callback id 5.
        appManager.getClass().getMethod("addShortcut", String.class, String.class)
                .invoke(appManager, "{\"type\":\"x\"}", "5");
        awaitScript(base, "nuwa.am._emit(5, 'error'");
        // The sleep and idle give a late success time to arrive. None must be seen after the
        // error.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(recorder(base).loadedContaining("nuwa.am._emit(5, 'success'"));
    }

    @Test
    public void alertFromPageAnswersWithButton() throws Exception {
        BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        JsToNativeBridge bridge = (JsToNativeBridge) jsObject(base, "lc_bridge");
        // layer, alert id, message, title, button
        bridge.showAlert("0", "saved", "Your note is saved", "Note", "OK");
        ShadowLooper.idleMainLooper();
        // The bridge's alert must appear as the latest dialog, with the given title.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Note", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The page is told which alert was answered and that the positive button gave "ok".
        assertTrue(recorder(base).loadedContaining("'showAlert'", "event['alertId']='saved'", "event['result']='ok'"));
    }

    @Test
    public void pageThatNeverFinishesGetsTimeoutCoverAndRefreshReloadsIt() throws Exception {
        final BlendWebView base = LayerManager.getInstance(null).getTopWebView();
        final Layer layer = (Layer) base.getParent().getParent();
        // The 100 ms timeout is put on the already-running activity's intent before the page is
        // started.
        activity.getIntent().putExtra("loadUrlTimeoutValue", "100");
        WebView wv = (WebView) base.getWebView();
        // Only the started callback fires, so the page never finishes and the timeout must put a
        // cover over it.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, appUrl, null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layer.getChildCount() == 2;
            }
        }, "timeout cover");
        View cover = layer.getChildAt(1);
        // The refresh button is found by its resource name, since its id is looked up at run time.
        View refresh = cover.findViewById(activity.getResources().getIdentifier("btn_refresh", "id", activity.getPackageName()));
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // Clearing the list means the later check can pass only by a new load after the click.
        recorder(base).loaded.clear();

        refresh.performClick();
        ShadowLooper.idleMainLooper();
        // The click must remove the cover and reload the app URL.
        assertEquals(1, layer.getChildCount());
        assertTrue(recorder(base).loaded.contains(appUrl));
    }

    // ---- helpers ----

    private void activityGoBack() {
        ((RuntimeWebPlayerActivityBase) LayerManager.getInstance(null).getNuwaInterface()).goBack();
    }

    /**
     * Looks in the "layers" map, where pushed layers are kept.
     */
    private static BlendWebView layerWebView(String layerId) throws Exception {
        return layerWebView("layers", layerId);
    }

    /**
     * map names a static Map field of LayerManager, read with a null target. The web view is
     * unwrapped from its pull-to-refresh wrapper.
     */
    private static BlendWebView layerWebView(String map, String layerId) throws Exception {
        Field f = LayerManager.class.getDeclaredField(map);
        f.setAccessible(true);
        Layer layer = ((Map<String, Layer>) f.get(null)).get(layerId);
        return layer.getWebView().getRefreshableView();
    }

    /**
     * Returns the object the runtime registered under this JS name, or null if none was
     * registered.
     */
    private static Object jsObject(BlendWebView view, String name) {
        return shadowOf((WebView) view.getWebView()).getJavascriptInterface(name);
    }

    /**
     * The Config annotation installs RecordingWebView as the shadow, so this cast holds for every
     * web view.
     */
    private static RecordingWebView recorder(BlendWebView view) {
        return (RecordingWebView) Shadow.extract(view.getWebView());
    }

    /** fires the page callbacks through the engine's client, as the WebView would */
    private static void finishPage(BlendWebView view, String url) {
        WebView wv = (WebView) view.getWebView();
        // Started and then finished, in the order a real WebView reports them.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        // Runs the work the callbacks posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** waits for work of the runtime's threads to reach the page through the main looper */
    private static void awaitScript(final BlendWebView view, final String part) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder(view).loadedContaining(part);
            }
        }, "script with " + part);
    }

    private static void await(Callable<Boolean> condition, String what) throws Exception {
        // The deadline is ten seconds, and each pass runs the main looper before checking, then
        // sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails on every call and carries the name of what was being waited for.
        assertFalse("timed out waiting for " + what, true);
    }

    private static void resetStatics() throws Exception {
        // These maps are static, so they are cleared in place through reflection.
        for (String name : new String[] {"layers", "subLayers", "reusedFlags", "layerProperties", "layerAddFlags"}) {
            Field f = LayerManager.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
        LayerManager.layerHistory.clear();
        // Nulling the instance makes the next getInstance build a new manager. The other fields
        // held the previous screen.
        for (String name : new String[] {"instance", "activity", "layerContainer", "lightAppGuiCallback"}) {
            Field f = LayerManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // the plugin manager's install thread would reach the next test's screen
        Field pm = NuwaPluginManager.class.getDeclaredField("instance");
        pm.setAccessible(true);
        // If a manager exists, its install looper is quit before the instance is dropped.
        if (pm.get(null) != null) {
            Field handler = NuwaPluginManager.class.getDeclaredField("installHandler");
            handler.setAccessible(true);
            ((android.os.Handler) handler.get(pm.get(null))).getLooper().quit();
        }
        pm.set(null, null);
    }
}
