/*
 * Creates and caches DexClassLoaders for plugin APKs located through Locator. Two static caches
 * are kept: one by plugin name, holding the newest known Meta with its loader, and one by exact
 * Meta. An imprecise Meta goes through the name cache, and on a miss a loader is built and
 * recorded under the fresh Meta's name. A precise Meta uses the Meta cache. The loaders resolve
 * native libraries from the plugin's own native lib directory, by CPU ABI.
 */
package com.baidu.sumeru.nuwa.utils;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.baidu.sumeru.lightapp.plugin.Locator;
import com.baidu.sumeru.lightapp.plugin.Locator.Meta;
import com.baidu.sumeru.lightapp.sdk.LogUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;

public class ClassLoaderUtils {
    /**
     * Maps a plugin name to the Meta it was recorded for and its loader; an existing entry is
     * replaced only by a newer Meta.
     */
    private static HashMap<String, Pair<Meta, ClassLoader>> namedLoaders = new HashMap();
    /**
     * Keyed by Meta, so lookups depend on Meta's equals and hashCode.
     */
    private static HashMap<Meta, ClassLoader> metaLoaders = new HashMap();

    /**
     * Returns a cached or newly built loader, or null when the name is null or no loader can be
     * built.
     */
    public static ClassLoader getDynamicPluginClassLoader(Context context, Meta meta) {
        Object cm = null;
        Pair loaderPair;
        String freshMetaName;
        boolean shouldUpdate;
        Meta freshMeta;
        if (!meta.isPrecise()) {
            freshMetaName = meta.getName();
            if (freshMetaName == null) {
                return (ClassLoader) cm;
            }

            loaderPair = (Pair) namedLoaders.get(freshMetaName);
            if (loaderPair != null) {
                cm = (ClassLoader) loaderPair.second;
            }

            // A cached pair whose loader is null counts as a miss, so creation is retried on the
            // next call.
            if (cm == null) {
                cm = createLoader(context, new Meta(freshMetaName));
                // The loader is recorded under the fresh Meta's name, and nothing is cached when
                // Locator finds no fresh Meta. It is stored when no entry exists, or when it is
                // non-null and the fresh Meta compares newer than the cached one. A null loader
                // can therefore fill only an empty slot.
                freshMeta = Locator.getFreshMeta(freshMetaName);
                if (freshMeta != null) {
                    freshMetaName = freshMeta.getName();
                    shouldUpdate = false;
                    loaderPair = (Pair) namedLoaders.get(freshMetaName);
                    if (loaderPair != null) {
                        Meta currentFreshMeta = (Meta) loaderPair.first;
                        shouldUpdate = cm != null && currentFreshMeta != null && freshMeta.compareTo(currentFreshMeta) > 0;
                    } else {
                        shouldUpdate = true;
                    }
                    if (shouldUpdate) {
                        namedLoaders.put(freshMetaName, new Pair(freshMeta, cm));
                    }
                }
            }
        } else {
            // A failed build caches null here, which the null check above treats as a miss next
            // time.
            cm = metaLoaders.get(meta);
            if (cm == null) {
                cm = createLoader(context, meta);
                metaLoaders.put(meta, (ClassLoader) cm);
            }
        }

        return (ClassLoader) cm;
    }

    private static ClassLoader getDynamicPluginClassLoader(Context context, String pluginName, String pluginVersionCode) {
        return getDynamicPluginClassLoader(context, new Meta(pluginName, pluginVersionCode));
    }

    /**
     * Name-only lookup that follows the same miss, create and update rules as the imprecise branch
     * above.
     */
    private static ClassLoader loadNamedLoader(Context context, String name) {
        ClassLoader cl = null;
        boolean shouldUpdate;
        if (name == null) {
            return cl;
        } else {
            Pair loaderPair = (Pair) namedLoaders.get(name);
            if (loaderPair != null) {
                cl = (ClassLoader) loaderPair.second;
            }

            if (cl == null) {
                cl = createLoader(context, new Meta(name));
                Meta defaultMeta = Locator.getFreshMeta(name);
                if (defaultMeta != null) {
                    name = defaultMeta.getName();
                    shouldUpdate = false;
                    loaderPair = (Pair) namedLoaders.get(name);
                    if (loaderPair != null) {
                        Meta currentDefaultMeta = (Meta) loaderPair.first;
                        shouldUpdate = cl != null && currentDefaultMeta != null && defaultMeta.compareTo(currentDefaultMeta) > 0;
                    } else {
                        shouldUpdate = true;
                    }

                    if (shouldUpdate) {
                        namedLoaders.put(name, new Pair(defaultMeta, cl));
                    }
                }
            }

            return cl;
        }
    }

    /**
     * Returns null when the APK file is missing or the loader constructor throws; the
     * optimized-dex directory is created first when absent.
     */
    private static ClassLoader createLoader(Context context, Meta meta) {
        ClassLoader cl = null;
        String pluginApkPath = Locator.getApkPath(meta);
        File apkFile = new File(pluginApkPath);
        if (apkFile.exists()) {
            String pluginOdexPath = Locator.getOdexFilePath(context, meta);
            File odexDirFile = new File(pluginOdexPath);
            if (!odexDirFile.exists()) {
                odexDirFile.mkdirs();
            }

            try {
                // Native libraries default to the app data dir's lib folder. The parent is this
                // class's own loader, so classes it can see are shared with plugins.
                cl = new PluginClassLoader(context, meta.getName(), meta, pluginApkPath, pluginOdexPath, context.getApplicationInfo().dataDir + "/lib", ClassLoaderUtils.class.getClassLoader());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return cl;
    }

    /**
     * Stores the pair when the name is new, or when cl is non-null and meta compares newer than
     * the cached Meta.
     */
    private static void cacheNamedLoader(Meta meta, ClassLoader cl) {
        if (meta != null) {
            String name = meta.getName();
            boolean shouldUpdate = false;
            Pair defaultPair = (Pair) namedLoaders.get(name);
            if (defaultPair != null) {
                Meta currentDefaultMeta = (Meta) defaultPair.first;
                shouldUpdate = cl != null && currentDefaultMeta != null && meta.compareTo(currentDefaultMeta) > 0;
            } else {
                shouldUpdate = true;
            }

            if (shouldUpdate) {
                namedLoaders.put(name, new Pair(meta, cl));
            }
        }

    }

    private static void cacheMetaLoader(Meta meta, ClassLoader cl) {
        metaLoaders.put(meta, cl);
    }

    /**
     * Loader for one plugin APK that keeps the plugin's Meta in order to locate its native library
     * directory.
     */
    private static final class PluginClassLoader extends DexClassLoader {
        public static final String libDirName = "so";
        Context appContext;
        Meta meta;
        String pluginName;
        public String tag;

        private PluginClassLoader(Context context, String pluginName, Meta meta, String pluginApkPath, String pluginOdexPath, String defaultLibDir, ClassLoader classloader) {
            super(pluginApkPath, pluginOdexPath, defaultLibDir, classloader);
            this.tag = "PluginClassLoader";
            LogUtils.d(this.tag, "Create PluginClassLoader for plugin: %s version: %s and dexpath: %s", new Object[]{meta.getName(), meta.getVersion(), pluginApkPath});
            this.appContext = context.getApplicationContext();
            this.pluginName = pluginName;
            this.meta = meta;
        }

        /**
         * Checks the primary ABI folder, then the secondary one. If neither file exists, the ABI
         * segment is empty and that path is still returned. For example, foo found under
         * armeabi-v7a gives <native lib dir>/armeabi-v7a/libfoo.so.
         */
        public final String findLibrary(String libraryName) {
            String ciAb = "";
            if ((new File(this.buildLibraryPath(libraryName, Build.CPU_ABI))).exists()) {
                ciAb = Build.CPU_ABI;
            } else if ((new File(this.buildLibraryPath(libraryName, Build.CPU_ABI2))).exists()) {
                ciAb = Build.CPU_ABI2;
            }

            LogUtils.d(this.tag, "CPU_ABI=" + Build.CPU_ABI + " CPU_ABI2=" + Build.CPU_ABI2 + " archDir=" + ciAb);

            String libraryPath = this.buildLibraryPath(libraryName, ciAb);
            LogUtils.d(this.tag, "findLibrary: " + libraryPath);
            return libraryPath;
        }

        /**
         * System.mapLibraryName adds the platform prefix and suffix to the bare library name.
         */
        private String buildLibraryPath(String libraryName, String CPU_ABIXXX) {
            return Locator.getNativeLibDirPath(this.meta) + "/" + CPU_ABIXXX + "/" + System.mapLibraryName(libraryName);
        }
    }
}
