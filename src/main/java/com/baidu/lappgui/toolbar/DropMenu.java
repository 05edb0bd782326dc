/*
 * A popup menu that drops down below an anchor view, built on the Menu base class. configMenu
 * fills the item list using the MENU_ ids, with titles and icons looked up by resource name
 * through ResHelper. The overrides supply a DropMenuView as the content view, have it lay out the
 * items, and show the popup under the anchor. The vertical offset comes from a dimension that is
 * read once in the constructor.
 */
package com.baidu.lappgui.toolbar;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.menu.Menu;
import com.baidu.lappgui.menu.MenuItem;

import java.util.List;

public class DropMenu extends Menu {

    public static final int MENU_CENTER = 1;
    public static final int MENU_EXIT = 7;
    public static final int MENU_HOME = 8;
    public static final int MENU_MESSAGES = 4;
    public static final int MENU_MYAPP = 9;
    public static final int MENU_REFRESH = 3;
    public static final int MENU_SETTINGS = 6;
    public static final int MENU_SHARE = 5;
    public static final int MENU_SUBSCRIBE = 2;
    /**
     * The type values for configMenu: TYPE_DEFAULT ends the menu with Exit, and any other value,
     * such as TYPE_SHORTCUT, ends it with Home.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SHORTCUT = 1;

    /**
     * The offset in pixels from the anchor's bottom edge down to the popup, passed to
     * showAsDropDown.
     */
    private final int mYoff;

    public DropMenu(View anchor) {
        super(anchor);
        mYoff = getContext().getResources().getDimensionPixelSize(
                ResHelper.getDimenByName("runtime_menu_popup_yoff"));
    }

    /**
     * Starts with clear() and then adds seven items in a fixed order. The first is Subscribe when
     * canMenuSubscribe is true and Center otherwise. Refresh, Messages, Share, Settings and My App
     * follow. The last is Exit for TYPE_DEFAULT or Home for any other type.
     */
    public void configMenu(int type, boolean canMenuSubscribe) {
        clear();

        // 增加menu
        if (canMenuSubscribe) {
            // 订阅menu
            add(MENU_SUBSCRIBE, ResHelper.getStringByName("runtime_menu_subcribe"),
                    ResHelper.getDrawableByName("runtime_menu_sub"));
        } else {
            // 中心menu
            add(MENU_CENTER, ResHelper.getStringByName("runtime_menu_center"),
                    ResHelper.getDrawableByName("runtime_menu_center"));
        }

        // 刷新menu
        add(MENU_REFRESH, ResHelper.getStringByName("runtime_menu_refresh"),
                ResHelper.getDrawableByName("runtime_menu_refresh"));

        // 消息menu
        add(MENU_MESSAGES, ResHelper.getStringByName("runtime_menu_msg"),
                ResHelper.getDrawableByName("runtime_menu_msg"));

        // 分享menu
        add(MENU_SHARE, ResHelper.getStringByName("runtime_menu_share"),
                ResHelper.getDrawableByName("runtime_menu_share_item_selector"));

        // 设置menu
        add(MENU_SETTINGS, ResHelper.getStringByName("runtime_menu_settings"),
                ResHelper.getDrawableByName("runtime_menu_settings"));

        // 我的应用
        add(MENU_MYAPP, ResHelper.getStringByName("runtime_menu_my_app"),
                ResHelper.getDrawableByName("runtime_menu_my_app"));

        // 退出或主页 menu
        if (type == TYPE_DEFAULT) {
            add(MENU_EXIT, ResHelper.getStringByName("runtime_menu_exit"),
                    ResHelper.getDrawableByName("runtime_menu_exit"));
        } else {
            // Home uses the toolbar's home button drawable as its icon.
            add(MENU_HOME, ResHelper.getStringByName("runtime_menu_home"),
                    ResHelper.getDrawableByName("runtime_toolbar_btn_home_normal"));
        }
    }

    @Override
    protected void onShow() {
        // Only passes the call on to Menu; onHide below does the same.
        super.onShow();
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    @Override
    protected View onCreateView(Context context) {
        return new DropMenuView(context);
    }

    /**
     * The cast relies on the view being the one that onCreateView made.
     */
    @Override
    protected void onPrepareMenu(View view, List<MenuItem> items) {
        ((DropMenuView) view).layoutMenu(items);
    }

    @Override
    protected void onShowMenu(PopupWindow popup) {
        // The popup sits at x offset 0, so it lines up with the anchor's left edge, and is pushed
        // down by mYoff pixels.
        popup.showAsDropDown(getAnchorView(), 0, mYoff);
    }
}
