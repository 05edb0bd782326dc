/*
 * Each test starts the host screen, takes the lc_bridge object its web view exposes, and calls it
 * as page script would: addComponent with a fixed rectangle, componentExecuteNative with a method
 * name and JSON arguments, and removeComponent. HostScreen.idle after every call lets the
 * component build its views on the main thread before find looks for them. Assertions read the web
 * view's last loaded URL and search it for the event name, the component id and the chosen ids.
 */
package com.baidu.lappgui.blend.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.lappgui.HostScreen;
import com.baidu.lappgui.blend.component.toolbar.ToolbarMenuView;
import com.baidu.sumeru.nuwa.JsToNativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Native components a page adds through lc_bridge (addComponent, componentExecuteNative,
 * removeComponent), with their events sent back to the page as script.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentTest {
    /**
     * Three top-level entries with no sub-menus; the tests expect one bar child per entry.
     */
    private static final String MENU = "{\"menus\":[{\"id\":\"a\",\"name\":\"Home\"},"
            + "{\"id\":\"b\",\"name\":\"News\"},{\"id\":\"c\",\"name\":\"Me\"}]}";

    private HostScreen s;
    private JsToNativeBridge bridge;

    @Before
    public void setUp() {
        s = HostScreen.start("file:///sdcard/baidu/hybrid/www/index.html", true);
        bridge = (JsToNativeBridge) shadowOf(s.webView).getJavascriptInterface("lc_bridge");
    }

    /**
     * Depth-first search in child order returning the first view of the given type, or null when
     * none is attached; the tests rely on there being one component of each kind.
     */
    private <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private View root() {
        return s.activity.getWindow().getDecorView();
    }

    private void call(String id, String method, String args) {
        bridge.componentExecuteNative(id, method, args);
        HostScreen.idle();
    }

    private void addToolbar() {
        // The third argument is empty in every call here; the fourth holds the component's
        // position and size as JSON.
        bridge.addComponent("tb", "toolbar", "", "{\"left\":0,\"top\":0,\"width\":320,\"height\":50,\"fixed\":true}");
        HostScreen.idle();
    }

    @Test
    public void toolbarTapSendsMenuSelectedToPage() {
        addToolbar();
        call("tb", "setMenu", MENU);
        ToolbarMenuView item = find(root(), ToolbarMenuView.class);
        ViewGroup bar = (ViewGroup) item.getParent();
        assertEquals(3, bar.getChildCount());
        bar.getChildAt(1).performClick();
        String script = shadowOf(s.webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:"));
        assertTrue(script, script.contains("'toolbarMenuSelected'"));
        assertTrue(script, script.contains("\"mainId\":\"b\""));
        // The script tags the event with the id given to addComponent, which is how an event is
        // tied to its component.
        assertTrue(script, script.contains("event['origin']='tb'"));
    }

    @Test
    public void setMenuAgainReplacesTheItems() {
        addToolbar();
        call("tb", "setMenu", MENU);
        // Calling setMenu twice must replace the items, leaving three children rather than six.
        call("tb", "setMenu", MENU);
        assertEquals(3, ((ViewGroup) find(root(), ToolbarMenuView.class).getParent()).getChildCount());
    }

    @Test
    public void cascadingMenuWithChildlessFirstItemSelectsIt() {
        bridge.addComponent("cm", "cascadingMenu", "", "{\"left\":0,\"top\":0,\"width\":320,\"height\":200,\"fixed\":true}");
        HostScreen.idle();
        String menu = "{\"menus\":[{\"id\":\"a\",\"name\":\"A\"},"
                + "{\"id\":\"b\",\"name\":\"B\",\"menus\":[{\"id\":\"b1\",\"name\":\"B1\"}]}]}";
        call("cm", "setMenu", menu);
        // The repeated setMenu checks replacement: the ListView's parent still holds two children,
        // and the childless first entry is reported as selected.
        call("cm", "setMenu", menu);
        ListView column = find(root(), ListView.class);
        assertEquals(2, ((ViewGroup) column.getParent()).getChildCount());
        String script = shadowOf(s.webView).getLastLoadedUrl();
        assertTrue(script, script.contains("'cascadingMenuSelected'"));
    }

    @Test
    public void tapOnSecondSubMenuEntrySendsItsIds() {
        addToolbar();
        call("tb", "setToolbarConfig", "{\"barBgColor\":\"#000000\",\"barTextColor\":\"#ffffff\"}");
        call("tb", "setMenu", "{\"menus\":[{\"id\":\"a\",\"name\":\"Home\"},{\"id\":\"b\",\"name\":\"More\","
                + "\"subMenus\":[{\"id\":\"b1\",\"name\":\"One\"},{\"id\":\"b2\",\"name\":\"Two\"}]}]}");
        ((ViewGroup) find(root(), ToolbarMenuView.class).getParent()).getChildAt(1).performClick();
        HostScreen.idle();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        // barBgColor #000000 from the config becomes the popup's background colour.
        assertEquals(Color.BLACK, ((ColorDrawable) rows.getBackground()).getColor());
        // Child 2 is the view the test treats as the Two entry; the subId asserted below depends
        // on that.
        View second = rows.getChildAt(2);
        assertTrue(second.isLaidOut() && second.getHeight() > 0);
        int[] at = new int[2];
        second.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Real touch events go to the popup's root view at the entry's centre in window
            // coordinates, so the popup's own touch dispatch picks the row rather than a direct
            // click.
            rows.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + second.getWidth() / 2f, at[1] + second.getHeight() / 2f, 0));
        }
        HostScreen.idle();
        String script = shadowOf(s.webView).getLastLoadedUrl();
        assertTrue(script, script.contains("'toolbarMenuSelected'"));
        assertTrue(script, script.contains("\"subId\":\"b2\"") && script.contains("\"mainId\":\"b\""));
    }

    @Test
    public void badColourFallsBackToBlack() {
        addToolbar();
        // An unparseable colour must not throw; the bar background falls back to black.
        call("tb", "setToolbarConfig", "{\"barBgColor\":\"no-colour\"}");
        call("tb", "setMenu", MENU);
        View bar = (View) find(root(), ToolbarMenuView.class).getParent();
        assertEquals(Color.BLACK, ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void removeComponentTakesItAway() {
        addToolbar();
        call("tb", "setMenu", MENU);
        assertNotNull(find(root(), ToolbarMenuView.class));
        bridge.removeComponent("tb", "toolbar");
        HostScreen.idle();
        assertNull(find(root(), ToolbarMenuView.class));
    }

    @Test
    public void sliderShowsImagesAndSlideSendsIndex() {
        bridge.addComponent("sl", "slider", "", "{\"left\":0,\"top\":0,\"width\":320,\"height\":160,\"fixed\":true}");
        HostScreen.idle();
        // Image URLs point at a local address; only the page count is checked, not whether the
        // images load.
        call("sl", "addItems", "{\"images\":[{\"url\":\"http://127.0.0.1:9/a.png\",\"desc\":\"A\"},"
                + "{\"url\":\"http://127.0.0.1:9/b.png\",\"desc\":\"B\"}]}");
        ViewPager pager = find(root(), ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        // With isAnim false and the idle inside call, the pager is already on page 1 when checked.
        call("sl", "slideTo", "{\"index\":1,\"isAnim\":false}");
        assertEquals(1, pager.getCurrentItem());
        String script = shadowOf(s.webView).getLastLoadedUrl();
        assertTrue(script, script.contains("'sliderSlide'"));
        assertTrue(script, script.contains("\"index\":1"));
    }
}
