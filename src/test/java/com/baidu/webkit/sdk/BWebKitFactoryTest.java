/*
 * Robolectric tests of BWebKitFactory in a test application where the separate ZEUS engine is not
 * installed. The first test initializes the factory, asks for ZEUS and checks that the original
 * engine stays in use, that a nonzero load error is kept for ZEUS, that the page info reports
 * zeus_state=0, and that a ZEUS engine manager has no version and is unavailable. The second test
 * checks that version checks through a ZEUS manager answer with a null update. Each test calls
 * init itself before any other factory call.
 */
package com.baidu.webkit.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BWebKitFactoryTest {

    /** The start's calls: the separate engine is not installed, so the original one stays. */
    @Test
    public void separateEngineMissingStaysOnOriginal() {
        Context app = RuntimeEnvironment.getApplication();
        // init is expected to succeed without the separate engine, starting on ENGINE_ORIGINAL.
        assertTrue(BWebKitFactory.init(app, app.getPackageName()));
        assertEquals(BWebKitFactory.ENGINE_ORIGINAL, BWebKitFactory.getCurEngine());

        // A failed switch returns false and leaves the current engine unchanged.
        assertFalse(BWebKitFactory.setEngine(BWebKitFactory.ENGINE_ZEUS));
        assertEquals(BWebKitFactory.ENGINE_ORIGINAL, BWebKitFactory.getCurEngine());
        // The failure is kept for the requested engine, so ZEUS's load error code reads nonzero
        // afterwards.
        assertNotEquals(0, BWebKitFactory.getLoadErrorCode(BWebKitFactory.ENGINE_ZEUS).getCode());
        // The page's engine info reports the engine in use, not the one asked for.
        String info = ((BWebKitFactory.JavaScriptInterface) BWebKitFactory.JavascriptInterface())
                .getEngineInfo();
        assertTrue(info, info.contains("zeus_state=0"));

        // Switching back to the original engine succeeds, and cookie sync then runs on it.
        assertTrue(BWebKitFactory.setEngine(BWebKitFactory.ENGINE_ORIGINAL));
        BCookieSyncManager.createInstance(app);
        BCookieSyncManager.getInstance().sync();

        BEngineManager zeus = BWebKitFactory.createEngineManager(BWebKitFactory.ENGINE_ZEUS);
        assertNull(zeus.getEngineVersionName());
        assertFalse(zeus.available());
    }

    /** A url that no installer of the separate engine takes is answered: no new version. */
    @Test
    public void checkWithoutInstallerTellsNoNewVersion() {
        Context app = RuntimeEnvironment.getApplication();
        BWebKitFactory.init(app, app.getPackageName());
        BEngineManager zeus = BWebKitFactory.createEngineManager(BWebKitFactory.ENGINE_ZEUS);
        final List<String> answered = new ArrayList<String>();
        BEngineManager.OnEngineListener listener = new BEngineManager.OnEngineListener() {
            public boolean onPrepare() { return true; }
            public int onPreInstall() { return 0; }
            public int onDownload(int total, int downloaded) { return 0; }
            public void onInstalled(int result, String path) { }
            public void onHasNewVersion(BEngineManager.UpdateInfo info) { answered.add(String.valueOf(info)); }
        };
        zeus.checkNewVersionAsync(null, listener);
        zeus.checkNewVersionAsync("https://engine.example.com/zeus.zip", listener);
        // The assertion right after both calls expects each check to have already called
        // onHasNewVersion once with null, for the null url and the real-looking one alike.
        assertEquals("[null, null]", answered.toString());
    }
}
