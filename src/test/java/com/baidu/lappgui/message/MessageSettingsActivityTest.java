/*
 * Checks that an app subscribed through the push client shows up on the message settings screen,
 * and that turning its switch off unbinds it. A local AppInfoService answers the app-info requests
 * while the subscription runs. The static LightAppRequester.APP_INFO_URL points at that service
 * only for that span. After that, the test opens the settings shell and taps the message row. It
 * follows the started screen, checks the app's row title, and clicks the row's switch. It then
 * checks both the checkbox and the bind flag that PushController stored.
 */
package com.baidu.lappgui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import com.baidu.android.pushservice.IPushLightappListener;
import com.baidu.android.pushservice.PushLightapp;
import com.baidu.lappgui.PushController;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.data.LightAppRequester;
import com.baidu.lappgui.server.AppInfoService;
import com.baidu.lappgui.settings.Screens;
import com.baidu.lappgui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingsActivityTest {

    @Test
    public void openedFromSettingsShowsAppNameAndSwitchUnbinds() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        AppInfoService service = new AppInfoService();
        // The URL is a static that other tests also read, so its previous value is saved here and
        // restored in the finally block.
        String old = LightAppRequester.APP_INFO_URL;
        // A one-element array lets the anonymous listener, which needs an effectively final
        // variable, report back to the test thread.
        final boolean[] subscribed = new boolean[1];
        try {
            service.addApp("app1", "Weather", "Forecasts", "http://m.baidu.com/lightapp/app1", 0x2196F3);
            // Points the requester at the local service, so the subscription below fetches the
            // app's info from it.
            LightAppRequester.APP_INFO_URL = service.getInfoUrl();
            PushLightapp.getInstanceAsync(app, new IPushLightappListener() {
                public void initialComplete(PushLightapp push) {
                    // Passing this as the listener routes the subscription result to
                    // onSubscribeResult of the same object.
                    push.subscribeLight("app1", app.getPackageName(), false, this);
                }

                public void onSubscribeResult(int errorCode, String errorMsg) {
                    // Only error code 0 counts as a successful subscription; any other code leaves
                    // the flag false, and waitFor then fails.
                    subscribed[0] = errorCode == 0;
                }

                public void onUnsubscribeResult(int errorCode, String errorMsg) {
                }

                public void onUnbindLightResult(int errorCode, String errorMsg) {
                }
            });
            // Keeps running the main looper until the subscribe callback has fired, or throws
            // AssertionError after about 200 rounds.
            Screens.waitFor(() -> subscribed[0]);
        } finally {
            // The finally block restores the URL and stops the service even if the wait fails; the
            // screens below open only after the service has stopped.
            LightAppRequester.APP_INFO_URL = old;
            service.stop();
        }
        Activity shell = Screens.open(SettingsActivity.class).getActivity();
        Screens.tap(Screens.list(shell), app.getString(ResHelper.getStringByName("runtime_message_manage")));
        MessageSettingsActivity settings = Screens.follow(shell, MessageSettingsActivity.class);
        ListView list = Screens.list(settings.getActivity());
        // Two rows are expected, with the subscribed app at position 1.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Weather", Screens.title(list, 1));

        // getView with a null convertView inflates a fresh row, so the checkbox read here belongs
        // to this row object.
        View row = list.getAdapter().getView(1, null, list);
        Checkable box = (Checkable) row.findViewById(ResHelper.getIdByName("runtime_checkbox"));
        assertEquals(true, box.isChecked());
        // The click goes to the surrounding layout, not to the checkbox itself, so the row's own
        // click handling does the toggle.
        row.findViewById(ResHelper.getIdByName("runtime_checkbox_layout")).performClick();
        // Runs the work the click posted before the state is read.
        Screens.idle();
        assertFalse(box.isChecked());
        // The only subscription, at index 0, must have bind cleared by the switch.
        assertFalse(PushController.getInstance().getSubscribeList(app).get(0).bind);
    }
}
