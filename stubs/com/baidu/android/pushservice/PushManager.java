/*
 * Stand-in for the push service SDK's PushManager (outside SDK): keeps the per-app notification
 * map (app id -> notification id) in the app's preferences.
 */
package com.baidu.android.pushservice;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class PushManager {
    private static final String KEY_NOTI_MAP = "app_noti_map";

    public static HashMap<String, Integer> getAppNotiMap(Context context) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        try {
            JSONObject obj = new JSONObject(PushLightapp.prefs(context).getString(KEY_NOTI_MAP, "{}"));
            for (Iterator<String> it = obj.keys(); it.hasNext();) {
                String key = it.next();
                map.put(key, obj.getInt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void saveAppNotiMap(Context context, HashMap<String, Integer> map) {
        PushLightapp.prefs(context).edit().putString(KEY_NOTI_MAP, new JSONObject(map).toString()).commit();
    }
}
