/*
 * Supplies cell views for the launcher's DragGridView from a list of ItemInfo and tells the grid
 * which positions may be dragged. getView inflates or reuses a cell, fills its icon, title, badge
 * and delete button from the item, and tags the cell with that ItemInfo. The edit mode flag is set
 * from outside and decides whether delete buttons appear; their clicks go to the
 * OnItemDeleteListener. The list is owned here, but getItems hands it out live and changeData
 * replaces its contents wholesale.
 */
package com.baidu.lappgui.myapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.ui.RoundRectImageView;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAdapter extends BaseAdapter
        implements DragGridView.DragPropertyCallback {

    private static final String TAG = "ShortcutAdapter";

    private Context mContext;

    private boolean mEditMode;

    /**
     * Backing list; getItems exposes it directly, so callers' writes change what the grid shows.
     */
    private List<ItemInfo> mItems = new ArrayList<ItemInfo>();
    /**
     * mIndex and mItemNum page the list: position p maps to index p + mIndex * mItemNum. With the
     * fixed values 0 and Integer.MAX_VALUE the offset is 0, so positions equal list indexes.
     */
    private int mIndex = 0;
    private int mItemNum = Integer.MAX_VALUE;
    /**
     * Icon corner radius in pixels, read once from resources.
     */
    private final int mRoundRectRadius;

    public static interface OnItemDeleteListener {
        void onItemDelete(View view, ItemInfo itemInfo);
    }

    /**
     * Optional; delete clicks are dropped while it is null.
     */
    private OnItemDeleteListener mOnDeleteListener = null;

    public ShortcutAdapter(Context context) {
        mContext = context;

        Resources resources = mContext.getResources();
        mRoundRectRadius = resources.getDimensionPixelOffset(
                ResHelper.getDimenByName("runtime_shortcut_item_drawable_roundrect_radius"));
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    /**
     * Only existing, removable items may be dragged; an out-of-range position gets null from
     * getItem and so false.
     */
    @Override
    public boolean canDrag(int position) {
        ItemInfo info = getItem(position);
        return info != null && info.isRemovable();
    }

    /**
     * Drop targets follow the same rule, so non-removable items are never displaced.
     */
    @Override
    public boolean canTarget(int position) {
        return canDrag(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View itemView;

        // Creates the view for the special position
        if (convertView == null) {
            // Cells may be reused, so each bind step below resets whatever state it touches.
            itemView = LayoutInflater.from(mContext).inflate(
                    ResHelper.getLayoutByName("runtime_launcher_shortcut_item"), parent,
                    false);
        } else {
            itemView = convertView;
        }

        ItemInfo itemInfo = getItem(position);
        // For an out-of-range position the reused cell's contents are left unbound.
        if (itemInfo != null) {
            final ItemInfo item = itemInfo;

            bindIconView(itemView, item);
            bindTitleView(itemView, item);
            bindBadgeView(itemView, item);
            bindDeleteView(itemView, item);
        }

        // The tag is set even when itemInfo is null, so a reused cell keeps no stale item;
        // LauncherView's saveOrder reads this tag back.
        itemView.setTag(itemInfo);

        return itemView;
    }

    @Override
    public final int getCount() {
        // Example: with 5 items and mIndex 0 this is min(MAX_VALUE, 5 - 0) = 5.
        return Math.min(mItemNum, mItems.size() - mIndex * mItemNum);
    }

    @Override
    public final ItemInfo getItem(int position) {
        // Out-of-range indexes log an error and return null instead of throwing.
        int index = position + mIndex * mItemNum;
        if (index >= 0 && index < mItems.size()) {
            return mItems.get(index);
        }

        GuiLog.e(TAG, "Index out of bounds of item list at position " + position);

        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the absolute list index, which equals position while mIndex is 0.
        return position + mIndex * mItemNum;
    }

    public List<ItemInfo> getItems() {
        return mItems;
    }

    private void bindIconView(final View item, final ItemInfo itemInfo) {
        RoundRectImageView icon = (RoundRectImageView) item.findViewById(
                ResHelper.getIdByName("runtime_icon"));

        if (icon != null) {
            Drawable drawable = itemInfo.getIcon();
            // With no ready drawable, the icon is tagged with the URL before ImageLoader is asked
            // for it; with a drawable, the tag is reset to null.
            if (drawable == null) {
                icon.setTag(itemInfo.getUrl());
                ImageLoader.getInstance(mContext).getBitmap(
                        itemInfo.getUrl(), icon);
            } else {
                icon.setTag(null);
                icon.setImageDrawable(drawable);
            }

            icon.setIconSize(itemInfo.getIconSize(),
                    itemInfo.getIconSize());
            icon.setRoundRect(mRoundRectRadius, mRoundRectRadius);
            icon.setPressedColorResource(ResHelper.getColorByName("runtime_launcher_icon_pressed_color"));
        }
    }

    private void bindTitleView(final View item, final ItemInfo itemInfo) {
        TextView title = (TextView) item.findViewById(
                ResHelper.getIdByName("text"));
        if (title != null) {
            title.setText(itemInfo.getTitle());
        }
    }

    private void bindBadgeView(View item, final ItemInfo itemInfo) {
        // Initializes badge visibility according to the freshness specified
        // by itemInfo.
        View badge = item.findViewById(
                ResHelper.getIdByName("runtime_badge"));
        if (badge != null) {
            badge.setVisibility(itemInfo.isNew() ? View.VISIBLE : View.GONE);
        }
    }

    private void bindDeleteView(final View item,
            final ItemInfo itemInfo) {
        View deleteView = item.findViewById(
                ResHelper.getIdByName("runtime_delete"));
        // The button shows only in edit mode and only on removable items. A fresh listener is
        // attached on each bind, so a reused cell deletes its current item, and the whole cell
        // view is reported to the listener.
        if (isEditMode() && itemInfo.isRemovable()) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnDeleteListener != null) {
                        mOnDeleteListener.onItemDelete(item, itemInfo);
                    }
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes by equality and does not notify; callers refresh the grid themselves.
     */
    public void remove(ItemInfo itemInfo) {
        mItems.remove(itemInfo);
    }

    public void setOnDeleteListener(OnItemDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    /**
     * Copies the references from data into the owned list; callers must then call
     * notifyDataSetChanged, as LauncherView.changeData does.
     */
    public void changeData(List<ItemInfo> data) {
        mItems.clear();
        mItems.addAll(data);
    }
}
