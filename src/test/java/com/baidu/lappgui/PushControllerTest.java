package com.baidu.lappgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.lappgui.data.LightAppRequester;
import com.baidu.lappgui.server.AppInfoService;
import com.baidu.sumeru.lightapp.gui.api.ILAAppManager;
import com.baidu.sumeru.lightapp.gui.api.LAGUIProxyHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The page's app and share managers (PushController, set in LAGUIProxyHub by the host screen).
 */
@RunWith(RobolectricTestRunner.class)
public class PushControllerTest {
    private static final String APP_URL = "http://m.baidu.com/lightapp/12345";

    private final String[] result = new String[1];
    private final ILAAppManager.SubscribeCallback callback = new ILAAppManager.SubscribeCallback() {
        public void onSuccess() {
            result[0] = "ok";
        }

        public void onError(int code, String msg) {
            result[0] = "error " + code;
        }
    };

    /** The host screen showing the page of light app 12345, as the engine reports it. */
    private HostScreen openApp() {
        HostScreen s = HostScreen.start(APP_URL, false);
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
        boolean handled = LAGUIProxyHub.getInstance().getLAShareManager().share(null,
                "{\"title\":\"T\",\"content\":\"see this\",\"linkUrl\":\"" + APP_URL + "\"}");
        HostScreen.idle();
        assertTrue(handled);
        Intent chooser = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(string("runtime_share_channel"), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("see this", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addToDesktopSendsInstallShortcutWithAppName() throws Exception {
        AppInfoService service = new AppInfoService();
        try {
            service.addApp("12345", "Weather", "Forecasts", APP_URL, 0x2196F3);
            String old = LightAppRequester.APP_INFO_URL;
            LightAppRequester.APP_INFO_URL = service.getInfoUrl();
            HostScreen s = openApp();
            LAGUIProxyHub.getInstance().getLAAppManager().addShortcut(s.activity, "12345");
            Intent shortcut = null;
            for (int i = 0; i < 200 && shortcut == null; i++) {
                HostScreen.idle();
                for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if ("Weather".equals(b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                        shortcut = b;
                    }
                }
                Thread.sleep(50);
            }
            assertNotNull(shortcut);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
            assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        } finally {
            service.stop();
        }
    }

    @Test
    public void subscribingCurrentAppMarksItSubscribed() {
        openApp();
        ILAAppManager manager = LAGUIProxyHub.getInstance().getLAAppManager();
        assertFalse(manager.hasSubscribed("12345"));
        manager.subscribeByAppid("12345", callback);
        HostScreen.idle();
        assertEquals("ok", result[0]);
        assertTrue(manager.hasSubscribed("12345"));
    }

    @Test
    public void subscribingOfflineReportsNetworkError() {
        openApp();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        LAGUIProxyHub.getInstance().getLAAppManager().subscribeByAppid("12345", callback);
        assertEquals("error 201", result[0]);
        assertEquals(String.format(string("runtime_try_later"), string("runtime_network_connect_fail")),
                ShadowToast.getTextOfLatestToast());
    }
}
