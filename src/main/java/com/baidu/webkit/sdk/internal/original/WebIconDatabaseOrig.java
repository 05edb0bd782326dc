/*
 * Presents the platform WebIconDatabase as a BWebIconDatabase through one lazily created shared
 * instance. Client icon listeners are wrapped in IconListenerOrigImpl so icons delivered by the
 * platform reach them. The bulk request is reached by reflection.
 */
package com.baidu.webkit.sdk.internal.original;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

import com.baidu.webkit.sdk.BWebIconDatabase;
import com.baidu.webkit.sdk.internal.ReflectUtils;

public class WebIconDatabaseOrig extends BWebIconDatabase {

	private static WebIconDatabaseOrig sInstance = null;

	public static BWebIconDatabase getInstance() {
		if (sInstance == null) {
			sInstance = new WebIconDatabaseOrig();
			// When the platform returns no database, the new wrapper is dropped and null is
			// returned; the next call tries again instead of caching a wrapper around nothing.
			if (sInstance.mIconDatabase == null) {
				sInstance = null;
			}
		}
		return sInstance;
	}

	private WebIconDatabase mIconDatabase = null;

	private WebIconDatabaseOrig() {
		mIconDatabase = WebIconDatabase.getInstance();
	}

	/**
	 * Inner class, so each listener holds its enclosing database wrapper; the icon URL and bitmap
	 * go to the client unchanged.
	 */
	class IconListenerOrigImpl implements WebIconDatabase.IconListener {

		private BIconListener mClientListener = null;

		public IconListenerOrigImpl(BIconListener clientListener) {
			mClientListener = clientListener;
		}

		@Override
		public void onReceivedIcon(String url, Bitmap icon) {
			mClientListener.onReceivedIcon(url, icon);
		}

	}

	@Override
	public void requestIconForPageUrl(String url, BIconListener listener) {
		// A null client listener is passed to the platform as a null listener.
		IconListenerOrigImpl listenerOrig = null;
		if (listener != null) {
			listenerOrig = new IconListenerOrigImpl(listener);
		}
		mIconDatabase.requestIconForPageUrl(url, listenerOrig);
	}

	@Override
	public void open(String path) {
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
	public void bulkRequestIconForPageUrlSuper(ContentResolver cr, String where,
			BIconListener l) {

		// The argument types in the lookup must match the platform signature exactly, listener
		// interface included, for the reflective call to find the method.
		WebIconDatabase.IconListener listener = null;

		if (l != null) {
			listener = new IconListenerOrigImpl(l);
		}

		ReflectUtils.invoke(WebIconDatabase.class, mIconDatabase,
				"bulkRequestIconForPageUrl", new Class[] { ContentResolver.class,
						String.class, WebIconDatabase.IconListener.class},
				new Object[] { cr, where, listener});

	}

}
