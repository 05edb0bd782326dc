/*
 * Shared constants and a few mutable static fields for the light-app SDK. They cover version
 * strings, fully qualified names of runtime classes kept as strings, asset and file names, request
 * parameter and JSON response key names, and error-message keys. The non-final fields DEBUG,
 * ENABLE_HIDE_TOOLBAR, PLUGIN_ROOT_PATH and sInitFinished are process-wide state that any code can
 * overwrite, with no synchronization around them. PLUGIN_ROOT_PATH is computed once, when the
 * class is loaded, from the external storage directory; later changes to storage are not reflected
 * unless the field is reassigned.
 */
package com.baidu.sumeru.lightapp.sdk;

import android.os.Environment;

public class SdkGlobalConstants {
    /** version name, shown to user */
    public static final String VERSION_NAME = "2.7.0.0.3";
    /** version code, shown to user */
    public static final String VERSION_CODE = "6.0.0.0";

    /** enable debug or not */
    public static boolean DEBUG = false;
    /**
     * Unlike the mutable DEBUG above, this is a compile-time constant, so code guarded by it is
     * fixed when the SDK is compiled and cannot be switched on at run time.
     */
    public static final boolean ENABLE_DEBUG = false;
    public static final boolean ENABLE_RSA = true;

    /**
     * The value already carries a query string with the method parameter, so any further
     * parameters have to be joined with '&' rather than '?'.
     */
    public static final String URL_PREFIX = "http://openapi.baidu.com/public/2.0/lapp/runtime?method=geturl";

    /**
     * Zeus webkit factory class name
     */
    public static final String ZEUS_PATH = "com.baidu.webkit.sdk.BWebKitFactory";

    /**
     * log level
     */
    public static final int LOG_LEVEL = 6;

    /** runtime zip file name in the sdcard */
    public static final String RUNTIME_ZIP = "runtime.zip";
    /** temporary runtime zip file name in the sdcard */
    public static final String RUNTIME_ZIP_TMP = "runtime_tmp.zip";
    /**
     * These class names are plain strings so the classes can be looked up by name at run time
     * instead of being linked at compile time; a rename on the runtime side is therefore not
     * caught by the compiler.
     */
    public static final String RUNTIME_CLASSLOADER_UTILS_NAME = "com.baidu.sumeru.nuwa.utils.ClassLoaderUtils";
    public static final String RUNTIME_FRAMEWORK_CLASS_NAME = "com.baidu.sumeru.lightapp.RuntimeFramework";
    public static final String RUNTIME_LOCATOR_NAME = "com.baidu.sumeru.lightapp.plugin.Locator";
    public static final String RUNTIME_STAT_CLASS_NAME = "com.baidu.sumeru.lightapp.stat.StatUtils";
    /**
     * Names the same class that PluginServiceProxy loads through a literal string rather than
     * through this constant, so the two must be changed together.
     */
    public static final String RUNTIME_FRAMEWORK_PLUGIN_SERVICE_CLASS_NAME = "com.baidu.sumeru.lightapp.plugin.PluginService";
    public static final String PUSH_MESSAGE_RECEIVER_CLASS_NAME = "com.baidu.sumeru.lightapp.ClientPushMessageReceiver";

    public static final String EXTRA_TOOLBAR_HIDE_FLAG = "_enable_hide_toolbar";

    /** enable hide toolbar or not */
    public static boolean ENABLE_HIDE_TOOLBAR = false;

    /** runtime assets file name */
    public static final String ASSET_RUNTIME_APK = "runtime.apk";
    public static final String ASSET_RUNTIME_KEY = "runtime.key";
    /** runtime assets dir name */
    public static final String ASSET_PATH_RUNTIME = "runtime";

    /**
     * The value 4 matches Android's Context.MODE_MULTI_PROCESS flag, kept here as a literal.
     */
    public static final int MODE_MULTI_PROCESS = 4;

    /** the key used to get apikey */
    public static final String MANIFEST_KEY_APIKEY = "lightapp_apikey";

    /** check runtime plugin or not */
    public static final boolean ENABLE_CEHCK_RUNTIME_PLUGIN = true;

    public static final String PKGNAME_TIEBA = "com.baidu.tieba";

    /** 透传消息 */
    public static final String ACTION_SDK_MESSAGE = "com.baidu.android.pushservice.action.SDK_MESSAGE";

    /** plugin path */
    public static String PLUGIN_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu/hybrid/";
    /**
     * Has the same value as ASSET_PATH_RUNTIME, but the two are separate constants and changing
     * one does not change the other.
     */
    public static final String SHARED_FILE_NAME = "runtime";
    public static final String SP_KEY_APIKEY = "sp_key_apikey";

    /**
     * Package-private, unlike the other names here, so only classes in this package can read it.
     */
    static final String SETTINGS_ACTIVITY_CLASS_NAME = "com.baidu.lappgui.settings.SettingsActivity";

    /**
     * Not volatile, so a write on one thread is only guaranteed visible on another thread after
     * some other happens-before ordering between them.
     */
    public static boolean sInitFinished = false;

    public static final int NETWORK_TIME_OUT = 10000;

    /**
     * Same path as URL_PREFIX but with no query string attached.
     */
    public static final String VERIFY_APIKEY_URL_BASE = "http://openapi.baidu.com/public/2.0/lapp/runtime";

    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG6n43uiXM56vvTPMflTO15DV61GGH2PPdCjQbx/CqhdJHl0Z+kqNxAqwlGe7Z+pmcGBExvMclu97483GD/Yrd1Xl2gUIfuiel/BC7+kgKBQhLWQ9yt1MG7K9E/sAjtYupz1VNYD4/ihmyfdLVzQ4MipULO3m+LpWwej7gtaZe/wIDAQAB";
    public static final String BAIYI_PLATFORM_PACKAGENAME = "com.baiyi_mobile.lightapp";

    public static final String PARAM_APIKEY = "apikeys";
    public static final String PARAM_METHOD = "method";
    public static final String PARAM_METHOD_VALUE = "verify_register";

    /**
     * Field names looked up in a JSON response; they must match the response's field names
     * exactly, including case.
     */
    public static final String JSON_KEY_ERR_CODE = "error_code";
    public static final String JSON_KEY_ERR_MSG = "error_msg";
    public static final String JSON_KEY_RES_APILIST = "apikey_list";
    public static final String JSON_KEY_RES_PARAM = "response_params";
    public static final String JSON_KEY_RES_ID = "request_id";

    /**
     * The error values are identifier-like keys rather than display text, except
     * ERROR_MESSAGE_NO_ERROR, which uses a hyphenated form.
     */
    public static final String ERROR_MESSAGE_APIKEY_EMPTY = "error_message_apikey_empty";// 未填写APIKEY
    public static final String ERROR_MESSAGE_NETWORK_DISCONNECTED = "error_message_network_disconnected";
    public static final String ERROR_MESSAGE_WIFI_DISCONNECTED = "error_message_wifi_disconnected";
    public static final String ERROR_MESSAGE_NO_SDCARD = "error_message_no_sdcard";

    public static final String ERROR_MESSAGE_RUNTIME_ZIP_UNZIPING_OCCUR_ERROR = "error_message_runtime_zip_unziping_occur_error";
    public static final String ERROR_MESSAGE_RUNTIME_DUMP_FAILED_OR_ILLEGAL_SIGNED = "error_message_runtime_dump_failed_or_illegal_signed";
    public static final String ERROR_MESSAGE_REQUEST_RUNTIME_APK_VERSION_FROM_SERVER_FAILED = "error_message_request_runtime_apk_from_server_failed";
    public static final String ERROR_MESSAGE_APIKEY_ILLEGAL = "error_message_apikey_illegal";
    public static final String ERROR_MESSAGE_SERVER_FAILED = "error_message_server_verify_failed";
    public static final String ERROR_MESSAGE_NOT_INITIALIZED = "error_message_not_initialized";
    public static final String ERROR_MESSAGE_ALREADY_INITIALIZED = "error_message_already_initialized_and_must_call_destory_when_exit_app";

    public static final String ERROR_MESSAGE_RUNTIME_APK_DOWNLOADING_OCCUR_ERROR = "error_message_runtime_apk_downloading_occur_error";
    public static final String ERROR_MESSAGE_CANCEL_UPDATE_TASK = "error_message_cancel_update_task";
    public static final String ERROR_MESSAGE_RUNTIME_APK_LOCALVERSION_MORE_THAN_SERVERVERSION = "error_message_runtime_apk_localversion_more_than_serverversion";

    public static final String ERROR_MESSAGE_NO_ERROR = "no-error";
}
