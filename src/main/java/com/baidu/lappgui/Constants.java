/*
 * Shared keys, addresses, storage paths and identifiers for the light app host: intent extra
 * names, broadcast actions, the runtime entry activity class, and directories on external storage.
 */
package com.baidu.lappgui;

import android.os.Environment;

/**
 * <pre>
 *      附加一些额外的常量
 * </pre>
 */
public class Constants {
	/** 
	 * <pre>
	 * 		详情页地址
	 * </pre>
	 */
	public static final String EXTRA_URL = "_lightapp_url";
	/** 
	 * <pre>
	 * 		返回主页
	 * </pre>
	 */
	public static final String EXTRA_RETURN_MAIN = "_return_main";
	/** 
	 * <pre>
	 * 		消息中心Action
	 * </pre>
	 */
	public static final String MESSAGE_CENTER_ACTION = "com.baidu.android.push.lightapp.NEWMSG";
	/**
	 * Meta-data key that DemoWelcomeActivity.init passes to CommonUtils when reading the
	 * application node.
	 */
	public static final String KEY_LIGHTAPP_APIKEY = "lightapp_apikey";
	/** 
	 * <pre>
	 * 		消息中心的附加参数Action
	 * </pre>
	 */
	public static final String MESSAGE_CENTER_ACTION_EXTRA = "com.baidu.android.push.lightapp.NEWMSG.EXTRA";
	/** 
	 * <pre>
	 * 		分布式轻应用后门地址
	 * </pre>
	 */
	public static String LIGHT_APP_STORE = "http://m.baidu.com/lightapp";
	public static String LIGHT_APP_BACKGROUND_PATH = "blend_clouda_background.txt";
	
	//轻应用Demo用的官网地址
	public static final String LIGHT_APP_SUBJECT = "http://lightapp.baidu.com";
	public static final String LIGHT_APP_URL_PREFIX = "http://m.baidu.com/lightapp";
	public static final String IS_FROM_KEY_ABOUT_SETTING = "pref_about";
	public static final String LIGHT_BAIDU_WEBSITE = "http://m.baidu.com";
	
	/**
	 * Raw Class reference, so callers can use it where a Class is expected without a generic type.
	 */
	public static final Class RUNTIME_ENTRY_ACTIVITY = LappHostActivity.class;
	/**
	 * Computed once when the class loads, from the external storage directory at that moment; the
	 * icon path below is built on it.
	 */
	public static final String LAPP_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu/hybrid/";
	public static final String LAPP_ICON_PATH = LAPP_ROOT_PATH + "noti_icons/";
	/**
	 * The two temp file names below sit directly under this directory, beside the hybrid root
	 * rather than inside it.
	 */
	public static final String LAPP_TEMP_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()  + "/baidu/";
	public static final String LAPP_TEMP_FILE_NAME = ".tempfile";
	public static final String LAPP_MESSAGE_TEMP_FILE_NAME = ".msg_tempfile";
	
	//轻应用官网ID
	public static final String LAPP_STORE_CENTER_APPID = "2949134";
	public static final String LIGHTAPP_INFO_BASE_URL = "http://m.baidu.com/lightapp/info";
	//百度贴吧
	public static final String BAIDU_TIEBA_PACKAGE_NAME = "com.baidu.tieba";
}
