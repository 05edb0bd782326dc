/*
 * Keeps three process-wide lists of PluginData: installed, needing install and needing update.
 * syncPluginCenterInfo replaces one list wholesale from a given list. Getters hand out new lists,
 * most of them without level-1 plugins, and lookups by id search the lists in a fixed order.
 * setPluginDataStatus changes a status only while the plugin is downloading or paused. Most public
 * methods lock on the class; isPluginInstalled, getNeedUpdatePluginData and destroy do not.
 */
package com.baidu.sumeru.lightapp.plugin;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class PluginCenterInfo {//此类用于维护和管理插件

	private final static String TAG = PluginCenterInfo.class.getSimpleName();
	
    private static ArrayList<PluginData> sInstalledPlugins ;
    private static ArrayList<PluginData> sNeedUpdatePlugins;
    private static ArrayList<PluginData> sNeedInstallPlugins;

    static {
    	sInstalledPlugins = new ArrayList<PluginData>();
    	sNeedUpdatePlugins = new ArrayList<PluginData>();
    	sNeedInstallPlugins = new ArrayList<PluginData>();
    }

    private static void logPlugins(PluginRegistry.RegistryType registryType){
        Iterator<PluginData> iterator = null;
        if(registryType == PluginRegistry.RegistryType.Installed) {
            iterator = sInstalledPlugins.iterator();
            while (iterator != null && iterator.hasNext()) {
                PluginData pluginData = iterator.next();
                LogUtils.d(TAG, "sInstalledPlugins pluginData: [%s]", pluginData.toFileWriteString());
            }
        } else if(registryType == PluginRegistry.RegistryType.NeedInstall) {
            iterator = sNeedInstallPlugins.iterator();
            while (iterator != null && iterator.hasNext()) {
                PluginData pluginData = iterator.next();
                LogUtils.d(TAG, "sNeedInstallPlugins pluginData: [%s]", pluginData.toFileWriteString());
            }
        } else if(registryType == PluginRegistry.RegistryType.NeedUpdate) {
            iterator = sNeedUpdatePlugins.iterator();
            while (iterator != null && iterator.hasNext()) {
                PluginData pluginData = iterator.next();
                LogUtils.d(TAG, "sNeedUpdatePlugins pluginData: [%s]", pluginData.toFileWriteString());
            }
        }
    }

    public synchronized static ArrayList<PluginData> getAllNeedUpdate() {

        // A new list lets callers iterate without holding the class lock, but its PluginData
        // elements are the same objects that are stored here.
        return collectPlugins(sNeedUpdatePlugins.iterator());
    }

    public synchronized static ArrayList<PluginData> getAllNeedUpdateWithFirstClass() {

        // Unlike getAllNeedUpdate, this keeps level-1 plugins.
        return new ArrayList<PluginData>(sNeedUpdatePlugins);
    }

    public synchronized static ArrayList<PluginData> getAllNeedInstall() {

        return collectPlugins(sNeedInstallPlugins.iterator());
    }

    public synchronized static ArrayList<PluginData> getAllInstalled() {

        return collectPlugins(sInstalledPlugins.iterator());
    }

    /**
     * Only level 1 is dropped; every other level, including 0, is kept.
     */
    private static ArrayList<PluginData> collectPlugins(Iterator<PluginData> iterator){
        ArrayList<PluginData> list = new ArrayList<>();
        while (iterator != null && iterator.hasNext()) {
            PluginData pluginData = iterator.next();
            // 排除一级插件
            if(pluginData.getLevel() != 1){
                list.add(pluginData);
            }
        }
        return list;
    }

    public static boolean isPluginInstalled(String id) {
        // A plugin waiting for an update counts as installed; the need-install list is not
        // consulted.
        return findPluginById(id, sInstalledPlugins.iterator()) != null
                || findPluginById(id, sNeedUpdatePlugins.iterator()) != null;
    }

    /**
     * Matches with id.equals, so id must be non-null; returns the stored entry itself.
     */
    public static PluginData getNeedUpdatePluginData(String id) {

        Iterator<PluginData> iterator = sNeedUpdatePlugins.iterator();
        while (iterator.hasNext()) {
            PluginData pluginData = iterator.next();
            if (id.equals(pluginData.getID())) {
                return pluginData;
            }
        }
        return null;
    }

    // 同步PluginCenter中的插件信息
    public synchronized static void syncPluginCenterInfo(PluginRegistry.RegistryType registryType, ArrayList<PluginData> allPluginsInCloud){
        // A null list leaves all lists untouched, while an empty list clears the target.
        if(allPluginsInCloud == null)
            return;

      ArrayList<PluginData> destArrayList = null;
      // Any other registry type leaves destArrayList null, so nothing is replaced and nothing is
      // logged.
      switch (registryType) {
	case Installed:
		destArrayList = sInstalledPlugins;
		break;
	case NeedInstall:
		destArrayList=sNeedInstallPlugins;
		break;
	case NeedUpdate:
		destArrayList=sNeedUpdatePlugins;
		break;
	default:
		break;
	}

      if (destArrayList != null) {
    	  	destArrayList.clear();
			for(PluginData pluginData:allPluginsInCloud)
				destArrayList.add(new PluginData(pluginData));
	}

        /*===========================输出插件信息=======================================*/
      if(registryType == PluginRegistry.RegistryType.Installed) {
            Iterator<PluginData> iterator = sInstalledPlugins.iterator();
            while (iterator != null && iterator.hasNext()) {
                PluginData pluginData = iterator.next();
                LogUtils.d(TAG, "sInstalledPlugins pluginData: [%s]", pluginData.toFileWriteString());
            }
        } else if(registryType == PluginRegistry.RegistryType.NeedInstall) {
            Iterator<PluginData> iterator = sNeedInstallPlugins.iterator();
            while (iterator != null && iterator.hasNext()) {
                PluginData pluginData = iterator.next();
                LogUtils.d(TAG, "sNeedInstallPlugins pluginData: [%s]", pluginData.toFileWriteString());
            }
        } else if(registryType == PluginRegistry.RegistryType.NeedUpdate) {
            Iterator<PluginData> iterator = sNeedUpdatePlugins.iterator();
            while (iterator != null && iterator.hasNext()) {
                PluginData pluginData = iterator.next();
                LogUtils.d(TAG, "sNeedUpdatePlugins pluginData: [%s]", pluginData.toFileWriteString());
            }
        }	
        /*===========================输出插件信息=======================================*/
    }
    
    public synchronized static PluginData getPluginDataByID(String id) {

        // Search order is installed, then need-install, then need-update; if an id sits in more
        // than one list, the first match wins.
        PluginData data = findPluginById(id, sInstalledPlugins.iterator());
        if (data == null) {
            data = findPluginById(id, sNeedInstallPlugins.iterator());
            if (data == null) {
                data = findPluginById(id, sNeedUpdatePlugins.iterator());
            }
        }
        return data;
    }
    
    private static PluginData findPluginById(String id, Iterator<PluginData> iterator) {
        while (iterator != null && iterator.hasNext()) {
            PluginData data = iterator.next();
            // Null entries are skipped, and a null id matches nothing.
            if (data != null && data.getID().equals(id))
                return data;
        }
        return null;
    }

    /**
     * Only the first list holding the id is considered. If that entry is neither DOWNLOADING nor
     * DOWNLOADPAUSE the call does nothing, even if a later list holds a downloading entry with the
     * same id.
     */
    public synchronized static void setPluginDataStatus(String id, PluginData.STATUS status) {
    	LogUtils.d(TAG,"setPluginDataStatus"+" pluginId: "+id+", status: "+status);
        PluginData data = findPluginById(id, sInstalledPlugins.iterator());
        if(data != null) {
        	if(data.getStatus()== PluginData.STATUS.DOWNLOADING||data.getStatus()== PluginData.STATUS.DOWNLOADPAUSE)
        		data.setStatus(status);
        } else {
            data = findPluginById(id, sNeedInstallPlugins.iterator());
            if (data != null) {
            	if(data.getStatus()== PluginData.STATUS.DOWNLOADING||data.getStatus()== PluginData.STATUS.DOWNLOADPAUSE)
            		data.setStatus(status);
            } else {
                data = findPluginById(id, sNeedUpdatePlugins.iterator());
                if (data != null) {
                	if(data.getStatus()== PluginData.STATUS.DOWNLOADING||data.getStatus()== PluginData.STATUS.DOWNLOADPAUSE)
                		data.setStatus(status);
                }
            }
        }
    }

    /**
     * Empties all three lists; later syncPluginCenterInfo calls refill them.
     */
    public static void destroy(){
        sInstalledPlugins.clear();
        sNeedInstallPlugins.clear();
        sNeedUpdatePlugins.clear();
    }
}
