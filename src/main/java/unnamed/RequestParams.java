/*
 * Appends the common parameters of a network request to a caller's list: fixed protocol fields,
 * device identifiers, a user-agent string and the encrypted login credential. addCommonParams
 * drives the private helpers in that order. When the device id is missing or looks invalid, a
 * pseudo-IMEI is generated once and kept in preferences, so the same value is sent on later calls.
 * The list is changed in place.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.cards.SafePay;
import com.baidu.cards.util.PreferencesManager;

import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求参数
 */
public final class RequestParams {

	/**
	 * 添加公共参数
	 * 
	 * @param context
	 * @param params
	 */
	public static void addCommonParams(Context context, List params) {
		// The key loop below casts every entry to NameValuePair, so the list must hold only those.
		params.add(new BasicNameValuePair("api_key", "1"));
		params.add(new BasicNameValuePair("from", "JT"));// 客户端接入方标识
		params.add(new BasicNameValuePair("fromat", "JSON"));// 传输数据的格式。
		params.add(new BasicNameValuePair("_ie", "utf-8"));
		params.add(new BasicNameValuePair("v", "4"));
		String imei = getImei(context);
		params.add(new BasicNameValuePair("imei", imei));// 移动设备用户识别码.
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service or subscriber id is sent as an empty imsi rather than left
		// out.
		String imsi = tm != null ? tm.getSubscriberId() : null;
		if(TextUtils.isEmpty(imsi)){
			imsi = "";
		}
		params.add(new BasicNameValuePair("imsi", imsi));// 移动设备国际识别码
		//mac信息
		String mac = getMacAddress(context);
		params.add(new BasicNameValuePair("mac", mac));
		//计算client的User-Agent
		String ua = getUserAgent(context);
		params.add(new BasicNameValuePair("ua", ua));
		//按登录类型拼接bduss或access_token
		StringBuffer temp = new StringBuffer();
		// Login type "0" sends the token as BDUSS=, type "1" as access_token=; any other type
		// leaves the credential empty.
		if(LoginSession.getLoginType().equals("0")){
			temp.append("BDUSS=" + LoginSession.getToken());
		}else if(LoginSession.getLoginType().equals("1")){
			temp.append("access_token=" + LoginSession.getToken());
		}
		String atbc = temp.toString();
		//加密&带密钥
		if(!TextUtils.isEmpty(atbc)){
			// The key is fetched and the credential encrypted only when a credential exists;
			// otherwise atbc is sent empty and no key is added.
			String key = SafePay.getInstance().getpw();
			boolean hasKey = false;
			for(Object p: params){
				if(((NameValuePair) p).getName() == "key"){
					hasKey = true;
					break;
				}
			}
			if(!hasKey){
				params.add(new BasicNameValuePair("key", key));
			}
			atbc = SafePay.getInstance().encrypt(atbc);
			params.add(new BasicNameValuePair("atbc", atbc));
		}else{
			params.add(new BasicNameValuePair("atbc", ""));
		}
		
		params.add(new BasicNameValuePair("needCompress", "0"));
	}
	
	/**
	 * 计算client的User-Agent
	 * 
	 * @param context
	 * @return
	 */
	private static String getUserAgent(Context context) {
		// Joins with underscores: a fixed tag, screen width and height, model-device, API level,
		// release, app version name and code; for example a 1080x1920 screen puts "_1080_1920"
		// after the tag.
		String ua = "";
		StringBuilder sb = new StringBuilder();
		String applicationVersionName = "";
		String applicationVersionCode = "";
		// A failed package lookup leaves both version fields empty rather than failing the
		// request.
		try {
			PackageManager pm = context.getPackageManager();
			if (null != pm) {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
				if (null != info) {
					applicationVersionName = info.versionName;
					applicationVersionCode = new StringBuilder("").append(info.versionCode).toString();
				}
			}
		} catch (Exception e) {
			if (null == applicationVersionName) {
				applicationVersionName = "";
			}
		}
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int widthpixels = metrics.widthPixels;
		int heightpixels = metrics.heightPixels;
		sb.append("lightpay_cardsmanager-1.0.0.1");
		sb.append("_").append(widthpixels);
		sb.append("_").append(heightpixels);
		String model = new StringBuffer().append(android.os.Build.MODEL).append('-').append(android.os.Build.DEVICE).toString();
		// Spaces and underscores become hyphens so the model cannot add extra underscore
		// separators, e.g. model "Nexus 5" with device "hammerhead" gives "Nexus-5-hammerhead".
		model = model.replace(' ', '-');
		model = model.replace('_', '-');
		sb.append("_").append(model);
		sb.append("_").append(android.os.Build.VERSION.SDK);
		sb.append("_").append(android.os.Build.VERSION.RELEASE);
		sb.append("_").append(applicationVersionName);
		sb.append("_").append(applicationVersionCode);
		
		ua = sb.toString();
		return ua;
	}
	
	/**
	 * 获取设备 Wi-Fi MAC 地址
	 * 需要权限：android.permission.ACCESS_WIFI_STATE
	 * 
	 * @param context
	 * @return Wi-Fi MAC 地址信息
	 */
	private static String getMacAddress(Context context) {
		// Any exception, such as a missing permission, and a null WifiManager both end in an empty
		// string.
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifi != null){
				WifiInfo info = wifi.getConnectionInfo();
				return info.getMacAddress();
			}
		} catch (Exception ignored) {
		}
		return "";
	}
	
	/**
	 * 移动设备用户识别码.
	 * 
	 * @param context
	 * @return 手机IMEI(唯一识别码)
	 */
	private static String getImei(Context context) {
		// Uses the device id when it looks real, otherwise the stored or generated pseudo-IMEI;
		// with no telephony service the fallback is used directly.
		String imei = "";
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			imei =  getOrCreateImei(context);	
		} else {
			imei = telephonyManager.getDeviceId();
			// Null ids, ids shorter than two characters and ids of one repeated character such as
			// "000000000000000" are rejected: the loop stops at the first character that differs
			// from the first, so i == len means every character matched.
			if (imei != null && imei.length() >= 2) {
				int len = imei.length();
				char c = imei.charAt(0);
				int i;
				for (i = 1; i < len; i++) {
					if (c != imei.charAt(i)) {
						break;
					}
				}
				// 所有字符都相同时视为无效
				if (i < len) {
					return imei;
				} else {
					imei = getOrCreateImei(context);
				}
			} else {
				imei = getOrCreateImei(context);
			}
		}
		return imei;
	}
	
	/**
	 * 获取随机生成的IMEI码
	 * 
	 * @param context
	 * @return 手机IMEI
	 */
	private static final String getOrCreateImei(Context context) {
		// The generated value is cached under "imei" in preferences, so once stored it is returned
		// unchanged.
		PreferencesManager mgr = PreferencesManager.getPreferencesManager(context);
		String imei = mgr.getString("imei");
		if (TextUtils.isEmpty(imei)) {
			StringBuffer sb = new StringBuffer();
			// Result is "DEVNO", then the last six uppercase hex digits of the current time in
			// reverse, then random digits up to 15 characters; e.g. hex ending in 3B4F1E adds
			// E1F4B3, giving 11 characters, then four random digits.
			sb.append("DEVNO");
			long now = System.currentTimeMillis();
			String tmp = Long.toHexString(now);
			tmp = tmp.toUpperCase();
			int len = tmp.length();
			// Seeded with the same timestamp, so the random digits depend only on the moment of
			// generation.
			Random r = new Random(now);
			// Hex strings under seven characters are padded with random digits so the
			// six-character slice below stays in range.
			if (len < 7) {
				do {
					int val = r.nextInt(10);
					// '0' | val gives the characters '0' to '9' for val 0 to 9, since '0' is 0x30
					// and val fits in the low four bits.
					tmp += (char) ('0' | val);
				} while (++len < 7);
				r = null;
			}
			len = tmp.length();
			for (int i = len - 1; i >= len - 6; --i) {
				sb.append(tmp.charAt(i));
			}
			for (len = sb.length(); len < 15; ++len) {
				int val = r.nextInt(10);
				sb.append((char) ('0' | val));
			}
			PreferencesManager.getPreferencesManager(context).putString("imei", sb.toString());
			return sb.toString();
		}
		return imei;
	}
}
