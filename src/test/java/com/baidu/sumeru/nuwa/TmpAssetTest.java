package com.baidu.sumeru.nuwa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpAssetTest {
    @Test
    public void open() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        System.out.println("LIST root: " + java.util.Arrays.toString(c.getAssets().list("")));
        System.out.println("LIST js: " + java.util.Arrays.toString(c.getAssets().list("js")));
        c.getAssets().open("www.zip").close();
        c.getAssets().open("js/nuwa.js").close();
        final android.content.Context cc = c;
        final Exception[] err = new Exception[1];
        Thread t = new Thread(new Runnable() { public void run() { try { cc.getAssets().open("js/nuwa.js").close(); System.out.println("LIST bg ok"); } catch (Exception e) { e.printStackTrace(); err[0] = e; } } });
        t.start(); t.join();
        android.os.HandlerThread ht = new android.os.HandlerThread("x"); ht.start();
        new android.os.Handler(ht.getLooper()).post(new Runnable() { public void run() { try { cc.getAssets().open("js/nuwa.js").close(); System.out.println("LIST ht ok"); } catch (Exception e) { e.printStackTrace(); } } });
        Thread.sleep(500);
    }
}
