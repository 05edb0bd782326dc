/*
 * Runnable that, when run, inserts its AppInfo through the StatisticsInfoManager for its context;
 * StatUtils.postAppInfo queues it on StatisticThread.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;

final class AppInfoStatTask implements Runnable{
	final Context context;
	final AppInfo info;

	AppInfoStatTask(Context context, AppInfo info) {
		this.context = context;
		this.info = info;
	}

	@Override
	public void run() {
		StatisticsInfoManager.instance(context).insertAppInfo(info);		
	}
}
