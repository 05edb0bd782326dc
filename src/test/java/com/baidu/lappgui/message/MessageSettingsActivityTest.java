package com.baidu.lappgui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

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
public class MessageSettingsActivityTest {

    @Test
    public void switchPerAppUnbinds() {
        final Application app = RuntimeEnvironment.getApplication();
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
        MessageSettingsActivity settings = Screens.open(MessageSettingsActivity.class);
        ListView list = Screens.list(settings.getActivity());
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);

        View row = list.getAdapter().getView(1, null, list);
        Checkable box = (Checkable) row.findViewById(ResHelper.getIdByName("runtime_checkbox"));
        assertEquals(true, box.isChecked());
        row.findViewById(ResHelper.getIdByName("runtime_checkbox_layout")).performClick();
        Screens.idle();
        assertFalse(box.isChecked());
        assertFalse(PushController.getInstance().getSubscribeList(app).get(0).bind);
    }
}
