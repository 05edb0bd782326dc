/*
 * Gives one stable device id per app data set: it is computed on the first call and read back from
 * preferences afterwards.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Common request parameters. The CUID is made once from the device's Android id (a random id
 * when there is none) and kept in the app's preferences.
 */
public class CommonParam {
    private static final String PREFS = "common_param";
    private static final String KEY_CUID = "cuid";

    /**
     * Synchronized so that two threads on a first call cannot each generate and store a different
     * random id.
     */
    public static synchronized String getCUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        String cuid = sp.getString(KEY_CUID, null);
        if (cuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A name-based UUID from the same Android id always gives the same value, while the
            // random branch differs on every run.
            cuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            // Dashes are dropped and letters uppercased, so 36 characters become 32 hex digits.
            cuid = cuid.replace("-", "").toUpperCase();
            sp.edit().putString(KEY_CUID, cuid).commit();
        }
        return cuid;
    }
}
