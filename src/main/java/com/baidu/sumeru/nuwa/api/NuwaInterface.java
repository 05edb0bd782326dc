/*
 * Declares the host services a plugin receives through setContext: the current activity, starting
 * activities on the plugin's behalf with results routed back to that plugin, and relaying messages
 * by id.
 */
package com.baidu.sumeru.nuwa.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface NuwaInterface {
    Activity getActivity();

    @Deprecated
    Context getContext();

    void startActivityForResult(IPlugin plugin, Intent intent, int requestCode);

    void setActivityResultCallback(IPlugin plugin);

    @Deprecated
    void cancelLoadUrl();

    Object onMessage(String id, Object data);

    void startActivity(IPlugin plugin, Intent intent, Bundle options, Class activityClass);

    void startActivity(IPlugin plugin, Intent intent, Class activityClass);

    void startActivityForResult(IPlugin plugin, Intent intent, Class activityClass, int requestCode);
}
