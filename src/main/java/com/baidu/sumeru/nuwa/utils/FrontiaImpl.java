/*
 * Holds process-wide state in one lazily created instance: app key, application context, push
 * binding results and the current account. start() writes an AppInfo record to the statistics
 * database, then 10 s later on the calling thread's Looper runs an update check of type 1 and asks
 * DBManager to send queued data. Update checks go through an UpdateManager subclass whose
 * callbacks record each outcome through StatUtils. setAppContext() must come before start() or
 * setCurrentAccount() with a valid user, since both dereference appContext.
 */
package com.baidu.sumeru.nuwa.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.baidu.sumeru.lightapp.stat.AppInfo;
import com.baidu.sumeru.lightapp.stat.DBManager;
import com.baidu.sumeru.lightapp.stat.StatUtils;

public class FrontiaImpl {

  // ---------------------------------------------------------------------------
  // constant
  private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCYAFbG0oYmKgh6o7BhZIHf1"
      + "njBpZXqyWBnYz2ip3Wp+s97OeA/pTe8xebuGJHwq4xbsGQrJWepIbUVrdjm6JRmdvuJhar7/hC"
      + "/UNnUkJgYdYl10OZKlvcFFgK3V7XGBPplXldDnhbgscna3JG8U3025WSxZCP5vy/8cfxsEoVx5Q"
      + "IDAQAB";

  private static final String PLUGIN_FILE_NAME = "plugin-deploy.jar";
  private static final int BEHAVIOR_UPDATE_FAIL = 1001;
  private static final int BEHAVIOR_UPDATE_NOT_FOUND = 1002;
  
  //升级成功
  private static final int BEHAVIOR_UPDATE_SUCCEED = 1003;
  // 升级服务器域名，仅调试使用
  private String silentUpdateDebugDomain = null;

  // ---------------------------------------------------------------------------
  // Member
  private String appKey;
  /**
   * Package-visible so StartupUpdateCheck can pass it to DBManager.triggerSend.
   */
  Context appContext; // 包内记录统计日志时需要访问

  private boolean pushSdkBound = false;
  private String pushAppId;
  private String pushChannelId;
  private String pushUserId;

  private IFrontiaAccountImpl currentAccount;
  
  /**
   * Gates update types 1 and 3 only; type 0 checks regardless.
   */
  private boolean checkForUpdatesEnabled = true;

  // ---------------------------------------------------------------------------
  public static FrontiaImpl get() {
    // The class lock is taken only while no instance exists, and the second null test stops two
    // racing threads from each creating one.
    if (sharedInstance == null) {
      synchronized (FrontiaImpl.class) {
        if (sharedInstance == null) {
          sharedInstance = new FrontiaImpl();
        }
      }
    }
    return sharedInstance;
  }

  // ALL instance function
  public void setAppKey(String s) {
    appKey = s;
  }

  public String getAppKey() {
    return appKey;
  }

  public void setAppContext(Context context) {
    appContext = context;
  }

  public Context getAppContext() {
    return appContext;
  }

  // this process to set the property from push sdk result
  public void setPushSDKBoundProperty(String appId, String channelId, String useId) {
    // Values are stored as given; pushSdkBound turns true on the first call and nothing in this
    // class resets it.
    pushAppId = appId;
    pushChannelId = channelId;
    pushUserId = useId;
    pushSdkBound = true;
  }

  public boolean isPushSdkBound() {
    return pushSdkBound;
  }

  public String getPushAppId() {
    return pushAppId;
  }

  public String getPushChannelId() {
    return pushChannelId;
  }

  public String getPushUserId() {
    return pushUserId;
  }

  private static FrontiaImpl sharedInstance;

  /**
   * @return the currentAccount
   */
  public IFrontiaAccountImpl getCurrentAccount() {
    return currentAccount;
  }

  /**
   * @param account
   *          the account to set
   */
  public void setCurrentAccount(IFrontiaAccountImpl account) {
    // The account is stored even when null or invalid; only a valid USER account triggers the
    // broadcast, which carries the app key, package name and account id.
    currentAccount = account;
    // 当前帐户为有效用户帐户时广播登录信息
    if (null != account && IFrontiaAccountImpl.Type.USER == account.getType() && account.isValid()) {
      Intent intentLogin = new Intent("com.baidu.android.pushservice.action.frontia.user");
      intentLogin.putExtra("com.baidu.android.pushservice.frontia.user.apikey", appKey);
      intentLogin.putExtra("com.baidu.android.pushservice.frontia.user.pkgName", appContext.getPackageName());
      intentLogin.putExtra("com.baidu.android.pushservice.frontia.user.user", account.getId());
      appContext.sendBroadcast(intentLogin);
    }

  }

  public void start() {
    // Throws NullPointerException if setAppContext() was never called.
    Context appContext = this.appContext.getApplicationContext();
    AppInfo appInfo = new AppInfo();
    appInfo.setAk(getAppKey());
    PackageManager pm = appContext.getPackageManager();
    String pkName = appContext.getPackageName();
    // If a package lookup fails, the exception is printed and the partly filled record is still
    // inserted; a failing getApplicationInfo, for example, leaves only the app key set.
    try {
      appInfo.setAppName((String) pm.getApplicationLabel(pm.getApplicationInfo(pkName, 0)));
      appInfo.setcFrom("1");
      appInfo.setPackageName(appContext.getPackageName());
      if(null == getCurrentAccount()){
        // With no account the record stores an empty user id.
        appInfo.setUserId("");
      }else{
        appInfo.setUserId(getCurrentAccount().getId());
      }
      
      appInfo.setRsaUserId("1");
      appInfo.setVersionName(pm.getPackageInfo(pkName, 16384).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    DBManager.insertAPPInfo(appContext, appInfo);

    // 启动定时器检查插件升级
    schedulePluginUpdate();
  }

  /**
   * 派发延时检测任务
   */
  private void schedulePluginUpdate() {
    // new Handler() binds to the current thread's Looper, so start() must run on a thread that has
    // one; the task fires after 10 * 1000 = 10000 ms.
    new Handler().postDelayed(new StartupUpdateCheck(this), 10 * 1000);
  }

  /**
   * The delayed task keeps this reference alive until it runs.
   */
  private static final class StartupUpdateCheck implements Runnable {
    final FrontiaImpl frontia;

    public final void run() {
      // With checks disabled, type 1 does nothing inside startPluginUpdateCheck, but the send
      // trigger still runs.
      frontia.startPluginUpdateCheck(1);
      DBManager.triggerSend(frontia.appContext);
    }

    StartupUpdateCheck(FrontiaImpl frontia) {
      this.frontia = frontia;
    }
  }
  
  /**
   * 静默升级检测
   * 
   * @param updateType
   *          升级类型, 取值同 startPluginUpdateCheck (0、1 或 3)
   * @param delaySeconds
   *          延时检测时间(毫秒)
   */
  public void silentUpdateCheck(final int updateType, final int delaySeconds) {
    // delaySeconds goes straight to postDelayed, which takes milliseconds: 5000 waits 5 s, 5 waits
    // 5 ms. Needs a Looper on the calling thread, like schedulePluginUpdate.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        startPluginUpdateCheck(updateType);
      }
    }, delaySeconds);
  }
  
  /**
   * report app info
   */
  private void reportAppInfo(){
    // Builds and inserts the same AppInfo record as start(), without scheduling an update check.
    Context appContext = this.appContext.getApplicationContext();
    AppInfo appInfo = new AppInfo();
    appInfo.setAk(getAppKey());
    PackageManager pm = appContext.getPackageManager();
    String pkName = appContext.getPackageName();
    try {
      appInfo.setAppName((String) pm.getApplicationLabel(pm.getApplicationInfo(pkName, 0)));
      appInfo.setcFrom("1");
      appInfo.setPackageName(appContext.getPackageName());
      if(null == getCurrentAccount()){
        appInfo.setUserId("");
      }else{
        appInfo.setUserId(getCurrentAccount().getId());
      }
      
      appInfo.setRsaUserId("1");
      appInfo.setVersionName(pm.getPackageInfo(pkName, 16384).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    DBManager.insertAPPInfo(appContext, appInfo);
  }

  /**
   * 设置是否主动检测插件更新.
   * 
   * @param checkForUpdatesEnabled
   *          默认会在 app 启动延时后检测一次，如果不需要，请调用此方法
   */
  public void setCheckForUpdatesEnabled(boolean checkForUpdatesEnabled) {
    this.checkForUpdatesEnabled = checkForUpdatesEnabled;
    // Records the change as behavior 200001 with the flag as text, "true" or "false".
    StatUtils.insertBehavior(appContext,"200001", 0, String.valueOf(checkForUpdatesEnabled), "", System.currentTimeMillis());
  }

  /**
   * 插件升级检测
   * 
   * @param updateType
   */
  public void startPluginUpdateCheck(int updateType) {
    // 静默升级检测
    UpdateManager updateManager = new UpdateManager() {
      
      // Every outcome is stored as behavior 200000 with code 1003, 1002 or 1001; on success only
      // the old version is recorded and new_version is dropped.
      @Override
      protected void onUpdateSucceed(String old_version, String new_version){
          StatUtils.insertBehavior(appContext,"200000", BEHAVIOR_UPDATE_SUCCEED, "", old_version, System.currentTimeMillis());
      }
      
      @Override
      protected void onUpdateNotFound(String currentInstalledVersion) {
          StatUtils.insertBehavior(appContext,"200000", BEHAVIOR_UPDATE_NOT_FOUND, "", currentInstalledVersion, System.currentTimeMillis());
      }
      
      @Override
      protected void onUpdateFail(String currentInstalledVersion){
          StatUtils.insertBehavior(appContext,"200000", BEHAVIOR_UPDATE_FAIL, "", currentInstalledVersion, System.currentTimeMillis());
      }
    };
    // 对升级需求的判断
    if (updateType == 0) {
      updateManager.queryUpdate(appContext, PLUGIN_FILE_NAME, appKey, PUBLIC_KEY, false, silentUpdateDebugDomain);
    } else if (1 == updateType) {
      if (checkForUpdatesEnabled) {
        updateManager.queryUpdate(appContext, PLUGIN_FILE_NAME, appKey, PUBLIC_KEY, true, silentUpdateDebugDomain);
      }
    } else if (3 == updateType) {
      if (checkForUpdatesEnabled) {
        // 会判断是否需要升级
        updateManager.queryUpdate(appContext, PLUGIN_FILE_NAME, appKey, PUBLIC_KEY, false, silentUpdateDebugDomain);
      }
    }
  }

  /**
   * 设置静默升级调试使用的域名地址域名，非必须
   * @param debugDomain
   */
  public void setSlientUpdateDebugDomain(String debugDomain){
    // null, the default, is passed on to queryUpdate unchanged.
    this.silentUpdateDebugDomain = debugDomain;
  }
}
