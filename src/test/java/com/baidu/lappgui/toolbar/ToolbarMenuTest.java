/*
 * Tests the host screen's toolbar: the menu popup and its items, opening settings, refresh,
 * showing or hiding the toolbar by URL, and share. openMenu starts a host screen and taps the menu
 * button. tapMenu collects the title views from the latest popup. choose clicks the row holding a
 * given title. The share test also runs a local AppInfoService, so the current app's info can load
 * before the menu is used.
 */
package com.baidu.lappgui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.lappgui.HostScreen;
import com.baidu.lappgui.PushController;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.data.LightAppRequester;
import com.baidu.lappgui.intro.LightAppIntroActivity;
import com.baidu.lappgui.server.AppInfoService;
import com.baidu.lappgui.settings.Screens;
import com.baidu.lappgui.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolbarMenuTest {
    private static final String URL = "file:///sdcard/baidu/hybrid/www/index.html";
    /**
     * The page the share test loads; the local service registers an app under id 12345 with this
     * page.
     */
    private static final String APP_URL = "http://m.baidu.com/lightapp/12345";

    /**
     * Set by openMenu or directly by a test; tapMenu and choose read it, so one of those must run
     * first.
     */
    private HostScreen s;

    /** Taps the toolbar's menu button and returns the menu rows' titles and views. */
    private List<TextView> openMenu() {
        s = HostScreen.start(URL, false);
        return tapMenu();
    }

    private List<TextView> tapMenu() {
        // Looks the menu button up on the host screen, clicks it, then idles so the popup is shown
        // before it is read.
        s.view("runtime_button_menu").performClick();
        HostScreen.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<TextView> titles = new ArrayList<TextView>();
        // Titles come back in depth-first view order.
        collect(popup.getContentView(), ResHelper.getIdByName("runtime_menu_title"), titles);
        return titles;
    }

    /**
     * Once a view matches the id, its children are not searched; non-matching leaves are skipped.
     */
    private static void collect(View v, int id, List<TextView> out) {
        if (v.getId() == id) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private void choose(List<TextView> titles, String stringName) {
        // The title is resolved from the string resource, so the match holds for whatever the
        // resource text is. The first row with that text is clicked through its parent, and
        // AssertionError is thrown when none matches.
        String title = s.activity.getString(ResHelper.getStringByName(stringName));
        for (TextView t : titles) {
            if (t.getText().toString().equals(title)) {
                ((View) t.getParent()).performClick();
                HostScreen.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void menuShowsItemsWithTitles() {
        List<String> texts = new ArrayList<String>();
        for (TextView t : openMenu()) {
            texts.add(t.getText().toString());
        }
        // The menu must hold seven titled items, five of which are checked by name below.
        assertEquals(7, texts.size());
        for (String name : new String[] {"runtime_menu_refresh", "runtime_menu_msg", "runtime_menu_share",
                "runtime_menu_settings", "runtime_menu_my_app"}) {
            assertTrue(name, texts.contains(s.activity.getString(ResHelper.getStringByName(name))));
        }
    }

    @Test
    public void settingsOpensSettingsScreen() {
        choose(openMenu(), "runtime_menu_settings");
        // Opening settings must start a shell whose extra names SettingsActivity.
        Intent next = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getStringExtra("_runtime_act_impl"));
    }

    @Test
    public void whitelistHidesToolbarForListedUrlAndShowsItForOthers() {
        s = HostScreen.start(URL, false);
        View toolbar = s.view("runtime_toolbar_root");
        // No page really loads, so the client's onPageFinished is called directly with a listed
        // URL, which must hide the toolbar.
        shadowOf(s.webView).getWebViewClient().onPageFinished(s.webView, "http://lightapp.baidu.com/ticket");
        HostScreen.idle();
        assertEquals(View.GONE, toolbar.getVisibility());
        // Finishing a page at an unlisted URL afterwards must show the toolbar again, so hiding
        // does not stick.
        shadowOf(s.webView).getWebViewClient().onPageFinished(s.webView, URL);
        HostScreen.idle();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void shareOpensIntroScreenWhoseShareOffersSystemChooser() throws Exception {
        AppInfoService service = new AppInfoService();
        String old = LightAppRequester.APP_INFO_URL;
        // The finally block restores the static URL and stops the service whatever happens in
        // between.
        try {
            service.addApp("12345", "Weather", "Forecasts", APP_URL, 0x2196F3);
            LightAppRequester.APP_INFO_URL = service.getInfoUrl();
            s = HostScreen.start(APP_URL, false);
            // Reporting the page start is what makes the host look up the current app's info from
            // the local service.
            shadowOf(s.webView).getWebViewClient().onPageStarted(s.webView, APP_URL, null);
            Screens.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Each check also idles the main looper, in addition to the idling waitFor
                    // does itself.
                    HostScreen.idle();
                    return PushController.getInstance().getCurrentAppInfo() != null;
                }
            });
            // tapMenu reuses the host screen that has the app info, where openMenu would start a
            // new one.
            choose(tapMenu(), "runtime_menu_share");
            LightAppIntroActivity intro = Screens.follow(s.activity, LightAppIntroActivity.class);
            Activity screen = intro.getActivity();
            TextView name = (TextView) screen.findViewById(ResHelper.getIdByName("runtime_lappintro_name"));
            // The intro screen shows the name the local service returned for the app.
            assertEquals("Weather", name.getText().toString());
            screen.findViewById(ResHelper.getIdByName("runtime_lappintro_share")).performClick();
            // The intro's share button must start the system chooser.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        } finally {
            LightAppRequester.APP_INFO_URL = old;
            service.stop();
        }
    }

    @Test
    public void refreshReloadsPage() {
        choose(openMenu(), "runtime_menu_refresh");
        // Refresh must reload the web view exactly once.
        assertEquals(1, shadowOf(s.webView).getReloadInvocations());
    }
}
