package com.baidu.lappgui.blend.component.common;

import android.content.Context;

import com.baidu.sumeru.blend.utils.BlendCommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Helpers of the native components.
 */
public class Utils {

    /**
     * The runtime's colour parser: "transparent" is 0, a bad colour falls back to black.
     */
    public static int parseColorSafely(String color) {
        return BlendCommonUtils.parseColorSafely(color);
    }

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * The image loader, given its default configuration on first use.
     */
    public static synchronized ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }
}
