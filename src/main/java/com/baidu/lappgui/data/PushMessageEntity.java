/*
 * Turns push-service JSON into message objects: parse handles a list and instanceFromBroadcast a
 * single message, both through fromJson. logoUrl, icon and markDeleted are never read from JSON
 * and stay unset until a caller fills them.
 */
package com.baidu.lappgui.data;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A push message of a light app. The push service gives messages as JSON objects with the keys
 * msgid, appid, title, content, link, time (milliseconds) and readed (boolean).
 */
public class PushMessageEntity {
    public String appid;
    public String logoUrl;
    public String title;
    public String content;
    public String msgid;
    public String link;
    public long time;
    public Bitmap icon;
    /** Set when the message is being deleted from the list. */
    public boolean markDeleted;

    /**
     * Only fromJson sets it, so the read state always comes from the service.
     */
    private boolean readed;

    public boolean isReaded() {
        return readed;
    }

    private static PushMessageEntity fromJson(JSONObject obj) {
        PushMessageEntity entity = new PushMessageEntity();
        // Missing keys give null strings, a time of 0 and readed false.
        entity.msgid = obj.optString("msgid", null);
        entity.appid = obj.optString("appid", null);
        entity.title = obj.optString("title", null);
        entity.content = obj.optString("content", null);
        entity.link = obj.optString("link", null);
        entity.time = obj.optLong("time", 0);
        entity.readed = obj.optBoolean("readed", false);
        return entity;
    }

    /**
     * Reads the answer of getMsgs: an array of messages. Null text gives an empty list.
     */
    public static List<PushMessageEntity> parse(String json) throws JSONException {
        List<PushMessageEntity> list = new ArrayList<PushMessageEntity>();
        if (json == null) {
            return list;
        }
        // Malformed text throws JSONException. Entries that are not objects are skipped, so
        // [{"msgid":"1"}, 5] gives one message.
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(fromJson(obj));
            }
        }
        return list;
    }

    /**
     * Reads the message object of a new-message broadcast (extra
     * com.baidu.android.push.lightapp.NEWMSG.EXTRA).
     */
    public static PushMessageEntity instanceFromBroadcast(String json) throws JSONException {
        // The text must hold one object; an array as text throws JSONException.
        return fromJson(new JSONObject(json));
    }

    @Override
    public String toString() {
        return "PushMessageEntity [msgid=" + msgid + ", appid=" + appid + ", title=" + title + ", content="
                + content + ", link=" + link + ", time=" + time + ", readed=" + readed + "]";
    }
}
