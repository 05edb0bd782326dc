/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebViewDatabase. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. It stores no form data or passwords, so it
 * has none and clearing does nothing.
 */
package com.baidu.zeus;

import android.content.Context;

/**
 * Lazily creates one shared instance under the class lock; the Context argument is never read.
 */
public class WebViewDatabase {
    private static WebViewDatabase sInstance;

    public static synchronized WebViewDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebViewDatabase();
        }
        return sInstance;
    }

    public boolean hasUsernamePassword() {
        return false;
    }

    public void clearUsernamePassword() {
    }

    public boolean hasHttpAuthUsernamePassword() {
        return false;
    }

    public void clearHttpAuthUsernamePassword() {
    }

    public boolean hasFormData() {
        return false;
    }

    public void clearFormData() {
    }
}
