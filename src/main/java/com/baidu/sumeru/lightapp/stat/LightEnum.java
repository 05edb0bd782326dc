/*
 * Holds two enums used as statistic codes. ProductID lists product identifiers, and ActionType
 * lists user and system actions such as subscribing, installing, opening, page navigation,
 * permission prompts and error kinds.
 */
package com.baidu.sumeru.lightapp.stat;

public class LightEnum {
    /**
     * No fields or constructors are declared, so each constant is identified only by its name and
     * its position.
     */
    public enum ProductID{
        PS,
        TIEBA,
        IKNOW,
        MAP,
        WISE,
        VOICE_ASSISTANT,
        VOICE_SEARCH,
        VOICE_INPUT,
        SUMERU_ENGINE,
        UUCUN,
        ONEKEY_ROOT,
        PSS,
        DX_OS,
        FAVO,
        LC,
        WISE_SUOPING,
        DX_FRONT,
        XCLOUD,
        BFE,
        PUSH,
        DT,
        DIANXIN_MASTER,
        JIA_SU_LE,
        FRONTIA,
        NOVA,
        SEARCHBOX_APP,
        APPSEARCH,
        MEDIA_CLOUD,
        MOBILE_IME,
        WISE_BOOKSTORE,
        MOBILE_BROWSER_KERNEL,
        MOBILE_BROWSER,
        PCIME,
        WENKU,
        BAIDU_LAUNCHER,
        YI_CLICKSEARCH,
        YI_SEMIVIEW
    }
    
    /**
     * Only names are declared. If ordinal() serves as a code, inserting or reordering constants
     * shifts every value after the change.
     */
    public enum ActionType{
        SIMPLE_SUBSCRIBE ,
        DEEP_SUBSCRIBE ,        
        INSTALL ,
        DELETE ,
        UPDATE ,
        OPEN ,
        FAILED ,
        SHARE ,
        SETTING ,
        EXIT ,
        LOGIN ,
        
        MYAPP ,
        PLUGIN_CENTER,
        CLOSE_UPDATE,
        USER_EXPERIENCE,
        FONT_SIZE,
        FEEDBACK,
        NATIVE,
        ONLINE,
        SLAVEAPP,
        SUBSCRIBE,
        TOOLBAR,
        SETTING_ERR,
        BDAPP,
        PLUGIN,
        MASTERAPP,
        RETURN ,
        PRIVACY ,
        GO,
        BACK ,
        REFRESH ,      
        API_CALL,
        APP_OPEN,
        MESSAGE_CENTER,
        INTRODUCE,
        LIGHT_CENTER,
        UNSUBSCRIBE,
        PERMISSION_DIALOG,
        PERMISSION_DIALOG_OK,
        PERMISSION_DIALOG_CANCEL,
        PERMISSION_LOCATION,
        PERMISSION_SYSTEM,
        PERMISSION_CONTACT,
        PERMISSION_CAMERA,
        
        /**
         * The last four constants are error kinds: general network, push, adding to the desktop
         * and the push process, as their own comments say.
         */
        NETWORK_ERROR,//公共网络
        PUSH_NULL_ERROR,//推送
        ADD_DESKTOP_FAIL,//添加桌面推送
        PUSH_SERVICE_ERROR//推送进程
    }


}
