/*
 * Registers the login channel with LoginManager at process start and records whether this is the
 * first run of the installed version code. shouldDump reads that flag to decide whether bundled
 * web assets must be extracted again.
 */
package com.baidu.lappgui;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import com.baidu.sumeru.lightapp.channel.IRuntimeChannel;
import com.baidu.sumeru.lightapp.channel.LoginManager;

import java.io.File;

public class DemoApplication extends Application {
    private static final String PREF_VERSION_CODE = "version_code";
    /**
     * Starts true, so if the package lookup fails, shouldDump always returns true.
     */
    private static boolean isDebut = true;
    @Override
    public void onCreate() {
        super.onCreate();
        // 第三方需自己实现
        IRuntimeChannel channelHandler = new LoginImpl();
        LoginManager.getInstance().setLoginImpl(channelHandler);
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            final int curVersion = pkgInfo.versionCode;
            
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DemoApplication.this);
            
            final int oldVersion = sp.getInt(PREF_VERSION_CODE, 0);
            
            // Example: stored 3 and installed 4 gives true, while both 4 gives false. With nothing
            // stored, the default 0 makes any positive version a first run.
            isDebut = (curVersion > oldVersion);
            
            // Written after the comparison, so the next start of the same version sees equal
            // codes.
            sp.edit().putInt(PREF_VERSION_CODE, curVersion).commit();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Dump is needed on the first run of a new version or when the target file is missing.
     */
    public static boolean shouldDump(File indexHtml) {
        return isDebut || !indexHtml.exists();
    }

}
