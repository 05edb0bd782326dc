/*
 * Holds one HandlerThread and its Handler under the class lock. start and stop can be called
 * repeatedly without effect, and post drops jobs between a stop and the next start.
 */
package com.baidu.webkit.sdk.internal.daemon;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's background worker: one thread, started by BWebKitFactory.init and stopped by
 * BWebKitFactory.destroy, on which the SDK's own network jobs run.
 */
public class SdkDaemon {
    private static HandlerThread sThread = null;
    private static Handler sHandler = null;

    public static synchronized void start() {
        if (sThread == null) {
            sThread = new HandlerThread("SdkDaemon");
            sThread.start();
            // getLooper blocks until the new thread has its looper, so the Handler is ready once
            // start returns.
            sHandler = new Handler(sThread.getLooper());
        }
    }

    public static synchronized void stop() {
        if (sThread != null) {
            // quit discards jobs still queued; a job that is already running finishes.
            sThread.quit();
            sThread = null;
            sHandler = null;
        }
    }

    /**
     * Runs job on the worker; false (job dropped) when the worker is not running.
     */
    static synchronized boolean post(Runnable job) {
        return sHandler != null && sHandler.post(job);
    }
}
