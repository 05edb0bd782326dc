/*
 * Compares the running SDK_INT with API levels 9 (Gingerbread) and 11 (Honeycomb).
 */
package com.baidu.lappgui.util;

import android.os.Build;

/**
 * Checks of the running platform version.
 */
public class APIUtils {

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;
    }
}
