package com.baidu.sumeru.lightapp.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.baidu.android.silentloader.AssetFile;
import com.baidu.android.silentloader.FileDumper;
import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.util.List;

/**
 * Callback for the dumped plugin assets. For each dumped file it posts message 2011 carrying the
 * plugin bundle, then starts the download.
 */
final class PluginClient$1$1 extends FileDumper{

	final PluginClient$1 outer;
	final String pluginId;
	PluginClient$1$1(PluginClient$1 outer,Context c, String key, String folder,String pluginId) {
		super(c, key, folder);
		this.outer = outer;
		this.pluginId = pluginId;
	}	
	
    @Override
    protected final void onLoaded(List<AssetFile> files) {
        for (AssetFile file : files) {
        	
            LogUtils.d(PluginClient.TAG, "plugin " + file.getFolder() + "/" + file.getName() + " is dumped to "
                            + file.getDumpPath());
          
			// This runs once per dumped file, so several files repeat the message and the
			// download.
			Message message = Message.obtain(null, 2011);
			PluginClient client = outer.client;
			String pluginId = this.pluginId;
			Bundle bundle = PluginClient.createPluginBundle(pluginId,PluginClient.access$10800(this.pluginId));
			PluginClient.access$11100(outer.client,bundle);
			message.setData(bundle);
			PluginClient.access$11800(outer.client,message);
			client.downloadPlugin(outer.client.getInstaller(this.pluginId));
        }
    }
    
}
