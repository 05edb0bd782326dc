/*
 * A lazily created process-wide singleton holding one IRuntimeChannel, which the host installs
 * with setLoginImpl and may replace at any time.
 */
package com.baidu.sumeru.lightapp.channel;

/**
 * Holds the host's sign-in channel for the runtime.
 */
public class LoginManager {

    private static LoginManager sInstance = null;

    /**
     * Null until setLoginImpl runs; a replacement is seen by every later call.
     */
    private IRuntimeChannel mLoginImpl = null;

    /**
     * synchronized, so two first callers cannot create two instances.
     */
    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void setLoginImpl(IRuntimeChannel loginImpl) {
        mLoginImpl = loginImpl;
    }

    public IRuntimeChannel getLoginImpl() {
        return mLoginImpl;
    }

    /** null without a channel or when nobody is signed in */
    public IRuntimeChannel.AccountInfo getAccountInfo() {
        return mLoginImpl != null ? mLoginImpl.getAccountInfo() : null;
    }
}
