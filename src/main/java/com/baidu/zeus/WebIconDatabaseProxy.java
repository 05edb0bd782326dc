/*
 * Exposes the icon database returned by WebIconDatabase.getInstance through the SDK
 * BWebIconDatabase type as a lazily created singleton. getInstance builds the proxy on first use
 * but returns null without caching when the engine supplies no database, so later calls retry the
 * lookup. Database operations forward directly, and the two request methods wrap any SDK listener
 * in an inner adapter so icon results flow from the engine back to the SDK listener.
 */
package com.baidu.zeus;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import com.baidu.webkit.sdk.BWebIconDatabase;

public class WebIconDatabaseProxy extends BWebIconDatabase {

    /**
     * Stays null until a getInstance call finds a non-null engine database.
     */
    private static WebIconDatabaseProxy sInstance = null;
    private WebIconDatabase mIconDatabase = null;

    private WebIconDatabaseProxy() {
        mIconDatabase = WebIconDatabase.getInstance();
    }

    public static WebIconDatabaseProxy getInstance() {
        if (sInstance == null) {
            sInstance = new WebIconDatabaseProxy();
            // Dropping the instance keeps a null engine database from being cached, so each later
            // call retries; callers must handle a null return.
            if (sInstance.mIconDatabase == null) {
                sInstance = null;
            }
        }
        return sInstance;
    }

    @Override
    public void open(String path) {
        // mIconDatabase is non-null for any instance getInstance hands out, since the private
        // constructor is only reached through it.
        mIconDatabase.open(path);
    }

    @Override
    public void close() {
        mIconDatabase.close();
    }

    @Override
    public void removeAllIcons() {
        mIconDatabase.removeAllIcons();
    }

    @Override
    public void retainIconForPageUrl(String url) {
        mIconDatabase.retainIconForPageUrl(url);
    }

    @Override
    public void releaseIconForPageUrl(String url) {
        mIconDatabase.releaseIconForPageUrl(url);
    }

    @Override
    public void requestIconForPageUrl(String url, BIconListener listener) {
        IconListenerZeusImpl listenerZeus = null;
        // A null listener is forwarded as null instead of wrapped.
        if (listener != null) {
            listenerZeus = new IconListenerZeusImpl(listener);
        }
        mIconDatabase.requestIconForPageUrl(url, listenerZeus);
    }

    @Override
    public void bulkRequestIconForPageUrlSuper(ContentResolver cr, String where,
            BIconListener iconListener) {
        IconListenerZeusImpl listener = null;
        if (iconListener != null) {
            listener = new IconListenerZeusImpl(iconListener);
        }
        // The SDK method ending in Super maps onto the engine's bulkRequestIconForPageUrl; cr and
        // where pass through unchanged.
        mIconDatabase.bulkRequestIconForPageUrl(cr, where, listener);
    }

    class IconListenerZeusImpl implements WebIconDatabase.IconListener {
        private BIconListener mClientListener = null;

        public IconListenerZeusImpl(BIconListener clientListener) {
            mClientListener = clientListener;
        }

        @Override
        public void onReceivedIcon(String url, Bitmap icon) {
            // mClientListener is non-null here because both request methods build this adapter
            // only for a non-null listener.
            mClientListener.onReceivedIcon(url, icon);
        }
    }
}
