/*
 * Implemented by the GUI. subscribeByAppid reports its outcome through SubscribeCallback, with an
 * error code and message on failure; a dynamic shortcut is identified by app id and link URL.
 */
package com.baidu.sumeru.lightapp.gui.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * App services of the GUI the runtime calls: shortcuts, subscription, statistics, toolbar.
 */
public interface ILAAppManager {

    interface SubscribeCallback {
        void onSuccess();

        void onError(int errorCode, String msg);
    }

    void addDynamicShortcut(Activity activity, String appId, String schemaUrl, String title, String key,
            String icon);

    void addShortcut(Activity activity, String appid);

    boolean hasDynamicShortcut(Context context, String appid, String linkUrl);

    boolean hasSubscribed(String appid);

    boolean subscribeByAppid(String appId, SubscribeCallback callback);

    void stat(String webUrl, int action, JSONObject obj);

    boolean hideToolbar();

    boolean showToolbar();
}
