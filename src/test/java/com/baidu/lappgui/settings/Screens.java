/*
 * Shared helpers for the screen tests. open starts a host screen and has it start the requested
 * screen class. follow takes the next intent an activity started, checks that it names that class,
 * and builds the shell activity for it. build then pulls the hosted screen object out of the shell
 * by reflection. The list helpers read row titles through fresh adapter views and tap rows by
 * title. Every step idles the main looper so that posted work has run before anything is read.
 */
package com.baidu.lappgui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.lappgui.HostScreen;
import com.baidu.lappgui.ResHelper;
import com.baidu.sumeru.lightapp.activity.LightAppActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test helper: opens a screen class from the host screen, follows starts from one screen to the
 * next, and reads preference lists.
 */
public final class Screens {

    /**
     * Opens the screen class as the toolbar does: the host screen (started behind the licence
     * check) starts it through startActivity(intent, Class), then the shell activity hosts it.
     */
    public static <T> T open(Class<T> screen) {
        // The host screen is started at a fixed local page; each call makes a new one.
        HostScreen h = HostScreen.start("file:///sdcard/baidu/hybrid/www/index.html", false);
        // The two-argument startActivity used by the toolbar, so the intent this records is the
        // one follow reads next.
        h.host.startActivity(new Intent(h.activity, screen), screen);
        return follow(h.activity, screen);
    }

    /** Builds the shell activity of the next start from the given activity, if it hosts the screen. */
    public static <T> T follow(Activity from, Class<T> screen) {
        // Robolectric's getNextStartedActivity removes the intent from the queue, so each started
        // screen can be followed only once; if nothing was started, the intent is null and the
        // next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The shell intent names the screen it hosts in this extra; a different name fails the
        // assertion.
        assertEquals(screen.getName(), intent.getStringExtra("_runtime_act_impl"));
        return build(intent, screen);
    }

    private static <T> T build(Intent intent, Class<T> screen) {
        // setup runs the shell through create, start and resume; idle then runs what those posted.
        LightAppActivity shell = Robolectric.buildActivity(LightAppActivity.class, intent).setup().get();
        idle();
        try {
            // The hosted screen is only reachable through the shell's private implBridge field. A
            // wrong type makes cast throw ClassCastException.
            Field f = LightAppActivity.class.getDeclaredField("implBridge");
            f.setAccessible(true);
            return screen.cast(f.get(shell));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // Runs every task on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background loads post their results). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) {
        try {
            // The condition is checked before each round, so one that already holds costs no
            // sleep. At most 200 rounds of idle plus a 20 ms sleep run, which gives background
            // threads about 4 seconds to post their results.
            for (int i = 0; i < 200 && !condition.call(); i++) {
                idle();
                Thread.sleep(20);
            }
            // One last check after the loop. The AssertionError thrown here is an Error, so the
            // catch below lets it pass unchanged.
            if (!condition.call()) {
                throw new AssertionError("condition not met");
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition itself are wrapped so the test fails instead of
            // needing throws clauses.
            throw new AssertionError(e);
        }
    }

    public static ListView list(Activity activity) {
        // Idling first lets a list filled by posted work exist before it is looked up.
        idle();
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The titles the list's rows show. */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(title(list, i));
        }
        return titles;
    }

    public static String title(ListView list, int position) {
        // A fresh row is inflated for the position. A row without a runtime_title TextView throws
        // NullPointerException.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(ResHelper.getIdByName("runtime_title"))).getText().toString();
    }

    /** Taps the row with the title, as the list does. */
    public static void tap(ListView list, String title) {
        // With duplicate titles the first row wins; untitled rows also appear in titles and can be
        // tapped with an empty string.
        int position = titles(list).indexOf(title);
        if (position < 0) {
            throw new AssertionError("no row " + title + " in " + titles(list));
        }
        // The row's position is also passed as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
