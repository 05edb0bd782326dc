/*
 * Presents an engine WebHistoryItem as an SDK BWebHistoryItem, with every getter and setCustomData
 * forwarding directly to the wrapped item.
 */
package com.baidu.zeus;

import android.graphics.Bitmap;

import com.baidu.webkit.sdk.BWebHistoryItem;

public class WebHistoryItemProxy extends BWebHistoryItem {

    /**
     * No null check here or in the constructor, so a null item makes every method throw
     * NullPointerException.
     */
    private WebHistoryItem mItem;

    public WebHistoryItemProxy(WebHistoryItem item) {
        mItem = item;
    }

    @Override
    public Bitmap getFavicon() {
        return mItem.getFavicon();
    }

    @Override
    public int getId() {
        return mItem.getId();
    }

    @Override
    public String getOriginalUrl() {
        return mItem.getOriginalUrl();
    }

    @Override
    public String getTitle() {
        return mItem.getTitle();
    }

    @Override
    public String getUrl() {
        return mItem.getUrl();
    }

    @Override
    public String getTouchIconUrl() {
        return mItem.getTouchIconUrl();
    }

    @Override
    public Object getCustomData() {
        return mItem.getCustomData();
    }

    @Override
    public void setCustomData(Object data) {
        // Writes go through to the wrapped engine item, so other holders of that same item see the
        // new data.
        mItem.setCustomData(data);
    }
}
