/*
 * A Robolectric test that speaks the web notification service's Messenger protocol as a client
 * would: it registers, asks for two notifications and then sends click and close events as service
 * start intents. Replies reach a handler on the main looper and are stored as triples, and
 * awaitReceived polls these triples while running that looper.
 */
package com.baidu.htmlNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WebNotificationManagerServiceTest {
    /**
     * Message codes of the service protocol as this test uses them.
     */
    private static final int MSG_REGISTER_CLIENT = 1, MSG_SHOW_NOTIFICATION = 3, MSG_DISPATCH_EVENT = 5;
    private static final int EVENT_CLICK = 3, EVENT_CLOSE = 4;

    /**
     * Each entry holds the reply code, arg1 and the "event" extra; the copy-on-write list lets the
     * test loop over it while replies are still added.
     */
    private final List<int[]> received = new CopyOnWriteArrayList<int[]>();
    private final String pkg = RuntimeEnvironment.getApplication().getPackageName();

    @Test
    public void clientGetsShowClickAndCloseEvents() throws Exception {
        ServiceController<WebNotificationManagerService> controller =
                Robolectric.buildService(WebNotificationManagerService.class).create();
        // Binds directly through onBind instead of a real binding, and wraps the returned binder
        // in a Messenger.
        Messenger service = new Messenger(controller.get().onBind(new Intent()));
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(new int[] {msg.what, msg.arg1, msg.getData().getInt("event")});
            }
        });

        // Registration names the package and gives replyTo, the client Messenger the service
        // answers to.
        Message register = Message.obtain(null, MSG_REGISTER_CLIENT);
        register.replyTo = client;
        register.getData().putString("packageName", pkg);
        service.send(register);
        // arg1 carries the replace id and arg2 a hash code; the service's replies carry that hash
        // code back in arg1.
        service.send(show(7, 4242));
        service.send(show(8, 4343));
        awaitReceived(MSG_SHOW_NOTIFICATION, 4242, 0);
        // Gives the service time to show the second notification as well; the check then proves
        // only the first one is active.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        for (int[] m : received) {
            assertTrue("one notification is active at a time", m[1] != 4343);
        }

        // A click on notification 7 must be dispatched for 4242, must let the waiting notification
        // 4343 be shown and must start the launcher activity.
        controller.withIntent(event(7, EVENT_CLICK)).startCommand(0, 1);
        awaitReceived(MSG_DISPATCH_EVENT, 4242, EVENT_CLICK);
        awaitReceived(MSG_SHOW_NOTIFICATION, 4343, 0);
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.baidu.lappgui.DemoWelcomeActivity", launcher.getComponent().getClassName());

        // Closing notification 8 must be dispatched for 4343 as a close event.
        controller.withIntent(event(8, EVENT_CLOSE)).startCommand(0, 2);
        awaitReceived(MSG_DISPATCH_EVENT, 4343, EVENT_CLOSE);
    }

    private Message show(int replaceId, int hashCode) {
        Message msg = Message.obtain(null, MSG_SHOW_NOTIFICATION, replaceId, hashCode);
        msg.getData().putString("appId", "app1");
        msg.getData().putString("packageName", pkg);
        return msg;
    }

    private Intent event(int replaceId, int event) {
        return new Intent().putExtra("com.android.notification.PackageName", pkg)
                .putExtra("com.android.notification.ReplaceId", replaceId)
                .putExtra("com.android.notification.AppId", "app1")
                .putExtra("com.android.notification.Event", event);
    }

    /** The service answers from its own thread; the client's handler runs on the main looper. */
    private void awaitReceived(int what, int hashCode, int event) throws InterruptedException {
        // Up to 250 rounds of about 20 ms, about five seconds, running the main looper each time
        // so the client handler can record replies.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int[] m : received) {
                if (m[0] == what && m[1] == hashCode && m[2] == event) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        assertTrue("no message " + what + " for " + hashCode + " event " + event, false);
    }
}
