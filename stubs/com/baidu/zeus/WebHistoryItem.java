/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebHistoryItem. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. A plain record of one history entry (the
 * engine fills it) with the members the proxies call.
 */
package com.baidu.zeus;

import android.graphics.Bitmap;

public class WebHistoryItem {
    /**
     * Nothing in this stub ever sets these fields, so every getter gives null or 0 unless
     * setCustomData was called. The engine's own items carry the visited page's URL, title and
     * icon.
     */
    private int mId;
    private String mUrl;
    private String mOriginalUrl;
    private String mTitle;
    private Bitmap mFavicon;
    private String mTouchIconUrl;
    private Object mCustomData;

    public int getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public Bitmap getFavicon() {
        return mFavicon;
    }

    public String getTouchIconUrl() {
        return mTouchIconUrl;
    }

    public Object getCustomData() {
        return mCustomData;
    }

    public void setCustomData(Object data) {
        mCustomData = data;
    }
}
