/*
 * Lifecycle and message-handler contract for the implementation that PluginServiceProxy loads
 * reflectively.
 */
package com.baidu.sumeru.lightapp.service;

import android.os.Handler;

public interface PluginServiceBridge {
    public void onCreate();
    
    public void onDestroy();
    
    public Handler getHandler();
}
