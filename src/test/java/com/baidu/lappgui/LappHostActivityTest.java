/*
 * Robolectric tests of the light-app host screen, each starting it through HostScreen.start with a
 * page URL and a flag, then driving the web view client, key events or popups and reading back
 * views, toasts and the web view's last loaded URL. HostScreen.idle follows each injected engine
 * callback so the main-thread work it posts has run before anything is asserted. The user-guide
 * test clears the shared flag file first, because an earlier run that showed the guide would
 * otherwise suppress it.
 */
package com.baidu.lappgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.lappgui.ui.LightAppUserGuideWindow;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LappHostActivityTest {
    private static final String URL = "file:///sdcard/baidu/hybrid/www/index.html";

    @Test
    public void showsHostScreenWithPageLoaded() {
        HostScreen s = HostScreen.start(URL, false);
        assertNotNull(s.host);
        // The host must hand back the very activity instance it was started in.
        assertSame(s.activity, s.host.getActivity());
        assertEquals(URL, shadowOf(s.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, s.view("runtime_toolbar_root").getVisibility());
    }

    @Test
    public void storeUrlGetsPackageNameOnlyOnce() {
        // The store URL is a static constant, so a second start would reveal any repeated change
        // to it; the expected value carries the package name once.
        HostScreen.start(URL, true);
        HostScreen.start(URL, true);
        assertEquals("http://m.baidu.com/lightapp?pname=cn.ixririx.shop=", Constants.LIGHT_APP_STORE);
    }

    @Test
    public void loadFailureShowsErrorPageWithHint() {
        HostScreen s = HostScreen.start(URL, true);
        shadowOf(s.webView).getWebViewClient().onReceivedError(s.webView, -2, "net::ERR", URL);
        HostScreen.idle();
        TextView hint = (TextView) s.view("runtime_error_hint");
        assertNotNull(hint);
        // The hint sits inside a container, and it is that parent whose visibility the error page
        // switches.
        assertEquals(View.VISIBLE, ((View) hint.getParent()).getVisibility());
        assertEquals(s.activity.getString(ResHelper.getStringByName("runtime_error_network_hint")),
                hint.getText().toString());
    }

    @Test
    public void userGuideShowsOnceOnSubscribablePage() {
        String appUrl = "http://m.baidu.com/lightapp/12345";
        // a device where no light app has shown the guide yet (the flag file is shared storage)
        new File(Constants.LAPP_TEMP_FILE_PATH, Constants.LAPP_TEMP_FILE_NAME).delete();
        HostScreen s = HostScreen.start(appUrl, false);
        shadowOf(s.webView).getWebViewClient().onPageStarted(s.webView, appUrl, null);
        HostScreen.idle();
        PopupWindow guide = shadowOf(s.activity.getApplication()).getLatestPopupWindow();
        assertTrue(guide instanceof LightAppUserGuideWindow);
        assertTrue(guide.isShowing());
        guide.getContentView().performClick();
        assertFalse(guide.isShowing());
        // A second page start on the same URL must not reopen the guide that was dismissed.
        shadowOf(s.webView).getWebViewClient().onPageStarted(s.webView, appUrl, null);
        HostScreen.idle();
        assertFalse(guide.isShowing());
    }

    @Test
    public void backOnFirstPageAsksToPressAgain() {
        HostScreen s = HostScreen.start(URL, true);
        s.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(s.activity.getString(ResHelper.getStringByName("runtime_back_confirm")),
                ShadowToast.getTextOfLatestToast());
    }
}
