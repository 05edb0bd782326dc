/*
 * Builds one JSON report for one app from an AppInfo, plus every kind of recorded user-experience
 * action that DBManager returns for that app's key. One processor is kept per process, and it
 * holds the application context that the DBManager queries need. generateUEStatistics first copies
 * the non-empty AppInfo fields to top-level keys. It then turns each action list into an array of
 * objects and attaches that array under its own key only when the list was not empty. The object
 * is returned even if building it stops partway.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 产生JSONObject
 *
 */
public final class StatisticProcessor {

	private static final String TAG = StatisticProcessor.class.getSimpleName();
    /**
     * Marked volatile so that a thread which sees a non-null instance also sees the constructed
     * object with its context set.
     */
    private static volatile StatisticProcessor instance = null;
    private static AppInfo cachedAppInfo = null;
    private Context context = null;

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton never
     * holds on to an Activity.
     */
    private StatisticProcessor(Context context) {
        this.context = context.getApplicationContext();
    }
    
    /**
     * The first Context passed in creates the instance; every later call returns that same object
     * and ignores its own Context argument.
     */
    public static StatisticProcessor getInstance(Context context) {
    	if(null == instance) {
    		instance = new StatisticProcessor(context);
    	}
    	return instance;
    }

    /**
     * appInfo must be non-null, since its getters are called without a check. Top-level string
     * fields are added only when non-empty, "lightapp" is always 0, and "app_appid" comes from
     * getAk() without that emptiness check. For example, an app with a package name, an empty app
     * name and two stored crash records yields app_package_name, lightapp, app_appid and a
     * crash_info array of two objects, with no app_name and no other action keys.
     */
    public final JSONObject generateUEStatistics(AppInfo appInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
        	// This key selects which stored records each DBManager query below returns, so every
        	// array in the report belongs to this one app.
        	String appKey = appInfo.getAk();
        	
            if(!TextUtils.isEmpty(appInfo.getPackageName())) {
            	jsonObject.put("app_package_name", appInfo.getPackageName());
            }
            if(!TextUtils.isEmpty(appInfo.getAppName())){
            	jsonObject.put("app_name", appInfo.getAppName());
            }
            if(!TextUtils.isEmpty(appInfo.getcFrom())) {
            	jsonObject.put("app_cfrom", appInfo.getcFrom());
            }
            if(!TextUtils.isEmpty(appInfo.getVersionName())) {
            	jsonObject.put("app_version", appInfo.getVersionName());
            }
            if(!TextUtils.isEmpty(appInfo.getFrontiaVersion())) {
            	jsonObject.put("app_frontia_version", appInfo.getFrontiaVersion());
            }
            jsonObject.put("lightapp", 0);
            jsonObject.put("app_appid", appInfo.getAk());
            if(!TextUtils.isEmpty(appInfo.getRuntimeVersion())) {
            	jsonObject.put("app_runtime_version", appInfo.getRuntimeVersion());
            }
            if(!TextUtils.isEmpty(appInfo.getRsaUserId())) {
            	jsonObject.put("user_id_rsa", appInfo.getRsaUserId());
            }
            if(!TextUtils.isEmpty(appInfo.getUserId())) {
            	jsonObject.put("user_id", appInfo.getUserId());
            }
            new JSONArray();
            JSONArray slaveAppActionJsonArray = new JSONArray();
            // Each action list is read with the same context and key, and the loop walks it
            // directly, so each query has to return a list, possibly empty, rather than null.
            List<LightAction.SlaveAppAction> slaveAppActionList = DBManager.getSlaveAction(context, appKey);
            for(LightAction.SlaveAppAction slaveAppAction : slaveAppActionList) {
            	JSONObject jsonObjectSlaveApp = new JSONObject();
            	// Slave-app entries carry the name, timestamp, duration, action type under
            	// "action_name", and app id.
            	jsonObjectSlaveApp.put("app_name", slaveAppAction.getAppName());
            	jsonObjectSlaveApp.put("timestamp", slaveAppAction.getTimestamp());
            	jsonObjectSlaveApp.put("app_duration", slaveAppAction.getAppDuration());
            	jsonObjectSlaveApp.put("action_name", slaveAppAction.getActionType());
            	jsonObjectSlaveApp.put("app_appid", slaveAppAction.getAppid());
            	slaveAppActionJsonArray.put(jsonObjectSlaveApp);
            }
            // Empty arrays are left out, so a reader must treat a missing key as no records of
            // that kind; every array below follows the same rule.
            if(slaveAppActionJsonArray.length() != 0) {
            	jsonObject.put("slave_app_action", slaveAppActionJsonArray);
            }
            
            // Subscribe entries hold the action type, timestamp, app name and app id, but no
            // duration.
            JSONArray subscribeActionJsonArray = new JSONArray();
            List<LightAction.SubscribeAction> subscribeActionList = DBManager.getSubscribeAction(context, appKey);
            for(LightAction.SubscribeAction subscribeAction : subscribeActionList) {
            	JSONObject jsonObjectSlaveApp = new JSONObject();
            	jsonObjectSlaveApp.put("action_name", subscribeAction.getActionType());
            	jsonObjectSlaveApp.put("timestamp", subscribeAction.getTimestamp());
            	jsonObjectSlaveApp.put("app_name", subscribeAction.getAppName());
            	jsonObjectSlaveApp.put("app_appid", subscribeAction.getAppid());
            	subscribeActionJsonArray.put(jsonObjectSlaveApp);
            }
            if(subscribeActionJsonArray.length() != 0) {
            	jsonObject.put("subscribe_action", subscribeActionJsonArray);
            }
            
            // Plugin entries are the widest record: besides timestamp and action type they carry
            // the plugin name, version and user id, three extension fields, the request and
            // response parameters, and the network status. The invoked action name goes under
            // "plugin_invoke_action", separate from the type under "action_name".
            JSONArray pluginActionJsonArray = new JSONArray();
            List<LightAction.PluginAction> pluginActionList = DBManager.getPluginAction(context, appKey);
            for(LightAction.PluginAction pluginAction : pluginActionList) {
            	JSONObject jsonObjectPlugin = new JSONObject();
            	jsonObjectPlugin.put("timestamp", pluginAction.getTimestamp());
            	jsonObjectPlugin.put("action_name", pluginAction.getActionType());
            	jsonObjectPlugin.put("plugin_name", pluginAction.getPluginName());
            	jsonObjectPlugin.put("plugin_version", pluginAction.getPluginVersion());
            	jsonObjectPlugin.put("plugin_userid", pluginAction.getPluginUserId());
            	jsonObjectPlugin.put("extend1", pluginAction.getExtend1());
            	jsonObjectPlugin.put("extend2", pluginAction.getExtend2());
            	jsonObjectPlugin.put("extend3", pluginAction.getExtend3());
            	jsonObjectPlugin.put("response_param", pluginAction.getResponseParam());
            	jsonObjectPlugin.put("request_param", pluginAction.getRequestParam());
            	jsonObjectPlugin.put("network_status", pluginAction.getNetwork());
            	jsonObjectPlugin.put("plugin_invoke_action", pluginAction.getActionName());
            	jsonObjectPlugin.put("app_appid", pluginAction.getAppAppid());
            	pluginActionJsonArray.put(jsonObjectPlugin);
            }
            if(pluginActionJsonArray.length() != 0) {
            	jsonObject.put("plugin_action", pluginActionJsonArray);
            }
            
            // Toolbar, app and setting actions share one shape: only a timestamp and the action
            // type.
            JSONArray toolbarActionArray = new JSONArray();
            List<LightAction.ToolBarAction> toolbarActionList = DBManager.getToolbarAction(context, appKey);
            for(LightAction.ToolBarAction toolbarAction : toolbarActionList) {
            	JSONObject jsonToolbarActionObj = new JSONObject();
            	jsonToolbarActionObj.put("timestamp", toolbarAction.getTimestamp());
            	jsonToolbarActionObj.put("action_name", toolbarAction.getActionType());
            	toolbarActionArray.put(jsonToolbarActionObj);
            }
            if(toolbarActionArray.length() != 0) {
            	jsonObject.put("toolbar_action", toolbarActionArray);
            }
            
            JSONArray bdAppActionArray = new JSONArray();
            List<LightAction.BDAppAction> bdAppActionList = DBManager.getBDAppAction(context, appKey);
            for(LightAction.BDAppAction bdAppAction : bdAppActionList) {
            	JSONObject jsonAppActionObj = new JSONObject();
            	jsonAppActionObj.put("timestamp", bdAppAction.getTimestamp());
            	jsonAppActionObj.put("action_name", bdAppAction.getActionType());
            	bdAppActionArray.put(jsonAppActionObj);
            }
            if(bdAppActionArray.length() != 0) {
            	jsonObject.put("bdapp_action", bdAppActionArray);
            }
            
            JSONArray settingActionArray = new JSONArray();
            List<LightAction.SettingAction> settingActionList = DBManager.getSettingAction(context, appKey);
            for(LightAction.SettingAction settingAction : settingActionList) {
            	JSONObject jsonSettingActionObj = new JSONObject();
            	jsonSettingActionObj.put("timestamp", settingAction.getTimestamp());
            	jsonSettingActionObj.put("action_name", settingAction.getActionType());
            	settingActionArray.put(jsonSettingActionObj);
            }
            if(settingActionArray.length() != 0) {
            	jsonObject.put("setting_action", settingActionArray);
            }
            
            // Crash entries pair the stack trace and message with the recorded timestamp and
            // network status.
            JSONArray crashInfoArray = new JSONArray();
            List<LightAction.CrashInfo> crashInfoList = DBManager.getCrashInfo(context, appKey);
            for(LightAction.CrashInfo crashInfo : crashInfoList) {
            	JSONObject jsonCrashInfoObj = new JSONObject();
            	jsonCrashInfoObj.put("timestamp", crashInfo.getTimestamp());
            	jsonCrashInfoObj.put("network_status", crashInfo.getNetwork());
            	jsonCrashInfoObj.put("error_stack", crashInfo.getErrorStack());
            	jsonCrashInfoObj.put("message", crashInfo.getMessage());
            	crashInfoArray.put(jsonCrashInfoObj);
            }
            if(crashInfoArray.length() != 0) {
            	jsonObject.put("crash_info", crashInfoArray);
            }
            
            // Runtime timing entries record a time value with its type, the interface name under
            // "interface", the network status and a timestamp.
            JSONArray runtimeArray = new JSONArray();
            List<LightAction.RuntimeTime> runtimeList = DBManager.getRuntimeTime(context, appKey);
            for(LightAction.RuntimeTime runtime : runtimeList) {
            	JSONObject jsonCrashInfoObj = new JSONObject();
            	jsonCrashInfoObj.put("time", runtime.getTime());
            	jsonCrashInfoObj.put("timestamp", runtime.getTimestamp());
            	jsonCrashInfoObj.put("type", runtime.getType());
            	jsonCrashInfoObj.put("interface", runtime.getInterfaceName());
            	jsonCrashInfoObj.put("network_status", runtime.getNetwork());
            	runtimeArray.put(jsonCrashInfoObj);
            }
            if(runtimeArray.length() != 0) {
            	jsonObject.put("runtime_time", runtimeArray);
            }
            
            // Page timing entries hold the times to first byte, first screen and page loaded, plus
            // the URL, app id, network status and timestamp.
            JSONArray lightTimeArray = new JSONArray();
            List<LightAction.LightTime> lightTimeList = DBManager.getLightTime(context, appKey);
            for(LightAction.LightTime lightTime : lightTimeList) {
            	JSONObject jsonLightTimeObj = new JSONObject();
            	jsonLightTimeObj.put("time_to_first_byte", lightTime.getFirstByteTime());
            	jsonLightTimeObj.put("time_to_first_screen", lightTime.getFirstScreenTime());
            	jsonLightTimeObj.put("time_to_page_loaded", lightTime.getPageLoadedTime());
            	jsonLightTimeObj.put("timestamp", lightTime.getTimestamp());
            	jsonLightTimeObj.put("app_appid", lightTime.getAppid());
            	jsonLightTimeObj.put("network_status", lightTime.getNetwork());
            	jsonLightTimeObj.put("url", lightTime.getUrl());
            	lightTimeArray.put(jsonLightTimeObj);
            }
            if(lightTimeArray.length() != 0) {
            	jsonObject.put("light_time", lightTimeArray);
            }
            
            // Message entries add the message id to the timestamp, action type and app id.
            JSONArray messageActionArray = new JSONArray();
            List<LightAction.MessageAction> messageActionList = DBManager.getMessageAction(context, appKey);
            for(LightAction.MessageAction messageAction : messageActionList) {
            	JSONObject jsonMessageActionObj = new JSONObject();
            	jsonMessageActionObj.put("timestamp", messageAction.getTimestamp());
            	jsonMessageActionObj.put("message_id", messageAction.getMessageId());
            	jsonMessageActionObj.put("action_name", messageAction.getActionType());
            	jsonMessageActionObj.put("app_appid", messageAction.getAppid());
            	messageActionArray.put(jsonMessageActionObj);
            }
            if(messageActionArray.length() != 0) {
            	jsonObject.put("message_action", messageActionArray);
            }
        } catch (JSONException e) {
        }
        // On a JSONException the remaining steps are skipped and the partly filled object is still
        // returned, so a caller cannot tell a complete report from a cut-short one.
        return jsonObject;
    }
    
}
