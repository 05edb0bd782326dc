/*
 * Process-wide facade that turns statistics events into DBManager inserts on the application
 * context and asks StatisticPoster to upload them. Each insert forwards its arguments unchanged,
 * except that a LightEnum.ActionType becomes its ordinal, and returns the long that DBManager
 * returns. The singleton is created on the first instance call and keeps that context afterwards.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;

/**
 * Writes the statistics records into the local database (DBManager) and asks StatisticPoster to
 * send them when due. The first String of each action is the host app's id.
 */
public class StatisticsInfoManager {

    private static StatisticsInfoManager sInstance = null;

    /**
     * Holds the application context, so the singleton does not keep an activity alive.
     */
    private final Context context;

    private StatisticsInfoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized StatisticsInfoManager instance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsInfoManager(context);
        }
        return sInstance;
    }

    public void sendStatisticData() {
        // This only asks StatisticPoster to check; StatisticPoster.checkSendStatisticData decides
        // whether anything is sent now.
        StatisticPoster.getInstance(context).checkSendStatisticData();
    }

    public long insertAppInfo(AppInfo info) {
        return DBManager.insertAPPInfo(context, info);
    }

    public long insertApiBehavior(ApiBehavior behavior) {
        return DBManager.insertApiBehavior(context, behavior);
    }

    public long insertSlaveAction(String hostAppId, String appId, String appName, long timestamp,
            long duration, LightEnum.ActionType type) {
        // type.ordinal() throws NullPointerException on a null type before any insert happens; the
        // int stored is the enum constant's position.
        return DBManager.insertSlaveAction(context, hostAppId, appId, appName, timestamp, duration, type.ordinal());
    }

    public long insertSubscribeAction(String hostAppId, String appId, String appName, long timestamp,
            LightEnum.ActionType type, String network, String message) {
        // Arguments reach DBManager with appName before appId, the opposite of this method's own
        // parameter order.
        return DBManager.insertSubscribeAction(context, hostAppId, appName, appId, timestamp, type.ordinal(),
                network, message);
    }

    public long insertMessageAction(String hostAppId, String appId, long timestamp, String messageId,
            LightEnum.ActionType type) {
        return DBManager.insertMessageAction(context, hostAppId, appId, timestamp, messageId, type.ordinal());
    }

    public long insertPluginAction(String hostAppId, long timestamp, LightEnum.ActionType type, String pluginName,
            String pluginVersion, String pluginUserId, String appAppId) {
        // pluginVersion is passed before pluginUserId, in the same order as this method's
        // parameters.
        return DBManager.insertPluginAction(context, hostAppId, timestamp, type.ordinal(), pluginName, pluginVersion,
                pluginUserId, appAppId);
    }

    /**
     * Unlike the other inserts, this takes the host app id last. It has eight parameters, while
     * the extend form below has nine, so the two are told apart by argument count.
     */
    public long insertPluginActionInSuccess(String appAppId, String pluginName, String pluginVersion,
            String actionName, String requestParam, String responseParam, long timestamp, String hostAppId) {
        return DBManager.insertPluginActionInSuccess(context, appAppId, pluginName, pluginVersion, actionName,
                requestParam, responseParam, timestamp, hostAppId);
    }

    /**
     * Same as the form above but with three extend strings in place of request and response
     * parameters; the host app id is again the last argument.
     */
    public long insertPluginActionInSuccess(String appAppId, String pluginName, String pluginVersion,
            String actionName, String extend1, String extend2, String extend3, long timestamp, String hostAppId) {
        return DBManager.insertPluginActionInSuccess(context, appAppId, pluginName, pluginVersion, actionName,
                extend1, extend2, extend3, timestamp, hostAppId);
    }

    public long insertToolbarAction(String hostAppId, long timestamp, LightEnum.ActionType type) {
        return DBManager.insertToolbarAction(context, hostAppId, timestamp, type.ordinal());
    }

    public long insertSettingAction(String hostAppId, long timestamp, LightEnum.ActionType type) {
        return DBManager.insertSettingAction(context, hostAppId, timestamp, type.ordinal());
    }

    public long insertBDAppAction(String hostAppId, long timestamp, LightEnum.ActionType type) {
        return DBManager.insertBDAPPAction(context, hostAppId, timestamp, type.ordinal());
    }

    /**
     * Forwards to insertCrashInfoAction, while insertCrashInfoSync below forwards to
     * insertCrashInfoActionSync.
     */
    public long insertCrashInfo(String hostAppId, long timestamp, String network, String errorStack, String message) {
        return DBManager.insertCrashInfoAction(context, hostAppId, timestamp, network, errorStack, message);
    }

    public long insertCrashInfoSync(String hostAppId, long timestamp, String network, String errorStack,
            String message) {
        return DBManager.insertCrashInfoActionSync(context, hostAppId, timestamp, network, errorStack, message);
    }

    public long insertRuntimeTime(String hostAppId, long timestamp, String network, long time, String type,
            String interfaceName) {
        // The time is passed before type and interfaceName, as in this method's parameter order.
        return DBManager.insertRuntimeTime(context, hostAppId, timestamp, network, time, type, interfaceName);
    }

    public long insertLightTime(String hostAppId, String url, String appId, long timestamp, String network,
            long firstByteTime, long pageLoadedTime, long firstScreenTime) {
        // The times arrive as longs and are passed on in the same order as this method's
        // parameters: firstByteTime, pageLoadedTime, firstScreenTime.
        return DBManager.insertLightTime(context, hostAppId, url, appId, timestamp, network, firstByteTime,
                pageLoadedTime, firstScreenTime);
    }
}
