/*
 * Engine subclasses implement every method; setCustomData lets callers attach any object to an
 * entry, and getCustomData reads it back.
 */
package com.baidu.webkit.sdk;

import android.graphics.Bitmap;

/**
 * One entry of a BWebBackForwardList.
 */
public abstract class BWebHistoryItem {
    public abstract int getId();

    public abstract String getUrl();

    public abstract String getOriginalUrl();

    public abstract String getTitle();

    public abstract Bitmap getFavicon();

    public abstract String getTouchIconUrl();

    public abstract Object getCustomData();

    public abstract void setCustomData(Object data);
}
