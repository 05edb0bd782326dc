/*
 * Turns push-service JSON into subscribed-app objects: instance reads the answer to a single-app
 * query and parse reads a list, both through fromJson. Absent keys give null strings and bind
 * false.
 */
package com.baidu.lappgui.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A light app the push service holds as subscribed. The push service answers with JSON objects
 * keyed as the fields are named: appId, apiKey, appName, appLogo_Src, appLogo_M, bind.
 */
public class SubscribeAppEntity {
    public String appId;
    public String apiKey;
    public String appName;
    public String appLogo_Src;
    public String appLogo_M;
    /** Whether the app's messages are received. */
    public boolean bind;

    private static SubscribeAppEntity fromJson(JSONObject obj) {
        SubscribeAppEntity entity = new SubscribeAppEntity();
        entity.appId = obj.optString("appId", null);
        entity.apiKey = obj.optString("apiKey", null);
        entity.appName = obj.optString("appName", null);
        entity.appLogo_Src = obj.optString("appLogo_Src", null);
        entity.appLogo_M = obj.optString("appLogo_M", null);
        entity.bind = obj.optBoolean("bind", false);
        return entity;
    }

    /**
     * Reads the answer of getSubscribedAppinfos (an array whose first object carries "found"):
     * the app when found, else null.
     */
    public static SubscribeAppEntity instance(String json) throws JSONException {
        if (json == null) {
            return null;
        }
        // Malformed text throws JSONException.
        JSONArray array = new JSONArray(json);
        if (array.length() == 0) {
            return null;
        }
        // Only the first element is looked at, and getJSONObject throws if it is not an object.
        // That one object holds both "found" and the app fields.
        JSONObject obj = array.getJSONObject(0);
        // A missing "found" counts as not found.
        if (!obj.optBoolean("found", false)) {
            return null;
        }
        return fromJson(obj);
    }

    /**
     * Reads the answer of getSubcribeApps: an array of apps. Null text gives an empty list.
     */
    public static List<SubscribeAppEntity> parse(String json) throws JSONException {
        List<SubscribeAppEntity> list = new ArrayList<SubscribeAppEntity>();
        if (json == null) {
            return list;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are skipped, so [{"appId":"a"}, 5] gives one app.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(fromJson(obj));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "SubscribeAppEntity [appId=" + appId + ", apiKey=" + apiKey + ", appName=" + appName
                + ", appLogo_Src=" + appLogo_Src + ", appLogo_M=" + appLogo_M + ", bind=" + bind + "]";
    }
}
