/*
 * Represents one menu entry: an id, title and icon resource ids, plus enabled and tip flags.
 * Entries are created only through Menu.add, which ties each to its menu. A click is routed back
 * through the menu, which may hide itself before calling its item listener.
 */
package com.baidu.lappgui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MenuItem {
    public static final int NO_ID = -1;
    private Menu mMenu;
    private int mId = NO_ID;
    private int mTitleResId = -1;
    private int mIconResId = -1;
    private boolean mEnabled = true;
    private boolean mShowTip = false;

    MenuItem(Menu menu, int id, int titleRes, int iconRes) {
        this.mMenu = menu;
        mId = id;
        mTitleResId = titleRes;
        mIconResId = iconRes;
    }

    public Menu getMenu() {
        return mMenu;
    }

    public int getId() {
        return mId;
    }

    public int getTitleId() {
        return mTitleResId;
    }

    public int getIconId() {
        return mIconResId;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean isShowTip() {
        return mShowTip;
    }

    public void setShowTip(boolean showTip) {
        this.mShowTip = showTip;
    }

    public CharSequence getTitle(Context context) {
        // A resource id of -1 means none. For example, an item added with titleRes -1 returns a
        // null title instead of attempting a resource lookup.
        return mTitleResId != -1 ? context.getResources().getString(mTitleResId) : null;
    }

    public Drawable getIcon(Context context) {
        return mIconResId != -1 ? context.getResources().getDrawable(mIconResId) : null;
    }

    public void performClick() {
        if (mMenu != null) {
            // The menu hides itself first if dismiss-on-touch is set, then calls its item listener
            // with this item.
            mMenu.performItemClick(this);
        }
    }
}
