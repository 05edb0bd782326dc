/*
 * Resolves a plugin's icon by decoding the file at its icon path. It falls back to a shared
 * default when the path is null or empty, decoding yields null, or decoding runs out of memory.
 */
package com.baidu.lappgui.plugin;

import android.graphics.drawable.Drawable;

import com.baidu.lappgui.util.GuiLog;
import com.baidu.sumeru.lightapp.plugin.PluginData;

class PluginIconLoader {

    private static final String TAG = "PluginIconLoader";

    /**
     * Null until setDefaultIcon runs, so getIcon can return null then.
     */
    private static Drawable sDefaultIcon;

    public static void setDefaultIcon(Drawable icon) {
        sDefaultIcon = icon;
    }

    public static Drawable getIcon(PluginData plugin){
        Drawable drawable = null;

        String path = plugin.getIconPath();
        GuiLog.d(TAG, "PluginIconPath: " +  path);
        if(null != path && path.length() > 0){

            try {
                drawable = Drawable.createFromPath(path);
            }
            catch (OutOfMemoryError e) {
                System.gc();
                GuiLog.e(TAG, "catch OutOfMemoryError");
            }

        }

        if (drawable == null){
            drawable = sDefaultIcon;
        }

        return drawable;
    }

}
