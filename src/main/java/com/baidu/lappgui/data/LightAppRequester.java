/*
 * Fetches one light app's info over HTTP and hands the parsed LightAppInfo to a listener.
 * getAppInfoAsync builds the URL from APP_INFO_URL plus the appid and starts an HttpRequester,
 * with this object as both parser and result handler. parseResponse reads the body as UTF-8 JSON
 * and passes it to DataProcessor, and onResult forwards the outcome to the stored listener.
 */
package com.baidu.lappgui.data;

import android.content.Context;

import com.baidu.lappgui.net.HttpRequestInfo;
import com.baidu.lappgui.net.HttpRequester;
import com.baidu.lappgui.net.IResponseHandler;
import com.baidu.lappgui.net.IResponseParser;
import com.baidu.lappgui.net.ParamPair;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.StringUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LightAppRequester implements IResponseHandler<LightAppInfo>, IResponseParser<InputStream, LightAppInfo> {
    private static final String TAG = "LightAppRequester";

    private Context mContext = null;

    private LightAppRequestListener mListener;

    /** Address of the app-info service; the setting a stand-in server takes over in tests. */
    public static String APP_INFO_URL = "https://m.baidu.com/lightapp/info/";
    
    public interface LightAppRequestListener {
        void onResponse(LightAppInfo data);
    }
    
    public LightAppRequester(Context context) {
        mContext = context;
    }
    /**
     * 根据appid异步获取轻应用信息的方法
     * @param appid
     */
    public void getAppInfoAsync(String appid, LightAppRequestListener listener){
        // Only one listener is held. If a second call comes before the first response arrives,
        // both results go to the newer listener.
        mListener = listener;
        String url = "";
        try {
           url = APP_INFO_URL + appid;
        }catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequestInfo req = new HttpRequestInfo(url, (byte) 1);
        HttpRequester<LightAppInfo> requester = new HttpRequester<LightAppInfo>(mContext);
        requester.requestAsync(req, null, this, this);
    }
    @Override
    public void onResult(HttpRequestInfo request, int resultCode, List<ParamPair<String>> headers, LightAppInfo data) {
        String str = data == null ? "null" : "" + data.toString();
        GuiLog.d(TAG, "response: " + str);
        // Only HTTP 200 forwards the parsed data, which may still be null if parsing failed; any
        // other code reports null.
        if (resultCode == 200) {
            mListener.onResponse(data);
        }else{
            mListener.onResponse(null);
        }
    }

    @Override
    public LightAppInfo parseResponse(InputStream result) {
        JSONObject jsonObj = null;
        try {
            // If reading or JSON parsing fails, jsonObj stays null and DataProcessor returns null
            // for it.
            String jsonStr = StringUtility.isToString(result, "utf-8");
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return DataProcessor.parseLightAppInfo(mContext, jsonObj);
    }

}
