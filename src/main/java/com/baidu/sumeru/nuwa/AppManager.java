/*
 * Serves the page's app-management calls: subscribing, querying subscriptions, adding shortcuts,
 * counting stats, full screen, orientation and page meta settings. Work is handed to the app
 * manager from LAGUIProxyHub, or to the Activity from NuwaInterface. Calls that carry a callback
 * id report back through emitResult, which runs nuwa.am._emit(callbackId, status, data) in the web
 * view, and they turn a failure into an "error" result instead of throwing. The data text is
 * escaped before it is placed between single quotes in that script.
 */
package com.baidu.sumeru.nuwa;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.gui.api.ILAAppManager;
import com.baidu.sumeru.lightapp.gui.api.LAGUIProxyHub;
import com.baidu.sumeru.nuwa.api.NuwaInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅、快捷方式、全屏与横竖屏等功能
 *
 */
public class AppManager {

	public interface SubscribeCallback {
		
		void onResponse(boolean subscribed);
	
	}
	
	private final String TAG = "AppManager";
	private final String SUCCESS = "success";
	private final String ERROR = "error";
	private final String KEY_TYPE = "type";
	private final String KEY_APP_ID = "appId";
	private final String KEY_TAG_ID = "tagId";
	private final String KEY_URL = "url";
	private final String KEY_TITLE = "title";
	private final String KEY_ICON_VALUE = "iconValue";
	private final String TYPE_APP = "app";
	private final String TYPE_TAG = "tag";
    
    
	private final String KEY_ORIENTATION = "orientation";
	
    private final String FULL_SCREEN = "full-screen";//是否全屏
    private final String SCREEN_ORIENTATION = "screen-orientation";//横竖屏
    
    private final String ORIENTATION_LANDSCAPE = "landscape";//横屏
    private final String ORIENTATION_PORTRAIT = "portrait";//竖屏
    
	private NuwaInterface nuwaInterface;
	
    private NuwaWebview webView;
    
	/**
	 * Both references are kept for the object's life: the web view receives every result script,
	 * and the interface supplies the Activity for window, orientation and shortcut changes.
	 */
	AppManager(NuwaWebview webView, NuwaInterface nuwa) {
		this.webView = webView;
		nuwaInterface = nuwa;
	}
	
	/**
	 * 订阅一个app
	 * @param appid
	 * @param callbackId
	 */
	final void subscribeApp(String appid, final int callbackId) {
		try {
			// The result is emitted from the callback, not from this method; the catch below
			// handles only exceptions thrown while the request is being started.
			LAGUIProxyHub.getInstance().getLAAppManager()
					.subscribeByAppid(appid, new ILAAppManager.SubscribeCallback() {

						@Override
						public void onSuccess() {
							emitResult(callbackId, SUCCESS, Boolean.toString(true));
						}

						@Override
						public void onError(int errorCode, String msg) {
							// An error result carries JSON text such as
							// {"error_code":3,"error_message":"..."}; if building it fails, the
							// exception message is sent instead.
							JSONObject jObject = new JSONObject();
							try {
								jObject.put("error_code", errorCode);
								jObject.put("error_message", msg);
							} catch (JSONException e) {
								e.printStackTrace();
								emitResult(callbackId, ERROR, e.getMessage());								
								return;
							}
							emitResult(callbackId, ERROR, jObject.toString());	
						}
					});
		} catch (Exception e) {
			emitResult(callbackId, ERROR, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询订阅
	 * @param appids 例如"[a,b,c]"
	 * @param callbackId 结果例如 {"a":true, "b":false, "c":true}
	 */
	final void queryAppSubscriptions(String appids, final int callbackId) {
		try {
			JSONObject result = new JSONObject();
			// Each id in the JSON array becomes a key holding its subscription state, so a
			// repeated id yields a single key, and an empty array yields "{}".
			JSONArray ja = new JSONArray(appids);
			for (int i = 0; i < ja.length(); ++i) {
				String appid = ja.optString(i);
				boolean b = LAGUIProxyHub.getInstance().getLAAppManager().hasSubscribed(appid);
				result.put(appid, b);
			}
			emitResult(callbackId, SUCCESS, result.toString());
		} catch (Exception e) {
			e.printStackTrace();
			emitResult(callbackId, ERROR, e.getMessage());
		}
	}
	
	/**
	 * 添加入口
	 * @param entry 例如: {"type":"app","appId":"1"}
	 * @param callbackId
	 */
	final void addShortcut(String entry, final int callbackId) {
		try {
			JSONObject je = new JSONObject(entry);
			String type = je.getString(KEY_TYPE);
			// Only "app" and "tag" are accepted. A "tag" entry also needs tagId, iconValue, url
			// and title, and any missing key throws, which becomes an error result carrying the
			// parse message.
			if (TYPE_APP.equals(type)) {
				String appid = je.getString(KEY_APP_ID);
				LAGUIProxyHub.getInstance().getLAAppManager()
						.addShortcut(nuwaInterface.getActivity(), appid);
			} else if (TYPE_TAG.equals(type)) {
				String appid = je.getString(KEY_APP_ID);
				String tagId = je.getString(KEY_TAG_ID);
				String iconValue = je.getString(KEY_ICON_VALUE);
				String url = je.getString(KEY_URL);
				String title = je.getString(KEY_TITLE);
				LAGUIProxyHub.getInstance()
						.getLAAppManager()
						.addDynamicShortcut(nuwaInterface.getActivity(), appid,
								tagId, title, url, iconValue);
			} else {
				emitResult(callbackId, ERROR, "invalid info type");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			emitResult(callbackId, ERROR, e.getMessage());
			return;
		}
		// Success with empty data is sent only when no branch returned early or threw.
		emitResult(callbackId, SUCCESS, "");
	}
	
	/**
	 * 埋点计数
	 * @param event 事件
	 * @param value
	 * @param json
	 */
	static void reportStat(String event, int value, String json) {
		try {
			// The extra data must be JSON object text; if it fails to parse, nothing is counted
			// and no error reaches the page.
			JSONObject je = new JSONObject(json);
			LAGUIProxyHub.getInstance().getLAAppManager().stat(event, value, je);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	 final void enterFullScreen() {
	        try {    
	             // The toolbar's boolean result is ignored, so the window still goes full screen
	             // when hiding reports false.
	             hideToolbar();
	             WindowManager.LayoutParams params = nuwaInterface.getActivity().getWindow().getAttributes();   
	             // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared first or
	             // the full-screen flag set below would have no effect.
	             params.flags &= (~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);             
	             nuwaInterface.getActivity().getWindow().setAttributes(params);
	             Log.d(TAG, "enterFullScreen:"+ nuwaInterface.getActivity().toString());
	             nuwaInterface.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
	  
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);    
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }     
	  
	    /**  
	     * 退出全屏模式  
	     */    
	    
	    final void exitFullScreen() {
	         try {
	             showToolbar();
                 WindowManager.LayoutParams params = nuwaInterface.getActivity().getWindow().getAttributes();   
                 // Reverses enterFullScreen: the toolbar comes back, FLAG_FULLSCREEN is cleared,
                 // and FLAG_LAYOUT_NO_LIMITS is cleared as well.
                 params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);    
                 nuwaInterface.getActivity().getWindow().setAttributes(params);
                 nuwaInterface.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	         } catch (Exception e) {
	                e.printStackTrace();
	         }
	    }
	    
	    
	    final void setOrientation(int orientation) {
	    	try {
	    		nuwaInterface.getActivity().setRequestedOrientation(orientation);   
	    	} catch (Exception e) {
	            e.printStackTrace();
	       }
	    }
	    
	    final void getOrientation(int callbackId) {
	    	try {
	    		// Reports the requested orientation, not the measured one; a landscape request
	    		// gives {"orientation":0}, since SCREEN_ORIENTATION_LANDSCAPE is 0.
	    		int requestOrientation = nuwaInterface.getActivity().getRequestedOrientation();
	    		JSONObject result = new JSONObject();
	    		result.put(KEY_ORIENTATION, requestOrientation);
	    		emitResult(callbackId, SUCCESS, result.toString());
	    	} catch (Exception e) {
	    		emitResult(callbackId, ERROR, e.getMessage());
	    	}    	
	    }
	            
		static boolean hideToolbar() {
	    	return LAGUIProxyHub.getInstance().getLAAppManager().hideToolbar();
	    }   
	    
		static boolean showToolbar() {
	    	return LAGUIProxyHub.getInstance().getLAAppManager().showToolbar();
	    }   
	    
	    final void setMeta(String jsonMeta) {
	    	// Applies the list only when GlobalConstants reports that runtime; otherwise the
	    	// window is left untouched.
	    	boolean isTiebaRuntime = GlobalConstants.isRuntimeRunForBaiduTieba();
	    	if(!isTiebaRuntime) {
	    		System.out.println("The setMeta function is not run in BaiduTieba, just return");
	    		return;
	    	}
	    	
	        JSONArray jsonArray = null;    
	        
	        try {    
	            jsonArray = new JSONArray(jsonMeta);    
	  
	            // Input looks like
	            // [{"name":"full-screen","content":"yes"},{"name":"screen-orientation","content":"landscape"}].
	            // Entries are applied in order, so a later entry with the same name wins.
	            for (int i = 0, size = jsonArray.length(); i < size; i++) {    
	                
	                JSONObject subObj = jsonArray.getJSONObject(i);    
	                
	                String name = subObj.getString("name");    
	                String content = subObj.getString("content");  
	                if (name.equals(FULL_SCREEN)) {    
	                    // Any content other than "yes" leaves full screen. An orientation other
	                    // than portrait or landscape is ignored, and unknown names are skipped.
	                    if (content.equals("yes")) {
	                    	enterFullScreen();
	                    } else {
	                    	exitFullScreen();
	                    }
	                } else if (name.equals(SCREEN_ORIENTATION)) {
	                    if (content.equals(ORIENTATION_PORTRAIT)) {
	                    	setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                    } else if (content.equals(ORIENTATION_LANDSCAPE)) {
	                    	setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                    }
	                }  
	            } 
	        } catch (Exception e) {
	            // A malformed entry stops the loop, but entries applied before it keep their
	            // effect.
	            e.printStackTrace();    
	        }
	    }
		
	    private void emitResult(int callbackId, String status, String data) {
	    	StringBuilder sb = new StringBuilder();
			// The try/catch keeps a missing or failing _emit from breaking the page; it only logs
			// to the console. For callback 7, status success and data {}, the script is
			// try{nuwa.am._emit(7, 'success', '{}');}catch(e){...}.
			sb.append("try{");
			sb.append("nuwa");
			sb.append(".")
			.append("am")
			.append("._")
			.append("emit(")
			.append(callbackId)
			.append(", '")
			.append(status)
			.append("'")
			.append(", ")
			.append("'" + escapeJsString(data) + "'")
			.append(");}")
			.append("catch(e){console.log('exception in nuwa.am: ' + e);}");
			webView.sendJavascript(sb.toString());
		}

	    // 转义后可安全放入单引号包围的JS字符串
	    private static String escapeJsString(String value) {
	    	// Null input gives null, which the caller's string concatenation turns into the text
	    	// 'null' in the script.
	    	if (value == null) {
	    		return null;
	    	}
	    	// Each character is handled once, so escapes added here are never escaped again. An
	    	// unescaped backslash, quote or line terminator would end or break the quoted string.
	    	StringBuilder escaped = new StringBuilder(value.length());
	    	for (int i = 0; i < value.length(); i++) {
	    		char ch = value.charAt(i);
	    		switch (ch) {
	    		case '\\':
	    			escaped.append("\\\\");
	    			break;
	    		case '\'':
	    			escaped.append("\\'");
	    			break;
	    		case '\n':
	    			escaped.append("\\n");
	    			break;
	    		case '\r':
	    			escaped.append("\\r");
	    			break;
	    		case '\u2028':
	    			escaped.append("\\u2028");
	    			break;
	    		case '\u2029':
	    			escaped.append("\\u2029");
	    			break;
	    		// A percent sign becomes the JS escape \x25, which the script engine reads back as
	    		// '%', so the script text holds no literal percent sign.
	    		case '%':
	    			escaped.append("\\x25");
	    			break;
	    		default:
	    			escaped.append(ch);
	    		}
	    	}
	    	return escaped.toString();
	    }
}
