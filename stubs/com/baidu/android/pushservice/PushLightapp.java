/*
 * Stand-in for the push service SDK's light-app client (outside SDK; its server cannot be had).
 * A local store in the app's preferences does the work: subscribing, listing and unsubscribing
 * light apps, binding/unbinding their messages, and the message box (list, read, delete).
 * receiveMessage is the delivery path of the real service: a message arriving for a bound app is
 * stored and announced with the broadcast com.baidu.android.push.lightapp.NEWMSG.
 * Subscribing looks the app up in the light-app info service the app uses
 * (LightAppRequester.APP_INFO_URL + appId) and stores its name, logos and API key with the
 * subscription; for a toolbar subscribe of a found app it makes the desktop shortcut (launcher's
 * INSTALL_SHORTCUT broadcast opening the app's entry URL in this host) and answers
 * add_shortcut=true. The subscribe answer comes after the lookup, on the main thread; the other
 * callbacks are called at once, on the caller's thread.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.lappgui.Constants;
import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.lappgui.data.LightAppRequester;
import com.baidu.lappgui.util.ShortcutUtils;
import com.baidu.sumeru.lightapp.activity.GeneralActivityImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushLightapp {
    static final String PREFS = "pushservice_lightapp";
    private static final String KEY_APPS = "apps";
    private static final String KEY_MSGS = "msgs";
    private static final String KEY_HOST = "host";

    public static final String ACTION_NEW_MESSAGE = "com.baidu.android.push.lightapp.NEWMSG";
    public static final String EXTRA_NEW_MESSAGE = "com.baidu.android.push.lightapp.NEWMSG.EXTRA";

    private final Context context;

    private PushLightapp(Context context) {
        this.context = context.getApplicationContext();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void getInstanceAsync(Context context, IPushLightappListener listener) {
        listener.initialComplete(new PushLightapp(context));
    }

    public boolean register(String name, String id, String key, String version) {
        try {
            JSONObject host = new JSONObject();
            host.put("name", name);
            host.put("id", id);
            host.put("key", key);
            host.put("version", version);
            prefs(context).edit().putString(KEY_HOST, host.toString()).commit();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public synchronized void subscribeLight(final String appId, String pkgName, final boolean fromToolbar,
            final IPushLightappListener listener) {
        try {
            JSONArray apps = read(KEY_APPS);
            JSONObject app = find(apps, "appId", appId);
            if (app == null) {
                app = new JSONObject();
                app.put("appId", appId);
                apps.put(app);
            }
            app.put("bind", true);
            write(KEY_APPS, apps);
        } catch (JSONException e) {
            listener.onSubscribeResult(1, e.toString());
            return;
        }
        new LightAppRequester(context).getAppInfoAsync(appId, new LightAppRequester.LightAppRequestListener() {
            @Override
            public void onResponse(LightAppInfo info) {
                boolean shortcut = info != null && describe(appId, info) && fromToolbar;
                if (shortcut) {
                    makeShortcut(info);
                }
                listener.onSubscribeResult(0, "{\"add_shortcut\":" + shortcut + "}");
            }
        });
    }

    /** Stores the service's name, logos and API key with the subscribed app; false when it is gone. */
    private synchronized boolean describe(String appId, LightAppInfo info) {
        try {
            JSONArray apps = read(KEY_APPS);
            JSONObject app = find(apps, "appId", appId);
            if (app == null) {
                return false;
            }
            app.put("appName", info.getTitle()).put("apiKey", info.getApikey())
                    .put("appLogo_Src", info.getLogoUrl()).put("appLogo_M", info.getThumbnails_M());
            write(KEY_APPS, apps);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The launcher's shortcut opening the app's entry URL in this host, built as ShortcutUtils builds one. */
    private void makeShortcut(LightAppInfo info) {
        Intent open = GeneralActivityImpl.getNewIntentSingle(context, Constants.RUNTIME_ENTRY_ACTIVITY);
        open.setAction(Intent.ACTION_MAIN);
        open.addCategory(Intent.CATEGORY_LAUNCHER);
        open.putExtra("_lightapp_url", info.getEntry());
        open.putExtra(ShortcutUtils.KEY_FROM_SHORTCUT, true);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.getTitle());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
        context.sendBroadcast(shortcut);
    }

    public synchronized void unsubscribeLight(String appId, String pkgName, IPushLightappListener listener) {
        JSONArray apps = read(KEY_APPS);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (!appId.equals(app.optString("appId"))) {
                kept.put(app);
            }
        }
        if (kept.length() == apps.length()) {
            listener.onUnsubscribeResult(1, "not subscribed: " + appId);
            return;
        }
        write(KEY_APPS, kept);
        listener.onUnsubscribeResult(0, "");
    }

    public synchronized void unbindLight(String appId, String pkgName, IPushLightappListener listener) {
        try {
            JSONArray apps = read(KEY_APPS);
            JSONObject app = find(apps, "appId", appId);
            if (app == null) {
                listener.onUnbindLightResult(1, "not subscribed: " + appId);
                return;
            }
            app.put("bind", false);
            write(KEY_APPS, apps);
            listener.onUnbindLightResult(0, "");
        } catch (JSONException e) {
            listener.onUnbindLightResult(1, e.toString());
        }
    }

    public synchronized String getSubcribeApps() {
        return read(KEY_APPS).toString();
    }

    public synchronized String getSubscribedAppinfos(String appIds) {
        JSONArray result = new JSONArray();
        try {
            JSONArray ids = new JSONArray(appIds);
            JSONArray apps = read(KEY_APPS);
            for (int i = 0; i < ids.length(); i++) {
                String id = String.valueOf(ids.get(i));
                JSONObject app = find(apps, "appId", id);
                JSONObject info = app != null ? new JSONObject(app.toString()) : new JSONObject().put("appId", id);
                info.put("found", app != null);
                result.put(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Messages of appId ("0": all apps), newest first; only unread ones when unreadOnly; at most
     * limit of them (-1: all).
     */
    public synchronized String getMsgs(String appId, int appType, boolean unreadOnly, int page, int limit) {
        JSONArray msgs = read(KEY_MSGS);
        JSONArray result = new JSONArray();
        for (int i = msgs.length() - 1; i >= 0 && (limit < 0 || result.length() < limit); i--) {
            JSONObject msg = msgs.optJSONObject(i);
            if (("0".equals(appId) || appId.equals(msg.optString("appid")))
                    && !(unreadOnly && msg.optBoolean("readed"))) {
                result.put(msg);
            }
        }
        return result.toString();
    }

    public synchronized int deleteAllMsg(String appId, int appType) {
        JSONArray msgs = read(KEY_MSGS);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject msg = msgs.optJSONObject(i);
            if (!"0".equals(appId) && !appId.equals(msg.optString("appid"))) {
                kept.put(msg);
            }
        }
        write(KEY_MSGS, kept);
        return msgs.length() - kept.length();
    }

    public synchronized int deleteMsg(String msgIds) {
        try {
            JSONArray ids = new JSONArray(msgIds);
            JSONArray msgs = read(KEY_MSGS);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject msg = msgs.optJSONObject(i);
                if (!contains(ids, msg.optString("msgid"))) {
                    kept.put(msg);
                }
            }
            write(KEY_MSGS, kept);
            return msgs.length() - kept.length();
        } catch (JSONException e) {
            return -1;
        }
    }

    public synchronized int setMsgRead(String msgIds) {
        try {
            JSONArray ids = new JSONArray(msgIds);
            JSONArray msgs = read(KEY_MSGS);
            int count = 0;
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject msg = msgs.optJSONObject(i);
                if (contains(ids, msg.optString("msgid"))) {
                    msg.put("readed", true);
                    count++;
                }
            }
            write(KEY_MSGS, msgs);
            return count;
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Delivery of a message (JSON object with appid, title, content, link; msgid and time are
     * filled in when absent) to a bound app: stored unread, then broadcast. False when the app is
     * not subscribed or not bound.
     */
    public static synchronized boolean receiveMessage(Context context, String json) throws JSONException {
        PushLightapp push = new PushLightapp(context);
        JSONObject msg = new JSONObject(json);
        JSONObject app = find(push.read(KEY_APPS), "appId", msg.optString("appid"));
        if (app == null || !app.optBoolean("bind")) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (!msg.has("msgid")) {
            msg.put("msgid", String.valueOf(now) + msg.optString("appid"));
        }
        if (!msg.has("time")) {
            msg.put("time", now);
        }
        msg.put("readed", false);
        JSONArray msgs = push.read(KEY_MSGS);
        msgs.put(msg);
        push.write(KEY_MSGS, msgs);
        Intent intent = new Intent(ACTION_NEW_MESSAGE);
        intent.putExtra(EXTRA_NEW_MESSAGE, msg.toString());
        context.sendBroadcast(intent);
        return true;
    }

    private JSONArray read(String key) {
        try {
            return new JSONArray(prefs(context).getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void write(String key, JSONArray value) {
        prefs(context).edit().putString(key, value.toString()).commit();
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null && value.equals(obj.optString(key))) {
                return obj;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(String.valueOf(array.opt(i)))) {
                return true;
            }
        }
        return false;
    }
}
