/*
 * Turns a JSON response object into a LightAppInfo. A non-zero "state" with a non-null "data"
 * object yields a filled instance. Null input, a zero state, a null "data", or any missing or
 * mistyped key yields null.
 */
package com.baidu.lappgui.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 数据处理与解析类
 */
public class DataProcessor {
	/**
	 * 实例化LightAppInfo
	 * */
	public static LightAppInfo parseLightAppInfo(Context context, JSONObject jsonObj) {
		if (jsonObj == null)
			return null;
		LightAppInfo appInfo = new LightAppInfo(context);
		try {
			// getInt and the get* calls below throw JSONException when a key is absent, so every
			// key read here is required. For example, {"state":1,"data":{...}} without "desc"
			// returns null.
			int state = jsonObj.getInt("state");
			if (state != 0 && !jsonObj.isNull("data")) {
				JSONObject dataObj = jsonObj.getJSONObject("data");

				if(dataObj != null){
					JSONObject logoObj = dataObj.getJSONObject("logo");
					if (logoObj != null) {
						appInfo.setLogoUrl(logoObj.getString("src"));
						JSONObject thumbnailsObj = logoObj.getJSONObject("thumbnails");
						if(thumbnailsObj != null){
							appInfo.setThumbnails_L(thumbnailsObj.getString("L"));
							appInfo.setThumbnails_M(thumbnailsObj.getString("M"));
							appInfo.setThumbnails_S(thumbnailsObj.getString("S"));
							appInfo.setThumbnails_XL(thumbnailsObj.getString("XL"));
						}
					}
					appInfo.setAppid(dataObj.getString("id"));
					appInfo.setApikey(dataObj.getString("api_key"));
					appInfo.setTitle(dataObj.getString("title"));
					appInfo.setEntry(dataObj.getString("entry"));
					appInfo.setDesc(dataObj.getString("desc"));
				}
			} else{
			   return null;
			}
		} catch (JSONException e) {
		        e.printStackTrace();
				return null;
		}
		return appInfo;
	}
}
