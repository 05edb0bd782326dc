/*
 * Gives the SDK one database wrapper bound to the platform's WebViewDatabase. Each has or clear
 * call, for saved passwords, HTTP-auth credentials or form data, passes straight through to the
 * platform database.
 */
package com.baidu.webkit.sdk.internal.original;

import android.content.Context;
import android.webkit.WebViewDatabase;

import com.baidu.webkit.sdk.BWebViewDatabase;

/**
 * Wraps the platform WebViewDatabase.
 */
@SuppressWarnings("deprecation")
public class WebViewDatabaseOrig extends BWebViewDatabase {
    private static WebViewDatabaseOrig sInstance = null;

    private final WebViewDatabase mDatabase;

    private WebViewDatabaseOrig(Context context) {
        // The platform database is looked up once, here, and held for the life of the process.
        mDatabase = WebViewDatabase.getInstance(context);
    }

    /**
     * Only the first context is used; later calls return the same wrapper whatever context they
     * pass, so the platform database stays bound to that first context.
     */
    public static synchronized BWebViewDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebViewDatabaseOrig(context);
        }
        return sInstance;
    }

    @Override
    public boolean hasUsernamePassword() {
        return mDatabase.hasUsernamePassword();
    }

    @Override
    public void clearUsernamePassword() {
        mDatabase.clearUsernamePassword();
    }

    @Override
    public boolean hasHttpAuthUsernamePassword() {
        return mDatabase.hasHttpAuthUsernamePassword();
    }

    @Override
    public void clearHttpAuthUsernamePassword() {
        mDatabase.clearHttpAuthUsernamePassword();
    }

    @Override
    public boolean hasFormData() {
        return mDatabase.hasFormData();
    }

    @Override
    public void clearFormData() {
        mDatabase.clearFormData();
    }
}
