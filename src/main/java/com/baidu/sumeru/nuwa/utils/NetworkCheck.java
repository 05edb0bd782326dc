/*
 * Static helpers that answer connectivity questions from the active network of a
 * ConnectivityManager cached in a static field on first use. Each query yields false, or
 * "connectionless", when no manager or active network is available. getHostIP reads addresses
 * straight from the network interfaces instead.
 */
package com.baidu.sumeru.nuwa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkCheck {
	/**
	 * Filled from the first non-null context, then shared by all later calls whatever context they
	 * pass.
	 */
	private static ConnectivityManager connectivityManager;

	/**
	 * 检查网络连接是否可用
	 * 
	 * @param context
	 *            Context 上下文对象
	 * @return boolean true 可用，false 不可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = getConnectivityManager(context);
		boolean result = false;
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				// Connecting counts as available, so a network still being set up returns true.
				result = networkInfo.isConnectedOrConnecting();
			}
		}
		return result;
	}

	/** 当前网络是否已连接（或为UMTS网络） */
	public static boolean isWifiEnabled(Context context) {
		ConnectivityManager connectivityManager = getConnectivityManager(context);
		boolean result = false;
		if (connectivityManager == null) {
			result = false;
		} else {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// True when the active network of any type is CONNECTED, or when the telephony network
			// type is UMTS even with no active network; Wi-Fi itself is not tested.
			result = (connectivityManager.getActiveNetworkInfo() != null && connectivityManager
					.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED)
					|| (manager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);
		}
		return result;

	}

	/** 是否使用Wifi连接 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = getConnectivityManager(context);
		boolean result = false;
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				result = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			}
		}
		return result;
	}

	/** 是否使用3g网络 */
	public static boolean is3G(Context context) {
		ConnectivityManager connectivityManager = getConnectivityManager(context);
		boolean result = false;
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				result = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			}
		}
		return result;
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		// A null context returns whatever is cached, which is null if no earlier call supplied a
		// context.
		if (context == null)
			return connectivityManager;
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connectivityManager;
	}

	/**
	 * 返回网络连接类型。 "connectionless", "wifi", "mobile", "mobile_mms",
	 * "mobile_supl", "mobile_dun", "mobile_hipri", "wimax"
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		String networkType = "connectionless";
		if (isNetworkAvailable(context)) {
			ConnectivityManager connectivityManager = getConnectivityManager(context);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Any type not listed below, for example Ethernet, keeps "connectionless" even though
			// a network is up.
			int type = (networkInfo == null) ? -1 : networkInfo.getType();
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				networkType = "mobile";
				break;
			case ConnectivityManager.TYPE_MOBILE_MMS:
				networkType = "mobile_mms";
				break;
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				networkType = "mobile_supl";
				break;
			case ConnectivityManager.TYPE_MOBILE_DUN:
				networkType = "mobile_dun";
				break;
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				networkType = "mobile_hipri";
				break;
			case ConnectivityManager.TYPE_WIMAX:
				networkType = "wimax";
				break;
			case ConnectivityManager.TYPE_WIFI:
				networkType = "wifi";
				break;
			}
		}
		return networkType;
	}
	/**
	 * 获取ip
	 * 
	 * @return
	 * @throws SocketException
	 */
	public static String getHostIP() throws SocketException {
		String hostIp = null;
		Enumeration<NetworkInterface> nis;

		// Returns the first non-loopback address in enumeration order, IPv4 or IPv6, or null when
		// there is none.
		nis = NetworkInterface.getNetworkInterfaces();
		while (nis.hasMoreElements()) {
			NetworkInterface ni = nis.nextElement();
			Enumeration<InetAddress> ias = ni.getInetAddresses();
			while (ias.hasMoreElements()) {
				InetAddress ia = ias.nextElement();
				if (ia.isLoopbackAddress()) {
					continue;// skip loopback
				}
				// toString() gives "host/literal"; the scope after '%' is cut first, then the text
				// after '/' is kept, so "/fe80::1%wlan0" becomes "fe80::1".
				String ip = ia.toString();
				int end = ip.indexOf('%');
				if (end != -1) {
					ip = ip.substring(0, end);
				}
				int start = ip.indexOf('/');
				if (start != -1) {
					start = start + 1;
					ip = ip.substring(start);
				}
				return ip;
			}
		}

		return hostIp;
	}
}
