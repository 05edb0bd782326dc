/*
 * Keeps one process-wide instance over a private preferences file; values are read with a null
 * default and written synchronously.
 */
package com.baidu.cards.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.cards.Constants;

/**
 * String values kept in the preferences file Constants.PREFERENCES_NAME.
 */
public final class PreferencesManager {

    private static PreferencesManager instance;

    private final SharedPreferences prefs;

    private PreferencesManager(Context context) {
        // Uses the application context, so the singleton never keeps an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(Constants.PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getPreferencesManager(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // commit writes before it returns, so an immediate getString sees the value.
        prefs.edit().putString(key, value).commit();
    }
}
