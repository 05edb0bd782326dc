/*
 * Exposes the engine's WebViewDatabase through the SDK BWebViewDatabase type, and each method
 * delegates directly to that engine instance. One wrapper is cached for the whole process:
 * getInstance builds it on the first call and keeps it only if the engine returned a database.
 */
package com.baidu.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.BWebViewDatabase;

public class WebViewDatabaseProxy extends BWebViewDatabase {

    private static WebViewDatabaseProxy sInstance = null;
    private WebViewDatabase mDatabase = null;

    private WebViewDatabaseProxy(Context context) {
        mDatabase = WebViewDatabase.getInstance(context);
    }

    /**
     * Returns null when the engine gives no database. Nothing is cached in that case, so the next
     * call tries again; once an instance is cached, later context arguments are ignored.
     */
    public static WebViewDatabaseProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebViewDatabaseProxy(context);
            if (sInstance.mDatabase == null) {
                sInstance = null;
            }
        }
        return sInstance;
    }

    @Override
    public void clearFormData() {
        mDatabase.clearFormData();
    }

    @Override
    public void clearHttpAuthUsernamePassword() {
        mDatabase.clearHttpAuthUsernamePassword();
    }

    @Override
    public void clearUsernamePassword() {
        mDatabase.clearUsernamePassword();
    }

    @Override
    public boolean hasFormData() {
        return mDatabase.hasFormData();
    }

    @Override
    public boolean hasHttpAuthUsernamePassword() {
        return mDatabase.hasHttpAuthUsernamePassword();
    }

    @Override
    public boolean hasUsernamePassword() {
        return mDatabase.hasUsernamePassword();
    }
}
