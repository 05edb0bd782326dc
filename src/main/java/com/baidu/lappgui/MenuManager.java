/*
 * Process-wide singleton: init binds a DropMenu to the given activity's menu button, the config
 * and show methods adjust that menu, and item clicks go to whichever listener is set when the
 * click happens. Every method except init and the listener setter does nothing until init has run.
 */
package com.baidu.lappgui;

import android.app.Activity;
import android.view.View;

import com.baidu.lappgui.menu.Menu;
import com.baidu.lappgui.menu.MenuItem;
import com.baidu.lappgui.toolbar.DropMenu;
import com.baidu.lappgui.util.GuiLog;

/**
 * Keeps the host screen's drop-down menu (under the toolbar's menu button) and reports the chosen
 * item by the string id of its title, which is what the selection code compares.
 */
public class MenuManager {
    private static final String TAG = "MenuManager";

    /**
     * Created lazily under the class lock, and it lives for the whole process across host screens.
     */
    private static MenuManager sInstance;

    /**
     * Replaced by each init, so it always holds the menu of the last activity initialised.
     */
    private DropMenu mDropMenu;

    private MenuSelectedListener mListener;

    public interface MenuSelectedListener {
        void onMenuItemSelected(int id);
    }

    private MenuManager() {
    }

    public static synchronized MenuManager getInstance() {
        if (sInstance == null) {
            sInstance = new MenuManager();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        // The id is resolved by name at run time, so the activity's layout must contain
        // runtime_button_menu.
        View anchor = activity.findViewById(ResHelper.getIdByName("runtime_button_menu"));
        mDropMenu = new DropMenu(anchor);
        mDropMenu.setDismissTouchable(true);
        mDropMenu.setOnItemClickListener(new Menu.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {
                // The listener is read when the click happens, so it may be set before or after
                // init; with no listener the click is dropped.
                if (mListener != null) {
                    mListener.onMenuItemSelected(item.getTitleId());
                }
            }
        });
    }

    public void setOnMenuItemSelectedListener(MenuSelectedListener listener) {
        mListener = listener;
    }

    public void setDefaultMenu(boolean canSubscribe) {
        if (mDropMenu != null) {
            mDropMenu.configMenu(DropMenu.TYPE_DEFAULT, canSubscribe);
        }
    }

    public void setShortcutMenu(boolean canSubscribe) {
        if (mDropMenu != null) {
            mDropMenu.configMenu(DropMenu.TYPE_SHORTCUT, canSubscribe);
        }
    }

    /**
     * Style 0 is the menu of a light app; style 1 (no app, or the search site) has Share disabled.
     * The message item shows its tip while there is an unread message.
     */
    public void showMenu(int style) {
        if (mDropMenu == null) {
            return;
        }
        MenuItem share = mDropMenu.findItemById(DropMenu.MENU_SHARE);
        if (share != null) {
            // Any style other than 0 disables Share.
            share.setEnabled(style == 0);
        }
        MenuItem msg = mDropMenu.findItemById(DropMenu.MENU_MESSAGES);
        if (msg != null) {
            // Stays -1 when the lookup throws, so a failure hides the tip instead of stopping the
            // menu.
            long lastUnread = -1;
            try {
                lastUnread = PushController.getInstance().getLastReceivedUnreadMsgTimestamp();
            } catch (Exception e) {
                GuiLog.w(TAG, "unread message time: " + e);
            }
            // Any positive timestamp counts as unread; 0 or less hides the tip.
            msg.setShowTip(lastUnread > 0);
        }
        mDropMenu.show();
    }

    public boolean isMenuShowing() {
        return mDropMenu != null && mDropMenu.isShowing();
    }

    public void hideMenu() {
        if (mDropMenu != null) {
            mDropMenu.hide();
        }
    }

    /**
     * Closes the menu; the next host screen's init builds a new one.
     */
    public void onDestroy() {
        hideMenu();
    }
}
