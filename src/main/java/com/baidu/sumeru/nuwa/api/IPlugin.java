/*
 * Defines the contract between the host and a plugin. The host supplies identity, context, view,
 * extras and a blend id through the setters. It sends page calls to execute with an action name,
 * JSON arguments and a callback id. It forwards lifecycle, intent, activity-result, message and
 * URL-loading events to the matching callbacks.
 */
package com.baidu.sumeru.nuwa.api;

import android.content.Context;
import android.content.Intent;

import com.baidu.sumeru.nuwa.api.Plugin.Extras;

import org.json.JSONArray;
import org.json.JSONException;

public interface IPlugin {
    void setContext(NuwaInterface nuwa);

    void setName(String name);

    String getName();

    void setSuiteName(String suiteName);

    String getSuiteName();

    void setVersion(String version);

    String getVersion();

    void setPluginContext(Context context);

    Context getPluginContext();

    void setView(INuwaWebView webView);

    void setExtras(Extras extras);

    Extras getExtras();

    void setWebviewBlendId(String webviewBlendId);

    String getWebviewBlendId();

    PluginResult execute(String action, JSONArray args, String callbackId) throws JSONException;

    boolean isSynch(String action);

    void onPause(boolean multitasking);

    void onResume(boolean multitasking);

    void onDestroy();

    void onNewIntent(Intent intent);

    Object onMessage(String id, Object data);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onOverrideUrlLoading(String url);
}
