/*
 * Keeps decoded bitmaps by url in an LruCache whose limit is counted in bytes; when it is full,
 * the least recently used bitmaps are evicted.
 */
package com.baidu.lappgui.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, an eighth of the app's memory class, sized by bytes.
 */
public class LruBitmapCache {
    private final LruCache<String, Bitmap> mCache;

    public LruBitmapCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager a memory class of 16 is used, giving 16 * 1024 * 1024 / 8 =
        // 2097152 bytes.
        int memClass = am != null ? am.getMemoryClass() : 16;
        int size = memClass * 1024 * 1024 / 8;
        mCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times rows; e.g. 100 by 100 in ARGB_8888 is 400 * 100 = 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap get(String url) {
        return url == null ? null : mCache.get(url);
    }

    /**
     * A null key or bitmap (failed decode) is not kept.
     */
    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            mCache.put(url, bitmap);
        }
    }
}
