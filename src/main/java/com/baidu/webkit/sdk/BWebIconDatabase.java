/*
 * An engine subclass opens the store at a path and serves icons. Request methods return nothing,
 * and icons arrive later through BIconListener.
 */
package com.baidu.webkit.sdk;

import android.content.ContentResolver;
import android.graphics.Bitmap;

/**
 * The current engine's store of site icons.
 */
public abstract class BWebIconDatabase {

    public interface BIconListener {
        void onReceivedIcon(String url, Bitmap icon);
    }

    public abstract void open(String path);

    public abstract void close();

    public abstract void removeAllIcons();

    public abstract void requestIconForPageUrl(String url, BIconListener listener);

    public abstract void bulkRequestIconForPageUrlSuper(ContentResolver cr, String where,
            BIconListener listener);

    /**
     * retain and release take the page URL, not an icon URL.
     */
    public abstract void retainIconForPageUrl(String url);

    public abstract void releaseIconForPageUrl(String url);
}
