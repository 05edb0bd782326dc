/*
 * Exposes a few native operations to JavaScript running in a WebView: closing the host activity,
 * reading the signed-in account's bduss, reporting the unpacked static package root, unzipping
 * files and reading a native-crash flag. Failures are caught and printed, so a script call gets a
 * default value instead of an exception.
 */
package com.baidu.sumeru.nuwa;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.baidu.lightapp.internel.support.CrashReportStarter;
import com.baidu.sumeru.lightapp.channel.IRuntimeChannel;
import com.baidu.sumeru.lightapp.channel.LoginManager;
import com.baidu.sumeru.lightapp.sdk.ZipUtils;

/**
 * 与JS通信的桥.
 */
final class JsBridge {
    static final String EXTENSION_NAME = "runtime_extension";
    /**
     * The activity this bridge acts on; exitApp finishes it and getBduss gives it to the login
     * channel as context.
     */
    private Activity activity = null;

    JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void exitApp() {
        this.activity.finish();
    }

    /**
     * 获取bduss（认证）
     */
    @JavascriptInterface
    public final String getBduss() {
        // Returned when there is no login channel, no account info, or a call throws.
        String bduss = "";
        try {
            IRuntimeChannel channelImpl = LoginManager.getInstance().getLoginImpl();
            if (channelImpl != null) {
                // The channel receives the activity before account info is requested from it.
                channelImpl.setContext(activity);
                IRuntimeChannel.AccountInfo accountInfo = channelImpl.getAccountInfo();
                if (accountInfo != null) {
                    return accountInfo.bduss;
                }
            }
            LoginManager.getInstance().getLoginImpl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bduss;
    }

    /**
     * 返回静态包解开后的根目录.
     * 
     * @return string 全路径.
     */
    @JavascriptInterface
    public final String getRootPath() {
        return RuntimeStaticPackHostPreprocessor.getRootPath();
    }

    /**
     * 解压文件至目标目录, 路径中的file://前缀会被去掉.
     */
    @JavascriptInterface
    public final void unzip(String slxPath, String toPath) {
        try {
            ZipUtils.unzip(slxPath.replace("file://", ""), toPath.replace("file://", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @JavascriptInterface
    public final boolean isNativeCrash() {
        try {
            return CrashReportStarter.getNativeCrashMark();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading the crash mark throws.
        return false;
    }
}
