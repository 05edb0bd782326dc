/*
 * Shared compile-time constants: the environment selector, intent extra keys and actions, handler
 * message codes, dialog ids, display classes, pay status codes, server API paths, preference keys
 * and log switches. MyCardsActivity implements the interface, so its code uses names such as
 * DIALOG_WAIT and VERSION without qualification.
 */
package com.baidu.cards;

public interface Constants {
    int ONLINE = 1;
    int PRE_ONLINE = 2;
    int QA = 3;
    // indicate the environment where the app is running
    int environment = ONLINE;

    boolean MONKEY = false;

    String PACKAGE_NAME = "com.baidu.android.lightpay";
    String PREFERENCES_NAME = "_lightpay.preferences";

    String DELIVER_PAY_INFO = "deliver_pay_info";

    String EXTRA_REQUEST_RESULT = "extra_pay_result";
    String EXTRA_PAY_TYPE = "extra_pay_type";
    String EXTRA_CUSTOM_PAY_TYPE = "custom_pay_type";
    String EXTRA_CURR_PAY_MODE = "com.baidu.android.pay.extra_from_where";

    String ACTION_EXIT = "com.baidu.android.pay.EXIT";

    int MSG_BASE_START_ACTIVITY = 2;
    int MSG_BASE_DISMISS_DIALOG = 3;
    int MSG_BASE_SHOW_TOAST = 4;
    int MSG_BASE_START_ACTIVITY_FOR_RESULT = 5;

    int REQUEST_ID_USER_PAY_INFO = 40964;
    int REQUEST_ID_UNBINDING_CARD = 40993;

    int DIALOG_WAIT = 1;
    int DIALOG_EXIT_CLIENT = 2;
    int DIALOG_PROMPT = 3;
    int DIALOG_LIST = 5;
    int DIALOG_LIST_2 = 6;
    int DIALOG_ERROR_EXIT = 7;
    int DIALOG_CONFIM = 8;

    int DIALOG_NO_NETWORK = 173;
    int DIALOG_TIP_CLOSE = 174;
    int DIALOG_PROGRESS = 221;
    // for the data show
    int CLASS_BLANK = 0;
    int CLASS_SURPLUS = 1;
    int CLASS_BOND_CARD = 2;
    int CLASS_BIND_THIRD = 5;
    int CLASS_FILL_PWD = 7;
    int CLASS_NO_CARD = 6;
    int CLASS_ONE_KEY_PAY = 9; //一键支付
    int CLASS_PAY_RESULT = 8; //支付结果页

    int MSG_PAY_RESULT_QUERY_TRANS_EASY = 96;
    int MSG_PAY_RESULT_QUERY_TRANS_NOEASY = 97;
    int MSG_PAY_RESULT_FAIL = 98;
    int MSG_WEL_PAY_STATUS_NOSUPPORT = 130;

    int PAY_STATUS_SUCCESS = 0;
    int PAY_STATUS_PAYING = 1;
    int PAY_STATUS_CANCEL = 2;
    int PAY_STATUS_NOSUPPORT = 3;
    int PAY_STATUS_TOKEN_INVALID = 4;

    String API_USER_INFO = "/android/0/userinfo/0";
    String API_UNBINDING_CARD = "/_u/android/easypay/cancelbind";

    String VERSION = "1.0.0";
    String TAG = "CardsManager";

    boolean ENABLE_SAFE_KEYBOARD = false;

    /**
     * True for any environment other than ONLINE; being built only from constants, it is itself a
     * compile-time constant, so code guarded by it can be left out of the compiled output when
     * false.
     */
    boolean DEBUG = (environment != ONLINE);

    int RD_Liu_Kai = 4;
    int RD_Hai_Liang = 5;

    // this field decide which login type is logined
    String KEY_LOGIN_TYPE = "login_type";
    String KEY_TOEKN_VALUE = "token_value";
    String KEY_TOKEN_TYPE = "token_type";
    String KEY_TOKEN = "token";
    String KEY_USER_NAME = "key_user_name";
    String KEY_PASSPORT_LOGIN = "login";
    String KEY_PASSPORT_REG = "reg";

    int MIN_PASS_LENGTH = 5;

    String KEY_IS_REPAIRED = "com.baidu.android.pay.preferences.account_";

    // the log level
    boolean LOGD = DEBUG;
    boolean LOGV = DEBUG;
    boolean LOGI = DEBUG;
    boolean LOGW = DEBUG;
    boolean LOGE = DEBUG;
}
