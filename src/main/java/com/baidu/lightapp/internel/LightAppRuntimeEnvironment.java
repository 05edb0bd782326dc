/*
 * Manages the runtime plugin files that the host app loads, and reports on them. Downloads are
 * staged as runtime_tmp.zip and runtime.zip in a "new" private folder, unzipped there into
 * runtime.apk and runtime.key, and RSA-checked against an embedded public key. They are then
 * copied into the "normal" folder, from which availability is judged. Availability also requires a
 * compatible version code, read by reflection from the runtime's framework class. When the host
 * already contains the launcher activity class (static scheme), the file checks are skipped.
 * Separate helpers delete plugin folders on external storage and record elapsed-time statistics.
 */
package com.baidu.lightapp.internel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.lightapp.internel.support.RuntimeFrameworkReflect;
import com.baidu.lightapp.internel.support.SdkStatisticsManager;
import com.baidu.lightapp.internel.support.UserInfoCollector;
import com.baidu.lightapp.internel.util.CommonUtils;
import com.baidu.lightapp.internel.util.CompressFileUtil;
import com.baidu.lightapp.internel.util.RSAUtils;
import com.baidu.lightapp.internel.util.ReflectUtils;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.sdk.RQPUtils;
import com.baidu.sumeru.lightapp.sdk.RuntimeTest;
import com.baidu.sumeru.lightapp.sdk.SdkGlobalConstants;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * 运行时环境工具类
 */
public class LightAppRuntimeEnvironment {

    /**
     * Selector for delRuntimeFiles: this value targets the executable folder, and any other value,
     * such as UPDATE_FILE, targets the update folder. Neither field is final.
     */
    public static int NORMAL_FILE = 0;
    public static int UPDATE_FILE = 1;

    /**
     * 获取HostApp本地的补丁文件存放目录，此处为HostApp私有目录
     */
    public static String getRuntimeApkFolder(Context context) {
        File dir = context.getDir("runtime_lib", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Staging folder for downloaded and unzipped updates, kept apart from the folder the runtime
     * is loaded from.
     */
    public static String getRuntimeNewApkFolder(Context context) {
        File dir = context.getDir("runtime_lib_new", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 得到Runtime补丁的APK文件路径
     */
    public static String getRuntimeApkPath(Context context) {
        return getRuntimeApkFolder(context) + "/" + "runtime" + ".apk";
    }

    public static String getRuntimeZipPath(Context context) {
        return getRuntimeNewApkFolder(context) + "/" + "runtime" + ".zip";
    }

    public static String getRuntimeZipTmpPath(Context context) {
        return getRuntimeNewApkFolder(context) + "/" + "runtime_tmp" + ".zip";
    }

    /**
     * Promotes a finished download from runtime_tmp.zip to runtime.zip. An existing runtime.zip is
     * deleted first because File.renameTo over an existing target depends on the platform. Returns
     * false when the temp file is missing or the rename fails.
     */
    public static boolean renameZipPath(Context context) {
        File oldFile = new File(getRuntimeZipTmpPath(context));
        File newFile = new File(getRuntimeZipPath(context));
        boolean result = false;
        if (!oldFile.exists()) {
            result = false;
        } else {
            if (newFile.exists()) {
                newFile.delete();
            }
            result = oldFile.renameTo(newFile);
        }
        return result;
    }

    /**
     * Static scheme means the runtime is compiled into the host. It is detected only by whether
     * the launcher activity class can be loaded; the context is not used.
     */
    public static boolean isStaticScheme(Context context) {
        boolean result = false;
        try {
            Class.forName("com.baidu.lappgui.LappHostActivity");
            result = true;
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * 如果assets中存在runtime/runtime.apk则返回true
     */
    public static boolean isDynamicScheme(Context context) {
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open("runtime/runtime.apk");
            if (in != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }
    
    /**
     * Calls the static initPushService(Context) on the reflectively loaded framework class; the
     * null target marks a static call.
     */
    public static void initPushService(Context context) {
        ReflectUtils.invoke(RuntimeFrameworkReflect.getClass(context, "com.baidu.sumeru.lightapp.RuntimeFramework"), null, "initPushService", new Class[]{Context.class}, new Object[]{context});
    }

    /**
     * 检测zeus是否存在
     */
    public static boolean checkZeusExist() {
        boolean result;
        try {
            Class.forName("com.baidu.webkit.sdk.BWebKitFactory");
            result = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 删除runtime补丁文件
     */
    public static void delRuntimeFiles(Context context, int code) {
        String rootFolder = null;
        if (code == NORMAL_FILE) {
            rootFolder = getRuntimeApkFolder(context);
        } else {
            rootFolder = getRuntimeNewApkFolder(context);
        }
        
        File jarFile = new File(rootFolder + "/" + "runtime" + ".apk");
        File keyFile = new File(rootFolder + "/" + "runtime" + ".key");
        jarFile.delete();
        keyFile.delete();
    }

    /**
     * Removes the runtime_dex directory and everything in it.
     */
    public static void delRuntimeDex(Context context) {
        deleteFileTree(context.getDir("runtime_dex", Context.MODE_PRIVATE));
    }

    /**
     * Depth-first delete: children go first so the final delete can remove the now-empty
     * directory. For a plain file, the second delete finds nothing to remove.
     */
    private static void deleteFileTree(File file) {
        if (file.isFile()) {
            file.delete();
        }
        if (file.isDirectory()) {
            File[] fs = file.listFiles();
            for (int i = 0; i < fs.length; i++) {
                deleteFileTree(fs[i]);
            }
        }
        file.delete();
    }

    public static boolean canDownload(String versionName, String serverVersionName) {
        if (TextUtils.isEmpty(versionName)) {
            return true;
        }
        if (TextUtils.isEmpty(serverVersionName)) {
            return false;
        }
        try {
            // The limit of 4 keeps any extra dots inside the fourth part, e.g. "1.2.3.4.5" yields
            // "4.5", which Long.valueOf rejects.
            String[] nameArrays = versionName.split("\\.", 4);
            String[] serverNameArrays = serverVersionName.split("\\.", 4);
            for (int i = 0; i < 4; i++) {
                long nameInt = Long.valueOf(nameArrays[i]);
                long serverNameInt = Long.valueOf(serverNameArrays[i]);
                if (nameInt > serverNameInt) {
                    return false;
                } else if (nameInt < serverNameInt) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
    
    /**
     * 设置接入方的API key
     */
    public static void setHostAPIKey(Context context, String apiKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_key_apikey", apiKey);
        editor.commit();
        ReflectUtils.invoke(RuntimeFrameworkReflect.getClass(context, "com.baidu.sumeru.lightapp.RuntimeFramework"), null, "setHostAPIKey", new Class[]{String.class}, new Object[]{apiKey});
    }
    
    /**
     * 获得runtime的versionCode
     */
    public static String getRuntimeFrameworkVersionCode(Context context) {
        return ReflectUtils.invokeWithResult(RuntimeFrameworkReflect.getClassNoCache(context, "com.baidu.sumeru.lightapp.RuntimeFramework"), null, "getVersionCode", null, null, "0.0.0.0");
    }
    
    public static String getRuntimeFrameworkVersionName(Context context) {
        return ReflectUtils.invokeWithResult(RuntimeFrameworkReflect.getClassNoCache(context, "com.baidu.sumeru.lightapp.RuntimeFramework"), null, "getVersionName", null, null, "0.0.0.0");
    }
    
    public static boolean checkCompatibility(Context context) {
        LogUtils.d("LightAppSDK", "checkCompatibility()");
        String versionCode = getRuntimeFrameworkVersionCode(context);
        return CommonUtils.checkVersionCode("6.0.0.0", versionCode);
    }
    
    /**
     * Stricter than checkCompatibility: the version name must also pass against "2.7.0.0.3".
     */
    public static boolean checkDumpCompatibility(Context context) {
        LogUtils.d("LightAppSDK", "checkCompatibility()");
        String versionCode = getRuntimeFrameworkVersionCode(context);
        String versionName = getRuntimeFrameworkVersionName(context);
        return CommonUtils.checkVersionCode("6.0.0.0", versionCode) && CommonUtils.checkVersionName("2.7.0.0.3", versionName);
    }

    /**
     * 判断runtime是否可以用
     *
     * @return true：runtime可以用，反之不可以
     */
    public static boolean isRuntimeAvailable(Context hostContext) {
        boolean result = false;
        if (!isStaticScheme(hostContext)) {
            String rootFolder = getRuntimeApkFolder(hostContext);
            
            File jarFile = new File(rootFolder + "/" + "runtime" + ".apk");
            File keyFile = new File(rootFolder + "/" + "runtime" + ".key");
            
            LogUtils.d("LightAppSDK", "ENABLE_CEHCK_RUNTIME_PLUGIN is true");
            if (jarFile.exists() && keyFile.exists() && checkCompatibility(hostContext)) {
                result = true;
                LogUtils.d("LightAppSDK", "jarFile.exists() && keyFile.exists() && checkCompatibility(context) is true");
            } else {
                LogUtils.d("LightAppSDK", "jarFile.exists() && keyFile.exists() && checkCompatibility(context) is false");
                RuntimeFrameworkReflect.resetRuntimeClassLoader(hostContext);
            }
        } else {
            result = true;
        }
        return result;
    }
    
    /**
     * Same flow as isRuntimeAvailable, but uses the combined code-and-name check from
     * checkDumpCompatibility.
     */
    public static boolean isRuntimeDumpAvailable(Context hostContext) {
        boolean result = false;
        if (!isStaticScheme(hostContext)) {
            String rootFolder = getRuntimeApkFolder(hostContext);
            
            File jarFile = new File(rootFolder + "/" + "runtime" + ".apk");
            File keyFile = new File(rootFolder + "/" + "runtime" + ".key");
            
            LogUtils.d("LightAppSDK", "ENABLE_CEHCK_RUNTIME_PLUGIN is true");
            if (jarFile.exists() && keyFile.exists() && checkDumpCompatibility(hostContext)) {
                result = true;
                LogUtils.d("LightAppSDK", "jarFile.exists() && keyFile.exists() && checkCompatibility(context) is true");
            } else {
                LogUtils.d("LightAppSDK", "jarFile.exists() && keyFile.exists() && checkCompatibility(context) is false");
                RuntimeFrameworkReflect.resetRuntimeClassLoader(hostContext);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 删除某些插件
     *
     * @param context：     宿主app的context
     * @param pluginNames：插件名字
     * @return 没有SDCard时返回false
     */
    public static boolean deletePlugins(Context context, String[] pluginNames) {
        // Returns false only when external storage is not mounted. A null or empty name array, or
        // plugins that are not on disk, still give true.
        boolean deleteResult = false;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 没有sdcard
            deleteResult = false;
        } else {
            String packageName = context.getApplicationContext().getPackageName();
            if (pluginNames != null && pluginNames.length > 0) {
                for (String pluginName : pluginNames) {
                    deletePluginFiles(packageName, pluginName);
                }
            }
            // 删除插件的操作均视为成功(比如文件不存在)
            deleteResult = true;
        }
        return deleteResult;
    }

    /**
     * Each plugin's own folder and its workshop copy are removed. The registry folder is per
     * package, not per plugin, so every call clears the whole registry.
     */
    private static void deletePluginFiles(String packageName, String pluginName) {
        String pluginFilePath = SdkGlobalConstants.PLUGIN_ROOT_PATH
                + packageName + "/" + "plugins" + "/" + pluginName;
        String pluginWorkshopPath = SdkGlobalConstants.PLUGIN_ROOT_PATH
                + packageName + "/" + "workshop" + "/" + "plugins" + "/" + pluginName;
        String pluginRegistryPath = SdkGlobalConstants.PLUGIN_ROOT_PATH
                + packageName + "/" + "registry" + "/";
        LogUtils.e("LightAppSDK", "begin to delete the plugins  "
                + pluginFilePath + "    " + pluginWorkshopPath + "   " + pluginRegistryPath);
        File pluginDir = new File(pluginFilePath);
        File pluginWorkshopDir = new File(pluginWorkshopPath);
        File pluginRegistryDir = new File(pluginRegistryPath);
        if (pluginDir.exists()) {
            CommonUtils.deleteAllFilesOfDir(pluginDir);
        }
        if (pluginWorkshopDir.exists()) {
            CommonUtils.deleteAllFilesOfDir(pluginWorkshopDir);
        }
        if (pluginRegistryDir.exists()) {
            CommonUtils.deleteAllFilesOfDir(pluginRegistryDir);
        }
    }

    /**
     * 判断是否有升级文件
     */
    public static boolean isRuntimeUpdateAvailable(Context context) {

        String rootPath = getRuntimeNewApkFolder(context);

        File newJarFile = new File(rootPath + "/" + "runtime" + ".apk");
        File newKeyFile = new File(rootPath + "/" + "runtime" + ".key");

        if (newJarFile.exists() && newKeyFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 升级文件的合法性检验
     */
    public static boolean isRuntimeUpdateValid(Context context) {

        String rootPath = getRuntimeNewApkFolder(context);

        File newJarFile = new File(rootPath + "/" + "runtime" + ".apk");
        File newKeyFile = new File(rootPath + "/" + "runtime" + ".key");
        if (newJarFile.exists() && newKeyFile.exists()) {
            return RSAUtils.check(newJarFile, newKeyFile, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG6n43uiXM56vvTPMflTO15DV61GGH2PPdCjQbx/CqhdJHl0Z+kqNxAqwlGe7Z+pmcGBExvMclu97483GD/Yrd1Xl2gUIfuiel/BC7+kgKBQhLWQ9yt1MG7K9E/sAjtYupz1VNYD4/ihmyfdLVzQ4MipULO3m+LpWwej7gtaZe/wIDAQAB");
        }

        return false;
    }

    /**
     * Same signature check as isRuntimeUpdateValid but without the existence guard, so missing
     * files are left to RSAUtils.check.
     */
    protected static boolean isValidRuntimeFile(Context hostContext) {
        String rootNewPath = getRuntimeNewApkFolder(hostContext);

        // 检验新补丁包
        File newJarFile = new File(rootNewPath + "/" + "runtime" + ".apk");
        File newKeyFile = new File(rootNewPath + "/" + "runtime" + ".key");
        return RSAUtils.check(newJarFile, newKeyFile, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG6n43uiXM56vvTPMflTO15DV61GGH2PPdCjQbx/CqhdJHl0Z+kqNxAqwlGe7Z+pmcGBExvMclu97483GD/Yrd1Xl2gUIfuiel/BC7+kgKBQhLWQ9yt1MG7K9E/sAjtYupz1VNYD4/ihmyfdLVzQ4MipULO3m+LpWwej7gtaZe/wIDAQAB");
    }

    /**
     * Copies the staged apk and key into the executable folder. The staged copies stay until
     * deleteRuntimeFileInNewApkFolder removes them.
     */
    protected static void moveRuntimeFileToExecutableFolder(Context hostContext) {
        String rootNewPath = getRuntimeNewApkFolder(hostContext);

        File newApkFile = new File(rootNewPath + "/" + "runtime" + ".apk");
        File newKey = new File(rootNewPath + "/" + "runtime" + ".key");
        CommonUtils.copyFile(newApkFile, new File(getRuntimeApkFolder(hostContext)
                + "/" + "runtime" + ".apk"));
        CommonUtils.copyFile(newKey, new File(getRuntimeApkFolder(hostContext)
                + "/" + "runtime" + ".key"));
    }

    /**
     * Clears both the old runtime files and the dex output built from them, so stale dex is not
     * reused after a replacement.
     */
    protected static void deleteOldRuntimeFileInApkFolder(Context hostContext) {
        // 删除runtime文件
        delRuntimeFiles(hostContext, NORMAL_FILE);
        // 删除runtime_dex
        delRuntimeDex(hostContext);
    }

    protected static void deleteRuntimeFileInNewApkFolder(Context hostContext) {
        // apk新下载文件夹中的文件
        delRuntimeFiles(hostContext, UPDATE_FILE);
    }

    /**
     * The zip is deleted right after extraction, before the check. A failed check therefore leaves
     * the extracted apk and key in the staging folder and returns false. An exception from unzip
     * propagates and leaves the zip in place. A missing zip logs and returns false.
     */
    protected static boolean unzipRuntimeFile(Context hostContext) throws Exception {
        boolean install = false;

        String zipFilePath = getRuntimeZipPath(hostContext);
        File zipFile = new File(zipFilePath);

        if (zipFile.exists()) {
            // apk新下载文件夹路径
            String runtimeApkNewFolder = getRuntimeNewApkFolder(hostContext);

            // 解压文件到指定目录
            CompressFileUtil.unzip(zipFilePath, runtimeApkNewFolder);

            // 删除压缩包
            zipFile.delete();

            // 检验新补丁包
            File newJarFile = new File(runtimeApkNewFolder + "/" + "runtime" + ".apk");
            File newKeyFile = new File(runtimeApkNewFolder + "/" + "runtime" + ".key");
            install = RSAUtils.check(newJarFile, newKeyFile, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG6n43uiXM56vvTPMflTO15DV61GGH2PPdCjQbx/CqhdJHl0Z+kqNxAqwlGe7Z+pmcGBExvMclu97483GD/Yrd1Xl2gUIfuiel/BC7+kgKBQhLWQ9yt1MG7K9E/sAjtYupz1VNYD4/ihmyfdLVzQ4MipULO3m+LpWwej7gtaZe/wIDAQAB");
        } else {
            LogUtils.d("LightAppSDK", "the download zip file does not exist");
        }
        return install;
    }
    
    /**
     * Elapsed milliseconds since startTime are sent to RQPUtils only when RuntimeTest.ENABLE is
     * set, and are always written to the stats file. The API key comes from the manifest meta-data
     * "lightapp_apikey", not from the preference written by setHostAPIKey.
     */
    public static void calculateDownloadTime(long startTime, Context hostContext) {
        long time = new Date().getTime() - startTime;
        if (RuntimeTest.ENABLE) {
            RQPUtils.execute("2.7.0.0.3", "download_runtime_apk", time, "runtime");
        }
        // 保存耗时到统计文件
        SdkStatisticsManager.insertRuntimeTimeToStatFile(hostContext, CommonUtils.getMetaDataFromApplicationNode(hostContext, "lightapp_apikey"), new Date().getTime(), UserInfoCollector.getNetWorkType(hostContext), time, "RUNTIME", "download_runtime_apk");
    }
    
    /**
     * Same recording as calculateDownloadTime, tagged "unzip_and_rsa_check" for the extraction
     * plus signature step.
     */
    public static void calculateUnzipAndCheckTime(long startTime, Context hostContext) {
        long time = new Date().getTime() - startTime;
        if (RuntimeTest.ENABLE) {
            RQPUtils.execute("2.7.0.0.3", "unzip_and_rsa_check", time, "runtime");
        }
        // 保存耗时到统计文件
        SdkStatisticsManager.insertRuntimeTimeToStatFile(hostContext, CommonUtils.getMetaDataFromApplicationNode(hostContext, "lightapp_apikey"), new Date().getTime(), UserInfoCollector.getNetWorkType(hostContext), time, "RUNTIME", "unzip_and_rsa_check");
    }
    
    /**
     * Same recording, tagged "runtime_init".
     */
    public static void calculateRuntimeInitTime(long startTime, Context hostContext) {
        long time = new Date().getTime() - startTime;
        if (RuntimeTest.ENABLE) {
            RQPUtils.execute("2.7.0.0.3", "runtime_init", time, "runtime");
        }
        // 保存耗时到统计文件
        SdkStatisticsManager.insertRuntimeTimeToStatFile(hostContext, CommonUtils.getMetaDataFromApplicationNode(hostContext, "lightapp_apikey"), new Date().getTime(), UserInfoCollector.getNetWorkType(hostContext), time, "RUNTIME", "runtime_init");
    }
    
    /**
     * Same recording, tagged "dump_runtime_apk"; the record's timestamp is taken again after the
     * elapsed time is computed.
     */
    public static void calculateRuntimeDumpTime(long startTime, Context hostContext) {
        long time = new Date().getTime() - startTime;
        if (RuntimeTest.ENABLE) {
            RQPUtils.execute("2.7.0.0.3", "dump_runtime_apk", time, "runtime");
        }
        // 保存耗时到统计文件
        SdkStatisticsManager.insertRuntimeTimeToStatFile(hostContext, CommonUtils.getMetaDataFromApplicationNode(hostContext, "lightapp_apikey"), new Date().getTime(), UserInfoCollector.getNetWorkType(hostContext), time, "RUNTIME", "dump_runtime_apk");
    }
}
