package com.baidu.lappgui.menu;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.lappgui.ResHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu shown below an anchor view. Subclasses create the view once, and it is refreshed
 * from the item list on every show().
 */
public abstract class Menu {
    protected Context mContext;
    protected View mView;
    protected View mAnchor;
    protected List<MenuItem> mItems;
    private PopupWindow mPopup;
    private OnItemClickListener mOnItemClickListener;
    private View.OnKeyListener mOnKeyListener;
    private boolean mDismissTouchable;

    /**
     * The menu item click listener. <br/>
     * To emulate the appearance and response of your own system menu, with
     * {@link #onCreateView(Context)}. <br/>
     * For example: If you want to use the simple menu you can use
     * {@link ListViewMenu}, if you want to customize the appearance or other
     * interactions, you should extend {@link Menu} and override
     * {@link #onCreateView(Context)}.
     */
    public interface OnItemClickListener {
        /**
         * Called when a menu item has been invoked.
         * 
         * @param item The menu item that was invoked.
         */
        public void onItemClick(MenuItem item);
    }

    /**
     * Create a menu with anchor view, you can show (hide) the menu by calling
     * the {@link #show()} ({@link #hide()}).
     * 
     * @param anchor
     */
    public Menu(View anchor) {
        // anchor must not be null. Its context supplies resources and the menu view.
        mAnchor = anchor;
        mContext = mAnchor.getContext();
        mItems = new ArrayList<MenuItem>();
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return mView;
    }

    public View getAnchorView() {
        return mAnchor;
    }

    /**
     * Returns the live list. Changes appear only after notifyDataChanged() or the next show().
     */
    public List<MenuItem> getItems() {
        return mItems;
    }

    /**
     * Show (or update the data or layout) menu below the anchor view.
     */
    public void show() {
        // The view is built once and reused by later show() calls.
        if (mView == null) {
            mView = onCreateView(mContext);
            if (mView == null) {
                throw new NullPointerException("The view created by onCreateView() can't be null.");
            }
            mView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // BACK and MENU close the menu on key down and are always consumed, whatever
                    // the forwarded listener returns. Key up and other keys pass through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                            case KeyEvent.KEYCODE_MENU:
                                hide();
                                if (mOnKeyListener != null) {
                                    mOnKeyListener.onKey(v, keyCode, event);
                                }
                                return true;
                        }
                    }
                    return false;
                }
            });
        }

        // A menu already on screen is dismissed first, so show() also works as a refresh. This
        // fires onHide() before onShow().
        hide();

        onPrepareMenu(mView, mItems);

        if (mPopup == null) {
            // Focusable (last argument true), so the popup's view receives the BACK and MENU keys
            // handled above.
            mPopup = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Dismissing on an outside touch depends on a background being set.
            mPopup.setBackgroundDrawable(mContext.getResources().getDrawable(
                    ResHelper.getDrawableByName("runtime_menu_popup_background")));
            mPopup.setTouchable(true);
            mPopup.setOutsideTouchable(true);
            mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onHide();
                }
            });
        }

        // 在显示此菜单之前需要做的动作（最常见的做法是更换相应的控件为选中状态，比如点亮了的Button）
        mAnchor.post(new Runnable() {

            @Override
            public void run() {
                onShowMenu(mPopup);

                // Prevents a second showAsDropDown when show() was called again before this
                // runnable ran.
                if (!isShowing()) {
                    mPopup.showAsDropDown(mAnchor);
                }
            }
        });

        mView.postInvalidate();

        // Called at once, before the posted runnable actually shows the popup.
        onShow();
    }

    /**
     * Hide menu.
     */
    public void hide() {
        if (isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * @return True if has showing, others false
     */
    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    /**
     * Set when the item was selected menu will dismiss.(default false)
     * 
     * @param touchable
     */
    public void setDismissTouchable(boolean touchable) {
        mDismissTouchable = touchable;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setOnKeyListener(View.OnKeyListener l) {
        mOnKeyListener = l;
    }

    /**
     * Caller should override this method to create the view of menu.
     * 
     * @param context
     * @return
     */
    protected abstract View onCreateView(Context context);

    /**
     * Show menu. (In the meantime the status of some {@link View} could be
     * changed).
     * 
     * @param popup
     */
    protected abstract void onShowMenu(PopupWindow popup);

    protected void onShow() {
    }

    protected void onHide() {
    }

    /**
     * Override this method to notify the change of menu data.<br/>
     * If you use default menu view (aka {@link ListViewMenu}), you should use
     * {@link ListViewMenuAdapter} to show the {@link #getItems()} data.
     * 
     * @param view
     * @param items
     */
    protected void onPrepareMenu(View view, List<MenuItem> items) {
    }

    private MenuItem addInternal(int id, int titleRes, int iconRes) {
        MenuItem item = new MenuItem(this, id, titleRes, iconRes);
        mItems.add(item);
        return item;
    }

    /**
     * Add a MenuItem.
     * 
     * @param id
     * @param titleRes
     * @param iconRes
     * @return
     */
    public MenuItem add(int id, int titleRes, int iconRes) {
        return addInternal(id, titleRes, iconRes);
    }

    /**
     * Ids may repeat. The first matching item is returned, and remove(id) drops only that one.
     */
    public MenuItem findItemById(int id) {
        List<MenuItem> list = mItems;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = list.get(i);
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only clear the menu's data
     */
    public void clear() {
        mItems.clear();
    }

    /**
     * Remove the item's data from the menu.
     * 
     * @param id
     */
    public boolean remove(int id) {
        MenuItem item = findItemById(id);
        if (item != null) {
            return mItems.remove(item);
        }

        return false;
    }

    /**
     * The menu view could notify the click of MenuItem to the Menu.
     * 
     * @param item
     */
    void performItemClick(MenuItem item) {
        // With dismiss enabled, the menu closes before the listener runs.
        if (mDismissTouchable) {
            hide();
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(item);
        }
    }

    public void notifyDataChanged() {
        // A hidden menu is refreshed by the next show() instead.
        if (isShowing()) {
            onPrepareMenu(mView, mItems);
        }
    }
}
