/*
 * Keeps the statistics upload settings in one private SharedPreferences file: the time of the last
 * send, a flag that turns uploading off, and the upload interval. Every setter writes with commit,
 * which finishes the write on the calling thread, so a read made right afterwards sees the new
 * value.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticSettings {

	private static final String PREF_NAME = "config";
	// 上次发送统计结果的时间
	private static final String KEY_LAST_SEND_TIME = "lastsendtime";
	private static final String KEY_UPLOAD_DISABLE = "upload_disable";
	private static final String KEY_INTERVAL = "interval";

	// 记录上次发送统计结果的时间
	public static void setLastSendStatisticTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stores the current wall-clock time in milliseconds, not a value passed in by the caller.
		editor.putLong(KEY_LAST_SEND_TIME, System.currentTimeMillis());
		// 实时写入
		editor.commit();
	}
	
	// 获取上次发送统计结果的时间
	public static long getLastSendStatisticTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Returns 0 when nothing has been sent yet, so the current time minus this value is as
		// large as it can be.
		return preferences.getLong(KEY_LAST_SEND_TIME, 0);
	}
	
	public static boolean getStatisticSendDisabled(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Uploading counts as enabled until the flag has been set to true.
		return preferences.getBoolean(KEY_UPLOAD_DISABLE, false);
	}
	
	public static void setStatisticSendDisabled(Context context, boolean disabled){
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_UPLOAD_DISABLE, disabled);
		editor.commit();
	}
	
	public static void setStatisticTimeout(Context context, int intervalTime) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// 上传统计的时间间隔
		editor.putInt(KEY_INTERVAL, intervalTime);
		editor.commit();
	}
	
}
