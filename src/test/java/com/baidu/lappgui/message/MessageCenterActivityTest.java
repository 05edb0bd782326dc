/*
 * Walks one pushed message through the message center: subscribing app1 for this package,
 * receiving a message for it, reading it by a tap and deleting it after a long press. The list is
 * checked through adapter-built rows and the stored messages through PushController, so screen and
 * store must agree at each step.
 */
package com.baidu.lappgui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.IPushLightappListener;
import com.baidu.android.pushservice.PushLightapp;
import com.baidu.lappgui.PushController;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.settings.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    private ListView list;

    /**
     * Builds a fresh row from the adapter with no recycled view, so it reflects the adapter's
     * current data rather than what is drawn.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private ListView openCenter() {
        MessageCenterActivity center = Screens.open(MessageCenterActivity.class);
        ListView l = (ListView) center.getActivity().findViewById(ResHelper.getIdByName("runtime_pushmsg_listview"));
        // The adapter is set after the activity starts, so callers wait for it before reading
        // counts.
        Screens.waitFor(() -> l.getAdapter() != null);
        return l;
    }

    @Test
    public void newMessageUnreadThenReadThenDeleted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The subscribe runs once the push instance is ready; its results are ignored.
        PushLightapp.getInstanceAsync(app, new IPushLightappListener() {
            public void initialComplete(PushLightapp push) {
                push.subscribeLight("app1", app.getPackageName(), false, this);
            }

            public void onSubscribeResult(int errorCode, String errorMsg) {
            }

            public void onUnsubscribeResult(int errorCode, String errorMsg) {
            }

            public void onUnbindLightResult(int errorCode, String errorMsg) {
            }
        });
        list = openCenter();
        assertEquals(0, list.getAdapter().getCount());

        assertTrue(PushLightapp.receiveMessage(app,
                "{\"appid\":\"app1\",\"title\":\"Hello\",\"content\":\"News\",\"link\":\"http://example.com/a\"}"));
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Hello", ((TextView) row(0).findViewById(ResHelper.getIdByName("runtime_pushitem_title"))).getText());
        View dot = row(0).findViewById(ResHelper.getIdByName("runtime_new_msg_dot"));
        assertEquals(View.VISIBLE, dot.getVisibility());

        list.performItemClick(row(0), 0, 0);
        assertTrue(PushController.getInstance().getAllMessages().get(0).isReaded());

        // The center is opened again so the read state is shown by a new adapter.
        list = openCenter();
        assertEquals(View.INVISIBLE, row(0).findViewById(ResHelper.getIdByName("runtime_new_msg_dot")).getVisibility());
        // The long press puts the list into delete mode, which the next row built shows with its
        // delete button.
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        row(0).findViewById(ResHelper.getIdByName("runtime_pushitem_delete_button")).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, PushController.getInstance().getAllMessages().size());
    }
}
