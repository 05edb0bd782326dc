package com.baidu.sumeru.lightapp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.gui.api.IInstallerSwitch;
import com.baidu.sumeru.lightapp.gui.api.ILAInstallerConfirm;
import com.baidu.sumeru.lightapp.gui.api.IPluginInstallerControl;
import com.baidu.sumeru.lightapp.gui.api.InstallerConfirmSwitch;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.plugin.server.PluginServer;
import com.baidu.sumeru.lightapp.service.PluginServiceProxy;
import com.baidu.sumeru.nuwa.IPluginInstaller;
import com.baidu.sumeru.nuwa.IPluginManager;
import com.baidu.sumeru.nuwa.InstallerProgress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PluginServer server;
    private Application app;
    private String urlBase;
    private IPluginManager runtimeManager;
    private Map<String, IPluginInstaller> runtimeInstallers;

    /** the plugin manager's installer (nuwa's PluginInstallerImpl does the same with its switch) */
    static class Installer implements IPluginInstaller {
        final String name;
        IInstallerSwitch installerSwitch;

        Installer(String name) {
            this.name = name;
        }

        public String getPluginName() { return name; }
        public String getPluginVersion() { return ""; }
        public String getBlendId() { return ""; }
        public void setInstallerSwitch(IInstallerSwitch s) { installerSwitch = s; }
        public void updatePluginManager(IPluginManager m) { }
        public void onError(int error) { installerSwitch.onMessage(1, error); }
        public void onProgress(int cur, int max, float v) { installerSwitch.onMessage(2, new InstallerProgress(cur, max, v)); }
        public void onCancel() { }
        public void onStatus(int status) { installerSwitch.onMessage(3, status); }
        public boolean needPermissionCheck() { return false; }
        public boolean checkUrl(String url) { return false; }
        public void onComplete(boolean ok) { installerSwitch.onMessage(0, null); }
        public void loadPlugin(Context context) { }
    }

    /** the GUI following the install */
    static class Gui implements ILAInstallerConfirm {
        final List<String> events = new ArrayList<String>();
        public void show(IPluginInstallerControl control, PluginData plugin) { events.add("show"); }
        public void dismiss() { }
        public void onComplete(PluginData plugin) { events.add("complete"); }
        public void onError(int errorCode, PluginData plugin) { events.add("error " + errorCode); }
        public void onProgress(PluginData data, int dl, int total, float speed) { events.add("progress"); }
        public void onStatus(int status, PluginData data) { events.add("status " + status); }
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(GlobalConstants.RUNTIME_ROOT_PATH, 1000, 1000, 1000);
        app = RuntimeEnvironment.getApplication();
        // the package the server offers: a plugin nobody signed
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "barcode.zip")));
        zip.putNextEntry(new ZipEntry("barcode.plg"));
        zip.write("not a signed plugin".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("barcode.key"));
        zip.write(new byte[] {1, 2, 3, 4});
        zip.close();
        server = new PluginServer(folder.getRoot());
        urlBase = GlobalConstants.PLUGIN_URL_BASE;
        GlobalConstants.PLUGIN_URL_BASE = server.getBaseUrl();

        // bindService reaches the real plugin service
        Intent intent = new Intent(app, PluginServiceProxy.class).setAction(PluginService.ACTION);
        PluginServiceProxy service = Robolectric.buildService(PluginServiceProxy.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginServiceProxy.class),
                service.onBind(intent));
        runtimeManager = ReflectionHelpers.getField(PluginClient.getInstance(app), "pluginManager");
        Map<String, IPluginInstaller> installers = ReflectionHelpers.getField(PluginClient.getInstance(app), "installers");
        runtimeInstallers = new HashMap<String, IPluginInstaller>(installers);
        installers.clear();
        PluginClient.getInstance(app).setPluginManager(new IPluginManager() {
            public boolean finishInstall(String path, String moduleId) { return false; }
            public void checkPermission(String pluginName, String permission, boolean useAnyKey) { }
            public void removeInstallingExecList(String moduleId) { }
            public IPluginInstaller createInstaller(IPluginManager m, String name, JSONObject params) {
                return new Installer(name);
            }
        });
    }

    @After
    public void tearDown() {
        // the runtime's singletons outlive the test: give back what it changed
        server.stop();
        GlobalConstants.PLUGIN_URL_BASE = urlBase;
        PluginClient client = PluginClient.getInstance(app);
        Map<String, IPluginInstaller> installers = ReflectionHelpers.getField(client, "installers");
        installers.clear();
        installers.putAll(runtimeInstallers);
        client.setPluginManager(runtimeManager);
        PluginCenterInfo.destroy();
        ReflectionHelpers.setStaticField(PluginCenter.class, "sInstance", null);
    }

    private static void idleUntil(List<String> events, String event) throws InterruptedException {
        for (int i = 0; i < 300 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void pluginCenterListsWhatTheServerServes() throws Exception {
        final List<String> events = new ArrayList<String>();
        PluginCenter center = PluginCenter.getInstance(app);
        center.setListener(new PluginCenter.IPluginUpdatedListener() {
            public void onPluginUpdate(boolean updateResult, int errCode) {
                events.add("update " + updateResult + " " + errCode);
            }
        });
        center.updatePlugins();
        idleUntil(events, "update true -1");

        assertEquals("[update true -1]", events.toString());
        assertEquals(1, center.getUninstalledPluginData().size());
        assertEquals("barcode", center.getUninstalledPluginData().get(0).getName());
        assertTrue(center.shouldIgnorePluginUpdate());
    }

    @Test
    public void unsignedPackageIsRefusedBySignatureCheck() throws Exception {
        Gui gui = new Gui();
        InstallerConfirmSwitch control = new InstallerConfirmSwitch(app, "barcode");
        control.bindInstallerConfirm(gui);
        control.confirm(); // the user said yes: download and install
        idleUntil(gui.events, "error 3004");

        // downloaded in full, then the signature check refused it and the GUI was told
        assertTrue(gui.events.toString(), gui.events.contains("progress"));
        assertEquals("error 3004", gui.events.get(gui.events.size() - 1));
        assertTrue(!PluginCenterInfo.isPluginInstalled("barcode"));
        assertNotNull(PluginClient.getInstance(app).getInstaller("barcode"));
    }
}
