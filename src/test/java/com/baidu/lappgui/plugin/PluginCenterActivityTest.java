package com.baidu.lappgui.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.settings.Screens;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.plugin.PluginService;
import com.baidu.sumeru.lightapp.plugin.server.PluginServer;
import com.baidu.sumeru.lightapp.service.PluginServiceProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginCenterActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsWhatTheServerServesAndOpensDetails() throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "barcode.zip")));
        zip.putNextEntry(new ZipEntry("barcode.plg"));
        zip.write(1);
        zip.close();
        PluginServer server = new PluginServer(folder.getRoot());
        String urlBase = GlobalConstants.PLUGIN_URL_BASE;
        GlobalConstants.PLUGIN_URL_BASE = server.getBaseUrl();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowStatFs.registerStats(GlobalConstants.RUNTIME_ROOT_PATH, 1000, 1000, 1000);
            // bindService reaches the plugin service, as on a device
            Intent intent = new Intent(app, PluginServiceProxy.class).setAction(PluginService.ACTION);
            PluginServiceProxy service = Robolectric.buildService(PluginServiceProxy.class, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginServiceProxy.class),
                    service.onBind(intent));
            ReflectionHelpers.setStaticField(PluginCenter.class, "sInstance", null);

            PluginCenterActivity center = Screens.open(PluginCenterActivity.class);
            ListView list = Screens.list(center.getActivity());
            Screens.waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals(Arrays.asList("Not installed", "barcode"), Screens.titles(list));
            Button install = (Button) list.getAdapter().getView(1, null, list)
                    .findViewById(ResHelper.getIdByName("runtime_button"));
            assertEquals("Install", install.getText().toString());

            Screens.tap(list, "barcode");
            PluginDetailsActivity details = Screens.follow(center.getActivity(), PluginDetailsActivity.class);
            TextView name = (TextView) details.getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_name"));
            assertEquals("barcode", name.getText().toString());
        } finally {
            server.stop();
            GlobalConstants.PLUGIN_URL_BASE = urlBase;
            ReflectionHelpers.setStaticField(PluginCenter.class, "sInstance", null);
        }
    }
}
