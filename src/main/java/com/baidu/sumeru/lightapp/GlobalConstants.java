/*
 * Process-wide settings kept as static fields: fixed version and file constants, and mutable
 * values (debug switch, server base, storage root, host product name) that any component may
 * change at run time and every later reader sees.
 */
package com.baidu.sumeru.lightapp;

import com.baidu.sumeru.blend.utils.BlendConstants;
import com.baidu.sumeru.lightapp.channel.IRuntimeChannel;
import com.baidu.sumeru.lightapp.channel.LoginManager;
import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;

/**
 * Settings of the runtime framework shared by the plugin service, the web layers and the GUI.
 */
public class GlobalConstants {
    /** debug mode of the blend UI, switched in the privacy details settings */
    public static boolean BLENDUI_DEBUG = false;
    /** true: plugin downloads go through PluginPreprocessor */
    public static boolean ENABLE_DOWNLOAD_OUTSOUCE = false;

    /**
     * Both versions come from the SDK's constants, so this class and SdkGlobalConstants always
     * agree.
     */
    public static final String VERSION_CODE = SdkGlobalConstants.VERSION_CODE;
    public static final String VERSION_NAME = SdkGlobalConstants.VERSION_NAME;
    /** plugin interface code: a plugin fits when its major equals this one and its minor is not lower */
    public static final String VERSION_CODE_PLG = "1.0.0.0";
    /** "major.minor" of the plugin service; the major names the plugin registry dir */
    public static final String PLUGIN_SERVICE_VERSION = "1.0";

    /** plugin server (list, update, download); a setting may point it elsewhere */
    public static String PLUGIN_URL_BASE = "http://lightapp-plugin.example/plugin";

    /** root of the runtime's files on external storage, with a trailing "/" */
    public static String RUNTIME_ROOT_PATH = SdkGlobalConstants.PLUGIN_ROOT_PATH;

    /** asset holding the nuwa js injected into every page */
    public static final String NUWAJS_ASSET = BlendConstants.NUWA_JS_ASSET;
    public static final String NUWAJS_FILE_NAME = "nuwa.js";

    /** application meta-data key whose value is added to the web view user agent */
    public static final String RUNTIME_UESER_AGENT_KEY = "lightapp_useragent";

    /**
     * Null until setRuntimeProductName runs; then getBuiltinPkgNameInClient returns null and the
     * product check below is false.
     */
    private static String sRuntimeProductName = null;

    public static void setRuntimeProductName(String productName) {
        sRuntimeProductName = productName;
    }

    /** the store of builtin plugins is named after the host product */
    public static String getBuiltinPkgNameInClient() {
        return sRuntimeProductName;
    }

    public static boolean isRuntimeRunForBaiduTieba() {
        // The constant is the receiver, so a null product name gives false instead of throwing.
        return SdkGlobalConstants.PKGNAME_TIEBA.equals(sRuntimeProductName);
    }

    public static int getDefaultTheme() {
        // Always the platform's light theme, whatever the host.
        return android.R.style.Theme_Light;
    }

    /** uid of the signed-in user, empty when nobody is signed in */
    public static String getUserid() {
        // Goes through the LoginManager singleton; with no channel installed, or nobody signed in,
        // the account is null and the result is "".
        IRuntimeChannel.AccountInfo info = LoginManager.getInstance().getAccountInfo();
        // A signed-in account whose uid is null also gives "".
        return info != null && info.uid != null ? info.uid : "";
    }
}
