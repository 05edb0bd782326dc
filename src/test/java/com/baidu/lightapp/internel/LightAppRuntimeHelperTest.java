/*
 * Runs the licence check with no server involved and checks the two refusals that need none. One
 * is an API key stored earlier that differs from the manifest's. The other is missing external
 * storage. init builds the helper, adds a listener that records each finish as success:message,
 * and starts initInternel. Each test then compares the whole list of results.
 */
package com.baidu.lightapp.internel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.baidu.sumeru.lightapp.sdk.LightAppRuntime;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The licence check's refusals that need no server. */
@RunWith(RobolectricTestRunner.class)
public class LightAppRuntimeHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per onFinished call, so comparing the whole list also shows that the listener
     * finished exactly once.
     */
    private final List<String> results = new ArrayList<String>();

    private void init() {
        LightAppRuntimeHelper helper = new LightAppRuntimeHelper(app);
        helper.addListenerToList(new LightAppRuntime.LoadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinished(boolean success, String errorMessage) {
                results.add(success + ":" + errorMessage);
            }
        });
        // The listener is added before initInternel, so a result reported during this call is
        // still recorded.
        helper.initInternel(app, false);
    }

    @Test
    public void storedKeyDifferingFromTheManifestsIsIllegal() {
        // Storage is mounted so the check gets past the sdcard test and reaches the key
        // comparison.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bundle metaData = new Bundle();
        // The manifest's metadata key that the stored key is compared with.
        metaData.putString("lightapp_apikey", "key-in-manifest");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // The preferences file is named after the package plus runtime. first_open_runtime false
        // together with a stored api_key that differs from the manifest's is the case under test.
        app.getSharedPreferences(app.getPackageName() + "runtime", Context.MODE_PRIVATE).edit()
                .putBoolean("first_open_runtime", false).putString("api_key", "key-stored-before").commit();

        init();

        // A single failed finish with the illegal-key message.
        assertEquals("[false:error_message_apikey_illegal]", results.toString());
    }

    @Test
    public void noSdcardIsRefused() {
        // Removed storage must be refused before anything else is checked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        init();

        assertEquals("[false:error_message_no_sdcard]", results.toString());
        // The refusal is also shown to the user as a toast.
        assertEquals("Light apps cannot survive without sdcard", ShadowToast.getTextOfLatestToast());
    }
}
