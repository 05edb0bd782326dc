/*
 * Chooses and caches the class loader used to reach engine classes by reflection, and records why
 * loading failed in a shared BLoadErrorCode. setLoadType must run first: it builds sClassLoader
 * from the engine jar in the lib path, from the engine package's APK, or from the current
 * package's APK. loadClass then resolves names through that loader, or through the default loader
 * if none is set. reset clears the loaders, the error code and every static engine proxy in the
 * package so the next load starts from scratch.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.BLoadErrorCode;
import com.baidu.webkit.sdk.internal.FileUtils;
import com.baidu.webkit.sdk.internal.LogUtils;
import com.baidu.webkit.sdk.internal.ReflectUtils;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtilsZeus {

    /**
     * sZeusClassLoader caches the first engine loader that was built, and sClassLoader is the one
     * loadClass uses. The builder methods return the cached loader whatever its source, so a new
     * load type has no effect until resetSelf runs.
     */
    private static ClassLoader sZeusClassLoader = null;
    private static ClassLoader sClassLoader = null;
    /**
     * Shared error record tagged zeus; each failure overwrites it with a numeric code and detail
     * text.
     */
    private static BLoadErrorCode sLoadErrorCode = BLoadErrorCode.none("zeus");

    private final static String SUPER_METHOD_POSTFIX = "Super";


    static void resetSelf() {
        // function:
        //    to reset this object
        // params:
        // return:

        sZeusClassLoader = null;
        sClassLoader  = null;
        sLoadErrorCode.unset("zeus");
    }

    /**
     * Also clears every cached static proxy, so objects built from an older engine are not reused
     * after it is replaced or removed.
     */
    static void reset() {
        // function:
        //    to reset this object
        // params:
        // return:

        resetSelf();
        WebKitVersionZeus.reset();
        CacheManagerGlobalZeus.reset();
        CookieManagerGlobalZeus.reset();
        MimeTypeMapGlobalZeus.reset();
        MockGeolocationZeus.reset();
        WebSettingsGlobalZeus.reset();
        WebViewGlobalZeus.reset();
        SslCertificateGlobalZeus.reset();
        SslErrorGlobalZeus.reset();
        WebKitInitZeus.reset();
    }

    /**
     * Returns true only when a loader was obtained; on failure sClassLoader is null and a code is
     * recorded: 4 for no context, 7 to 10 for engine not found per type, 11 for an unknown type.
     * The per-type code overwrites any more specific code the builder set, such as 6 for a missing
     * jar. LOAD_FROM_JAR and LOAD_FROM_APK_LIB build the same loader and differ only in the code.
     */
    static boolean setLoadType(Context context, LoadType type) {
        // function:
        //    set load type
        // params: type:
        // return: result
        //

        boolean result = false;
        if (context == null) {
            sClassLoader = null;
            sLoadErrorCode.set(
                    4, "parameter context is invalid");
        } else {
            String path;
            switch (type) {
                case LOAD_FROM_JAR: {
                    sClassLoader = getZeusClassLoaderJar(context);
                    if (sClassLoader == null) {
                        path = ZeusConstants.getEngineLibPath() + "com.baidu.zeus.jar";
                        sLoadErrorCode.set(
                                7,
                                "zeus engine not found, JAR path = " + path);
                    }
                    break;
                }
                case LOAD_FROM_APK:
                    sClassLoader = getZeusClassLoaderApk(context, ZeusConstants.getEnginePkgName());
                    if (sClassLoader == null) {
                        path = UtilsZeus.getZeusEngineApkPath(
                                context, ZeusConstants.getEnginePkgName());
                        sLoadErrorCode.set(
                                8,
                                "zeus engine not found, APK path = " + path);
                    }
                    break;
                case LOAD_FROM_CURPKG:
                    sClassLoader = getZeusClassLoaderApk(context, context.getPackageName());
                    if (sClassLoader == null) {
                        path = UtilsZeus.getZeusEngineApkPath(context, context.getPackageName());
                        sLoadErrorCode.set(
                                9,
                                "zeus engine not found, CURPKG path = " + path);
                    }
                    break;
                case LOAD_FROM_APK_LIB:
                    sClassLoader = getZeusClassLoaderJar(context);
                    if (sClassLoader == null) {
                        path = ZeusConstants.getEngineLibPath() + "com.baidu.zeus.jar";
                        sLoadErrorCode.set(
                                10,
                                "zeus engine not found, APKLIB path = " + path);
                    }
                    break;
                default:
                    sClassLoader = null;
                    sLoadErrorCode.set(
                            11,
                            "zeus engine type unknown");
                    break;
            }

            if (sClassLoader != null) {
                result = true;
            }
        }
        return result;
    }


    /**
     * The class is initialized as it loads; a missing class returns null and records code 20
     * instead of throwing. With no loader set, Class.forName uses this class's own loader.
     */
    public static <T> Class<T> loadClass(String clsName) {
        // function:
        //      interface for load class using reflect
        // params: clsName
        //      the class name need to load
        // return: the loaded class, or null
        //

        Class<T> clazz = null;
        try {
            if (sClassLoader != null) {
                clazz = (Class<T>) Class.forName(clsName, true, sClassLoader);
            } else {
                clazz = (Class<T>) Class.forName(clsName);
            }
        } catch (ClassNotFoundException e) {
            LogUtils.dumpException(e);
            sLoadErrorCode.set(20, e.toString());
        }
        return clazz;
    }

    /**
     * Looks up methodName with Super appended, so loadUrl becomes loadUrlSuper, with the given
     * parameter types; on failure it records code 19 with the detail from ReflectUtils.
     */
    public static Method getSuperMethod(Class cls, String methodName,
                Class... parameterTypes) {
        // function:
        //    to get super method from class `cls`,
        //    with special method name `methodName` and parameter list `parameterTypes`
        // params: cls && methodName && parameterTypes
        //
        // return: the method named `methodName` + SUPER_METHOD_POSTFIX,
        //    else null
        //

        final Method ret = ReflectUtils.getMethod(cls, methodName + SUPER_METHOD_POSTFIX, parameterTypes);
        if (ret == null) {
            sLoadErrorCode.set(19, ReflectUtils.getReflectErrorDetailAndReset());
        }
        return ret;
    }

    /**
     * Builds a PathClassLoader over pkgName's engine APK, with this SDK's loader as parent; once a
     * loader is cached, pkgName is ignored.
     */
    private static synchronized ClassLoader getZeusClassLoaderApk(Context context, String pkgName) {
        if (sZeusClassLoader == null) {
            if (context == null) {
                sLoadErrorCode.set(
                        4, "parameter context is invalid");
                return null;
            }
            sZeusClassLoader = new PathClassLoader(
                UtilsZeus.getZeusEngineApkPath(context, pkgName),
                ReflectUtilsZeus.class.getClassLoader());
        }
        return sZeusClassLoader;
    }

    /**
     * Checks in order that the lib path is set (else 5), the context is present (4), the jar
     * exists (6) and the dir is usable (17), then loads the jar with the lib dir also used as the
     * optimized-dex output dir. A null from loadFile is cached as null, so the next call tries
     * again.
     */
    private static synchronized ClassLoader getZeusClassLoaderJar(Context context) {
        ClassLoader ret = null;
        if (sZeusClassLoader == null) {
            final String downloadLibPath = ZeusConstants.getEngineLibPath();
            if (downloadLibPath == null) {
                sLoadErrorCode.set(
                        5, "zeus engine library path null");
                return ret;
            }

            if (context == null) {
                sLoadErrorCode.set(
                        4, "parameter context is invalid");
                return ret;
            }

            if (!FileUtils.fileExists(downloadLibPath + "com.baidu.zeus.jar")) {
                sLoadErrorCode.set(
                        6,
                        "zeus engine library path fault, jar not exists");
                return ret;
            }

            // create dir
            final String optPath = downloadLibPath;
            if (!FileUtils.tryMkDirs(optPath)) {
                sLoadErrorCode.set(
                        17,
                        FileUtils.getFileRwErrorDetailAndReset());
                return ret;
            }
            sZeusClassLoader = loadFile(downloadLibPath + "com.baidu.zeus.jar", optPath, null, context);
        }
        ret = sZeusClassLoader;
        return ret;
    }

    /**
     * Tries a plain DexClassLoader first. If its constructor throws, it opens the jar as a DexFile
     * through Dalvik internals, with optimized output named com.baidu.zeus.dex under outputName.
     * It then puts that DexFile into the first dexElements entry of a PathClassLoader built over
     * the app's own APK. Any of the listed reflection or IO failures returns null.
     */
    public static ClassLoader loadFile(final String sourceName, final String outputName,
                              final String libPath, final Context context) {
        try {
            return new DexClassLoader(sourceName,
                    outputName,
                    libPath,
                    ReflectUtilsZeus.class.getClassLoader());
        } catch (Exception e) {
            try {
                // This DexFile over the app APK only serves as a container; its cookie and file
                // name are replaced below with those of the engine jar.
                final DexFile df = new DexFile(context.getPackageResourcePath());//通过DexFile查到当前的APK中可执行文件
                //STEP 1
                final Class dexFileClass = Class.forName("dalvik.system.DexFile");
                final Method openDexFileMethod =
                        dexFileClass.getDeclaredMethod("openDexFile", String.class, String.class, int.class);
                openDexFileMethod.setAccessible(true);
                final int mCookie = (Integer) openDexFileMethod.invoke(df, sourceName, outputName + File.separator + "com.baidu.zeus.dex", 0);
                final Field mCookieFiled = dexFileClass.getDeclaredField("mCookie");
                mCookieFiled.setAccessible(true);
                mCookieFiled.set(df, mCookie);
                final Field mFileNameField = dexFileClass.getDeclaredField("mFileName");
                mFileNameField.setAccessible(true);
                mFileNameField.set(df, sourceName);

                // A new loader over the app's APK; its first dex element is later pointed at the
                // engine DexFile, so lookups search the engine jar first.
                final ClassLoader dexClassLoader = new PathClassLoader(context.getPackageResourcePath(), ReflectUtilsZeus.class.getClassLoader());

                //STEP 2
                final Class baseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");
                final Field pathListField = baseDexClassLoaderClass.getDeclaredField("pathList");
                pathListField.setAccessible(true);
                final Object pathList = pathListField.get(dexClassLoader);

                //STEP 3
                final Class dexPathListClass = Class.forName("dalvik.system.DexPathList");
                final Field dexElementsMethod = dexPathListClass.getDeclaredField("dexElements");
                dexElementsMethod.setAccessible(true);
                final Object[] dexElements = (Object[]) dexElementsMethod.get(pathList);

                //STEP 4
                if (dexElements.length <= 0) {
                    return null;
                } else {
                    final Class elementClass = Class.forName("dalvik.system.DexPathList$Element");
                    final Field dexFileField = elementClass.getDeclaredField("dexFile");
                    dexFileField.setAccessible(true);
                    dexFileField.set(dexElements[0], df);

                    return dexClassLoader;
                }

            } catch (ClassNotFoundException e1) {
            } catch (NoSuchMethodException e1) {
            } catch (IllegalArgumentException e1) {
            } catch (IllegalAccessException e1) {
            } catch (InvocationTargetException e1) {
            } catch (NoSuchFieldException e1) {
            } catch (IOException e1) {
            }
        }
        return null;
    }

    public static BLoadErrorCode getLoadErrorCode() {
        // function:
        //    return reflect load error code
        // params:
        // return:
        //

        return sLoadErrorCode;
    }

    public enum LoadType {
        /**
         * LOAD_INVALID has no case in setLoadType and so ends with code 11.
         */
        LOAD_INVALID,

        LOAD_FROM_JAR,

        LOAD_FROM_APK,

        LOAD_FROM_CURPKG,

        LOAD_FROM_APK_LIB
    }
}
