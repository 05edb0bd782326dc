package com.baidu.sumeru.nuwa.utils;

import com.baidu.sumeru.lightapp.stat.DBManager;

final class FrontiaImpl$1
        implements Runnable
{
    final FrontiaImpl this$0;

    /**
     * Runs a type 1 check, which honours checkForUpdatesEnabled, then sends the stored statistics.
     */
    public final void run()
    {
        this$0.startPluginUpdateCheck(1);
        DBManager.triggerSend(this$0.appContext);
    }

    FrontiaImpl$1(FrontiaImpl impl)
    {
        this$0 = impl;
    }
}
