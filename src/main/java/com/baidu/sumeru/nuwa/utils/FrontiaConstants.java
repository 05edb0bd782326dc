/*
 * Shared string and integer constants: intent actions and extra keys for exchanging user and
 * message data with the push service, result codes and the keys that carry them, levels for
 * syncing configuration, and the directory on external storage where FrontiaDBContext places its
 * database files. The class has no behaviour.
 */
package com.baidu.sumeru.nuwa.utils;

/**
 * Frontia framework constants
 */
public class FrontiaConstants {

    /**
     * Key naming the interest service.
     */
    public static final String KeyFrontiaServiceInterest = "interest";

	/**百度推送服务apk包的接入传递的intent常量**/
	//Action
	public static final String FRAMEWORK_PUSH_USER_CHANGE_ACTION = "com.baidu.android.pushservice.action.frontia.user";
	//appApiKey
	public static final String FRAMEWORK_PUSH_USER_EXTRA_API_KEY = "com.baidu.android.pushservice.frontia.user.apikey";
	//userInfo
	public static final String FRAMEWORK_PUSH_USER_EXTRA_USER_INFO = "com.baidu.android.pushservice.frontia.user.user";
	//sourcePackageName
	public static final String FRAMEWORK_PUSH_USER_EXTRA_PKG_NAME = "com.baidu.android.pushservice.frontia.user.pkgName";
	
	//同步更新Frontia MCD配置
    public static final int LevelSlientUpdateForce = 0;       //强制同步
    /**
     * Level values are not consecutive; 2 is not defined here.
     */
    public static final int LevelSlientUpdateNow = 1;         //试图同步
    public static final int LevelSlientUpdateImmediately = 3; //异步
    
    //默认错误码
    public static final int SUCCESS = 0;
    /**
     * SUCCESS and FAILURE are the default result codes, and CANCEL extends them with 2.
     */
    public static final int FAILURE = 1;
    
    /**
     * Keys under which an error code, an error message and a result type are stored.
     */
    public static final String ERROR_CODE = "errCode";
    public static final String ERROR_MSG = "errMsg";
    public static final String RESULT_TYPE = "resultType";
    
    public static final int CANCEL = 2;
    
    /**
     * deep link push
     */
    public static final String FRAMEWORK_CONFIG_DIR = "baidu/hybrid/lightappdb";
    /**
     * API key used for deep link push binding.
     */
    public static final String DEEPLINK_PUSH_API_KEY = "YOUR_DEEPLINK_PUSH_API_KEY";
    public static final int DEEPLINK_PUSH_VERSION_CODE = 1;
    public static final String DEEPLINK_PUSH_WEBAPP_BIND_ACTION = "com.baidu.android.pushservice.action.web.BIND";
    /**
     * Extra key that carries the web app API key with the bind action.
     */
    public static final String DEEPLINK_PUSH_WEBAPP_API_KEY_FIELD = "com.baidu.pushservice.webapp.apikey";
    
    /**
     *  消息相关
     */
    //自定义行为
    public static final String PUSH_SDK_RECEIVE_ACTION = "com.baidu.android.pushservice.action.sdk.RECEIVE";
    /**
     * Action string for push SDK messages, alongside the receive action above.
     */
    public static final String PUSH_SDK_MESSAGE_ACTION = "com.baidu.android.pushservice.action.SDK_MESSAGE";
    
    public static final String PUSH_SDK_METHOD_SDK__BIND = "method_sdk_bind";
    //错误码
    public static final String PUSH_SDK_EXTRA_ERROR_CODE = "error_msg";
    public static final int    PUSH_SDK_ERROR_SUCCESS = 0;
    public static final String PUSH_SDK_EXTRA_METHOD = "method";
    /**
     * Extra keys for the method name, the message string and the content of a push SDK intent.
     */
    public static final String PUSH_SDK_EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String PUSH_SDK_EXTRA_CONTENT = "content";
}
