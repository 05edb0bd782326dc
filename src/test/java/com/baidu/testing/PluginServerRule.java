/*
 * A JUnit rule that, before each test, writes one zip per given id into a temporary folder, starts
 * a PluginServer over that folder and points GlobalConstants.PLUGIN_URL_BASE at it. It also fakes
 * free space on the runtime root and binds the app's PluginServiceProxy through the application
 * shadow. It clears PluginCenter's singleton on both sides, and after() stops the server and
 * restores the URL, so one test's state does not reach the next.
 */
package com.baidu.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.plugin.PluginCenterInfo;
import com.baidu.sumeru.lightapp.plugin.PluginService;
import com.baidu.sumeru.lightapp.plugin.server.PluginServer;
import com.baidu.sumeru.lightapp.service.PluginServiceProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The plugin server stand-in on this machine serving one unsigned package a plugin id, the app
 * pointed at it, and the app's plugin service bound as on a device.
 */
public class PluginServerRule extends ExternalResource {
    /**
     * This folder is created and deleted by hand in before() and after(), not registered as a rule
     * itself; its root is the directory the server serves from.
     */
    private final TemporaryFolder folder = new TemporaryFolder();
    private final String[] ids;
    private PluginServer server;
    private String urlBase;

    public PluginServerRule(String... ids) {
        this.ids = ids;
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        for (String id : ids) {
            // For the id "demo" this writes demo.zip, holding demo.plg with plain text and
            // demo.key with four bytes.
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), id + ".zip")));
            zip.putNextEntry(new ZipEntry(id + ".plg"));
            zip.write("not a signed plugin".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry(id + ".key"));
            zip.write(new byte[] {1, 2, 3, 4});
            zip.close();
        }
        server = new PluginServer(folder.getRoot());
        // The old value is kept so after() can put the global back; after() relies on before()
        // having set it.
        urlBase = GlobalConstants.PLUGIN_URL_BASE;
        GlobalConstants.PLUGIN_URL_BASE = server.getBaseUrl();
        // StatFs on the runtime root now reports 1000 blocks in total, 1000 free and 1000
        // available.
        ShadowStatFs.registerStats(GlobalConstants.RUNTIME_ROOT_PATH, 1000, 1000, 1000);
        // bindService reaches the plugin service, as on a device
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PluginServiceProxy.class).setAction(PluginService.ACTION);
        // The service is created with the same intent that is bound below, so onBind sees
        // PluginService.ACTION.
        PluginServiceProxy service = Robolectric.buildService(PluginServiceProxy.class, intent).create().get();
        // The binder is registered under PluginServiceProxy's component name; a bind that names
        // another component does not get it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginServiceProxy.class),
                service.onBind(intent));
        // This drops any cached PluginCenter, so the next one is built while this server's URL is
        // in place.
        ReflectionHelpers.setStaticField(PluginCenter.class, "sInstance", null);
    }

    @Override
    protected void after() {
        server.stop();
        GlobalConstants.PLUGIN_URL_BASE = urlBase;
        PluginCenterInfo.destroy();
        // The singleton is cleared again after the test, so no later test reuses the PluginCenter
        // created against this server.
        ReflectionHelpers.setStaticField(PluginCenter.class, "sInstance", null);
        folder.delete();
    }
}
