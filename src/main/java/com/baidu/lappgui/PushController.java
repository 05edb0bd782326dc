/*
 * Connects the light-app GUI layer to an asynchronously created push service object, and registers
 * itself with the proxy hub as the app manager and share manager. Subscription, message and bind
 * calls all go to the push instance. Because that instance arrives only in init's callback, each
 * push-backed method first checks for it and otherwise returns null, false or -1. The class also
 * fetches light-app info asynchronously, downloads icons with one shared download per appid, and
 * caches icon bytes as PNG files in the icon folder. Store-page stat events are filtered by URL
 * prefix and recorded with titles fetched per app. Toolbar and share requests go to handlers the
 * host registers. The calls must run in this order: getInstance, then init, then the push
 * callback, before push-backed calls return data.
 */
package com.baidu.lappgui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.android.pushservice.IPushLightappListener;
import com.baidu.android.pushservice.PushLightapp;
import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.lappgui.data.LightAppRequester;
import com.baidu.lappgui.data.PushMessageEntity;
import com.baidu.lappgui.data.StoreStatEntity;
import com.baidu.lappgui.data.SubscribeAppEntity;
import com.baidu.lappgui.net.FetchIconTask;
import com.baidu.lappgui.toolbar.ToolbarEventController;
import com.baidu.lappgui.util.APIUtils;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.ShortcutUtils;
import com.baidu.lappgui.util.Utility;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.gui.api.ILAAppManager;
import com.baidu.sumeru.lightapp.gui.api.ILAShareManager;
import com.baidu.sumeru.lightapp.gui.api.LAGUIProxyHub;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.stat.LightEnum;
import com.baidu.sumeru.lightapp.stat.StatUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance whose fields are shared by all callers; mPush stays null until the push init
 * callback sets it.
 */
public class PushController implements ILAAppManager, ILAShareManager {
	private static final String TAG = "PushController";
	private static PushController sInstance;
	/**
	 * Set only in initialComplete; stays null before that, or for good when the host flag skips
	 * push init.
	 */
	private PushLightapp mPush = null;
	//app图标下载监听集合
	private WeakHashMap<String, List<IconFetchListener>> mListenerMap = new WeakHashMap<String, List<IconFetchListener>>();
	//app图标下载taskmap
	private WeakHashMap<String, FetchIconTask> mIconTaskMap = new WeakHashMap<String, FetchIconTask>();
	//当前轻应用appinfo
	private LightAppInfo mCurrentAppInfo = null;
	/**
	 * Both handlers stay null until a non-null one is set; the setters ignore null, so once set a
	 * handler cannot be cleared.
	 */
	private IToolbarHandler mIToolbarHandler;
	private IShareHandler mIShareHandler;
	/**
	 * Captured by init; requesters, broadcasts, stats and icon tasks all use it, so init must run
	 * before them.
	 */
	private Context mContext;

	private PushController() {
	}

	/**
	 * Double-checked creation: the outer null test avoids locking after the first call, and the
	 * inner test stops two threads that both saw null from each making an instance.
	 */
	public static PushController getInstance() {
		if (sInstance == null) {
			synchronized (PushController.class) {
				if (sInstance == null) {
					sInstance = new PushController();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Registers with the hub first, so the GUI layer can call back even when push is skipped. When
	 * the host flag is false, it requests push asynchronously. The callback registers the host
	 * package name for all three name arguments, with a fixed version string, and then stores the
	 * instance.
	 */
	public void init(final Context context) {		
		LAGUIProxyHub.getInstance().setLAAppManager(this);
		LAGUIProxyHub.getInstance().setLAShareManager(this);
		mContext = context;
		if (!Config.HOST_IS_BAIDU_TIEBA) {
			// 初始化Push
			PushLightapp.getInstanceAsync(context,
					new IPushLightappListener() {
						@Override
						public void onUnbindLightResult(int errorCode, String errorMsg) {
						}

						@Override
						public void onSubscribeResult(int errorCode, String errorMsg) {
						}

						@Override
						public void onUnsubscribeResult(int errorCode, String errorMsg) {
						}

						@Override
						public void initialComplete(PushLightapp push) {
							String pkgName = context.getPackageName();
							GuiLog.d(TAG, "register pkgName=" + pkgName);
							if (push != null) {
								boolean res = push.register(pkgName, pkgName, pkgName, "1.0.0.0");
								GuiLog.d(TAG, "register result=" + res);
							}
							// Assigned even when push is null, which leaves every push-backed call
							// in its not-ready branch.
							mPush = push;
						}
					});		
			
			LAGUIProxyHub.getInstance().setLAAppManager(this);
			LAGUIProxyHub.getInstance().setLAShareManager(this);
			mContext = context;
		}
	}

	public PushLightapp getPush() {
		return mPush;
	}
	
	/**
	 * Returns before the fetch ends; getCurrentAppInfo keeps the old value (or null) until the
	 * response, and a null response leaves the old value.
	 */
	public void initCurrentAppInfo(String appid) {
		GuiLog.d(TAG, "initCurrentAppInfo");
		LightAppRequester appReq = new LightAppRequester(mContext);
		appReq.getAppInfoAsync(appid, new LightAppRequester.LightAppRequestListener() {
			@Override
			public void onResponse(LightAppInfo appInfo) {
				if (appInfo != null) {
					mCurrentAppInfo = appInfo;
				} else {
					GuiLog.d(TAG, "initCurrentAppInfo: LightAppInfo is null");
				}
			}
		});
	}
	
	public LightAppInfo getCurrentAppInfo() {
		return mCurrentAppInfo;
	}
	
	/**
	 * With no current info, share has no logo URL to fall back on and uses the built-in default
	 * image.
	 */
	public void resetCurrentAppInfo() {
		mCurrentAppInfo = null;
	}
	
	/**
	 * 根据appid查询已订阅的轻应用信息
	 */
	public SubscribeAppEntity getSubscribeAppinfoByAppid(String appId) {
		// Sends the appid as a one-element JSON array, e.g. ["123"]. Any exception, including push
		// not ready, is printed and gives null.
		SubscribeAppEntity entity = null;
		try {
			JSONArray args = new JSONArray();
			args.put(appId);
			String appJson = getPush()
					.getSubscribedAppinfos(args.toString());
			GuiLog.d(TAG, "args=" + args + ";result=" + appJson);
			entity = SubscribeAppEntity.instance(appJson);
			GuiLog.d(TAG, "entity=" + entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 *	获取用户订阅的轻应用列表
	 */
	public List<SubscribeAppEntity> getSubscribeList(Context context) {
		// When push is not ready, this re-runs init with the given context and returns null rather
		// than waiting, so callers must retry later.
		List<SubscribeAppEntity> list = null;
		try {
			if (getPush() == null) {
				GuiLog.e(TAG, "PUSH Not init complete.");
				init(context);
			} else {
				String appsJson = getPush().getSubcribeApps();
				GuiLog.d(TAG, "getSubscribeList() appsJson=" + appsJson);
				list = SubscribeAppEntity.parse(appsJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Copies fresh info into the caller's object so holders of appInfo see the update, then
	 * broadcasts the logo URL. An icon already in memory is cached at once; otherwise the listener
	 * caches it after download. Each bitmap is recycled right after caching and must not be drawn
	 * afterwards.
	 */
	public void prefetchLightAppInfo(final LightAppInfo appInfo) {
		LightAppRequester appReq = new LightAppRequester(mContext);
		appReq.getAppInfoAsync(appInfo.getAppid(), new LightAppRequester.LightAppRequestListener() {
				@Override
				public void onResponse(LightAppInfo info) {
					if (info != null) {
						info.copyTo(appInfo);
						//broadcast the icon url
						Intent action = new Intent("com.baidu.lightappinfo.fetched.ACTION");
						action.putExtra("com.baidu.lightappinfo.fetched.EXTRA", info.getLogoUrl());
						mContext.sendBroadcast(action);
						Bitmap icon = getLightAppIcon(info, new IconFetchListener() {
							@Override public void onIconFetched(LightAppInfo appInfo) {
								if (appInfo == null) return;
								Bitmap icon = appInfo.getIconBitmap();
								if (icon != null) {
									cacheLightAppInfo(appInfo);										
									icon.recycle();										
								}
							}
						});
						if (icon != null) {
							cacheLightAppInfo(info);										
							icon.recycle();
						}
					}
				}
			});
	}
	
	/**
	 * Returns the in-memory bitmap if present; otherwise returns null and reports later through
	 * taskListener. With no thumbnail URL, the listener is called at once with the unchanged info.
	 * Otherwise the listener joins the per-appid list, and only a caller that finds no task for
	 * that appid starts a FetchIconTask, so callers for the same appid share one download.
	 */
	public Bitmap getLightAppIcon(LightAppInfo appInfo, IconFetchListener taskListener) {
		Bitmap icon = null;
		icon = appInfo.getIconBitmap();
		if (icon == null) {
			final String content = appInfo.getThumbnails_M();
			if (TextUtils.isEmpty(content)) {
				if (taskListener != null) {
					taskListener.onIconFetched(appInfo);
				}
			} else {
				String appid = appInfo.getAppid();
				List<IconFetchListener> listenerList;
				if (mListenerMap.containsKey(appid)) {
					listenerList = mListenerMap.get(appid);
				} else {
					listenerList = new ArrayList<IconFetchListener>();
				}
				synchronized (listenerList) {
					// A listener passed twice for one appid is kept once, so it is notified once.
					if (taskListener != null && !listenerList.contains(taskListener)) {
						listenerList.add(taskListener);
					}
				}
				mListenerMap.put(appid, listenerList);
				if (!mIconTaskMap.containsKey(appid)) {					
					FetchIconTask task = new FetchIconTask(mContext, appInfo, new FetchIconTask.TaskListener() {
						@Override
						public void onPreFetch(LightAppInfo appInfo) {
						}
						@Override
						public void onPostFetch(LightAppInfo appInfo) {
							String appid = appInfo.getAppid();
							List<IconFetchListener> listenerList = mListenerMap.get(appid);
							if (listenerList != null) {
								synchronized (listenerList) {
									for (IconFetchListener listener : listenerList) {
										listener.onIconFetched(appInfo);
									}
								}
								mListenerMap.remove(appid);
							}
							if (mIconTaskMap.containsKey(appid)) {
								mIconTaskMap.remove(appid);
							}
						}
					});
					// When execute reports failure, no task is recorded and the queued listeners
					// are dropped, so the next call for this appid starts over.
					if (task.execute()) {
						mIconTaskMap.put(appid, task);
					} else {
						mListenerMap.remove(appid);
					}
				}
				
			}
		}
		
		return icon;
	}
	
	@TargetApi(9)
	protected void cacheLightAppInfo(LightAppInfo appInfo) {
		OutputStream fileOut = null;
		try {
			File iconPath = new File(Constants.LAPP_ICON_PATH);
			if (!iconPath.exists()) {
				iconPath.mkdirs();
			}
			File file = new File(Constants.LAPP_ICON_PATH + appInfo.getAppid() + "_" + appInfo.getTitle() + ".png");
			if (!isInsideFolder(iconPath, file)) {
				GuiLog.w(TAG, "cacheLightAppInfo: icon file is outside the icon folder");
				return;
			}
			if(!file.exists()){
				file.createNewFile();
			}
			if (APIUtils.hasGingerbread()){
				file.setReadable(true, false);
			}
			fileOut = new FileOutputStream(file);
			fileOut.write(appInfo.getIconData());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utility.closeSafely(fileOut);
		}
	}

	/**
	 * Compares canonical paths, which resolve "..". The separator is appended so that
	 * /data/icons2/x.png does not pass as inside /data/icons. Example: /data/icons/../a.png
	 * resolves to /data/a.png, which lacks the prefix /data/icons/, so the result is false.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@Override
	public void addDynamicShortcut(final Activity activity, String appId,
			String schemaUrl, String title, String key, String icon) {
		// The shortcut is built from the fetched info once the request returns; a null response
		// adds nothing, and the activity is held by the callback until then.
		LightAppRequester appReq = new LightAppRequester(mContext);
		appReq.getAppInfoAsync(appId, new LightAppRequester.LightAppRequestListener() {
			@Override
			public void onResponse(LightAppInfo appInfo) {
				if (appInfo != null) {
					appInfo.addShortcut(true);
					ShortcutUtils.sendShortcutToHome(activity, appInfo);
				}
			}
		});
	}

	@Override
	public void addShortcut(final Activity activity, String appid) {
		// Same flow as addDynamicShortcut: fetch the info, mark it for a shortcut, then send the
		// shortcut to the home screen from the callback.
		LightAppRequester appReq = new LightAppRequester(mContext);
		appReq.getAppInfoAsync(appid, new LightAppRequester.LightAppRequestListener() {
			@Override
			public void onResponse(LightAppInfo appInfo) {
				if (appInfo != null) {
					appInfo.addShortcut(true);
					ShortcutUtils.sendShortcutToHome(activity, appInfo);
				}
			}
		});
	}

	@Override
	public boolean hasDynamicShortcut(Context context, String appid,
			String linkUrl) {
		// Always false.
		return false;
	}

	@Override
	public boolean hasSubscribed(String appid) {
		// Gives false when push is not ready, the reply is empty or it cannot be parsed; otherwise
		// it reads "found" from the first element of the reply array.
		String retStr = null;
		boolean subscribed = false;
		if (mPush != null) {
			// The app id is put in a JSONArray, as in the other methods, so the push service gets
			// it as a quoted JSON string.
			JSONArray idArr = new JSONArray();
			idArr.put(appid);
			String args = idArr.toString();
			retStr = mPush.getSubscribedAppinfos(args);
		} else {
			GuiLog.e(TAG, "isSubscribed: push is null");
		}
		GuiLog.d(TAG, "hasSubscribed getSubscribedAppinfos ret = " + retStr);
		if (!TextUtils.isEmpty(retStr)) {
			try {
				JSONArray jsonArr = new JSONArray(retStr);
				subscribed = jsonArr.getJSONObject(0).getBoolean("found");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return subscribed;
	}

	//订阅轻应用(web端订阅)
	@Override
	public boolean subscribeByAppid(String appId, SubscribeCallback callback) {
		// Adds the app held in LightAppManager.mCurrentAppId through the toolbar controller and
		// passes the callback along; true is returned at once, before the add finishes.
		GuiLog.e(TAG, "click subscribe on web");
		ToolbarEventController.getInstance().addLightApp(LightAppManager.mCurrentAppId, callback);
		return true;
	}

	/**
	 * 获取最近一条未读消息的时间戳，没有时返回-1
	 */
	public long getLastReceivedUnreadMsgTimestamp() throws Exception {
		// Reads "time" from only the first element of the reply; a null or empty reply, or a
		// missing field, gives -1. Malformed JSON throws to the caller, unlike the other message
		// methods here.
		long lastMsgTimestamp = -1;
		if (mPush == null) {
			GuiLog.e(TAG, "Push NOT init complete...");
		} else {
			String msgJson = mPush.getMsgs("0", 0, true, 1, 1);
			JSONArray array = null;
			if (msgJson != null) {
				array = new JSONArray(msgJson);
			}
			
			// Push 返回的array 可能为null
			if (array != null && array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				if (obj != null) {
					lastMsgTimestamp = obj.optLong("time", -1);
				}
			}
		}	
		return lastMsgTimestamp;
	}

	/**
	 *	获取全部消息列表
	 */
	public List<PushMessageEntity> getAllMessages() {
		// Null means push is not ready or parsing failed, so callers must handle null.
		List<PushMessageEntity> pushMsgItems = null;
		if (mPush == null) {
			GuiLog.e(TAG, "Push NOT init complete...");
		} else {
			try {
				String msgsJson = mPush.getMsgs("0", 0, false, 1, -1);
				GuiLog.d(TAG, "msgsJson=" + msgsJson);
				pushMsgItems = PushMessageEntity.parse(msgsJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pushMsgItems;
	}
	
	
	/**
	 *	清空所有消息
	 */
	public boolean clearPushMsgs() {
		// Any result of 0 or more counts as success; a negative result, push not ready or an
		// exception gives false.
		boolean success = false;
		if (mPush == null) {
			GuiLog.e(TAG, "Push NOT init complete...");
		} else {
			try {
				int res = mPush.deleteAllMsg("0", 0);
				success = (res >= 0);
				GuiLog.d(TAG, "deleteAllMsg() result=" + res + ";success="	+ success);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	
	/**
	 *	删除指定条消息
	 */
	public boolean deletePushMsg(String msgKey) {
		// The key goes in a one-element JSON array, e.g. ["k1"]; a result of 0 or more means
		// success.
		boolean success = false;
		if (mPush == null) {
			GuiLog.e(TAG, "Push NOT init complete...");
		} else {
			try {
				JSONArray array = new JSONArray();
				array.put(msgKey);
				String args = array.toString();
				
				int res = mPush.deleteMsg(args);
				success = (res >= 0);
				GuiLog.d(TAG, "deleteMsg() result=" + res + ";args=" + args
						+ ";success=" + success);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 *	将指定消息标记为已读
	 * @param msgKey  消息Id
	 */
	public boolean setMsgRead(String msgKey) {
		// Same wrapping and success rule as deletePushMsg: one-element array, success when the
		// result is 0 or more.
		boolean success = false;
		if (mPush == null) {
			GuiLog.e(TAG, "Push NOT init complete...");
		} else {
			try {
				JSONArray msgids = new JSONArray();
				msgids.put(msgKey);
				String args = msgids.toString();
				int res = mPush.setMsgRead(args);
				GuiLog.d(TAG, "setMsgRead() result=" + res + ";args=" + args);
				success = (res >= 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	
	public void unbind(SubscribeAppEntity subscribedApp, final OnBindListener callback) {
		// Reports only through callback. It sends false at once when push is not ready or the call
		// throws (a null subscribedApp with push ready lands in the catch). Otherwise the push
		// listener reports later, with success only for errorCode 0.
		try {
			if (mPush == null) {
				if (callback != null) {
					GuiLog.d(TAG, "unbindLight.failed..mPush==NULL");
					callback.onBindResult(false);
				}
			} else {
				GuiLog.d(TAG, "unbindLight...appId=" + subscribedApp.appId);
				mPush.unbindLight(subscribedApp.appId, mContext.getPackageName(), new IPushLightappListener() {
							@Override
							public void initialComplete(PushLightapp push) {
							}
							
							@Override
							public void onUnsubscribeResult(int errorCode, String errorMsg) {
							}

							@Override
							public void onUnbindLightResult(int errorCode, String errorMsg) {
								GuiLog.i(TAG, "onUnbindLightResult:errorCode=" + errorCode);
								if (callback != null) {
									callback.onBindResult(errorCode == 0);
								}
							}
							
							@Override
							public void onSubscribeResult(int errorCode, String errorMsg) {
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onBindResult(false);
			}
		}
	}

	public void bind(SubscribeAppEntity subscribedApp, final OnBindListener callback) {
		// Mirrors unbind but calls subscribeLight; only onSubscribeResult reports, and errorCode 0
		// means success.
		try {
			if (mPush == null) {
				if (callback != null) {
					callback.onBindResult(false);
				}
			} else {
				GuiLog.d(TAG, "subscribeLight...appId=" + subscribedApp.appId);
				mPush.subscribeLight(subscribedApp.appId, mContext.getPackageName(), false, new IPushLightappListener() {
							@Override
							public void initialComplete(PushLightapp push) {
							}
							
							@Override
							public void onUnsubscribeResult(int errorCode, String errorMsg) {
							}

							@Override
							public void onUnbindLightResult(int errorCode, String errorMsg) {
							}
							
							@Override
							public void onSubscribeResult(int errorCode, String errorMsg) {
								GuiLog.i(TAG, "errorCode=" + errorCode);
								if (callback != null) {
									callback.onBindResult(errorCode == 0);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onBindResult(false);
			}
		}
	}
	
	@Override
	public void stat(final String webUrl, final int action, final JSONObject obj) {
		// Records only for URLs starting with the store prefix. Actions 1, 2 and 4 parse an appId
		// from obj, fetch the title asynchronously and record a subscribe, unsubscribe or share
		// action; action 3 records a settings action at once; other values do nothing. obj must be
		// non-null for 1, 2 and 4.
		GuiLog.d(TAG, "webUrl=" + webUrl + ";action=" + action);
		if (webUrl == null || !webUrl.startsWith(Constants.LIGHT_APP_STORE)) {
			return;
		}
		switch (action) {
		case 1:
			{
				GuiLog.d(TAG, "Subscribe.:" + obj.toString());
				final StoreStatEntity entity = StoreStatEntity.parse(obj);
				if (entity != null && !TextUtils.isEmpty(entity.appId)) {
					GuiLog.d(TAG, "getAppInfoAsync:" + entity.appId);
					LightAppRequester appReq = new LightAppRequester(mContext);
					appReq.getAppInfoAsync(entity.appId, new LightAppRequester.LightAppRequestListener() {
							@Override
							public void onResponse(LightAppInfo appInfo) {
								if (appInfo != null) {									
									GuiLog.d(TAG, "Subscribe:insertSlaveAppAction():"
													+ "id=" + entity.appId
													+ ";title=" + appInfo.getTitle());
									// The timestamp is taken when the info response arrives, not
									// when stat was called.
									StatUtils.insertSlaveAppAction(mContext, RuntimeFramework.getHostAPIKey(),
											entity.appId, appInfo.getTitle(), 
											Calendar.getInstance().getTimeInMillis(), 0L,
											LightEnum.ActionType.SIMPLE_SUBSCRIBE);
								}
							}
						});
				} else {
					GuiLog.w(TAG, "Args error");
				}
			}
			break;			
		case 2:
			{
				GuiLog.d(TAG, "UnSubscribe.:" + obj.toString());
				final StoreStatEntity entity = StoreStatEntity.parse(obj);
				if (entity != null && !TextUtils.isEmpty(entity.appId)) {
					GuiLog.d(TAG, "getAppInfoAsync:" + entity.appId);
					LightAppRequester appReq = new LightAppRequester(mContext);
					appReq.getAppInfoAsync(entity.appId, new LightAppRequester.LightAppRequestListener() {
							@Override
							public void onResponse(LightAppInfo appInfo) {
								if (appInfo != null) {
									GuiLog.d(TAG, "UnSubscribe:insertSlaveAppAction():"
													+ "id=" + entity.appId
													+ ";title=" + appInfo.getTitle());
									StatUtils.insertSlaveAppAction(mContext, RuntimeFramework.getHostAPIKey(),
											entity.appId, appInfo.getTitle(),
											Calendar.getInstance().getTimeInMillis(), 0L,
											LightEnum.ActionType.UNSUBSCRIBE);
								}
							}
						});
				} else {
					GuiLog.w(TAG, "Args error");
				}
			}
			break;
			
		case 3:
			GuiLog.d(TAG, "MySubscribe:insertSettingAction():" + LightEnum.ActionType.MYAPP);
			StatUtils.insertSettingAction(mContext,	RuntimeFramework.getHostAPIKey(),	Calendar.getInstance().getTimeInMillis(), LightEnum.ActionType.MYAPP);
			break;

		case 4:
			{
				GuiLog.d(TAG, "SHARE:" + obj.toString());
				final StoreStatEntity entity = StoreStatEntity.parse(obj);
				if (entity != null && !TextUtils.isEmpty(entity.appId)) {
					GuiLog.d(TAG, "getAppInfoAsync:" + entity.appId);
					LightAppRequester appReq = new LightAppRequester(mContext);
					appReq.getAppInfoAsync(entity.appId, new LightAppRequester.LightAppRequestListener() {
							@Override
							public void onResponse(LightAppInfo appInfo) {
								if (appInfo != null) {
									GuiLog.d(TAG, "Subscribe:insertSlaveAppAction():"
													+ "id=" + entity.appId
													+ ";title=" + appInfo.getTitle());
									StatUtils.insertSlaveAppAction(mContext, RuntimeFramework.getHostAPIKey(),
											entity.appId, appInfo.getTitle(),
											Calendar.getInstance().getTimeInMillis(), 0L,
											LightEnum.ActionType.SHARE);
								}
							}
						});
				} else {
					GuiLog.w(TAG, "Args error");
				}
			}
			break;
		default:
			break;
		}
	}
	
	public void setToolbarHandler(IToolbarHandler listener) {
		if (listener != null) {
			mIToolbarHandler = listener;
		}
	}
	
	public void setShareHandler(IShareHandler shareHandler) {
		if (shareHandler != null) {
			mIShareHandler = shareHandler;
		}
	}
	
	@Override
	public boolean hideToolbar() {
		// Without a handler this returns false, the same value as a handler that declines.
		return (mIToolbarHandler != null) ? mIToolbarHandler.hideToolbar() : false;
	}
	
	@Override
	public boolean showToolbar() {
		return (mIToolbarHandler != null) ? mIToolbarHandler.showToolbar() : false;
	}
	
	/**
	 * Called with the info once its download ends, or at once when there is no thumbnail URL, so
	 * getIconBitmap may still be null.
	 */
	public static interface IconFetchListener {
		public void onIconFetched(LightAppInfo appInfo);
	}
	
	public interface OnBindListener {
		public void onBindResult(boolean success);
	}

	@Override
	public boolean share(final ShareCallback callback, String parameters) {
		boolean handled = false;
		if (mIShareHandler == null) {
			if (callback != null) {
				callback.onError(ErrorConstants.Share.ERROR_CODE_NO_SHAREHANLDER, "ShareHanlder is not inited");
			}
		} else {
			// "{}" is the shortest JSON object, so any shorter string cannot parse.
			if (parameters == null || parameters.length() < 2) {
				return handled;
			}
			try {
			JSONObject obj = new JSONObject(parameters);
			String title = obj.optString("title");
			String content = obj.optString("content");
			String linkUrl = obj.optString("linkUrl");
			String imageUrl = obj.optString("imageUrl");
			
			// Image fallback order: the imageUrl parameter, then the current app's logo, then the
			// built-in default.
			if (TextUtils.isEmpty(imageUrl)) {
				imageUrl = (mCurrentAppInfo == null) ? ""
						: mCurrentAppInfo.getLogoUrl();
				if (TextUtils.isEmpty(imageUrl)) {
					imageUrl = "http://cdn.example/assets/images/1/runtime_about_icon.png";
				}
			}
			LogUtils.i(TAG, "share lightapp:title="
					+ title + ",content="
					+ content + ",linkUrl=" + linkUrl
					+ ",imageUrl=" + imageUrl);

			// The handler's return value becomes the result; false here means the handler declined
			// the share.
			handled = mIShareHandler.shareLightApp(title, content, linkUrl, imageUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return handled;
	}
	
	/**
	 * Set through setToolbarHandler; hideToolbar and showToolbar forward to it.
	 */
	public static interface IToolbarHandler {
		public boolean hideToolbar();
		public boolean showToolbar();
	}

	/**
	 * Receives the four share fields after the image fallback is applied, so imageUrl is never
	 * empty here.
	 */
	public static interface IShareHandler {
		public boolean shareLightApp(String title, String content, String linkUrl, String imageUrl);
	}

	
}
