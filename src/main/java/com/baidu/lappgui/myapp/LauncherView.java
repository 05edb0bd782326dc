/*
 * Shows the light app shortcut grid and switches it between a normal mode and an edit mode in
 * which items can be dragged and deleted. After inflation, setupView wires up the two action bars,
 * the grid and a ShortcutAdapter. From then on, clicks, long clicks, drags and deletions flow
 * through this view to the UiController when one is set. Entering edit mode swaps the action bars
 * by animation and re-binds item views; leaving it swaps them back and reloads items from the
 * DataBuilder, so setBuilder must be called before edit mode is ever left. The host is expected to
 * forward onPause and key events here.
 */
package com.baidu.lappgui.myapp;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.lappgui.ui.BdActionBar;
import com.baidu.lappgui.util.GuiLog;

import java.util.List;

/**
 * Launcher view. It shows all the lights apps and operations.
 */
public class LauncherView extends RelativeLayout {

    private static final String TAG = "LauncherView";

    /**
     * Shown in normal mode; its left zone forwards a back request to the controller.
     */
    private BdActionBar mActionBar;
    /**
     * Shown only in edit mode; its right zone commits the dragged order and leaves edit mode.
     */
    private BdActionBar mEditorActionBar;
    private View mEmptyView;
    private DragGridView mGridView;
    /**
     * Duration of the action bar swap animations, taken from the platform's short animation time.
     */
    private int mEditModeAnimDuration;

    /**
     * May be null; every use below checks it first.
     */
    private UiController mUiController;
    private ShortcutAdapter mAdapter;
    /**
     * Source of the item list reloaded on each exit from edit mode; it is not null-checked there.
     */
    private DataBuilder mBuilder;

    /**
     * Create the shortcut items.
     */
    public static interface DataBuilder {
        /**
         * Returns the full list of items to show; called every time edit mode is left.
         */
        List<ItemInfo> build();
    }

    public LauncherView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mEditModeAnimDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
    }

    public void setBuilder(final DataBuilder builder) {
        mBuilder = builder;
    }

    public void setUiController(final UiController controller) {
        mUiController = controller;
    }

    /**
     * Relies on mAdapter, which exists only once onFinishInflate has run setupView.
     */
    public boolean isEditMode() {
        return mAdapter.isEditMode();
    }

    /**
     * Children are looked up here because findViewById can only find them once inflation has added
     * them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Setup windows
        setupView();
    }

    public void onResume() {
    }

    /**
     * Leaves edit mode and rebuilds the items, dropping any dragged order not yet committed, since
     * saveOrder runs only from the done button.
     */
    public void onPause() {
        setEditMode(false);
    }

    /**
     * Initializes the static child views, such as {@link BdActionBar},
     * {@link DragGridView} etc.
     */
    private void setupView() {
        // Initializes ActionBar
        mActionBar = (BdActionBar) findViewById(ResHelper
                .getIdByName("runtime_title_bar_normal"));
        mActionBar.setOnLeftZoneClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUiController != null) {
                    mUiController.onBackPressedRequest();
                }
            }
        });

        // Initializes ActionBar edit mode
        mEditorActionBar = (BdActionBar) findViewById(ResHelper
                .getIdByName("runtime_title_bar_edit"));
        // Order matters: the dragged order is written into the items and their sources first, then
        // the controller is told, and the rebuild inside setEditMode(false) comes last.
        mEditorActionBar.setOnRightZoneClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveOrder();
                if (mUiController != null) {
                    mUiController.onEditDoneRequest();
                }
                setEditMode(false);
            }
        });

        // Initialize the children
        mEmptyView = findViewById(
                ResHelper.getIdByName("runtime_launcher_empty_view"));

        mGridView = (DragGridView) findViewById(
                ResHelper.getIdByName("runtime_gridview"));
        Resources r = getResources();
        mGridView.setRowHeight(r.getDimensionPixelSize(
                ResHelper.getDimenByName("runtime_launcher_gridview_column_height")));
        mGridView.setColumnWidth(r.getDimensionPixelSize(
                ResHelper.getDimenByName("runtime_launcher_gridview_column_width")));
        mGridView.setHSpace(r.getDimensionPixelSize(
                ResHelper.getDimenByName("runtime_launcher_gridview_horizontal_spacing")));
        mGridView.setVSpace(r.getDimensionPixelSize(
                ResHelper.getDimenByName("runtime_launcher_gridview_vertical_spacing")));
        mGridView.setOnItemClickListener(new DragGridView.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int pos, long id) {
                // In edit mode plain clicks are ignored; only drags and delete buttons act.
                if (! mAdapter.isEditMode()) {
                    ItemInfo itemInfo = mAdapter.getItem(pos);
                    if (itemInfo != null) {
                        LightAppInfo source = itemInfo.getSource();
                        // A missing source is logged and the click dropped; otherwise the source
                        // is marked not new before the controller receives it.
                        if (source == null) {
                            GuiLog.e(TAG, "source is null for the click item.");
                        } else {
                            source.setNew(false);

                            if (mUiController != null) {
                                mUiController.onInfoClickRequest(source);
                            }
                        }
                    }
                }
            }
        });
        mGridView.setOnItemLongClickListener(new DragGridView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(View v, int pos, long id) {
                // A long click only enters edit mode; while already in edit mode it returns false,
                // reporting the event as not consumed.
                if (! mAdapter.isEditMode()) {
                    setEditMode(true);

                    return true;
                }

                return false;
            }
        });
        mGridView.setOnDragListener(new DragGridView.OnDragListener() {

            @Override
            public void onDragStart() {
                // Disables the done button during a drag so saveOrder cannot run on a
                // half-finished arrangement; onDragEnd re-enables it.
                mEditorActionBar.setRightZoneEnable(false);
            }

            @Override
            public void onDrop(int oldIdx, int newIdx, Object item) {
            }

            @Override
            public void onDragEnd() {
                mEditorActionBar.setRightZoneEnable(true);
            }
        });

        // The adapter is also the grid's drag callback, so only removable items can be dragged or
        // dropped onto.
        mAdapter = new ShortcutAdapter(getContext());
        mAdapter.setOnDeleteListener(mOnItemDeleteListener);
        mGridView.setAdapter(mAdapter);
        mGridView.setDragPropertyCallback(mAdapter);
    }

    /**
     * The source is read before removal; then the cell leaves the grid, the item leaves the
     * adapter's list, and only after that is the controller told.
     */
    private ShortcutAdapter.OnItemDeleteListener mOnItemDeleteListener =
        new ShortcutAdapter.OnItemDeleteListener() {

            @Override
            public void onItemDelete(View view, ItemInfo item) {
                LightAppInfo lappInfo = item.getSource();
                mGridView.delete(view);
                mAdapter.remove(item);
                if (mUiController != null) {
                    mUiController.onDeletionRequest(lappInfo);
                }
            }
    };

    /**
     * When result is true the app is flagged deleted and addShortcut(false) is called on it; when
     * false only the deleted flag is cleared. No view is refreshed here.
     */
    public void updateSubscribed(LightAppInfo lappInfo, boolean result) {
        if (result) {
            lappInfo.setDeleted(true);
            lappInfo.addShortcut(false);
        } else {
            lappInfo.setDeleted(false);
        }
    }

    public void changeData(List<ItemInfo> list) {
        mAdapter.changeData(list);

        notifyDataChanged();
    }

    public void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();

        // An empty adapter hides the grid and shows the empty view; otherwise the reverse.
        if (mAdapter.isEmpty()) {
            mGridView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void saveOrder() {
        // Does nothing unless the grid reports that a drag took place.
        if (mGridView.isDragged()) {
            SparseArray<View> positionedViews = mGridView.getViews();
            List<ItemInfo> items = mAdapter.getItems();

            // Rewrites the adapter's items and their orders so that they
            // match the positions the views were dragged to.
            int count = positionedViews.size();
            // Each key i of the view array is treated as a grid slot: the ItemInfo tagged on that
            // view is written to items index i and its source's order becomes i. For example, with
            // items [A, B, C], if keys 0, 1, 2 hold views tagged B, C, A, items becomes [B, C, A]
            // with orders 0, 1, 2.
            for (int i = count - 1; i >= 0; i --) {
                View v = positionedViews.get(i);
                // Slots with no view, or whose view is not tagged with an ItemInfo, keep their
                // current entry.
                if (v != null) {
                    Object tag = v.getTag();
                    if (tag instanceof ItemInfo) {
                        ItemInfo itemInfo = (ItemInfo) tag;
                        items.set(i, itemInfo);
                        itemInfo.getSource().setOrder(i);
                    }
                }
            }
        }
    }

    /**
     * The normal bar fades out with acceleration and is set GONE only once the fade ends. The
     * editor bar is made visible at once and slides in over the same duration.
     */
    private void playEnterEditModeAnimation() {
        Animation anim = AnimationUtils.loadAnimation(
                getContext(), android.R.anim.fade_out);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(mEditModeAnimDuration);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mActionBar.setVisibility(View.GONE);
            }
        });
        mActionBar.startAnimation(anim);

        mEditorActionBar.setVisibility(View.VISIBLE);
        anim = AnimationUtils.loadAnimation(getContext(),
                ResHelper.getAnimByName("runtime_launcher_video_top_appear"));
        anim.setDuration(mEditModeAnimDuration);
        mEditorActionBar.startAnimation(anim);
    }

    /**
     * The editor bar's exit runs 50 ms shorter than the normal bar's fade-in. With a 200 ms short
     * time, for instance, it ends and goes GONE at 150 ms while the fade-in finishes at 200 ms.
     */
    private void playExitEditModeAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getContext(),
                ResHelper.getAnimByName("runtime_launcher_video_top_disappear"));
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mEditorActionBar.setVisibility(View.GONE);
            }
        });
        anim.setDuration(mEditModeAnimDuration - 50);
        mEditorActionBar.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(mEditModeAnimDuration);
        mActionBar.startAnimation(anim);
        // The normal bar is made visible right away so the fade-in plays on a shown view.
        mActionBar.setVisibility(View.VISIBLE);
    }

    public void setEditMode(boolean editMode) {
        // A second request to enter is ignored; a request to leave when not in edit mode matches
        // neither branch and does nothing.
        if (editMode && mAdapter.isEditMode()) {
            return;
        }

        if (editMode) {
            playEnterEditModeAnimation();
            // The flag is set before notifyDataChanged so that getView shows delete buttons on
            // removable items.
            mAdapter.setEditMode(editMode);
            notifyDataChanged(); // For exchanging item view.
        } else if (mAdapter.isEditMode()) {
            // Because the set of shortcut items might be changed from
            // anywhere while they are in edit mode, we have to rebuild
            // them even If no items are removed while in edit mode.

            // Playing animation must go first to set visibilities of
            // ActionBars. When calling ShortcutAdapter#changeData(List)
            // to notify data set change, the ActionBars are not being
            // visible if playing animation is called last.
            playExitEditModeAnimation();
            mAdapter.setEditMode(editMode);
            // build() is called without a null check, so a DataBuilder must have been set.
            changeData(mBuilder.build());
        }
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Checks this view's own animation, not the action bars'; while it runs, every key is
        // swallowed.
        Animation anim = getAnimation();
        if (anim != null && !anim.hasEnded()) {
            // Consume the event while an animation is running
            return true;
        }

        // keyCode and event are not inspected: in edit mode any key leaves it and is consumed;
        // otherwise false lets the caller handle the key.
        if (mAdapter.isEditMode()) {
            setEditMode(false);
            return true;
        }
        return false;
    }
}
