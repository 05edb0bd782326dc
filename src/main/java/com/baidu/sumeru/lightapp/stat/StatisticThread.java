/*
 * Runs posted Runnables one at a time on a single background thread that has its own Looper. The
 * singleton's constructor starts that thread and blocks until its Handler exists, so a post made
 * right after getInstance is queued rather than dropped. If post finds the thread not running, it
 * starts a fresh one and hands the task to it.
 */
package com.baidu.sumeru.lightapp.stat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class StatisticThread {

	private static final String TAG = "StatisticThread";
	private static StatisticThread instance = null;
	private LooperThread looperThread = new LooperThread();

	/**
	 * 得到整个框架中的日志线程
	 * 
	 * @return
	 */
	public static StatisticThread getInstance() {
		if (instance == null) {
			synchronized (StatisticThread.class) {
				if (instance == null) {
					instance = new StatisticThread();
				}
			}
		}

		return instance;
	}

	private StatisticThread() {
		looperThread.start();
		looperThread.awaitHandler();
	}

	/**
	 * 在日志线程中发送消息
	 * 
	 * @param msg
	 */
	public void post(Runnable msg) {

		if (looperThread != null && !looperThread.isRunning()) {
			Log.e(TAG, "warning: log thread not init at current time");
		}
		// A replacement thread's post blocks in awaitHandler until its new Handler exists.
		if (looperThread != null && looperThread.isRunning()) {
			looperThread.post(msg);
		} else {
			looperThread = new LooperThread();
			looperThread.start();
			looperThread.post(msg);
		}
	}

	/**
	 * 日志线程
	 * 
	 */
	final class LooperThread extends Thread {

		private Handler handler;
		private boolean running;

		public LooperThread() {
			this.running = false;
		}

		@Override
		public final void run() {

			Looper.prepare();
			// Posts wait for the handler (awaitHandler), so none is lost while the thread starts.
			synchronized (this) {
				handler = new Handler();
				running = true;
				notifyAll();
			}
			Looper.loop();
			// Reached only after the Looper quits; from then on isRunning is false, and the next
			// post replaces this thread.
			running = false;
		}

		public final boolean isRunning() {
			return running;
		}

		final synchronized void awaitHandler() {
			// Waits in 100 ms slices while there is no Handler and the thread is alive. On
			// interrupt it returns early, and post then drops the task if the Handler is still
			// null.
			while (handler == null && isAlive()) {
				try {
					wait(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public final void post(Runnable msg) {
			awaitHandler();
			if (handler != null) {
				handler.post(msg);
			}
		}
	}
}
