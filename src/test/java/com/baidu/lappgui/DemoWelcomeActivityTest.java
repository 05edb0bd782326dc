/*
 * Starts the welcome activity as the launcher would, with external storage mounted, and waits
 * while running the main looper until the activity finishes. It then checks the refusal toast and
 * that the web page was unpacked to external storage.
 */
package com.baidu.lappgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DemoWelcomeActivityTest {

    /** From the launcher: the page is unpacked, then the licence check refuses (no API key). */
    @Test
    public void startUnpacksThePageAndClosesWithTheApiKeyRefusal() throws Exception {
        // Mounted storage is set before the activity starts, so the unpack step has somewhere to
        // write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(DemoWelcomeActivity.class).setup().get();
        // Up to 500 rounds, each sleeping 20 ms for background work and advancing the main looper
        // by 100 ms so delayed messages come due.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(activity.isFinishing());
        assertEquals("error_message_apikey_empty", ShadowToast.getTextOfLatestToast());
        // The page lives under the package name inside the hybrid folder on external storage.
        File index = new File(Environment.getExternalStorageDirectory(),
                "baidu/hybrid/" + activity.getPackageName() + "/www/index.html");
        assertTrue(index.isFile());
    }
}
