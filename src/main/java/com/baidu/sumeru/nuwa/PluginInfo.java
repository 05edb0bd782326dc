/*
 * The three final fields name the package on disk, and Locator finds its manifest by id and
 * version. load builds the PluginSuite, feeds it each plugin the manifest lists with the host API
 * key, and records the outcome in loaded.
 */
package com.baidu.sumeru.nuwa;

import android.util.Xml;

import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.plugin.Locator;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.nuwa.api.NuwaInterface;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;

/**
 * One installed plugin package (suite) as the plugin manager knows it. Its plugins are loaded on
 * first use from the classes its manifest.xml names: <plugin name="..." class="..."/>.
 */
final class PluginInfo {
    private static final String TAG = "PluginInfo";

    final String pluginId;
    final String blendId;
    final String version;
    PluginSuite suite = null;
    boolean needsLoad = true;
    boolean loaded = false;

    PluginInfo(String pluginId, String blendId, String version) {
        this.pluginId = pluginId;
        this.blendId = blendId;
        this.version = version;
    }

    /** creates the suite and loads the manifest's plugins into it; false if one fails */
    boolean load(NuwaInterface nuwaInterface, NuwaWebview webview) {
        // A new suite is made on every call, before the manifest is read, so suite is non-null
        // even after a failed load.
        suite = new PluginSuite(pluginId, version, nuwaInterface, webview);
        FileReader reader = null;
        try {
            reader = new FileReader(Locator.getManifestPath(new Locator.Meta(pluginId, version)));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // Every plugin element counts, at any depth; other tags and text are passed over. A
            // missing name or class attribute reaches loadPlugin as null.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    suite.loadPlugin(parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "class"), RuntimeFramework.getHostAPIKey());
                }
            }
            // This line is reached only when the whole manifest parsed and every loadPlugin
            // returned. After an exception, plugins already added stay in the suite while loaded
            // reads false.
            loaded = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "fail to load plugin suite " + pluginId, e);
            loaded = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return loaded;
    }
}
