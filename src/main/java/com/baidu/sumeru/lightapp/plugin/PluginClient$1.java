package com.baidu.sumeru.lightapp.plugin;

import android.os.Bundle;

import com.baidu.android.silentloader.AssetFile;
import com.baidu.android.silentloader.FileDumper;
import com.baidu.sumeru.lightapp.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

final class PluginClient$1 implements Runnable{

	final PluginClient client;
	final Bundle bundle;
	PluginClient$1(PluginClient client,Bundle bundle) {
		this.client = client;
		this.bundle = bundle;
	}
	@Override
	public final void run() {
		inner1(client,bundle);
	}
    /**
     * Dumps asset plugins/<id>.plg into the built-in store path for the fixed version 1.0.0.1. The
     * bundle must carry "id".
     */
    private void inner1(PluginClient client,Bundle bundle) {
            String pluginId = bundle.getString("id");
            
            	String folder = PluginServiceUtils.getBuiltinPluginStorePath(pluginId,"1.0.0.1",GlobalConstants.getBuiltinPkgNameInClient());
	            // The key string goes to FileDumper unchanged.
	            FileDumper dumper = new PluginClient$1$1(this,client.context, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG6n43uiXM56vvTPMflTO15DV61GGH2PPdCjQbx/CqhdJHl0Z+kqNxAqwlGe7Z+pmcGBExvMclu97483GD/Yrd1Xl2gUIfuiel/BC7+kgKBQhLWQ9yt1MG7K9E/sAjtYupz1VNYD4/ihmyfdLVzQ4MipULO3m+LpWwej7gtaZe/wIDAQAB",folder,pluginId);
	            List<AssetFile> files = new ArrayList<AssetFile>();
	            files.add(new AssetFile("plugins", pluginId + ".plg"));
	            dumper.loadFiles(files);
           
    }
	
}
