/*
 * A frame holding a vertical list of menu rows with a background, rebuilt from MenuItem objects on
 * each layoutMenu call. Each row is inflated from a layout resource and given its title, icon and
 * new-message marker. Enabled rows are wired to the item's click, and a line drawable separates
 * each row from the next. All resources are found by name through ResHelper.
 */
package com.baidu.lappgui.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.menu.MenuItem;

import java.util.List;

public class DropMenuView extends FrameLayout {

    /**
     * Finds the three child views of one inflated row, looked up by resource id name.
     */
    private class ViewHolder {
        ImageView mIcon;
        ImageView mNewMessageTip;
        TextView mTitle;

        public ViewHolder(View v) {
            mIcon = (ImageView) v.findViewById(ResHelper.getIdByName("runtime_menu_icon"));
            mNewMessageTip = (ImageView) v
                    .findViewById(ResHelper.getIdByName("runtime_menu_new_message_tip"));
            mTitle = (TextView) v.findViewById(ResHelper.getIdByName("runtime_menu_title"));
        }
    }

    /**
     * Horizontal padding in pixels, applied to both the left and right sides and read once from a
     * dimension.
     */
    private int mViewPadding;

    public DropMenuView(Context context) {
        super(context);

        mViewPadding = context.getResources().getDimensionPixelSize(
                ResHelper.getDimenByName("runtime_menu_popup_padding_right"));
    }

    /**
     * Rebuilds from scratch on every call: removeAllViews drops the previous container and its
     * rows, so repeated calls do not stack menus. An empty list leaves only the empty container
     * with its background.
     */
    public void layoutMenu(List<MenuItem> items) {
        removeAllViews();
        setPadding(mViewPadding, 0, mViewPadding, 0);

        Context context = getContext();
        Resources resources = context.getResources();
        int lineHeight = resources.getDimensionPixelSize(ResHelper
                .getDimenByName("runtime_menu_line_height"));
        int lineResId = ResHelper.getDrawableByName("runtime_menu_level_line");
        LayoutInflater inflater = LayoutInflater.from(context);
        int itemLayoutId = ResHelper.getLayoutByName("runtime_menu_item");

        /* The menu container. */
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container
                .setBackgroundResource(ResHelper.getDrawableByName("runtime_menu_background"));
        // WRAP_CONTENT lets the container take the size of its rows rather than filling this
        // frame.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < items.size(); ++i) {
            // The item is final so the click listener below can capture it.
            final MenuItem item = items.get(i);

            /*
             * Add menu item into the container.
             */
            View view = inflater.inflate(itemLayoutId, container, false);
            ViewHolder holder = new ViewHolder(view);
            holder.mTitle.setText(item.getTitle(context));
            // The new-message marker is shown only when the item asks for a tip and is removed
            // from the layout otherwise.
            holder.mNewMessageTip
                    .setVisibility(item.isShowTip() ? View.VISIBLE : View.GONE);
            holder.mIcon.setImageDrawable(item.getIcon(context));
            holder.mIcon.setEnabled(item.isEnabled());
            // A disabled row gets no click listener, so tapping it does nothing. The enabled flag
            // also lets state-aware drawables in the row show the disabled state.
            view.setEnabled(item.isEnabled());
            if (item.isEnabled()) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.performClick();
                    }
                });
            }
            // The row is added only after it is filled. inflate was told not to attach it, so it
            // is added exactly once, here.
            container.addView(view);

            /*
             * Add dividing line between menu items.
             */
            if (i < items.size() - 1) {
                // Lines go only between rows. With 3 items, lines follow rows 0 and 1 but not row
                // 2, giving 5 children in total. Each line matches the container's width and has
                // the height from runtime_menu_line_height.
                View dividingLine = new View(context);
                dividingLine.setBackgroundResource(lineResId);
                dividingLine.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, lineHeight));
                container.addView(dividingLine);
            }
        }
    }
}
