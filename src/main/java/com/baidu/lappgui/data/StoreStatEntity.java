/*
 * Reads the single appId value from a stat call's JSON object; a missing key leaves appId null.
 */
package com.baidu.lappgui.data;

import org.json.JSONObject;

/**
 * The app a store page reports in a stat call: {"appId": "..."}.
 */
public class StoreStatEntity {
    public String appId;

    /**
     * Null for a null object.
     */
    public static StoreStatEntity parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        StoreStatEntity entity = new StoreStatEntity();
        entity.appId = obj.optString("appId", null);
        return entity;
    }

    @Override
    public String toString() {
        return "StoreStatEntity [appId=" + appId + "]";
    }
}
