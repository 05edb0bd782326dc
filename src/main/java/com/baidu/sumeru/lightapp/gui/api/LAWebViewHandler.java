/*
 * Process-wide slot for a single OnScrollChangedListener. Setting one replaces any earlier
 * listener, and getOnScrollChangedListener returns null until a listener is set, so callers must
 * check before forwarding scroll offsets.
 */
package com.baidu.sumeru.lightapp.gui.api;

/**
 * Holds the listener told when the light app's web view scrolls.
 */
public class LAWebViewHandler {

    public interface OnScrollChangedListener {
        void onWebViewScrollChanged(int l, int t, int oldl, int oldt);
    }

    private static LAWebViewHandler sInstance = null;

    private OnScrollChangedListener mListener = null;

    public static synchronized LAWebViewHandler getInstance() {
        if (sInstance == null) {
            sInstance = new LAWebViewHandler();
        }
        return sInstance;
    }

    public OnScrollChangedListener getOnScrollChangedListener() {
        return mListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }
}
