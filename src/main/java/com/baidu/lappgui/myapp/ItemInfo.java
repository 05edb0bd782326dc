/*
 * Wraps a LightAppInfo, which may not be null, as a launcher item, forwarding every getter and the
 * comparison to it so items sort exactly as their sources do.
 */
package com.baidu.lappgui.myapp;

import android.graphics.drawable.Drawable;

import com.baidu.lappgui.data.LightAppInfo;

/**
 * The item info of each item of launcher.
 */
public final class ItemInfo implements Comparable<ItemInfo> {

    private LightAppInfo mSource;

    /**
     * Constructor.
     * 
     * @param source The application info, can't be null.
     */
    public ItemInfo(LightAppInfo source) {
        if (source == null) {
            // Only reached with a null source, so the message always ends in "null".
            throw new NullPointerException("The source can't be null, source is " + source);
        }

        this.mSource = source;
    }

    public String getAppid() {
        return mSource.getAppid();
    }

    public String getTitle() {
        return mSource.getTitle();
    }

    public boolean isNew() {
        return mSource.isNew();
    }

    public String getUrl() {
        // Returns the source's logo URL.
        return mSource.getLogoUrl();
    }

    public Drawable getIcon() {
        return mSource.getIcon();
    }

    public int getIconSize() {
        return mSource.getIconSize();
    }

    public boolean isRemovable() {
        return mSource.isRemovable();
    }

    public boolean isDeleted() {
        return mSource.isDeleted();
    }

    public LightAppInfo getSource() {
        return mSource;
    }

    @Override
    public int compareTo(ItemInfo another) {
        // Passing null throws, since getSource is called on the argument.
        return mSource.compareTo(another.getSource());
    }
}
