/*
 * Tracks which light app the player is showing by mapping each loaded URL to an app id, and sets
 * flags for the store main page, the search page and the ticket pages. onUrlLoaded fixes the URL,
 * sets the flags, asks mappingAppByUrl for the id, and overrides it for the main or search page.
 * It then logs a close action with its duration for the previous app and switches the push
 * controller to the new one. mCurrentAppId, mHistories and mCurAppStartTime carry state across
 * loads. The two startLightApp methods and startRuntime launch the player activity.
 */
package com.baidu.lappgui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.Utility;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.activity.LightAppPlayerActivity;
import com.baidu.sumeru.lightapp.permission.AppInfoParser;
import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;
import com.baidu.sumeru.lightapp.stat.LightEnum;
import com.baidu.sumeru.lightapp.stat.StatisticsInfoManager;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 管理加载的URL与小程序的对应关系，
 * 从而保证小程序全局状态一致性
 */
public class LightAppManager {
    private static final String TAG = "LightAppManager";

    public static final String LIGHT_APPINFO_FEATCHED_ACTION = "com.baidu.lightappinfo.fetched.ACTION";
	public static final String LIGHT_APPINFO_FEATCHED_EXTRA = "com.baidu.lightappinfo.fetched.EXTRA";

	/**
	 * Static and shared. It is set by mapping, forced to "2949134" on the main page, and cleared
	 * to null on the search page.
	 */
	public static String mCurrentAppId;

	private static volatile LightAppManager sInstance;
    private Context mContext;

    private LappHostActivity mPlayerHost;
    // key=url, value=appid.
    private HashMap<String, String> mHistories = new HashMap<String, String>();

    //当前页面是否是小程序商城
    private boolean mIsMain = true;
    //当前页面是否是百度搜索
    private boolean mIsBaidu = false;
    // Electron Ticket
    private boolean mIsElectronTicketSubject = false;
    private String mCurrentUrl;
	//当前应用启动时间
	private long mCurAppStartTime = 0;


    /**
     * the manager is singleton.
     * @param ctx
     */
    private LightAppManager(Context ctx) {
        // Only the application context is kept, so this long-lived singleton holds no reference to
        // the caller's activity.
        mContext = ctx.getApplicationContext();
        init();
    }

    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static LightAppManager getInstance(Context c) {
        if (sInstance == null) {
            synchronized (LightAppManager.class) {
                if (sInstance == null) {
                    sInstance = new LightAppManager(c);
                }
            }
        }
        return sInstance;
    }

    private void init() {
		mCurAppStartTime = Calendar.getInstance().getTimeInMillis();
    }
	
	/**
	 * 启动小程序容器
	 */
	public static void startRuntime(Context context, int bootFrom, String url) {
		GuiLog.d(TAG, "startRuntime, url: " + url
				+ " from: " + bootFrom);
		// Values other than 1 leave Config.BOOT_FROM unchanged.
		if (bootFrom == 1) {
			Config.BOOT_FROM = 1;
		}
		// Ensures the singleton exists before the player starts loading URLs.
		getInstance(context.getApplicationContext());
		Intent intent = new Intent(context,
				LightAppPlayerActivity.class);
		intent.putExtra("_runtime_act_impl", "com.baidu.lappgui.LappHostActivity");
		intent.putExtra("_enable_hide_toolbar", SdkGlobalConstants.ENABLE_HIDE_TOOLBAR);
		// A null or empty URL falls back to the store URL tagged with this package's name.
		intent.putExtra("_lightapp_url", TextUtils.isEmpty(url) ? addPackageName(context,
				Constants.LIGHT_APP_STORE) : url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * add package name to url
	 */
	public static String addPackageName(Context context, String url) {
		// For a package "com.example.app", a URL "U" becomes "U?pname=com.example.app=", with the
		// trailing "=" appended as is.
		return url + "?pname=" + context.getPackageName() + "=";
	}
	
	/**
	 * A null argument does nothing. The start time resets, and the push controller is
	 * re-initialised and prefetches, only when there is no current app or its id differs.
	 * Reloading the same app keeps its start time.
	 */
	private void switchToLightApp(LightAppInfo aInfo) {
		if (aInfo != null) {
			LightAppInfo preApp = PushController.getInstance().getCurrentAppInfo();
			if (preApp == null || (preApp != null && !preApp.getAppid().equals(aInfo.getAppid()))) {
				mCurAppStartTime = Calendar.getInstance().getTimeInMillis();
			}
			GuiLog.d(TAG, "switch to light app: " + aInfo.getAppid() + "; Start at:"+mCurAppStartTime);

			// 进行appid的切换
			LightAppInfo current = PushController.getInstance().getCurrentAppInfo();
			if (current == null || (current != null && !current.getAppid().equals(aInfo.getAppid()))) {
				PushController.getInstance().initCurrentAppInfo(aInfo.getAppid());
				PushController.getInstance().prefetchLightAppInfo(aInfo);
			}
		}
	}

    /**
     * 启动指定的小程序
     * @param ai
     */
    public void startLightApp(LightAppInfo ai, boolean restart) {
        if (ai != null) {
                Intent intent = new Intent();
                intent.setPackage(mContext.getPackageName());
                intent.setClass(mContext, LightAppPlayerActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The player URL is a fixed prefix followed by the app id.
                intent.putExtra("_lightapp_url", "http://m.baidu.com/lightapp/" + ai.getAppid());
                intent.putExtra("_return_main", restart);
                mContext.startActivity(intent);

                // Runs after the activity is started, so the start time and push state move to the
                // requested app immediately.
                switchToLightApp(ai);
				mIsMain = false;
        }
    }

    /**
     * 启动指定url 的小程序
     * @param url
     */
    public void startLightApp(String url, boolean restart) {
        // Unlike the LightAppInfo variant, this one does not call switchToLightApp, so the current
        // app is left unchanged here.
        Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        intent.setClass(mContext, LightAppPlayerActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_lightapp_url", url);
        intent.putExtra("_return_main", restart);
        mContext.startActivity(intent);
		mIsMain = false;
    }

    public void setPlayerHost(LappHostActivity playerHost) {
        this.mPlayerHost = playerHost;
    }

    public LappHostActivity getPlayerHost() {
        return mPlayerHost;
    }
    
    /**
     * 对（百度搜索行为&用户使用的所有小程序）进行监控。
     * 根据当前进入小程序的URL，
     * （1）进行appid切换。
     * （2）并进行信息预拉取。
     * @param url
     */
    public void onUrlLoaded(String url) {
        GuiLog.d(TAG, "onUrlLoaded, url: " + Utility.fixUrl(url));
        if (!TextUtils.isEmpty(url)) {
            // The raw URL is stored before fixUrl strips parameters.
            setCurrentUrl(url);
            // 第一步：去除url中多余的参数
            url = Utility.fixUrl(url);
            // 第二步：根据URL判断用户状态
            // 1. 判断是否为小程序消息中心的主页
            String tmpAppId = AppInfoParser.getInstance().parseLightAppUrl(url);
            // The main page is a store URL with no "appid" text and no id that the parser can
            // find.
            if (url.startsWith(Constants.LIGHT_APP_STORE) && !url.contains("appid") &&
                    (TextUtils.isEmpty(tmpAppId))) {
                mIsMain = true;
            } else {
                mIsMain = false;
            }
			// 判断当前的url是否是电子票前缀
			if (url.startsWith("http://lightapp.baidu.com") && url.contains("appid") ){
				mIsElectronTicketSubject = true;
			} else {
				mIsElectronTicketSubject = false;
			}

            GuiLog.d(TAG, "1. isMain: " + mIsMain + " mIsElectronTicketSubject is : " + mIsElectronTicketSubject);
            // 2. 根据URL映射到对应的小程序的appid
            String appId = mappingAppByUrl(url, mIsMain);

			// 3. 判断是否为百度搜索
			if (url.equals("http://m.baidu.com") ||
					(url.contains("baidu.com") && !url.contains("appid") &&
							TextUtils.isEmpty(mHistories.get(url)) && !mIsMain)) {
				mIsBaidu = true;
			} else {
				mIsBaidu = false;
			}
			// 4. 任何一个新的小程序发生时，都需要置Baidu状态为null （无论是否重定向或者新的Realurl）
			if (mIsBaidu) {
				mCurrentAppId = null;
			}
            GuiLog.d(TAG, "5. isBaidu: " + mIsBaidu);
            
            // 若小程序主页，则强制指定appid
            if (mIsMain) {
                mCurrentAppId = "2949134";
                appId = mCurrentAppId;
            }
            if (mIsBaidu) {		// 百度搜索page
                appId = null;
            }

            // 第三步: 记录上一个appid的窗口关闭行为
            LightAppInfo old = PushController.getInstance().getCurrentAppInfo();
			// Fires when the app changes, and also when appId is null, as on the search page. For
			// example, moving from app "A" to "B" logs A's close action and duration, then
			// switches to B.
			if (old != null && !old.getAppid().equals(appId)) {
				// 插入SlaveApp的窗口关闭行为
				insertSlaveAppAction(old);
			}

            // 4. 重定向的时候可能出现识别不出appid的情况
            if(TextUtils.isEmpty(appId)) {
                GuiLog.e(TAG, "appId is NULL");
            } else {
                LightAppInfo appInfo = new LightAppInfo();
                appInfo.setAppid(appId);
                switchToLightApp(appInfo);
            }
        }
    }

	public void insertSlaveAppAction(LightAppInfo info) {
		long time = Calendar.getInstance().getTimeInMillis();
		// Milliseconds since the app started; a start at 1,000,000 and a close at 1,090,000 gives
		// 90,000.
		long duration = time - mCurAppStartTime;
		GuiLog.e(TAG, "lightApp exited:" + info.getAppid() + ", dur:" + duration);
		// 插入SlaveApp的窗口关闭行为
		StatisticsInfoManager manager = StatisticsInfoManager.instance(mContext);
		manager.insertSlaveAction(RuntimeFramework.getHostAPIKey(), info.getAppid(), info.getTitle(), time, duration, LightEnum.ActionType.SLAVEAPP);

		// Clears the controller's current app after the close action has been recorded.
		PushController.getInstance().resetCurrentAppInfo();
	}
    
    /**
     * 维护一个缓存MAP<url, appid>
     * 需要解决的问题是：
     * 1. Baidu搜索初次没有重定向。在二次进入的时候就需要记录下来某个url对应某个appid
     * 2. baidu.com 搜索有可能 重定向到小程序，也有可能重定向到别的页面（静态页面），但这两者Url路径相同。
     *    因此可以用mCurrentAppId来表示当前的AppId
	 * 3. baidu.com搜索进入小程序后，因为重定向会导致重定向的URL进入多个小程序，不能简单的用URL做唯一的来映射不同的小程序。
	 *    所以从小程序进入的时候，直接换成新的AppId，并且改变Value
     * @param url
     * @return
     */
    private String mappingAppByUrl(String url, boolean isMain) {
        GuiLog.d(TAG, "2. mappingAppByUrl start! url = " + url);
        String appId = AppInfoParser.getInstance().parseLightAppUrl(url);
        GuiLog.d(TAG, "3. FRW parsed appid = " + appId);
        // The main page without an id keeps mCurrentAppId as it is. A parsed id is always trusted
        // and recorded for the URL.
        if (isMain && TextUtils.isEmpty(appId)) {
			// 如果url是进入小程序商城，则appID是null，不改变当前的mCurrentAppId。
        	// do nothing
        } else if (!TextUtils.isEmpty(appId)){
            mCurrentAppId = appId;
            mHistories.put(url, appId);
        } else {
			// For an unseen URL with no parsable id, the current app id is recorded for it, unless
			// there is none or it is the main page's fixed id.
			if (!mHistories.containsKey(url) && mCurrentAppId != null && !"2949134".equals(mCurrentAppId)) {
				// main URL && new boot URL: 不能以当前的mCurrentAppId
				mHistories.put(url, mCurrentAppId);
			}
			appId = mHistories.get(url);
			GuiLog.d(TAG, "3.1 mHistories.get(url) current appid is : " + appId);
            // When the fixed search home URL was tied to another app but a different app is now
            // current, the entry is overwritten. For example, current "A" and a stored "B" give
            // "A".
            if (mCurrentAppId != null && appId != null && !mCurrentAppId.equals(appId) &&
                    "http://m.baidu.com".equals(url)) {
                GuiLog.w(TAG, "RE-Mapping: Baidu Website loaded from a new lightApp:" + mCurrentAppId + " that foward loaded by: " + appId);
                mHistories.put(url, mCurrentAppId);
                appId = mHistories.get(url);
            }
            // This can become null when the URL is unseen and no app was current.
            mCurrentAppId = appId;
        }
        GuiLog.d(TAG, "4. mappingAppByUrl finish! appId: " + appId);
        return appId;
    }
    
    /**
     * 回到小程序商城
     */
    public void backToMain() {
        startLightApp(Constants.LIGHT_APP_STORE, true);
        // Set after startLightApp, which clears the flag, so the store counts as main straight
        // away.
        mIsMain = true;
    }

	public boolean isElectronTicketSubject() {
		return mIsElectronTicketSubject;
	}

    public boolean isMain() {
        return mIsMain;
    }

    
    public boolean isBaidu() {
        return mIsBaidu;
    }

	public String getCurrentUrl() {
		return mCurrentUrl;
	}

	/**
	 * Called by onUrlLoaded with the unfixed URL.
	 */
	public void setCurrentUrl(String mCurrentUrl) {
		this.mCurrentUrl = mCurrentUrl;
	}
}
