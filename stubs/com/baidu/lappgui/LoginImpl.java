/*
 * Stand-in for the host app's sign-in service (the account SDK it wraps cannot be had): an
 * IRuntimeChannel that is never signed in. login() reports failure, getAccountInfo() is null.
 */
package com.baidu.lappgui;

import android.content.Context;
import android.os.Handler;

import com.baidu.sumeru.lightapp.channel.IRuntimeChannel;

public class LoginImpl implements IRuntimeChannel {
    private Context context;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean isLogin(Handler handler) {
        return false;
    }

    @Override
    public void login(LoginListener listener) {
        if (listener != null) {
            listener.onFail(-1, "sign-in service not available");
        }
    }

    @Override
    public void logout() {
    }

    @Override
    public AccountInfo getAccountInfo() {
        return null;
    }
}
