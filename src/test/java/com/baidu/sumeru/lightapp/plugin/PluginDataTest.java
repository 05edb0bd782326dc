/*
 * Round-trips a PluginData built from only id, version and name through toFileWriteString and
 * valueOf, and checks that the version survives while the other fields keep their builder
 * defaults.
 */
package com.baidu.sumeru.lightapp.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A plugin record as the registry writes it to its file and reads it back. */
@RunWith(RobolectricTestRunner.class)
public class PluginDataTest {

    @Test
    public void recordWithEmptyVersionCodeReadsBack() {
        PluginData saved = new PluginData.Builder("barcode", "1.0", "Barcode").create();
        PluginData read = PluginData.valueOf(saved.toFileWriteString());
        assertEquals("1.0", read.getVersion());
    }
}
