package com.baidu.sumeru.lightapp.stat;

import android.content.Context;
import android.os.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugSendTest {
    @Test
    public void debug() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        StatUtils.insertHostApp(context, "host-send");
        StatUtils.insertToolbarAction(context, "host-send", 1386990000456L, LightEnum.ActionType.SETTING);
        final java.util.concurrent.CountDownLatch l = new java.util.concurrent.CountDownLatch(1);
        StatisticThread.getInstance().post(new Runnable() { public void run() { l.countDown(); } });
        l.await();
        System.out.println("DBG apps=" + DBManager.getAppInfo(context).size());
        long t0 = System.currentTimeMillis();
        StatisticPoster.getInstance(context).sendStatisticData();
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if ("Push_UpdateWorker".equals(t.getName())) { n++; t.join(30000); }
        System.out.println("DBG joined " + n + " in " + (System.currentTimeMillis() - t0));
        java.lang.reflect.Field f = StatisticPoster.class.getDeclaredField("sending"); f.setAccessible(true);
        System.out.println("DBG sending=" + f.get(StatisticPoster.getInstance(context)));
        System.out.println("DBG rows=" + DBManager.getToolbarAction(context, "host-send").size());
        StatisticPoster.getInstance(context).sendStatisticData();
        System.out.println("DBG sending2=" + f.get(StatisticPoster.getInstance(context)));
        for (Thread t : Thread.getAllStackTraces().keySet()) System.out.println("DBG thread " + t.getName() + " " + t.isAlive());
    }
}
