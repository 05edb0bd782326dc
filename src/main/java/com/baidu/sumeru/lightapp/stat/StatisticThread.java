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
		if (looperThread != null && looperThread.isRunning()) {
			looperThread.post2(msg);
		} else {
			looperThread = new LooperThread();
			looperThread.start();
			looperThread.post2(msg);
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

			running = true;
			Looper.prepare();
			handler = new Handler();
			Looper.loop();
			running = false;
		}

		public final boolean isRunning() {
			return running;
		}

		public final void post2(Runnable msg) {
			if (handler != null) {
				handler.post(msg);
			}
		}
	}
}
