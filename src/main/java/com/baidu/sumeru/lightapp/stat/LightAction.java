/*
 * Groups the plain record classes that statistics rows are read back into. The Action subclasses
 * share a timestamp and an integer action type, which is the ordinal of a LightEnum.ActionType as
 * written by StatisticsInfoManager. LightTime, RuntimeTime and CrashInfo stand alone, each with
 * its own timestamp. Fields are package-private, so code in this package can set them directly as
 * well as through the setters, and no class validates or copies the values it carries.
 */
package com.baidu.sumeru.lightapp.stat;

/**
 * Rows of the statistics tables (DBManager) as read back for upload (StatisticProcessor).
 */
public class LightAction {

    /** what every user action row holds: when, and which action (a LightEnum.ActionType ordinal) */
    public static class Action {
        /**
         * Stored as given, with no conversion in the setter, so its unit is whatever the inserting
         * code used.
         */
        long timestamp;
        /**
         * Holds an enum position, not a name, so it changes meaning if the LightEnum.ActionType
         * constants are reordered; compare it against ActionType.SOMETHING.ordinal().
         */
        int actionType;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }
    }

    /** use of a light app (open, close, time in the foreground) */
    public static class SlaveAppAction extends Action {
        /**
         * The light app's id, which is separate from the host app id that StatisticsInfoManager
         * passes as the first argument of the insert.
         */
        String appid;
        String appName;
        /**
         * A long that stays 0 when it is never set, so 0 is the same as no duration recorded.
         */
        long appDuration;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public long getAppDuration() {
            return appDuration;
        }

        public void setAppDuration(long appDuration) {
            this.appDuration = appDuration;
        }
    }

    /** subscribe / unsubscribe of a light app */
    public static class SubscribeAction extends Action {
        /**
         * Unlike SlaveAppAction, this record has no duration; instead it carries the network and a
         * free-text message passed to insertSubscribeAction.
         */
        String appid;
        String appName;
        /**
         * Network description as a plain string, stored as given.
         */
        String network;
        /**
         * Free text passed through from insertSubscribeAction, with no length limit enforced here.
         */
        String message;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /** push message shown, opened or deleted */
    public static class MessageAction extends Action {
        /**
         * Identifies the light app whose message was acted on; messageId identifies the message
         * itself.
         */
        String appid;
        /**
         * A String, so any id form the caller passed is kept as it is.
         */
        String messageId;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }
    }

    /** plugin call, download or install */
    public static class PluginAction extends Action {
        /**
         * The plugin name and version here come from insertPluginAction or
         * insertPluginActionInSuccess.
         */
        String pluginName;
        /**
         * Passed to insertPluginAction after pluginVersion, in that method's parameter order.
         */
        String pluginUserId;
        String pluginVersion;
        /**
         * Set by the insertPluginActionInSuccess forms, which take an actionName that
         * insertPluginAction does not.
         */
        String actionName;
        /**
         * The two insertPluginActionInSuccess overloads take either requestParam and responseParam
         * or extend1 to extend3, matching these two groups of fields.
         */
        String requestParam;
        String responseParam;
        /**
         * Used by the nine-argument insertPluginActionInSuccess overload in place of the request
         * and response parameters.
         */
        String extend1;
        String extend2;
        String extend3;
        /**
         * Network description as a string, stored as given.
         */
        String network;
        /**
         * The light app's id, which is separate from the host app id given to each insert.
         */
        String appAppid;

        public String getPluginName() {
            return pluginName;
        }

        public void setPluginName(String pluginName) {
            this.pluginName = pluginName;
        }

        public String getPluginUserId() {
            return pluginUserId;
        }

        public void setPluginUserId(String pluginUserId) {
            this.pluginUserId = pluginUserId;
        }

        public String getPluginVersion() {
            return pluginVersion;
        }

        public void setPluginVersion(String pluginVersion) {
            this.pluginVersion = pluginVersion;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        public String getRequestParam() {
            return requestParam;
        }

        public void setRequestParam(String requestParam) {
            this.requestParam = requestParam;
        }

        public String getResponseParam() {
            return responseParam;
        }

        public void setResponseParam(String responseParam) {
            this.responseParam = responseParam;
        }

        public String getExtend1() {
            return extend1;
        }

        public void setExtend1(String extend1) {
            this.extend1 = extend1;
        }

        public String getExtend2() {
            return extend2;
        }

        public void setExtend2(String extend2) {
            this.extend2 = extend2;
        }

        public String getExtend3() {
            return extend3;
        }

        public void setExtend3(String extend3) {
            this.extend3 = extend3;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public String getAppAppid() {
            return appAppid;
        }

        public void setAppAppid(String appAppid) {
            this.appAppid = appAppid;
        }
    }

    /** toolbar or menu tap */
    public static class ToolBarAction extends Action {
    }

    /** settings tap */
    public static class SettingAction extends Action {
    }

    /** tap leading to the host app */
    public static class BDAppAction extends Action {
    }

    /** page load timing of a light app */
    public static class LightTime {
        /**
         * There is no setAppid, so outside this package appid can only be read; package code sets
         * the field directly.
         */
        String appid;
        String url;
        String network;
        /**
         * A long, like the timestamp of the Action records.
         */
        long timestamp;
        /**
         * The three times are ints here, while StatisticsInfoManager.insertLightTime takes them as
         * longs.
         */
        int firstByteTime;
        int firstScreenTime;
        /**
         * Read back together with firstByteTime and firstScreenTime; the three are independent and
         * nothing orders them.
         */
        int pageLoadedTime;

        public String getAppid() {
            return appid;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getFirstByteTime() {
            return firstByteTime;
        }

        public void setFirstByteTime(int firstByteTime) {
            this.firstByteTime = firstByteTime;
        }

        public int getFirstScreenTime() {
            return firstScreenTime;
        }

        public void setFirstScreenTime(int firstScreenTime) {
            this.firstScreenTime = firstScreenTime;
        }

        public int getPageLoadedTime() {
            return pageLoadedTime;
        }

        public void setPageLoadedTime(int pageLoadedTime) {
            this.pageLoadedTime = pageLoadedTime;
        }
    }

    /** runtime or plugin timing */
    public static class RuntimeTime {
        /**
         * type and interfaceName hold the strings passed to insertRuntimeTime, stored as given.
         */
        String type;
        String interfaceName;
        String network;
        long timestamp;
        /**
         * The measured duration as a long, kept apart from timestamp, which records when it was
         * measured.
         */
        long time;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getInterfaceName() {
            return interfaceName;
        }

        public void setInterfaceName(String interfaceName) {
            this.interfaceName = interfaceName;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /** crash of the runtime */
    public static class CrashInfo {
        /**
         * The whole stack text as a single string, kept apart from the shorter message.
         */
        String errorStack;
        String message;
        String network;
        /**
         * A long, set through setTimestamp like the other records.
         */
        long timestamp;

        public String getErrorStack() {
            return errorStack;
        }

        public void setErrorStack(String errorStack) {
            this.errorStack = errorStack;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
