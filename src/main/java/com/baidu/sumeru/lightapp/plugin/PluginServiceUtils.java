/*
 * Computes the on-disk layout for downloaded, stored and unpacked plugins, and moves a plugin from
 * temporary directories into its final place. init must run first: it keeps the application
 * context, picks the root directory from the plugin service's declared configuration, sets up
 * Locator, creates the default directories and reads CPU features. Before init, getRootPath,
 * getCUID and getServiceContex throw. Installing runs unzipPluginFile, which unpacks the stored
 * .plg into a ".new_" workshop directory, and then setPluginValid, which checks the manifest and
 * renames that directory into the final workshop path; setPluginComplete promotes a ".new_" store
 * directory the same way. State shared across calls is rootPath, appContext, the cached
 * serviceInfo, cpuArch and cpuFeatures.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.lightapp.internel.util.CUIDUtils;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.sdk.ZipUtils;
import com.baidu.sumeru.lightapp.service.PluginServiceProxy;
import com.baidu.sumeru.nuwa.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class PluginServiceUtils {
    private static final String TAG = PluginServiceUtils.class.getSimpleName();
    /**
     * Set only by init; while null or empty, every path derived through getRootPath throws.
     */
    private static String rootPath = null;
    /**
     * Read once at class load; the debug plugin folder lives here, outside the root path, so its
     * paths work before init.
     */
    private static String externalDir = Environment.getExternalStorageDirectory().toString();
    private static Context appContext = null;
    public static final String APP_ID = "YOUR_APP_ID";
    /**
     * Stays "all" until loadCpuFeatures replaces it with the combined "CPU_ABI___CPU_ABI2" string.
     */
    private static String cpuArch = "all";
    /**
     * Filled from the Features line of /proc/cpuinfo and only ever appended to, so each init call
     * adds the tokens again.
     */
    private static Vector<String> cpuFeatures = new Vector<String>();

    /**
     * Identifies a plugin by name plus version, or by name plus versionCode when version is null
     * or empty.
     */
    public static class PluginObserver {

        private String name = null;
        private String version = null;
        private String versionCode = null;

        public PluginObserver(String name, String version, String versionCode) {
            this.name = name;
            this.version = version;
            this.versionCode = versionCode;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public String getVersionCode() {
            return versionCode;
        }
        private boolean hasVersion(){
        	return version == null ? false: !version.isEmpty();
        }
        /**
         * Hashes the same pair that equals compares, so objects that are equal get the same hash.
         */
        @Override
        public int hashCode() {
        	return hasVersion()?name.hashCode() + version.hashCode():name.hashCode() + versionCode.hashCode();
        
        }

        /**
         * The receiver's hasVersion picks the field compared: ("a","1.0","5") equals
         * ("a","1.0","7") because versionCode is ignored whenever this object has a version.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o instanceof PluginObserver) {
                PluginObserver po = (PluginObserver) o;
                if (hasVersion()) {
                    return name.equals(po.name) && version.equals(po.version);
                } else {
                    return name.equals(po.name) && versionCode.equals(po
                            .versionCode);
                }
            }

            return false;
        }
    }

    /**
     * Replaces the final store directory with its ".new_" sibling; plgVersionCode fills the third
     * path argument, which affects only the base directory of builtin plugins.
     */
    public static void setPluginComplete(String pluginName, String plgVersion,
            String plgVersionCode) {
        replaceDir(getPluginStoreDirTempPath(pluginName, plgVersion, plgVersionCode),
                getPluginStoreDirPath(pluginName, plgVersion, plgVersionCode));
    }

    /**
     * Returns the manifest's version when the unpacked package is accepted, otherwise null; on
     * null the temp workshop stays where it is.
     */
    public static String setPluginValid(String pluginName, String plgVersion,
            String plgVersionCode, String plgVerId) {
        String workshopTempDirPath = getPluginWorkshopTempDirPath(pluginName, plgVersion, plgVerId);
        String manifestPath = joinPath(workshopTempDirPath, "manifest.xml");
        PluginLocalParser pluginParser = new PluginLocalParser(pluginName, manifestPath);

        // get plugin version from plugin manifest
        // xml(manifest.xml) inside plugin package
        String manifestVer = pluginParser.getPluginVersion();

        /**
         * There should be the same version in plgVersion param and manifest
         * file, else the version in the manifest is used as the latest
         * version.
         */
        if (!TextUtils.isEmpty(manifestVer) && !manifestVer.equals(plgVersion)) {
            LogUtils.e(TAG, "plugin's manifest version %s is not equal to %s,and try to update " +
                    "plugin store version", manifestVer, plgVersion);
        }

        String plgVerCode = pluginParser.getPluginVersionCode();
        if (TextUtils.isEmpty(plgVerCode)) {
            LogUtils.e(TAG, "The plugin versionCode info in Manifest.xml is null! ! !");
            return null;
        } else {
            // A mismatch is accepted only if PluginGuard reports compatibility; for example,
            // caller "5" and manifest "5" are accepted without asking the guard.
            if (!plgVerCode.equals(plgVersionCode) && !PluginGuard.getInstance().checkCompatibility(plgVersionCode, plgVerCode)) {
                LogUtils.e(TAG, "the plgVersionCode %s is not compatible versionCode %s in manifest.xml!!!", plgVersionCode, plgVerCode);
                return null;
            }
        }

        // The final directory is named from the manifest version and the caller's plgVersionCode,
        // so later lookups must use that same pair.
        replaceDir(workshopTempDirPath,
                getPluginWorkshopPath(pluginName, manifestVer, plgVersionCode, plgVerId));
        return manifestVer;
    }

    /**
     * Builtin plugins resolve to RUNTIME_ROOT_PATH/<plgVerId>/plugins and need no init; all others
     * resolve to <root>/plugins, which needs init.
     */
    private static String resolveBaseDir(String pn, String plgVerId) {
        if (PluginRegistry.isPluginBuiltin(pn)) {
            return getBuiltinPluginDirPath(plgVerId);
        }
        return getPluginStoreDirPath();
    }

    public static String getPluginStoreDirPath(String pluginName, String version, String plgVerId) {
        // For example, the non-builtin plugin "foo" at version "1.2" gives <root>/plugins/foo/1.2.
        String path = joinPath(resolveBaseDir(pluginName, plgVerId), pluginName, version);
        System.out.println("getPluginStoreDirPath  path: " + path);
        return path;
    }

    public static String getPluginStoreDirTempPath(String pluginName, String version, String plgVerId) {
        // A sibling ".new_<version>" directory, so a partial download never occupies the final
        // directory until replaceDir renames it in.
        return joinPath(resolveBaseDir(pluginName, plgVerId), pluginName, ".new_" + version);
    }

    public static String getPluginStorePath(String pluginName, String version, String plgVerId) {
        return joinPath(resolveBaseDir(pluginName, plgVerId), pluginName, version, pluginName + ".plg");
    }

    public static String getPluginStoreTempPath(String pluginName, String version, String plgVerId) {
        return joinPath(getPluginStoreDirTempPath(pluginName, version, plgVerId), pluginName
                + ".plg");
    }

    public static String getPluginDownloadPath(String pluginName, String version) {
        // A flat archive name such as "foo-1.2.zip" in the plugin_download directory.
        return joinPath(getPluginDownloadDirPath(), pluginName + "-" + version + ".zip");
    }

    public static String getDebugPluginPath(String pluginName) {
        return joinPath(getDebugPluginDirPath(), pluginName + ".plg");
    }

    public static String getDebugDownloadUrlConfPath() {
        return joinPath(getDebugPluginDirPath(), "download_server.conf");
    }

    private static String getDebugConfPath() {
        return joinPath(getDebugPluginDirPath(), "debug_plugin.conf");
    }

    public static String getIconPath(String pluginName) {
        return joinPath(getPluginIconDirPath(), pluginName + ".jpg");
    }

    public static String getIconTempPath(String pluginName) {
        // A ".new_foo.jpg" written beside "foo.jpg", so the old icon stays until it is replaced.
        return joinPath(getPluginIconDirPath(), ".new_" + pluginName + ".jpg");
    }

    /**
     * The registry is kept per major service version. If the service info can't be resolved,
     * majorVer stays empty; joinPath skips empty parts, so the result is plain <root>/registry.
     */
    static String getPluginRegistryDirPath() {
        String majorVer = "";
        if (serviceInfo == null) {
            resolveServiceInfo(appContext);
        }
        if (serviceInfo != null) {
            majorVer = String.valueOf(serviceInfo.version.major);
        }
        System.out.println("PluginServiceUtil getPluginRegistryDirPath majorVersion = " +
                majorVer);
        return joinPath(getRootPath(), "registry", majorVer);
    }

    public static String getPluginDownloadDirPath() {
        return joinPath(getRootPath(), "plugin_download");
    }

    public static String getPluginStoreDirPath() {
        return joinPath(getRootPath(), "plugins");
    }

    /**
     * The workshop directory is keyed by "<version>-<versionCode>", for example "1.2-5"; only
     * builtin plugins pass plgVerId on to Locator.
     */
    static String getPluginWorkshopPath(String pluginName, String plgVersion,
            String plgVersionCode, String plgVerId) {
        String path;
        if (PluginRegistry.isPluginBuiltin(pluginName)) {
            path = Locator.getWorkshopPath(new Locator.Meta(pluginName, plgVersion + "-" + plgVersionCode),
                    plgVerId);
        } else {
            path = Locator.getWorkshopPath(new Locator.Meta(pluginName, plgVersion + "-" + plgVersionCode));
        }

        System.out.println("getPluginWorkshopPath: " + path);

        return path;
    }

    /**
     * The temp workshop is keyed by ".new_<version>" alone, so unpacking two versionCodes of one
     * version uses the same temp directory.
     */
    static String getPluginWorkshopTempDirPath(String pluginName, String plgVersion,
            String plgVerId) {
        String path;
        if (PluginRegistry.isPluginBuiltin(pluginName)) {
            path = Locator.getWorkshopPath(new Locator.Meta(pluginName, ".new_" + plgVersion), plgVerId);
        } else {
            path = Locator.getWorkshopPath(new Locator.Meta(pluginName, ".new_" + plgVersion));
        }

        System.out.println("getPluginWorkshopTempDirPath: " + path);
        return path;
    }

    /**
     * Each call also creates the root directory again if it is missing or has been replaced by a
     * file.
     */
    static String getRootPath() {
        if (rootPath == null || rootPath.length() == 0) {
            throw new RuntimeException("this method should be invoked after plugin service launched");
        } else {
            ensureDirExists(rootPath);
            return rootPath;
        }
    }

    public static String getDebugPluginDirPath() {
        return joinPath(externalDir, "debug_plugin_folder");
    }

    public static String getPluginIconDirPath() {
        return joinPath(getRootPath(), "icons");
    }

    public static String getCUID() {
        if (appContext == null) {
            throw new RuntimeException("this method should be invoked after plugin service launched");
        }
        return CUIDUtils.getCUID(appContext);
    }

    public static Context getServiceContex() {
        if (appContext == null) {
            throw new RuntimeException("this method should be invoked after plugin service launched");
        }
        return appContext;
    }

    public static boolean whetherDownloadFromLocalStorage(String pluginName) {
        return false;
    }

    /**
     * Both arguments must be non-empty. A plugin fits when its arch is "all", or when it equals
     * the whole combined device string (for example "armeabi-v7a___armeabi", not just
     * "armeabi-v7a") and its feature is "all" or one of the cpuinfo tokens.
     */
    public static boolean isPluginCompatible(String cpuArch, String cpuFeature) {
        return (!TextUtils.isEmpty(cpuArch) && !TextUtils.isEmpty(cpuFeature)) &&
                (cpuArch.equals("all") || (cpuArch.equals(getCPUArch())
                        && cpuFeature.equals("all")) ||
                        (cpuArch.equals(getCPUArch()) && cpuFeatures.contains(cpuFeature)));
    }

    /**
     * Renames only when the old directory exists and the new one doesn't; a failed rename is
     * logged and nothing else happens.
     */
    public static void updatePluginStoreVersion(String pluginName, String oldVersion, String newVersion, String plgVerId) {
        File storePath = new File(getPluginStoreDirPath(pluginName, oldVersion, plgVerId));
        File newStorePath = new File(getPluginStoreDirPath(pluginName, newVersion, plgVerId));
        if (storePath.exists() && !newStorePath.exists()) {
            boolean ret = storePath.renameTo(newStorePath);
            if (!ret) {
                LogUtils.e(TAG, "update Plugin %s Store Version from %s to %s failed", pluginName, oldVersion, newVersion);
            }
        }
    }

    public static String getCPUArch() {
        return cpuArch;
    }

    /**
     * Returns the strongest known feature in the order neon, vfpv3, vfp, falling back to "all".
     */
    public static String getCPUArchFeature() {

        if (cpuFeatures.contains("neon")) {
            return "neon";
        }

        if (cpuFeatures.contains("vfpv3")) {
            return "vfpv3";
        }

        if (cpuFeatures.contains("vfp")) {
            return "vfp";
        }

        return "all";
    }

    public static Vector<String> getCPUArchFeatures() {
        // Returns the shared live vector, so a caller who changes it also changes what
        // isPluginCompatible sees.
        return cpuFeatures;
    }

    /**
     * rootPath must be assigned before ensureDefaultDirs, which goes through getRootPath. A
     * service declared public gets a shared "version-<major>" root; otherwise the root is named by
     * the package.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();

        StringBuilder sb = new StringBuilder(GlobalConstants.RUNTIME_ROOT_PATH);
        // The first non-null result is cached in serviceInfo and reused by
        // getPluginRegistryDirPath.
        final PluginClient.ClientConfig clientConfig = resolveServiceInfo(appContext);
        if (clientConfig != null && clientConfig.isPluginPublic) {
            sb.append("version-").append(clientConfig.version.major);
        } else {
            sb.append(appContext.getPackageName());
        }

        rootPath = sb.toString();

        LogUtils.d(TAG, "init set plugin root path: " + rootPath);

        // init locator
        Locator.init(appContext);

        // create all the default dirs
        ensureDefaultDirs();

        loadCpuFeatures();
    }

    private static void ensureDefaultDirs() {
        // This debug_plugin_folder sits under the root and is separate from the external-storage
        // one returned by getDebugPluginDirPath.
        ensureDirExists(joinPath(getRootPath(), "debug_plugin_folder"));
        ensureDirExists(joinPath(getRootPath(), "plugins"));
        ensureDirExists(joinPath(getRootPath(), "plugin_download"));
        ensureDirExists(joinPath(getRootPath(), "icons"));


    }

    /**
     * A regular file at the path is deleted and replaced by a directory; an existing directory is
     * left alone.
     */
    private static void ensureDirExists(String path) {
        boolean needCreate = false;
        File folder = new File(path);
        if (folder.exists()) {
            if (!folder.isDirectory()) {
                folder.delete();
                needCreate = true;
            }
        } else {
            needCreate = true;
        }

        if (needCreate) {
            folder.mkdirs();
        }
    }

    /**
     * Creates an empty debug_plugin.conf if it is missing. A non-empty first line of
     * download_server.conf replaces GlobalConstants.PLUGIN_URL_BASE; other lines are ignored.
     */
    private static void setupDebugConfig() {
        ensureDirExists(getDebugPluginDirPath());

        File configFile = new File(getDebugConfPath());
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                LogUtils.e(TAG, "create debug config file failed");
                e.printStackTrace();
            }
        }

        configFile = new File(getDebugDownloadUrlConfPath());
        if (configFile.exists()) {
            BufferedReader buf = null;
            try {
                buf = new BufferedReader(new FileReader(configFile));
                String str = buf.readLine();
                if (str != null && str.length() != 0) {
                    GlobalConstants.PLUGIN_URL_BASE = str;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (Throwable t) {
                        // nop
                    }
                }
            }
        }

    }

    private static void loadCpuFeatures() {
        // Joins both ABIs with "___"; this whole string is what isPluginCompatible compares
        // against.
        cpuArch = Build.CPU_ABI + "___" + Build.CPU_ABI2;
        File cpuInfoFile = new File("/proc/cpuinfo");
        if (cpuInfoFile.exists()) {
            BufferedReader buf = null;
            try {
                buf = new BufferedReader(new FileReader(cpuInfoFile));
                String str = null;
                while (null != (str = buf.readLine())) {
                    if (str.startsWith("Features")) {
                        // For a line such as "Features\t: vfp neon", splitting on spaces gives
                        // ["Features\t:", "vfp", "neon"], and starting at index 1 drops the label.
                        String[] features = str.split(" ");

                        for (int i = 1; i < features.length; i++) {
                            cpuFeatures.add(features[i]);

                        }
                    }
                }


            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (Throwable t) {
                        // nop
                    }
                }
            }
        }
    }

    /**
     * Returns null if the .plg is missing; otherwise it returns setPluginValid's result, which is
     * the manifest version or null.
     */
    public static String unzipPluginFile(String name, String version, String plgVersionCode,
            String plgVerId) throws IOException {
        String pluginFilePath = getPluginStorePath(name, version, plgVerId);
        File f = new File(pluginFilePath);
        if (!f.exists()) {
            LogUtils.e(TAG, "plugin file %s is not exist", pluginFilePath);
            return null;
        }

        // unzip the work file
        String workshopTempDir = getPluginWorkshopTempDirPath(name, version, plgVerId);


        File workshopTempF = new File(workshopTempDir);
        // A leftover temp workshop from an interrupted unpack is deleted so its stale files don't
        // mix with the new contents.
        if (!workshopTempF.exists()) {
            workshopTempF.mkdirs();
        } else {
            LogUtils.d(TAG, "delete bad workshop for " + name);
            FileUtils.deleteDirectory(workshopTempDir);
        }

        ZipUtils.unzip(pluginFilePath, workshopTempDir);

        // setup the workshop
        return setPluginValid(name, version, plgVersionCode, plgVerId);
    }

    /**
     * Rename source dir to destDir, while destDir should be deleted if exist.
     *
     * @param source  The source dir to be rename
     * @param destDir The dest dir
     */
    private static void replaceDir(String source, String destDir) {
        File s = new File(source);
        File d = new File(destDir);
        if (!s.exists()) {
            LogUtils.e(TAG, "%s does not exist", source);
            return;
        }

        // The target is deleted first because renaming a directory onto an existing non-empty
        // directory fails.
        if (d.exists()) {
            FileUtils.deleteDirectory(destDir);
        }

        // On failure the source directory stays in place and only a log line records it.
        boolean ret = s.renameTo(d);
        if (!ret) {
            LogUtils.e(TAG, "rename from %s to %s failed: ", source, d);
        }
    }

    /**
     * judge if network is accessible
     *
     * @return false - It has no Internet connect ,or something unexpected
     * happened
     */
    public static boolean isNetworkAvailable() {
        // Needs appContext from init. Returns false when no connectivity service or no active
        // network exists.
        ConnectivityManager connectivity = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {

            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Skips null parts, strips one leading slash from each later part and puts exactly one slash
     * between parts. Empty parts add nothing, and one trailing slash is dropped at the end. For
     * example, ("/sdcard/x/", "plugins", "/foo") becomes "/sdcard/x/plugins/foo".
     */
    private static String joinPath(String... splits) {
        StringBuilder sb = new StringBuilder();

        String token = null;
        for (String s : splits) {
            if (s == null) {
                continue;
            }

            token = s;

            // The first part keeps its leading '/', so an absolute root stays absolute.
            if (sb.length() > 0 && token.length() > 0 && '/' == token.charAt(0)) {
                token = token.substring(1);
            }

            sb.append(token);
            if (token.length() > 0 && '/' != token.charAt(token.length() - 1)) {
                sb.append('/');
            }
        }
        System.out.println("pathAppend sb " + sb.toString());
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Filled once by resolveServiceInfo and never reset; a null result isn't stored, so the lookup
     * is tried again on the next call.
     */
    private static PluginClient.ClientConfig serviceInfo = null;

    /**
     * Scans the package's own declared services for PluginServiceProxy. isPluginPublic comes from
     * that service's meta-data and falls back to false when reading it throws. The version is
     * parsed from GlobalConstants.PLUGIN_SERVICE_VERSION, not from the package manifest.
     */
    static PluginClient.ClientConfig resolveServiceInfo(Context context) {
        if (serviceInfo != null) {
            return serviceInfo;
        }

        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES
                    | PackageManager.GET_META_DATA);
            if (pi != null) {
                ServiceInfo[] services = pi.services;
                if (services != null) {
                    for (int i = 0; i < services.length; i++) {
                        String name = services[i].name;
                        if (PluginServiceProxy.class.getName().equals(name)) {
                            boolean isPluginPublic = false;
                            try {
                                isPluginPublic = services[i].metaData.getBoolean
                                        ("isPluginPublic");
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }

                            PluginClient.ClientConfig ret = new PluginClient.ClientConfig(services[i].packageName,
                                    services[i].name, parseVersion(GlobalConstants.PLUGIN_SERVICE_VERSION),
                                    isPluginPublic);
                            serviceInfo = ret;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }


        return serviceInfo;
    }

    /**
     * Accepts only the exact "major.minor" form: "1.2" becomes Version(1, 2), while "3" or "1.2.3"
     * gives null. Non-numeric parts throw NumberFormatException.
     */
    static PluginClient.Version parseVersion(String version) {
        if (version == null || version.indexOf(".") == -1) {
            return null;
        }

        String[] ems = version.split("\\.");
        if (ems == null || ems.length != 2) {
            return null;
        }

        int major = Integer.parseInt(ems[0]);
        int minor = Integer.parseInt(ems[1]);

        return new PluginClient.Version(major, minor);
    }

    private static String getBuiltinPluginDirPath(String plgVerId) {
        return joinPath(GlobalConstants.RUNTIME_ROOT_PATH, plgVerId, "plugins");
    }

    /**
     * Always uses the builtin base, RUNTIME_ROOT_PATH/<plgVerId>/plugins, whether or not the
     * registry marks the plugin as builtin.
     */
    public static String getBuiltinPluginStorePath(String pluginName, String version,
            String plgVerId) {
        String path = joinPath(getBuiltinPluginDirPath(plgVerId), pluginName, version);
        System.out.println("getPluginStoreDirPath  path: " + path);
        return path;
    }
}
