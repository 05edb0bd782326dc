/*
 * Drives the app and share managers that the host screen installs in LAGUIProxyHub, against an
 * AppInfoService the tests start locally and point LightAppRequester at. Each test opens the page
 * of app 12345 by reporting onPageStarted to the web view client, then calls the managers directly
 * or through the toolbar menu and checks started intents, launcher broadcasts, toasts and the
 * subscribed state. Subscribing sends an install-shortcut broadcast whose launch intent carries
 * the app URL, and the My Apps grid then lists the app until its delete button unsubscribes it.
 */
package com.baidu.lappgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.lappgui.data.LightAppRequester;
import com.baidu.lappgui.myapp.DragGridView;
import com.baidu.lappgui.myapp.ItemInfo;
import com.baidu.lappgui.myapp.LauncherActivity;
import com.baidu.lappgui.server.AppInfoService;
import com.baidu.lappgui.settings.Screens;
import com.baidu.sumeru.lightapp.gui.api.ILAAppManager;
import com.baidu.sumeru.lightapp.gui.api.LAGUIProxyHub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The page's app and share managers (PushController, set in LAGUIProxyHub by the host screen).
 */
@RunWith(RobolectricTestRunner.class)
public class PushControllerTest {
    private static final String APP_URL = "http://m.baidu.com/lightapp/12345";

    /**
     * One-element array so the anonymous callback can record its outcome; it stays null until
     * either callback method runs.
     */
    private final String[] result = new String[1];
    private final ILAAppManager.SubscribeCallback callback = new ILAAppManager.SubscribeCallback() {
        public void onSuccess() {
            result[0] = "ok";
        }

        public void onError(int code, String msg) {
            // Keeps only the code, not the message, so a test can compare the outcome as a fixed
            // string.
            result[0] = "error " + code;
        }
    };

    private AppInfoService service;
    private String oldInfoUrl;

    @Before
    public void startInfoService() throws IOException {
        service = new AppInfoService();
        service.addApp("12345", "Weather", "Forecasts", APP_URL, 0x2196F3);
        // The static info URL is swapped for the local service's and restored after each test, so
        // later tests see the address they expect.
        oldInfoUrl = LightAppRequester.APP_INFO_URL;
        LightAppRequester.APP_INFO_URL = service.getInfoUrl();
    }

    @After
    public void stopInfoService() {
        LightAppRequester.APP_INFO_URL = oldInfoUrl;
        service.stop();
    }

    /** The host screen showing the page of light app 12345, as the engine reports it. */
    private HostScreen openApp() {
        HostScreen s = HostScreen.start(APP_URL, false);
        // Reporting the page start as the engine would, then idling, lets the host act on the app
        // URL before a test touches the managers.
        shadowOf(s.webView).getWebViewClient().onPageStarted(s.webView, APP_URL, null);
        HostScreen.idle();
        return s;
    }

    private String string(String name) {
        return RuntimeEnvironment.getApplication().getString(ResHelper.getStringByName(name));
    }

    @Test
    public void shareWithoutShareSdkOffersSystemChooser() {
        HostScreen s = openApp();
        // Without a share SDK the call must still return true and start a chooser.
        boolean handled = LAGUIProxyHub.getInstance().getLAShareManager().share(null,
                "{\"title\":\"T\",\"content\":\"see this\",\"linkUrl\":\"" + APP_URL + "\"}");
        HostScreen.idle();
        assertTrue(handled);
        Intent chooser = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(string("runtime_share_channel"), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual send intent, whose text is the content field of the
        // payload.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("see this", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Waits for the launcher broadcast naming the app Weather. */
    private static Intent shortcutBroadcast() throws InterruptedException {
        // Polls for up to 200 rounds with a 50 ms sleep each, giving up after at least 10 seconds;
        // each round runs the main looper first so work posted from other threads can send the
        // broadcast.
        for (int i = 0; i < 200; i++) {
            HostScreen.idle();
            for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // Matching on the shortcut name skips unrelated broadcasts, and since every
                // broadcast sent so far stays in the list, one sent before this call is also
                // found.
                if ("Weather".equals(b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                    assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", b.getAction());
                    return b;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no shortcut broadcast");
    }

    @Test
    public void addToDesktopSendsInstallShortcutWithAppName() throws Exception {
        HostScreen s = openApp();
        LAGUIProxyHub.getInstance().getLAAppManager().addShortcut(s.activity, "12345");
        assertNotNull(shortcutBroadcast().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }

    /** Taps the toolbar's menu button, then the menu row with the given title. */
    private void chooseMenu(HostScreen s, String stringName) {
        s.view("runtime_button_menu").performClick();
        HostScreen.idle();
        ArrayList<View> rows = new ArrayList<View>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(rows, string(stringName), View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        HostScreen.idle();
    }

    @Test
    public void subscribingFromMenuPutsAppIntoMyAppsAndDeletingTakesItOut() throws Exception {
        HostScreen s = openApp();
        ILAAppManager manager = LAGUIProxyHub.getInstance().getLAAppManager();
        assertFalse(manager.hasSubscribed("12345"));
        chooseMenu(s, "runtime_menu_subcribe");
        assertTrue(manager.hasSubscribed("12345"));
        Intent open = shortcutBroadcast().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(APP_URL, open.getStringExtra("_lightapp_url"));
        assertEquals(string("runtime_shortcut_tips"), ShadowToast.getTextOfLatestToast());

        chooseMenu(s, "runtime_menu_my_app");
        LauncherActivity launcher = Screens.follow(s.activity, LauncherActivity.class);
        final DragGridView grid = (DragGridView) launcher.getActivity()
                .findViewById(ResHelper.getIdByName("runtime_gridview"));
        // The launcher's grid is filled later than the screen opens, so the test waits until its
        // adapter holds exactly one item.
        Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("12345", ((ItemInfo) grid.getAdapter().getItem(0)).getSource().getAppid());
        TextView title = (TextView) grid.getViews().get(0).findViewById(ResHelper.getIdByName("text"));
        assertEquals("Weather", title.getText().toString());

        // long press: edit mode shows the item's delete button; tapping it unsubscribes
        Rect r = new Rect();
        grid.getViews().get(0).getHitRect(r);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down then an up at the item's centre with a second of looper time after each; the
            // second after the down passes the long-press timeout, which is what puts the grid in
            // edit mode.
            MotionEvent e = MotionEvent.obtain(0, 0, action, r.exactCenterX(), r.exactCenterY(), 0);
            grid.dispatchTouchEvent(e);
            e.recycle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        View delete = grid.getViews().get(0).findViewById(ResHelper.getIdByName("runtime_delete"));
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Screens.idle();
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(manager.hasSubscribed("12345"));
    }

    @Test
    public void subscribingOfflineReportsNetworkError() {
        openApp();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network simulates being offline; no idle follows the subscribe call, so
        // the error callback and the toast must arrive synchronously.
        shadowOf(cm).setActiveNetworkInfo(null);
        LAGUIProxyHub.getInstance().getLAAppManager().subscribeByAppid("12345", callback);
        assertEquals("error 201", result[0]);
        assertEquals(String.format(string("runtime_try_later"), string("runtime_network_connect_fail")),
                ShadowToast.getTextOfLatestToast());
    }
}
