/*
 * Builds Resources objects that read from an extra resource path, swaps them into an Activity's
 * base context, and picks default theme resource IDs by SDK level. All of this works by reflecting
 * on hidden AssetManager methods and private context fields. getRes and addAssetPath share one
 * lazily cached handle for addAssetPath, and getCookieNames caches its own handle for
 * getCookieName. Every reflective failure is caught, so callers see null, false or an empty list
 * rather than an exception.
 */
package com.baidu.sumeru.nuwa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import com.baidu.sumeru.lightapp.GlobalConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class ResUtils {
    /**
     * Reflective handle for AssetManager.addAssetPath, resolved on first use by getRes or
     * addAssetPath and reused afterwards; it is not synchronized, so concurrent first calls may
     * each resolve it.
     */
    private static Method addAssetPathMethod = null;

    /**
     * Returns Resources over a new AssetManager holding newResPath, with baseRes's display metrics
     * and configuration; returns null when either argument is null or construction throws. A
     * failed addAssetPath is only printed, so the result can still be non-null over an asset
     * manager without the new path.
     */
    public static Resources getRes(Resources baseRes, String newResPath) {
        Resources newRes = null;
        if (baseRes != null && newResPath != null) {
            try {
                AssetManager am = AssetManager.class.newInstance();
                try {
                    if (addAssetPathMethod == null) {
                        addAssetPathMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                        addAssetPathMethod.setAccessible(true);
                    }
                    addAssetPathMethod.invoke(am, newResPath);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                newRes = new Resources(am, baseRes.getDisplayMetrics(), baseRes.getConfiguration());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return newRes;
    }

    /**
     * Lists the asset paths loaded in am by asking the hidden getCookieName for cookies 1, 2, 3
     * and so on, until it returns null or an empty name. Any reflective failure, including an
     * exception for an out-of-range cookie, ends the scan silently. The returned list may
     * therefore be partial, but it is never null.
     */
    private static List<String> getCookieNames(AssetManager am) {
        List<String> cookieNames = new LinkedList<String>();
        if (am != null) {
            try {
                if (getCookieNameMethod == null) {
                    getCookieNameMethod = AssetManager.class.getDeclaredMethod("getCookieName", Integer.TYPE);
                    getCookieNameMethod.setAccessible(true);
                }
                // The loop has no bound of its own; it ends only on the break below or on an
                // exception.
                for (int i = 1; true; ++i) {
                    String cookieName = (String) getCookieNameMethod.invoke(am, i);
                    if (cookieName != null && cookieName.length() > 0) {
                        cookieNames.add(cookieName);
                    } else {
                        break;
                    }
                }
            } catch (Throwable e) {
                // ignore
            }
        }
        return cookieNames;
    }

    /**
     * Lazily cached handle for the hidden getCookieName, used only by getCookieNames.
     */
    private static Method getCookieNameMethod = null;

    /**
     * Adds resPath to an existing asset manager through the same cached handle as getRes; failures
     * are printed and swallowed, so the caller gets no signal.
     */
    private static void addAssetPath(AssetManager assetManager, String resPath) {
        try {
            if (addAssetPathMethod == null) {
                addAssetPathMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                addAssetPathMethod.setAccessible(true);
            }
            addAssetPathMethod.invoke(assetManager, resPath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first field named mBase found on act's class chain as the base Context, then
     * overwrites the first mResources field found on that context's class chain with res. Returns
     * true only when that write happened. It returns false for null arguments, a missing field, a
     * null mBase or a failed access.
     */
    public static boolean setResources(Activity act, Resources res) {
        if (act == null || res == null) {
            return false;
        }
        boolean ret = false;

        Context baseContext = null;
        Class<?> cls = act.getClass();
        // getDeclaredField sees only fields declared on that exact class, so the loop climbs
        // superclasses; a NoSuchFieldException at one level is swallowed and the climb goes on.
        for (; cls != Object.class; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField("mBase");
                if (field != null) {
                    field.setAccessible(true);
                    baseContext = (Context) field.get(act);
                    break;
                }
            } catch (Throwable e) {
                // ignore
            }
        }

        if (baseContext != null) {
            for (cls = baseContext.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
                try {
                    Field field = cls.getDeclaredField("mResources");
                    if (field != null) {
                        field.setAccessible(true);
                        field.set(baseContext, res);
                        ret = true;
                        break;
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        }

        return ret;
    }

    /**
     * Uses the app's targetSdkVersion, or GINGERBREAD when the package lookup fails, so a failed
     * lookup always yields android.R.style.Theme. Example: target 12 gives Theme_Holo, and target
     * 17 gives Theme_DeviceDefault.
     */
    public static int selectDefaultTheme(Context context) {
        int targetSdkVersion = Build.VERSION_CODES.GINGERBREAD;
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            targetSdkVersion = info.targetSdkVersion;
        } catch (Throwable ignore) {
            // Empty
        }
        return chooseTheme(targetSdkVersion, android.R.style.Theme_Holo, android.R.style.Theme_DeviceDefault);
    }

    /**
     * Keys off the device's running SDK level rather than the app's target, and passes
     * GlobalConstants.getDefaultTheme for both newer tiers. Only devices below HONEYCOMB get
     * android.R.style.Theme.
     */
    public static int selectDefaultTheme2(Context context) {
        int targetSdkVersion = android.os.Build.VERSION.SDK_INT;
        return chooseTheme(targetSdkVersion, GlobalConstants.getDefaultTheme(), GlobalConstants.getDefaultTheme());
    }

    /**
     * Below API 11 it returns android.R.style.Theme whatever the arguments; 11 to 13 gives
     * api11Theme, and 14 and above gives api14Theme.
     */
    private static int chooseTheme(int targetSdkVersion,
                                   int api11Theme,
                                   int api14Theme) {
        int theme;
        if (targetSdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            theme = android.R.style.Theme;
        } else if (targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            theme = api11Theme;
        } else {
            theme = api14Theme;
        }
        return theme;
    }
}
