/*
 * Keeps process-wide static tables of plugin records, keyed by observer objects built from plugin
 * id, plugin version and host version code: installed, need-install, need-update, pushed and
 * builtin. The installed and pushed tables are read from files in the registry directory on first
 * use and rewritten in full after changes; the other three exist only in memory. Status changes
 * move records between tables: a download moves an installed record into need-install,
 * installation moves it from need-install or need-update into installed and clears its pushed
 * entry, and removal puts it back into need-install. Mutating methods return bit flags naming the
 * tables that changed, and destroy resets memory so the files are read again.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.text.TextUtils;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 插件内部注册表管理
 * 
 * 维护已安装、待安装、待更新、已推送以及内置插件的记录表，已安装和已推送的记录表会持久化到文件中
 */
public class PluginRegistry {
    private static final String LOG_TAG = PluginRegistry.class.getSimpleName();

    /**
     * Flags are single bits OR-ed into the int return values below, each naming one table that
     * changed; for example 0x1 | 0x2 | 0x4 gives 7, meaning all three changed.
     */
    public static final byte FLAG_SYNC_INSTALLED = 0x1;
    public static final byte FLAG_SYNC_NEED_INSTALL = 0x2;
    public static final byte FLAG_SYNC_NEED_UPDATE = 0x4;

    public static final String SEPARATOR_TYPE = "#&";
    /**
     * Computed once when the class initializes, from the registry directory path at that moment.
     */
    private static final String INSTALLED_FILE_PATH = PluginServiceUtils
            .getPluginRegistryDirPath() + "/installed.dat";
    public static final String PUSHED_PLUGIN_INNER_SEPARATOR = "@@";
    private static final String PUSHED_FILE_PATH = PluginServiceUtils
            .getPluginRegistryDirPath() + "/pushed.dat";
    /**
     * 1048576 bytes is 1 MiB; loadRegistry discards a larger file and leaves an empty one in its
     * place.
     */
    private static final int MAX_REGISTRY_FILE_SIZE = 1048576;

    // 已经安装的记录表
    private static boolean installedLoaded = false;
    /**
     * The synchronized wrapper guards single calls only, not iteration over its views; every loop
     * over these maps in this class runs inside a method synchronized on the class.
     */
    private static Map<PluginServiceUtils.PluginObserver, PluginData> installedPlugins = Collections
            .synchronizedMap(new HashMap<PluginServiceUtils.PluginObserver, PluginData>());

    /**
     * Set once the pushed file has been read, found missing or failed to read, so later calls skip
     * the disk until destroy clears it.
     */
    private static boolean pushedLoaded = false;
    /**
     * A plain HashMap, touched only by methods synchronized on the class and by destroy.
     */
    private static HashMap<String, Boolean> pushedPlugins = new HashMap<String, Boolean>();

    // 待更新的记录表
    private static Map<PluginServiceUtils.PluginObserver, PluginData> needUpdatePlugins = Collections
            .synchronizedMap(new HashMap<PluginServiceUtils.PluginObserver, PluginData>());
    // 待安装的记录表
    private static Map<PluginServiceUtils.PluginObserver, PluginData> needInstallPlugins = Collections
            .synchronizedMap(new HashMap<PluginServiceUtils.PluginObserver, PluginData>());
    // 内置的记录表
    private static Map<String, ArrayList<String>> builtinPlugins = Collections
            .synchronizedMap(new HashMap<String, ArrayList<String>>());

    /**
     * NeedUpdate and NeedInstall pick the target table in addUpdateInfo; Installed and Pushed pick
     * which file and table loadRegistry fills.
     */
    public static enum RegistryType {
        Installed, NeedUpdate, NeedInstall, Pushed
    }

    /**
     * @return 需要更新的数据
     */
    public synchronized static ArrayList<PluginData> getAllNeedUpdate(String hostVersionCode) {
        // Reads the installed file if it has not been read yet; the need-update table is never on
        // disk, so it holds only what earlier calls in this process added.
        loadRegistry(RegistryType.Installed, INSTALLED_FILE_PATH);
        // The list is new but holds the same PluginData objects as the table, so changing a
        // returned record changes the registry.
        ArrayList<PluginData> needUpdates =
                filterCompatiblePlugins(needUpdatePlugins.values(), hostVersionCode);
        return needUpdates;
    }

    /**
     * @return 需要安装的数据
     */
    public synchronized static ArrayList<PluginData> getAllNeedInstall(String hostVersionCode) {
        loadRegistry(RegistryType.Installed, INSTALLED_FILE_PATH);
        ArrayList<PluginData> needInstalls =
                filterCompatiblePlugins(needInstallPlugins.values(), hostVersionCode);
        return needInstalls;
    }

    /**
     * @return 已安装数据
     */
    public synchronized static ArrayList<PluginData> getAllInstalled(String hostVersionCode) {
        // Same lazy load as above, so the installed table reflects the file before it is scanned.
        loadRegistry(RegistryType.Installed, INSTALLED_FILE_PATH);
        // Collects installed records compatible with the host, minus any whose id also has a
        // compatible need-update record, so a plugin awaiting an update is listed only there.
        ArrayList<PluginData> dataItems = new ArrayList<PluginData>();
        Iterator<Map.Entry<PluginServiceUtils.PluginObserver, PluginData>> iterator =
                installedPlugins.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            PluginData data = iterator.next().getValue();
            if (data != null) {
                // 查找是否在installed 和needUpdate中重复
                if (!PluginGuard.getInstance().checkPluginVersionCodeCompatibility(hostVersionCode,
                        data.getVersionCode())) {
                    continue;
                }
                String pluginName = data.getID();
                String pluginVersion = data.getVersion();
                // Matching is by id alone: an installed v1 and a need-update v2 of the same id,
                // both passing the check, leave v1 out of the result.
                if (!hasCompatibleNeedUpdate(pluginName, hostVersionCode)) {
                    dataItems.add(data);
                }
            }
        }
        return dataItems;
    }

    /**
     * Scans need-update for the first record with this id whose version code passes the
     * compatibility check, with the host code as first argument and the record's code as second.
     */
    private static boolean hasCompatibleNeedUpdate(String pluginName, String hostVersionCode) {
        boolean hasNeedUpdate = false;
        Iterator<Map.Entry<PluginServiceUtils.PluginObserver, PluginData>> iterator =
                needUpdatePlugins.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            PluginData needUpdatePlugin = iterator.next().getValue();
            if (pluginName.equals(needUpdatePlugin.getID()) && PluginGuard.getInstance()
                    .checkPluginVersionCodeCompatibility(hostVersionCode, needUpdatePlugin.getVersionCode())) {
                hasNeedUpdate = true;
                break;
            }
        }
        return hasNeedUpdate;
    }

    /**
     * Copies the records that pass the compatibility check into a new list, in the collection's
     * iteration order, which for these HashMap-backed tables is unspecified.
     */
    private static ArrayList<PluginData> filterCompatiblePlugins(
            Collection<PluginData> majorPlugins, String hostVersionCode) {
        ArrayList<PluginData> compatiblePlugins = new ArrayList<PluginData>();
        Iterator<PluginData> iterator = majorPlugins.iterator();
        while (null != iterator && iterator.hasNext()) {
            PluginData pluginData = iterator.next();
            if (!PluginGuard.getInstance().checkPluginVersionCodeCompatibility(hostVersionCode,
                    pluginData.getVersionCode())) {
                continue;
            }
            compatiblePlugins.add(pluginData);
        }
        return compatiblePlugins;
    }

    /**
     * Splits the given table: each non-builtin record that passes the compatibility check is
     * moved, with its key, into the returned map and taken out of the table itself; builtin and
     * incompatible records stay behind.
     */
    private static Map<PluginServiceUtils.PluginObserver, PluginData> removeAndFilterCompatiblePlugins(
            Map<PluginServiceUtils.PluginObserver, PluginData> majorPlugins, String hostVersionCode) {
        Map<PluginServiceUtils.PluginObserver, PluginData> compatiblePlugins =
                new HashMap<PluginServiceUtils.PluginObserver, PluginData>();
        Iterator<Map.Entry<PluginServiceUtils.PluginObserver, PluginData>> iterator =
                majorPlugins.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            Map.Entry<PluginServiceUtils.PluginObserver, PluginData> entry = iterator.next();
            PluginData pluginData = entry.getValue();
            // Prints every record to standard output before deciding whether it moves.
            System.out
                    .println("PluginRegistry   removeAndfilterCompatiblePlugins  plugin: "
                            + pluginData.getID()
                            + ", status: "
                            + pluginData.getStatus()
                            + ", isBuiltIn: "
                            + isPluginBuiltin(pluginData.getID()));
            if (isPluginBuiltin(pluginData.getID())) {
                continue;
            }
            if (PluginGuard.getInstance().checkPluginVersionCodeCompatibility(hostVersionCode,
                    pluginData.getVersionCode())) {
                compatiblePlugins.put(entry.getKey(), pluginData);
                // Removing through the iterator changes the caller's table, not a copy.
                iterator.remove();
            }
        }
        return compatiblePlugins;
    }

    /**
     * Re-keys a need-install record from the old version to the new one under the same id and host
     * code, updating the record's own version field too. Nothing happens when no record sits under
     * the old key.
     */
    public static void correctNeedInstallPluginVersion(String plgId, String oldPlgVersion,
            String hostVersionCode, String newPlgVersion) {
        System.out.println("correctNeedInstallPluginVersion plgId: " + plgId + ", oldPlgVersion: "
                + oldPlgVersion + ", newPlgVersion: " + newPlgVersion + ", versionCode: "
                + hostVersionCode);
        PluginServiceUtils.PluginObserver oldPluginObserver =
                new PluginServiceUtils.PluginObserver(plgId, oldPlgVersion, hostVersionCode);
        if (!needInstallPlugins.containsKey(oldPluginObserver)) {
            return;
        }
        // Remove returns null when no record was under the key at that moment, in which case
        // nothing is moved.
        PluginData data = needInstallPlugins.remove(oldPluginObserver);
        if (data == null) {
            LogUtils.e(LOG_TAG, "Failed to remove the old version plg %s' key from needInstall list",
                    plgId);
            return;
        }
        // The version is set before the new key is built, so record and key agree.
        data.setVersion(newPlgVersion);
        PluginServiceUtils.PluginObserver newPluginObserver =
                new PluginServiceUtils.PluginObserver(plgId, newPlgVersion, hostVersionCode);
        // When a record already exists under the new key, that one is kept and the moved record is
        // not re-added.
        if (!needInstallPlugins.containsKey(newPluginObserver)) {
            needInstallPlugins.put(newPluginObserver, data);
        }
    }

    /**
     * Checks the id only; any recorded builtin version counts.
     */
    public static boolean isPluginBuiltin(String pluginID) {
        return builtinPlugins.containsKey(pluginID);
    }

    /**
     * Keeps, per id, a list of distinct versions; the first call for an id creates the list. These
     * records are never written to disk, and destroy leaves them in place.
     */
    public static synchronized void addBuiltinPlugin(String pluginID, String pluginVersion) {
        if (builtinPlugins.containsKey(pluginID)) {
            ArrayList<String> builtinPluginVersions = builtinPlugins.get(pluginID);
            if (!builtinPluginVersions.contains(pluginVersion)) {
                builtinPluginVersions.add(pluginVersion);
            }
        } else {
            ArrayList<String> builtinPluginVersions = new ArrayList<String>();
            builtinPluginVersions.add(pluginVersion);
            builtinPlugins.put(pluginID, builtinPluginVersions);
        }
    }

    /**
     * 已推送的插件列表的key是 pluginId
     */
    public synchronized static HashMap<String, Boolean> getAllPushedPlugins() {
        // Returns a shallow copy, so callers can change the returned map without touching the
        // registry.
        loadRegistry(RegistryType.Pushed, PUSHED_FILE_PATH);
        return (HashMap<String, Boolean>) pushedPlugins.clone();
    }

    /**
     * Merges the given map into the pushed table; an id already present takes the new value.
     */
    public synchronized static void recordPushedPlugins(HashMap<String, Boolean> pushs) {
        loadRegistry(RegistryType.Pushed, PUSHED_FILE_PATH);
        pushedPlugins.putAll(pushs);
        pushedLoaded = true;
        // The whole merged table is written, and the write replaces the whole file.
        savePushedPlugins(pushedPlugins, PUSHED_FILE_PATH);
    }

    /**
     * Removes the id and rewrites the pushed file, even when the id was not present.
     */
    public synchronized static void removePushedPlugins(String pluginName) {
        loadRegistry(RegistryType.Pushed, PUSHED_FILE_PATH);
        pushedPlugins.remove(pluginName);
        savePushedPlugins(pushedPlugins, PUSHED_FILE_PATH);
    }

    /**
     * Reads only the in-memory table without loading the file, so records from disk are seen only
     * after some loading call has run; the match needs id, version and host code all equal.
     */
    public static boolean isPluginInstalled(String plgId, String pluginVerName,
            String hostVersionCode) {
        return installedPlugins.containsKey(new PluginServiceUtils.PluginObserver(plgId,
                pluginVerName, hostVersionCode));
    }

    /**
     * 把安装后的插件放置到已安装的列表中
     * 
     * @param pluginName
     * @param pluginVer
     * @param iconPath
     */
    public synchronized static int addInstalledInfo(String pluginName, String pluginVer,
            String hostVersionCode,  String iconPath) {
        LogUtils.d(LOG_TAG, "addInstalledInfo plguin name: %s, version: %s, hostVersionCode: %s",
                pluginName, pluginVer, hostVersionCode);
        boolean isUpdate = false;
        PluginData data = null;
        PluginServiceUtils.PluginObserver installedObserver =
                new PluginServiceUtils.PluginObserver(pluginName, pluginVer, hostVersionCode);
        // Looks the record up under the exact key, first in need-install, then in need-update; the
        // second lookup runs only if the first finds nothing.
        if (null != needInstallPlugins && (data = needInstallPlugins.get(installedObserver)) != null) {
            // 更新安装状态之前原来是下载等到安装
            needInstallPlugins.remove(installedObserver);
        } else if (null != needUpdatePlugins && (data = needUpdatePlugins.get(installedObserver)) != null) {
            // 更新安装状态之前原来是有版本更新
            isUpdate = true;
            needUpdatePlugins.remove(installedObserver);
        }
        if (data == null) {
            // Falls back to an existing installed record, and failing that builds a new one.
            data = installedPlugins.get(installedObserver);
            if (data == null) {
                LogUtils.w(LOG_TAG,
                        "Be Cautious, why the plugin %s is not in installed/needinstall/needupdate list");
                data =
                        new PluginData.Builder(pluginName, pluginVer, iconPath).setIconPath(
                                PluginServiceUtils.getIconPath(pluginName)).create();
                // Stamping the host code keeps the record's fields equal to its key, since
                // loadRegistry rebuilds keys from id, version and version code.
                data.setVersionCode(hostVersionCode);
            }
        }
        data.setStatus(PluginData.STATUS.INSTALLED);
        // Loading before the put merges the file's records into memory, so the save below does not
        // overwrite records that were only on disk.
        loadRegistry(RegistryType.Installed, INSTALLED_FILE_PATH);
        if (isUpdate) {
            // When the record came from need-update, the first installed record of the same id
            // that passes the compatibility check is dropped first, so the older version does not
            // stay listed beside the new one.
            removeCompatibleInstalled(pluginName, hostVersionCode);
        }
        installedPlugins.put(installedObserver, data);
        // Rewrites the whole installed file from the table.
        saveInstalledPlugins(installedPlugins, INSTALLED_FILE_PATH);
        // 安装成功之后需要把pushed中的数据清除
        removePushedPlugins(pluginName);
        // Always 7: all three tables are reported as changed.
        return FLAG_SYNC_NEED_INSTALL | FLAG_SYNC_NEED_UPDATE | FLAG_SYNC_INSTALLED;
    }

    /**
     * Removes at most one record, the first installed one with this id that passes the check; here
     * the record's code is the first argument and the host code the second. The file is not saved
     * here; callers save it.
     */
    private static void removeCompatibleInstalled(String pluginName, String hostVersionCode) {
        Iterator<Map.Entry<PluginServiceUtils.PluginObserver, PluginData>> iterator =
                installedPlugins.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            PluginData installed = iterator.next().getValue();
            if (pluginName.equals(installed.getID())
                    && PluginGuard.getInstance().checkPluginVersionCodeCompatibility(
                            installed.getVersionCode(), hostVersionCode)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 更新need install和need update列表中插件的等级和版本
     * 
     * @param pluginName
     * @param pluginVerName
     * @param newLevel
     * @param newVersion
     */
    public static int correctNeedInstallOrUpdatePluginDataLevel(String pluginName,
            String pluginVerName, String hostVersionCode, int newLevel, String newVersion) {
        // Collects the flags of the tables changed; 0 means nothing under the old key changed.
        int ret = 0;
        System.out.println("PluginRegitsty correctNeedInstallOrUpdatePluginDataLevel  id: "
                + pluginName + ", pluginVersion: " + pluginVerName + ", hostversionCode: "
                + hostVersionCode + ", newVersion: " + newVersion);
        boolean correctVersion = false;
        // A version change is applied only when the new version is non-empty and differs: "1.0" to
        // "1.1" or null to "1.1" qualifies, while "1.0" to "" or "1.0" to "1.0" does not.
        if (!TextUtils.isEmpty(newVersion) && (null == pluginVerName || !pluginVerName.equals(newVersion))) {
            correctVersion = true;
        }
        LogUtils.d(LOG_TAG, "need correct version: " + correctVersion + ", newlevel: " + newLevel);
        PluginServiceUtils.PluginObserver oldPluginObserver =
                new PluginServiceUtils.PluginObserver(pluginName, pluginVerName, hostVersionCode);
        // Need-install is checked first; need-update is consulted only when need-install holds
        // nothing under the old key.
        PluginData data = needInstallPlugins.get(oldPluginObserver);
        if (data != null) {
            // A level of -1 leaves the level unchanged.
            if (newLevel != -1) {
                data.setLevel(newLevel);
                ret |= PluginRegistry.FLAG_SYNC_NEED_INSTALL;
            }
            if (correctVersion) {
                // The key includes the version, so the record is removed and put back under a key
                // built from the new version.
                needInstallPlugins.remove(oldPluginObserver);
                data.setVersion(newVersion);
                PluginServiceUtils.PluginObserver newPluginObserver =
                        new PluginServiceUtils.PluginObserver(pluginName, newVersion,
                                hostVersionCode);
                needInstallPlugins.put(newPluginObserver, data);
                // 对内置插件需要更新已安装列表的插件数据
                if (PluginRegistry.isPluginBuiltin(pluginName)) {
                    // For a builtin plugin, any installed record under the new key is removed from
                    // memory; the installed file is not rewritten here.
                    PluginData installed = installedPlugins.remove(newPluginObserver);
                    LogUtils.d(LOG_TAG, "the plugin: %s is builtin plugin, and the remove result: %b",
                            pluginName, installed != null);
                    if (installed != null) {
                        // The installed flag is set only when a record was actually removed.
                        ret |= PluginRegistry.FLAG_SYNC_INSTALLED;
                    }
                }
                ret |= PluginRegistry.FLAG_SYNC_NEED_INSTALL;
            }
        } else {
            data = needUpdatePlugins.get(oldPluginObserver);
            if (data != null) {
                if (newLevel != -1) {
                    data.setLevel(newLevel);
                    ret |= PluginRegistry.FLAG_SYNC_NEED_UPDATE;
                }
                if (correctVersion) {
                    // Same re-keying as for need-install, but no installed record is touched.
                    needUpdatePlugins.remove(oldPluginObserver);
                    data.setVersion(newVersion);
                    PluginServiceUtils.PluginObserver newPluginObserver =
                            new PluginServiceUtils.PluginObserver(pluginName, newVersion,
                                    hostVersionCode);
                    needUpdatePlugins.put(newPluginObserver, data);
                    ret |= PluginRegistry.FLAG_SYNC_NEED_UPDATE;
                }
            }
        }
        return ret;
    }

    /**
     * 增量记录待安装的插件信息
     * 
     * @param type
     */
    public synchronized static void addUpdateInfo(RegistryType type, String hostVersionCode,
            ArrayList<PluginData> pluginNeedUpdateData) {
        // A null list leaves every table unchanged.
        if (null == pluginNeedUpdateData) {
            return;
        }
        Map<PluginServiceUtils.PluginObserver, PluginData> registry;
        if (type.equals(RegistryType.NeedUpdate)) {
            registry = needUpdatePlugins;
        } else if (type.equals(RegistryType.NeedInstall)) {
            registry = needInstallPlugins;
        } else {
            // Installed and Pushed are not handled here and return without change.
            return;
        }

        // The compatible, non-builtin records are pulled out of the target table first; any of
        // them not supplied again in the new list is gone from the table afterwards, while builtin
        // and incompatible records remain.
        Map<PluginServiceUtils.PluginObserver, PluginData> compatibleAndRemovePlugins =
                removeAndFilterCompatiblePlugins(registry, hostVersionCode);
        Map<PluginServiceUtils.PluginObserver, PluginData> plugins =
                new HashMap<PluginServiceUtils.PluginObserver, PluginData>();
        Iterator<PluginData> iterator = pluginNeedUpdateData.iterator();
        while (null != iterator && iterator.hasNext()) {
            PluginData data = iterator.next();
            String pluginName = data.getID();
            String version = data.getVersion();
            // Matches the incoming record to a pulled-out record by id only, ignoring version.
            PluginData oldinfo = findPluginDataById(pluginName, compatibleAndRemovePlugins);
            if (null != oldinfo) {
                // 下载相关状态不更新
                if (oldinfo.getStatus().equals(PluginData.STATUS.DOWNLOADING)
                        || oldinfo.getStatus().equals(PluginData.STATUS.DOWNLOADPAUSE)
                        || oldinfo.getStatus().equals(PluginData.STATUS.DOWNLOADWAIT)
                        || oldinfo.getStatus().equals(PluginData.STATUS.INSTALLING)) {
                    data.setStatus(oldinfo.getStatus());
                    // 把插件数据正确设置下
                    String dataOldVersionName = data.getVersion();
                    String recordedVersionName = oldinfo.getVersion();
                    if (null != dataOldVersionName) {
                        data = oldinfo;
                    }
                }
            }
            LogUtils.d(LOG_TAG, "addUpdateInfo plguin name: %s, version: %s, hostVersionCode: %s",
                    pluginName, data.getVersion(), hostVersionCode);
            // The key uses the version of whichever record was kept, so a kept old record stays
            // under its own version.
            plugins.put(new PluginServiceUtils.PluginObserver(pluginName, data.getVersion(),
                    hostVersionCode), data);
        }
        // Applied once the whole list is processed; when two incoming records map to the same key,
        // the later one wins.
        registry.putAll(plugins);

    }

    /**
     * Returns the first record whose id equals the given id exactly (case-sensitive); with several
     * matches, which one comes first depends on HashMap order.
     */
    private static PluginData findPluginDataById(String id,
            Map<PluginServiceUtils.PluginObserver, PluginData> plugins) {
        Iterator<Map.Entry<PluginServiceUtils.PluginObserver, PluginData>> iterator =
                plugins.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            PluginData data = iterator.next().getValue();
            boolean isEqual = id.equals(data.getID());
            if (isEqual) {
                return data;
            }
        }
        return null;
    }

    /**
     * 设置插件的安装状态
     */
    public synchronized static int setPluginDataStatus(String pluginName, String pluginVersion,
            PluginData.STATUS status) {
        // Delegates with an empty host version code, so the record is matched by name and version.
        return setPluginDataStatus(pluginName, pluginVersion, "", status);
    }

    /**
     * 设置插件的安装状态
     */
    public synchronized static int setPluginDataStatus(String pluginName, String pluginVersion,
            String hostVersionCode, PluginData.STATUS status) {
        LogUtils.d(LOG_TAG, "set plugin: %s version: %s hostVersionCode: %s status to %s",
                pluginName, pluginVersion, hostVersionCode, status.toString());
        int syncFlags = 0;
        // The record is looked up under the exact key, first in need-install, then in need-update.
        PluginServiceUtils.PluginObserver observer =
                new PluginServiceUtils.PluginObserver(pluginName, pluginVersion, hostVersionCode);
        if (needInstallPlugins.containsKey(observer)) {
            needInstallPlugins.get(observer).setStatus(status);
            syncFlags |= PluginRegistry.FLAG_SYNC_NEED_INSTALL;
        } else if (needUpdatePlugins.containsKey(observer)) {
            PluginData data = needUpdatePlugins.get(observer);
            // On a need-update record, UNINSTALLED is stored as NEEDUPDATE; every other status is
            // stored as given.
            if (status == PluginData.STATUS.UNINSTALLED) {
                data.setStatus(PluginData.STATUS.NEEDUPDATE);
            } else {
                data.setStatus(status);
            }
            syncFlags |= PluginRegistry.FLAG_SYNC_NEED_UPDATE;
        } else {
            // A record found in neither table changes only for DOWNLOADING; any other status
            // returns 0.
            if (status == PluginData.STATUS.DOWNLOADING) {
                PluginData data;
                if (installedPlugins.containsKey(observer)) {
                    data = installedPlugins.get(observer);
                    // The installed record moves into need-install; the installed file still lists
                    // it until the next save of that table.
                    installedPlugins.remove(observer);
                    syncFlags |= PluginRegistry.FLAG_SYNC_INSTALLED;
                } else {
                    // With no installed record either, a fresh record is built and stamped with
                    // the host code so its fields match the key.
                    data = new PluginData.Builder(pluginName, pluginVersion, pluginName).setIconPath(PluginServiceUtils.getIconPath(pluginName)).create();
                    data.setVersionCode(hostVersionCode);
                }
                data.setStatus(status);
                needInstallPlugins.put(observer, data);
                LogUtils.d(LOG_TAG, "setPluginDataStatus  add id: " + pluginName
                        + ", pluginVersion: " + pluginVersion + ", hostversionCode: "
                        + hostVersionCode);
                // 针对内置的插件需要更新插件等级
                if (isPluginBuiltin(pluginName)) {
                    // Builtin plugins entering need-install get level 1.
                    data.setLevel(1);
                }
                syncFlags |= PluginRegistry.FLAG_SYNC_NEED_INSTALL;
            }
        }
        return syncFlags;
    }

    /**
     * 删除已经安装的项目
     * 
     * @param pluginName
     * @param pluginVer
     * @return 同步标志，0表示没有删除对象
     */
    public synchronized static int removeInstalledInfo(String pluginName, String pluginVer,
            String hostVersionCode) {
        LogUtils.d(LOG_TAG, "removeInstalledInfo plugin: %s version: %s hostVersionCode: %s",
                pluginName, pluginVer, hostVersionCode);
        // Loads first so the record can be found even if only the file held it, and so the save
        // below keeps the file's other records.
        loadRegistry(RegistryType.Installed, INSTALLED_FILE_PATH);
        PluginData data = null;
        PluginServiceUtils.PluginObserver observer =
                new PluginServiceUtils.PluginObserver(pluginName, pluginVer, hostVersionCode);
        if (installedPlugins.containsKey(observer)) {
            data = installedPlugins.remove(observer);
        }
        // When need-update also holds the key, its record takes precedence, and the first
        // compatible installed record of that id is removed as well.
        if (needUpdatePlugins.containsKey(observer)) {
            data = needUpdatePlugins.remove(observer);
            removeCompatibleInstalled(pluginName, hostVersionCode);
        }
        int ret = 0;
        if (data == null) {
            LogUtils.e(LOG_TAG, "the remove installed item: %s  version: %s is not exist in list",
                    pluginName, pluginVer);
        } else {
            // 将移除的数据放入待安装列表
            data.setStatus(PluginData.STATUS.UNINSTALLED);
            // Clears the update-download flag so the record re-enters need-install as a plain
            // install.
            data.setIsUpdateDownload(false);
            // The record stays under the same key, now in need-install with status UNINSTALLED.
            needInstallPlugins.put(observer, data);
            // 保存已安装列表
            saveInstalledPlugins(installedPlugins, INSTALLED_FILE_PATH);
            // 7 on success; 0 when neither table held the key.
            ret = PluginRegistry.FLAG_SYNC_NEED_UPDATE | PluginRegistry.FLAG_SYNC_NEED_INSTALL
                    | PluginRegistry.FLAG_SYNC_INSTALLED;
        }
        return ret;
    }

    /**
     * Counts records with this id, case-insensitively, across need-install, installed and
     * need-update, stopping once the count passes 1; on a duplicate, the need-install record under
     * the exact key is dropped. For example, one need-install record plus one installed record
     * gives 2, so the need-install entry is removed. The installed file is not loaded here.
     */
    public synchronized static int filterDuplicatePlugins(String pluginName, String pluginVerName, String hostVersionCode) {
        int ret = 0;
        int duplicateCount = 0;
        duplicateCount = countPluginsById(pluginName, duplicateCount, needInstallPlugins);
        if (duplicateCount <= 1) {
            duplicateCount = countPluginsById(pluginName, duplicateCount, installedPlugins);
            if (duplicateCount <= 1) {
                duplicateCount = countPluginsById(pluginName, duplicateCount, needUpdatePlugins);
            }
        }
        if (duplicateCount > 1) {
            ret = removeNotExistPluginDataInNeedInstall(pluginName, pluginVerName,hostVersionCode);
        }
        return ret;
    }

    /**
     * Adds matches to the running total passed in and returns it, breaking as soon as the total
     * reaches 2, so the result means "more than one" rather than an exact count.
     */
    private static int countPluginsById(String pluginId, int duplicateCount,
            Map<PluginServiceUtils.PluginObserver, PluginData> pluginMap) {
        Iterator<Map.Entry<PluginServiceUtils.PluginObserver, PluginData>> iterator =
                pluginMap.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            Map.Entry<PluginServiceUtils.PluginObserver, PluginData> entry = iterator.next();
            PluginData data = entry.getValue();
            if (data.getID().equalsIgnoreCase(pluginId)) {
                duplicateCount++;
                if (duplicateCount > 1) {
                    break;
                }
            }

        }
        return duplicateCount;
    }

    /**
     * Removes the exact key from need-install and returns the need-install flag whether or not
     * anything was removed.
     */
    public synchronized static int removeNotExistPluginDataInNeedInstall(String pluginName,
            String pluginVerName, String hostVersionCode) {
        PluginServiceUtils.PluginObserver observer = new PluginServiceUtils.PluginObserver(pluginName, pluginVerName, hostVersionCode);
        needInstallPlugins.remove(observer);
        return FLAG_SYNC_NEED_INSTALL;
    }

    /**
     * Maps each compatible, non-builtin installed id to its version; when several compatible
     * records share an id, the one iterated last wins.
     */
    public synchronized static Map<String, String> getAllInstalledPluginVersion(
            String hostVersionCode) {
        loadRegistry(RegistryType.Installed, INSTALLED_FILE_PATH);
        Map<String, String> pluginNewAndCodeVersion = new HashMap<String, String>();
        Iterator<PluginData> iterator = installedPlugins.values().iterator();
        while (iterator != null && iterator.hasNext()) {
            PluginData data = iterator.next();
            System.out
                    .println("PluginRegistry   getAllInstalledPluginVersion  plugin: "
                            + data.getID() + ", isBuiltIn: " + isPluginBuiltin(data.getID()));
            if (isPluginBuiltin(data.getID())) {
                // 去除内置插件
                continue;
            }
            if (PluginGuard.getInstance().checkPluginVersionCodeCompatibility(hostVersionCode,
                    data.getVersionCode())) {
                pluginNewAndCodeVersion.put(data.getID(), data.getVersion());
            }
        }
        return pluginNewAndCodeVersion;
    }

    // 检查是否需要重新加载该文件，如果需要则从硬盘中重新读取
    private static void loadRegistry(RegistryType type, String path) {
        // Once a table is marked loaded it is not read again until destroy resets the flag.
        if ((type.equals(RegistryType.Installed) && installedLoaded)
                || (type.equals(RegistryType.Pushed) && pushedLoaded)) {
            return;
        }
        // A missing file leaves the table as it is, and it is still marked loaded below.
        File file = new File(path);
        if (file.exists()) {
            FileInputStream fMemberTemp = null;
            try {
                fMemberTemp = new FileInputStream(file);
                // For a local file, available() gives the remaining byte count, so this acts as
                // the size check.
                if (fMemberTemp.available() <= MAX_REGISTRY_FILE_SIZE) {
                    LineNumberReader myreader =
                            new LineNumberReader(new InputStreamReader(fMemberTemp));
                    String inline;
                    while ((inline = myreader.readLine()) != null) {
                        if (type.equals(RegistryType.Installed)) {
                            // Lines that valueOf cannot turn into a record (null) are skipped; the
                            // key is rebuilt from the record's own id, version and version code.
                            PluginData data = PluginData.valueOf(inline);
                            if (data != null) {
                                // File records are merged into the table; a key already in memory
                                // is replaced by the file's record.
                                installedPlugins.put(new PluginServiceUtils.PluginObserver(
                                        data.getID(), data.getVersion(), data.getVersionCode()),
                                        data);
                            }
                        } else if (type.equals(RegistryType.Pushed)) {
                            // A line without the separator throws here; the catch below ends the
                            // read, records already read stay, and the table is still marked
                            // loaded.
                            String[] pushedStr = inline.split(PUSHED_PLUGIN_INNER_SEPARATOR);
                            // Boolean.valueOf yields true only for "true" in any letter case;
                            // anything else is false.
                            pushedPlugins.put(pushedStr[0], Boolean.valueOf(pushedStr[1]));
                        }

                    }
                    myreader.close();
                } else {
                    // An oversized file is replaced by an empty one, so the table starts from what
                    // is in memory.
                    file.delete();
                    file.createNewFile();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (fMemberTemp != null) {
                    try {
                        fMemberTemp.close();
                    } catch (Throwable e) {
                    }
                }
            }
        }
        // The flag is set after every outcome, including a failed read, so a failed file is not
        // retried until destroy.
        if (type.equals(RegistryType.Installed)) {
            installedLoaded = true;
        } else if (type.equals(RegistryType.Pushed)) {
            pushedLoaded = true;
        }
    }

    private static void saveInstalledPlugins(
            Map<PluginServiceUtils.PluginObserver, PluginData> dataMap, String path) {
        StringBuffer sb = new StringBuffer();
        // Copies the values first, so the loop works on a fixed snapshot; line order follows
        // HashMap order.
        Vector<PluginData> vetor = new Vector<PluginData>(dataMap.values());
        for (int i = 0; i < vetor.size(); ++i) {
            // One record per line, in the text form that PluginData.valueOf reads back in
            // loadRegistry.
            sb.append(vetor.get(i).toFileWriteString() + "\n");
        }
        writeRegistryFile(sb.toString(), path);
    }

    private static void savePushedPlugins(HashMap<String, Boolean> pushedMap, String path) {
        StringBuffer sb = new StringBuffer();
        for (String pkey : pushedMap.keySet()) {
            // Writes "id@@true" or "id@@false" per line, the form loadRegistry splits on the
            // separator.
            sb.append(pkey + PUSHED_PLUGIN_INNER_SEPARATOR + pushedMap.get(pkey) + "\n");
        }
        writeRegistryFile(sb.toString(), path);
    }

    private static void writeRegistryFile(String content, String path) {
        FileOutputStream fos = null;
        try {
            // Creates the registry directory when it is missing, so the first save works on a
            // fresh install.
            File parentDir = new File(PluginServiceUtils.getPluginRegistryDirPath());
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            File file = new File(path);
            if (file.exists()) {
                // The old file is deleted and recreated, so each save replaces the whole content.
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(path);
            // getBytes uses the platform default charset, the same one the reader in loadRegistry
            // decodes with. Any failure during the write is ignored, and the in-memory tables are
            // unchanged.
            fos.write(content.getBytes());
        } catch (Throwable e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Clears the in-memory tables and the loaded flags, so the installed and pushed files are read
     * again on next use. Builtin records are kept.
     */
    public static void destroy() {
        if (null != installedPlugins) {
            installedPlugins.clear();
            installedLoaded = false;
        }
        // Need tables exist only in memory, so after this they are empty until addUpdateInfo or
        // the status methods fill them again.
        needUpdatePlugins.clear();
        needInstallPlugins.clear();
        pushedPlugins.clear();
        pushedLoaded = false;
    }

}
