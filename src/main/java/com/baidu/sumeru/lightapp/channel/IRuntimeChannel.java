/*
 * An implementation is given a context, answers isLogin, runs login and reports to its listener
 * either the account or an error code and message, and exposes the current account through
 * getAccountInfo.
 */
package com.baidu.sumeru.lightapp.channel;

import android.content.Context;
import android.os.Handler;

/**
 * Sign-in channel the host app supplies (LoginManager.setLoginImpl).
 */
public interface IRuntimeChannel {

    /**
     * All fields are public strings that may be null; GlobalConstants.getUserid reads uid.
     */
    class AccountInfo {
        public String bduss;
        public String userName;
        public String uid;
        public String displayName;
        public String email;
        public String phone;
        public String app;
        public String ptoken;
        public String stoken;
        public String devicetoken;
        public String extra;
        public String portrait;
    }

    interface LoginListener {
        void onSuccess(AccountInfo accountInfo);

        void onFail(int errorCode, String errorMessage);
    }

    void setContext(Context context);

    boolean isLogin(Handler handler);

    void login(LoginListener listener);

    void logout();

    AccountInfo getAccountInfo();
}
