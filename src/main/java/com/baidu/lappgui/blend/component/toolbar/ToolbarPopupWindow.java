/*
 * Rebuilds a vertical list of sub-menu views on every show, with thin dividers between them. It
 * measures the list at the fixed width and opens the popup centred over the anchor, with its
 * bottom touching the anchor's top. The width is fixed at construction and the height follows the
 * items. A click closes the popup before the listener runs.
 */
package com.baidu.lappgui.blend.component.toolbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.lappgui.blend.component.common.Utils;

import java.util.List;

/**
 * Popup of a toolbar item's sub-menus, shown above the item's cell; choosing one closes it and
 * tells the listener.
 */
public class ToolbarPopupWindow extends PopupWindow {

    public interface OnSubMenuSelectedListener {
        void onSelected(String subId, String subName);
    }

    private final Context mContext;
    private final ToolbarConfig mConfig;
    private final int mWidth;
    private final LinearLayout mContent;
    private OnSubMenuSelectedListener mListener;

    public ToolbarPopupWindow(Context context, ToolbarConfig config, int width) {
        super(context);
        mContext = context;
        mConfig = config;
        mWidth = width;
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(Utils.parseColorSafely(mConfig.barBgColor));
        setContentView(mContent);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background works with setOutsideTouchable so that touches outside close
        // the window.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnSubMenuSelectedListener(OnSubMenuSelectedListener listener) {
        mListener = listener;
    }

    public void show(List<ToolbarMenuModel.MenuItemModel> subMenus, View anchor) {
        // Old rows are cleared, so each call shows only the given list.
        mContent.removeAllViews();
        for (int i = 0; i < subMenus.size(); i++) {
            final ToolbarMenuModel.MenuItemModel item = subMenus.get(i);
            // Dividers go only between rows, so three items get two dividers 0.5dip high.
            if (i > 0) {
                View divider = new View(mContext);
                divider.setBackgroundColor(Utils.parseColorSafely(mConfig.popupDividerColor));
                mContent.addView(divider, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 0.5f)));
            }
            ToolbarMenuView view = new ToolbarMenuView(mContext, item, mConfig, true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes first, so it is already gone when the listener runs.
                    dismiss();
                    if (mListener != null) {
                        mListener.onSelected(item.id, item.name);
                    }
                }
            });
            // Measured at the exact popup width with free height, which fixes the row's height
            // before the row is added.
            view.measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mContent.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, view.getMeasuredHeight()));
        }
        // The whole list is measured so its height is known before the popup is placed above the
        // anchor.
        mContent.measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // With the anchor at x 100 and width 200 and a popup width of 160, x is 100 + (200 - 160)
        // / 2 = 120. An anchor top of 900 and a content height of 300 give y 600.
        int x = location[0] + (anchor.getWidth() - mWidth) / 2;
        int y = location[1] - mContent.getMeasuredHeight();
        // showAtLocation returns early for a window that is already showing, so the window is
        // closed first and reopened at the new place.
        if (isShowing()) {
            dismiss();
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
