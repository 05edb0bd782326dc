/*
 * Abstract base for runnable loaders. init stores the application context, the URL and a listener.
 * A subclass's run then opens a stream for that URL and reports through onStart, onDealStream,
 * onError and onFinish. The Scheme enum recognises a URL's prefix, and its crop method strips that
 * prefix to leave the path or name a loader opens. init must be called before run.
 */
package com.baidu.lappgui.tasks;

import android.content.Context;

import java.io.InputStream;

public abstract class LoadTask implements Runnable {

    public enum Scheme {

        /* Remote URI. */
        HTTP("http"),

        /* Remote URI. */
        HTTPS("https"),

        /* Local file URI. */
        FILE("file"),

        /* Local URI. */
        CONTENT("content"),

        /* Local URI. */
        ASSETS("assets"),

        /* Local URI. */
        DRAWABLE("drawable"),

        /* Unknown */
        UNKNOWN("");

        private String mScheme;

        private String mUriPrefix;

        private Scheme(String scheme) {
            mScheme = scheme;
            mUriPrefix = scheme + "://";
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s.belongsTo(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.startsWith(mUriPrefix);
        }

        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(String.format(
                        "URI [%1$s] doesn't have expected scheme [%2$s]", uri, mScheme));
            }
            return uri.substring(mUriPrefix.length());
        }
    }

    public interface OnLoadListener {

        public void onStart();

        public void onDealStream(InputStream is);

        public void onError();

        public void onFinish();
    }

    protected Context mContext;

    protected OnLoadListener mListener;

    protected String mUrl;

    public void init(Context context, String url, OnLoadListener onLoadListener) {
        // Only the application context is kept, so a task that outlives an Activity does not hold
        // on to it. The context passed in must not be null.
        mContext = context.getApplicationContext();
        mUrl = url;
        mListener = onLoadListener;
    }
}
