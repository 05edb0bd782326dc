package com.baidu.sumeru.lightapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightAppActivityTest {

    /** a screen as the GUI writes them: not an Activity, run by the host activity */
    public static class RecordingScreen extends RuntimeActivityBase {
        static RecordingScreen last;
        final List<String> calls = new ArrayList<String>();
        Intent newIntent;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            last = this;
            calls.add("onCreate");
            TextView text = new TextView(getActivity());
            text.setText("recording screen");
            setContentView(text);
        }

        @Override
        public void onResume() {
            super.onResume();
            calls.add("onResume");
        }

        @Override
        public void onPause() {
            super.onPause();
            calls.add("onPause");
        }

        @Override
        public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            newIntent = intent;
        }
    }

    @Test
    public void hostActivityRunsTheScreenTheIntentNames() {
        SdkGlobalConstants.sInitFinished = true; // set by the player when the runtime is up
        Intent intent = GeneralActivityImpl.getNewIntentSingle(RuntimeEnvironment.getApplication(),
                RecordingScreen.class);
        assertEquals(LightAppActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<LightAppActivity> controller = Robolectric.buildActivity(LightAppActivity.class, intent)
                .setup();
        RecordingScreen screen = RecordingScreen.last;
        assertSame(controller.get(), screen.getActivity());
        assertEquals(Arrays.asList("onCreate", "onResume"), screen.calls);
        ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
        assertEquals("recording screen", ((TextView) content.getChildAt(0)).getText().toString());

        // single task: a second start of the same screen goes to the live one, the new shell closes
        Intent again = GeneralActivityImpl.getNewIntentSingle(RuntimeEnvironment.getApplication(),
                RecordingScreen.class).putExtra("_lightapp_url", "http://m.baidu.com/lightapp/42");
        LightAppActivity second = Robolectric.buildActivity(LightAppActivity.class, again).create().get();
        assertTrue(second.isFinishing());
        assertSame(screen, RecordingScreen.last);
        assertEquals("http://m.baidu.com/lightapp/42", screen.newIntent.getStringExtra("_lightapp_url"));

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onResume", "onPause"), screen.calls);
    }
}
