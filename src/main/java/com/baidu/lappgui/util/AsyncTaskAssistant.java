/*
 * Holds one static fixed pool of three threads. Callers call init and then executeOnThreadPool.
 * Both are synchronized on the class, so the pool reference is never replaced while a job is being
 * submitted.
 */
package com.baidu.lappgui.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One shared thread pool for background jobs of the GUI.
 */
public class AsyncTaskAssistant {
    private static final int POOL_SIZE = 3;

    private static ExecutorService sExecutor;

    /**
     * Creates the pool if there is none yet (or the last one was shut down).
     */
    public static synchronized void init() {
        if (sExecutor == null || sExecutor.isShutdown()) {
            sExecutor = Executors.newFixedThreadPool(POOL_SIZE);
        }
    }

    /**
     * Returns whether the pool accepted the job.
     */
    public static synchronized boolean executeOnThreadPool(Runnable runnable) {
        // Without init, or with a null job, nothing runs. A shut-down pool throws
        // RejectedExecutionException, which is also reported as false.
        if (sExecutor == null || runnable == null) {
            return false;
        }
        try {
            sExecutor.execute(runnable);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }
}
