/*
 * Gives the app one shared entry point to the login channel, which it looks up fresh on every
 * call. Each query hands the channel a context, checks whether a user is signed in, and only then
 * reads account data. If the channel is missing or no user is signed in, the query returns null or
 * false. Results of login and logout are passed to registered listeners on the main thread by
 * posting to a Handler. The same lock that guards adding and removing listeners guards that
 * dispatch. Call getInstance first; the context from its first call is kept for the life of the
 * process.
 */
package com.baidu.lappgui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.baidu.lappgui.util.GuiLog;
import com.baidu.sumeru.lightapp.channel.IRuntimeChannel;

import java.util.Collection;
import java.util.HashSet;

/**
 * 用于获取登录状态、登录取消登录。可添加删除监听器，用于监听登录状态的改变。 使用方法： 1.
 * LoginManager.getInstance(context)获取 LoginManager 对象。 2. 使用 isLogin() 得到登录状态。
 * 3. 使用 login() 进行登录。 4. 使用 addLoginStatusChangedListener() 添加监听器。
 */
public final class LoginManager {
    /**
     * Tag for every GuiLog message written here.
     */
    private final static String TAG = LoginManager.class.getSimpleName();

    /**
     * 监听登录状态的改变。
     */
    public interface LoginStatusChangedListener {
        /**
         * 当用户登录成功后被调用
         * @param accountInfo 账号信息
         */
        public void onLoginSuccess(AccountInfo accountInfo);

        /**
         * 当用户登录失败后被调用
         * @param errorCode 错误码
         * @param errorMsg  错误信息
         */
        public void onLoginFail(int errorCode, String errorMsg);

        /**
         * 当用户注销后被调用
         */
        public void onLogout();
    }

    /**
     * Built lazily by getInstance. Once it exists, the context argument of later getInstance calls
     * is ignored.
     */
    private static LoginManager mInstance = null;
    private static Object mSync = new Object();
    /**
     * Static lock that guards mListeners in add, remove and the three notification runnables.
     */
    private static Object mListenerArraySyncObject = new Object();

    /**
     * Context from the first getInstance call. It is set on the channel before each query and
     * supplies the main looper for callbacks.
     */
    private Context mContext;
    private Handler mHandler;
    /**
     * Held in a HashSet, so a listener that is equal to one already registered is kept only once.
     */
    private Collection<LoginStatusChangedListener> mListeners;

    private LoginManager(Context context) {
        mContext = context;
        mListeners = new HashSet<LoginStatusChangedListener>();
    }

    /**
     * 获取单例对象。
     *
     * @return LoginManager 单例对象
     */
    public static synchronized LoginManager getInstance(Context context) {
        // With no instance yet, the caller's context builds it. Any later call returns that same
        // object whatever context it passes.
        if (null == mInstance) {
            synchronized (mSync) {
                if (null == mInstance) {
                    mInstance = new LoginManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * 获取具备登录能力的组件。
     *
     * @return login 对象；没有时返回null。<br>
     */
    public IRuntimeChannel getLogin() {
        // Fetched again on every call rather than cached, so each method must cope with a null
        // result.
        return com.baidu.sumeru.lightapp.channel.LoginManager.getInstance().getLoginImpl();
    }

    private Handler getHandler() {
        // Created on the first notification from mContext's main looper, so listener callbacks
        // always run on the main thread.
        if (mHandler == null) {
            mHandler = new Handler(mContext.getMainLooper());
        }
        return mHandler;
    }

    /**
     * 判断当前有无登录。
     *
     * @param handler 异步回调接口
     * @return true 当前已登录<br>
     *         false 当前未登录，或者login对象为空。
     */
    public boolean isLogin(Handler handler) {
        IRuntimeChannel login = getLogin();
        boolean isLogin;
        if (login == null) {
            GuiLog.e(TAG, "isLogin(): login is null!");
            isLogin = false;
        } else {
            // The context is reset before each query because login() replaces it with an activity
            // and releaseLoginDialog sets it to null.
            login.setContext(mContext);
            // The caller's handler goes straight to the channel; every other check in this class
            // passes null instead.
            isLogin = login.isLogin(handler);
        }
        return isLogin;
    }

    /**
     * 注销登录。
     */
    public void logout() {
        IRuntimeChannel login = getLogin();
        if (login == null) {
            GuiLog.e(TAG, "logout(): login is null!");
        } else {
            login.setContext(mContext);
            // 只有在已经登录的情况下进行logout。
            if (login.isLogin(null)) {
                login.logout();
                // Posted to the main looper rather than called here, so listeners may run after
                // logout() has returned.
                notifyAllLogout();
            }
        }
    }

    /**
     * 添加 LoginStatusChangedListener 对象用于监听登录状态改变。相同的 LoginStatusChangedListener
     * 对象只能监听一次。
     *
     * @param l LoginStatusChangedListener 对象
     */
    public void addLoginStatusChangedListener(LoginStatusChangedListener l) {
        synchronized (mListenerArraySyncObject) {
            // Null and already-registered listeners are ignored, so a repeated add never causes
            // duplicate callbacks.
            if (l != null && !mListeners.contains(l)) {
                mListeners.add(l);
            }
        }
    }

    /**
     * 移除 LoginStatusChangedListener 对象。
     * 
     * @param l LoginStatusChangedListener 对象
     */
    public void removeLoginStatusChangedListener(LoginStatusChangedListener l) {
        synchronized (mListenerArraySyncObject) {
            // Removing a listener that was never added, or passing null, has no effect.
            if (l != null) {
                mListeners.remove(l);
            }
        }
    }

    /**
     * 用于获取用户 bduss。
     *
     * @return bduss
     */
    public String getBduss() {
        // Every field getter goes through the helper below, so each call checks login state again.
        // For example, if no user is signed in, getBduss returns null even if a bduss was seen
        // earlier.
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.bduss : null;
    }

    /**
     * 用于获取用户展示名。
     *
     * @return 用户展示名
     */
    public String getDisplayName() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.displayName : null;
    }

    /**
     * 用于获取用户名。
     *
     * @return 用户名
     */
    public String getUserName() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.userName : null;
    }

    /**
     * 用于获取用户id
     *
     * @return id
     */
    public String getUserId() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.uid : null;
    }

    /**
     * 用于获取 app id。
     *
     * @return app id
     */
    public String getApp() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.app : null;
    }

    /**
     * 用于获取 device token。
     *
     * @return device token
     */
    public String getDeviceToken() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.devicetoken : null;
    }

    /**
     * 用于获取用户邮箱。
     * 
     * @return 邮箱
     */
    public String getEmail() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.email : null;
    }

    /**
     * 用于获取用户预留字段。
     *
     * @return 预留字段
     */
    public String getExtra() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.extra : null;
    }

    /**
     * 用于获取用户电话。
     *
     * @return 电话
     */
    public String getPhone() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.phone : null;
    }

    /**
     * 用于获取用户头像。
     *
     * @return 头像
     */
    public String getPortrait() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.portrait : null;
    }

    /**
     * 用于获取 passport token。
     *
     * @return passport token
     */
    public String getPToken() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.ptoken : null;
    }

    /**
     * 用于获取 stoken。
     *
     * @return stoken
     */
    public String getSToken() {
        IRuntimeChannel.AccountInfo accountInfo = getIRuntimeChannelAccountInfo();
        return accountInfo != null ? accountInfo.stoken : null;
    }

    /**
     * Returns the channel's raw account record only while a user is signed in. It returns null
     * when the channel is missing or not signed in, and passes through whatever getAccountInfo
     * gives otherwise.
     */
    private com.baidu.sumeru.lightapp.channel.IRuntimeChannel.AccountInfo getIRuntimeChannelAccountInfo() {
        IRuntimeChannel login = getLogin();
        com.baidu.sumeru.lightapp.channel.IRuntimeChannel.AccountInfo accountInfo = null;
        if (login == null) {
            GuiLog.e(TAG, "getIRuntimeChannelAccountInfo(): login is null!");
        } else {
            login.setContext(mContext);
            if (login.isLogin(null)) {
                accountInfo = login.getAccountInfo();

            }
        }
        return accountInfo;
    }

    /**
     * 用于获取用户账号信息。
     *
     * @return AccountInfo 账号信息
     */
    public AccountInfo getAccountInfo() {
        // Unlike the single-field getters, this wraps the record in the local AccountInfo. When
        // signed in, it is therefore non-null even if the channel's record is null; all fields are
        // then null.
        AccountInfo accountInfo = null;
        IRuntimeChannel login = getLogin();
        if (login == null) {
            GuiLog.e(TAG, "getAccountInfo(): login is null!");
        } else {
            login.setContext(mContext);
            if (login.isLogin(null)) {
                accountInfo = new AccountInfo(login.getAccountInfo());
            }
        }
        return accountInfo;
    }

    /**
     * 发起登录；已经登录时不提供登录界面。
     */
    public void login(Activity activity) {
        IRuntimeChannel login = getLogin();
        if (login == null) {
            GuiLog.e(TAG, "login(): login is null!");
        } else {
            // The activity, not the stored context, is set on the channel. It stays set until
            // another call here replaces it or releaseLoginDialog clears it.
            login.setContext(activity);
            // If a user is already signed in, no login UI is started and no listener is notified.
            if (!login.isLogin(null)) {
                // The channel's callbacks are forwarded to the notify methods, which switch to the
                // main thread whatever thread the channel calls back on.
                login.login(new IRuntimeChannel.LoginListener() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        notifyAllLoginFail(errorCode, errorMsg);
                    }

                    @Override
                    public void onSuccess(IRuntimeChannel.AccountInfo info) {
                        notifyAllLoginSuccess(info);
                    }
                });
            }
        }
    }

    /**
     * Each listener gets its own new AccountInfo built from the same channel record.
     */
    private void notifyAllLoginSuccess(final com.baidu.sumeru.lightapp.channel.IRuntimeChannel.AccountInfo info) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                GuiLog.e(TAG, "notifyAllLoginSuccess: " + info);
                synchronized (mListenerArraySyncObject) {
                    // Iterating over an array copy means a listener that adds or removes listeners
                    // during its callback cannot disturb the loop. Java locks are reentrant, so
                    // such calls on this thread do not deadlock.
                    Object[] array = mListeners.toArray();
                    for (Object l : array) {
                        if (l instanceof LoginStatusChangedListener) {
                            ((LoginStatusChangedListener) l).onLoginSuccess(new AccountInfo(info));
                        } else {
                            GuiLog.e(TAG, "l is not instance of LoginStatusChangedListener!!!");
                        }
                    }
                }
            }
        });
    }

    /**
     * The error code and message reach listeners exactly as the channel reported them.
     */
    private void notifyAllLoginFail(final int errorCode, final String errorMsg) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                GuiLog.e(TAG, "notifyAllLoginFail: errorCode is " + errorCode + " errorMsg is " + errorMsg);
                synchronized (mListenerArraySyncObject) {
                    Object[] array = mListeners.toArray();
                    for (Object l : array) {
                        if (l instanceof LoginStatusChangedListener) {
                            ((LoginStatusChangedListener) l).onLoginFail(errorCode, errorMsg);
                        } else {
                            GuiLog.e(TAG, "l is not instance of LoginStatusChangedListener!!!");
                        }
                    }
                }
            }
        });
    }

    private void notifyAllLogout() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                GuiLog.e(TAG, "notifyAllLogout");
                synchronized (mListenerArraySyncObject) {
                    Object[] array = mListeners.toArray();
                    for (Object l : array) {
                        if (l instanceof LoginStatusChangedListener) {
                            ((LoginStatusChangedListener) l).onLogout();
                        } else {
                            GuiLog.e(TAG, "l is not instance of LoginStatusChangedListener!!!");
                        }
                    }
                }

            }
        });
    }

    /**
     * Only the channel's context is cleared. Later queries here set mContext again before using
     * the channel.
     */
    public void releaseLoginDialog() {
        IRuntimeChannel login = getLogin();
        if (login != null) {
            // 清空一下context，释放登录界面
            login.setContext(null);
        }
    }
}
