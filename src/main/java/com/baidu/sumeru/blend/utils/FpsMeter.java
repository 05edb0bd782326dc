/*
 * Installs a pre-draw listener on the decor view that counts draw passes and, once at least a
 * second has passed, logs the count scaled to a per-second rate and starts a new interval.
 */
package com.baidu.sumeru.blend.utils;

import android.app.Activity;
import android.view.ViewTreeObserver;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

/**
 * Logs the frame rate of an activity's window once a second, counted from its draw passes.
 */
public class FpsMeter {
    private static final String TAG = "FpsMeter";

    public static void enable(Activity activity) {
        final ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Timed from installation, so the first interval also counts any time before the first
            // draw.
            private long start = System.currentTimeMillis();
            private int frames = 0;

            @Override
            public boolean onPreDraw() {
                frames++;
                long now = System.currentTimeMillis();
                // Example: 58 passes over 1020 ms logs 58*1000/1020 = 56, as the division is
                // integer.
                if (now - start >= 1000) {
                    LogUtils.d(TAG, "fps: " + (frames * 1000 / (now - start)));
                    start = now;
                    frames = 0;
                }
                // Returning true lets every draw go ahead; nothing here removes the listener, so
                // it runs for the life of the window.
                return true;
            }
        });
    }
}
