/*
 * Fixed names and absolute paths for Blend files under a "blend" folder on external storage, built
 * with join. Fields initialise in textual order, so each path is built from ones declared above
 * it.
 */
package com.baidu.sumeru.blend.utils;

import android.os.Environment;

/**
 * Blend常用常量
 * 
 */
public class BlendConstants {

    /** Blend默认根目录名称 */
    public static final String BLEND = "blend";

    /** Blend默认根目录 */
    public static final String BLEND_ROOT_PATH = join(Environment
            .getExternalStorageDirectory().toString(), BLEND);

    /**
     * Relative asset path. The same relative path is reused under BLEND_ROOT_PATH for
     * NUWA_JS_FILE.
     */
    public static final String NUWA_JS_ASSET = "js/nuwa.js";
    /** NUWA_JS所在的存储路径 */
    public static final String NUWA_JS_FILE = join(BLEND_ROOT_PATH, "js/nuwa.js");
    /** 组件目录名称 */
    public static final String COMPONENT = "component";

    /** 组件目录的绝对路径 */
    public static final String COMPONENT_DIR_PATH = join(BLEND_ROOT_PATH,
            COMPONENT);

    /** 默认的url配置文件，可以不存在或者仅配置URL */
    private static final String URL_CONF_FILE_NAME = "url.conf";

    /**
     * Relative asset path for UIBase.apk. Its stored counterpart is UIBASE_PATH under the
     * component directory.
     */
    public static final String COMPONENT_ASSET = "component/UIBase.apk";

    /** UIBase的存储路径 */
    public static final String UIBASE_PATH = join(COMPONENT_DIR_PATH,
            "UIBase.apk");

    /** 默认的url配置文件的存储路径 */
    public static final String URL_CONF_PATH = join(BLEND_ROOT_PATH,
            URL_CONF_FILE_NAME);

    /**
     * 根据path连接获取path
     * 
     * @param paths
     * @return String
     */
    public static String join(String... paths) {
        StringBuilder result = new StringBuilder();
        // Every result is absolute. Each part loses one leading '/' and, if non-empty, gets a
        // trailing '/' unless it already ends with one.
        result.append('/');
        for (String p : paths) {
            if (p != null) {
                if (p != null && p.length() > 0 && '/' == p.charAt(0)) {
                    p = p.substring(1);
                }
                result.append(p);
                if (p.length() > 0 && '/' != p.charAt(p.length() - 1)) {
                    result.append('/');
                }
            }
        }
        if (result.length() > 0) {
            // Drops the final separator. For example, join("/sdcard", "blend") builds
            // "/sdcard/blend/" and returns "/sdcard/blend". With no parts, "/" shrinks to "".
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }
}
