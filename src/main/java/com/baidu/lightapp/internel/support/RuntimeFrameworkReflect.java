/*
 * Loads classes from the runtime APK through DexClassLoader instances and calls into that runtime
 * by reflection. getRuntimeClassLoader caches one shared loader that getClass and the plugin
 * helpers use, so the framework sees one set of Class objects. getTempClassLoader offers a
 * separate loader with its own dex folder for lookups made before the shared loader exists. Every
 * public lookup catches Throwable and returns null instead of failing.
 */
package com.baidu.lightapp.internel.support;

import android.content.Context;
import android.content.ContextWrapper;

import com.baidu.android.silentloader.SilentClassloader;
import com.baidu.lightapp.internel.LightAppRuntimeEnvironment;
import com.baidu.lightapp.internel.util.ReflectUtils;

import dalvik.system.DexClassLoader;

import java.io.File;

public class RuntimeFrameworkReflect {

    private static ClassLoader runtimeClassLoader = null;
    private static ClassLoader tempClassLoader = null;

    /**
     * 维持一份全局的runtimeClassLoader, 使得框架内部所有的对象使用的都是同一份类
     */
    public synchronized static ClassLoader getRuntimeClassLoader(Context context) {
        // Built once and cached. Optimized dex goes to the private runtime_dex folder, and the
        // parent is this class's loader, so classes it can already see resolve through the parent
        // first.
        if (runtimeClassLoader == null) {
            File dexDir = context.getDir("runtime_dex", Context.MODE_PRIVATE);
            if (!dexDir.exists()) {
                dexDir.mkdirs();
            }

            File runtimeDex = new File(LightAppRuntimeEnvironment.getRuntimeApkPath(context));

            runtimeClassLoader = new DexClassLoader(LightAppRuntimeEnvironment.getRuntimeApkPath(context), dexDir.getAbsolutePath(), null,
                    RuntimeFrameworkReflect.class.getClassLoader());
            try {
                if (runtimeClassLoader != null) {
                    // Also appends the loader to the app's class lookup through SilentClassloader.
                    // This needs a ContextWrapper; a failure is printed and the loader stays
                    // cached.
                    SilentClassloader.appendLast((ContextWrapper) context, runtimeClassLoader);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return runtimeClassLoader;
    }

    private synchronized static ClassLoader getTempClassLoader(Context context) {

        // Once the shared loader exists it is always preferred, so the temp loader is built and
        // used only before that.
        if (runtimeClassLoader != null) {
            return runtimeClassLoader;
        } else {

            // The temp folder is cleared only when the temp loader is first built, removing
            // optimized dex from earlier runs.
            if (tempClassLoader == null) {
                // 先清空
                File dexDir = context.getDir("runtime_dex_temp", Context.MODE_PRIVATE);
                if (!dexDir.exists()) {
                    dexDir.mkdirs();
                } else {
                    File[] all = dexDir.listFiles();
                    for (File f : all) {
                        f.delete();
                    }
                }
                // runtime APK 不存在时无法加载
                File runtimeDex = new File(LightAppRuntimeEnvironment.getRuntimeApkPath(context));
                // Returns null without caching anything, so a later call tries again once the APK
                // is present.
                if (runtimeDex.exists() == false) {
                    return null;
                }
                // 生成一份临时的Dex来加载APK的类
                tempClassLoader = new DexClassLoader(LightAppRuntimeEnvironment.getRuntimeApkPath(context), dexDir.getAbsolutePath(), null,
                        RuntimeFrameworkReflect.class.getClassLoader());
            }

            return tempClassLoader;
        }
    }

    /**
     * get class from the temporary classLoader
     */
    public static Class getClassNoCache(Context context, String className) {
        Class cls = null;
        try {
            // If the temp loader is null, forName gets a null loader and searches only the
            // bootstrap loader; the error is printed and null returned.
            cls = Class.forName(className, true, getTempClassLoader(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cls;
    }

    /**
     * get class from the runtime classLoader
     */
    public static Class getClass(Context context, String className) {

        Class cls = null;
        try {
            cls = Class.forName(className, true, getRuntimeClassLoader(context));

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return cls;
    }

    /**
     * reset runtime classLoader
     */
    public static void resetRuntimeClassLoader(Context context) {
        // Already loaded classes keep their old loader, and the next getClass builds a new one
        // with distinct Class objects for the same names. The temp loader is left unchanged.
        runtimeClassLoader = null;
        LightAppRuntimeEnvironment.delRuntimeDex(context);
    }


    public static ClassLoader getPluginClassLoader(Context context, String pluginName, String version) {

        ClassLoader pluginClassLoader = null;
        try {
            // Both plugin helpers depend on getClass and swallow every Throwable, so a missing
            // runtime, class or method gives null.
            Class<?> ClassLoaderUtilsClass = getClass(context, "com.baidu.sumeru.nuwa.utils.ClassLoaderUtils");

            pluginClassLoader =
                    ReflectUtils.invokeWithResult(ClassLoaderUtilsClass, null, "getDynamicPluginClassLoader", new Class<?>[] {
                            Context.class, String.class, String.class }, new Object[] { context, pluginName, version }, null);
        } catch (Throwable e) {
        }
        return pluginClassLoader;
    }

    /**
     * 获取Plugin APK路径
     */
    public static String getPluginApkPath(Context context, String pluginName, String version) {

        String apkPath = null;
        try {
            apkPath =
                    ReflectUtils.invokeWithResult(getClass(context, "com.baidu.sumeru.lightapp.plugin.Locator"), null, "getApkPath",
                            new Class<?>[] { String.class, String.class }, new Object[] { pluginName, version }, null);
        } catch (Throwable e) {
        }
        return apkPath;
    }
}
