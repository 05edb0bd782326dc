/*
 * Two Robolectric tests on plugin records. One turns a record into its file string and parses it
 * back. The other sets a plugin's status through the registry and then finds that plugin in the
 * pending-install list.
 */
package com.baidu.sumeru.lightapp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A plugin record as the registry writes it to its file and reads it back, and its status. */
@RunWith(RobolectricTestRunner.class)
public class PluginDataTest {

    @Test
    public void recordWithEmptyVersionCodeReadsBack() {
        // Only three strings go to the builder, yet the version parsed back from the file string
        // must still be "1.0".
        PluginData saved = new PluginData.Builder("barcode", "1.0", "Barcode").create();
        PluginData read = PluginData.valueOf(saved.toFileWriteString());
        assertEquals("1.0", read.getVersion());
    }

    @Test
    public void pendingPluginStatusIsSetByNameAndVersion() {
        // init runs first with the Robolectric application, so the registry calls below have a
        // context to work with.
        PluginServiceUtils.init(RuntimeEnvironment.getApplication());
        // The four-argument overload creates the record. The three-argument call after it is
        // expected to find that same record by name and version alone and change its status.
        PluginRegistry.setPluginDataStatus("compass", "2.0", "1.0", PluginData.STATUS.DOWNLOADING);
        PluginRegistry.setPluginDataStatus("compass", "2.0", PluginData.STATUS.INSTALLING);
        // The loop stops at the first entry named compass, and fail is reached only when the list
        // holds none.
        for (PluginData data : PluginRegistry.getAllNeedInstall("1.0")) {
            if ("compass".equals(data.getID())) {
                assertEquals(PluginData.STATUS.INSTALLING, data.getStatus());
                return;
            }
        }
        fail("compass is not pending");
    }
}
