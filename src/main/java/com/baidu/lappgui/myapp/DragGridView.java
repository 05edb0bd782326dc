/*
 * Lays out adapter item views in a fixed-pitch grid, scrolls it vertically by touch and fling, and
 * lets a long-pressed item be dragged to a new slot. mViews maps each position to its child view
 * and is the one record of order: layout, hit tests, getPosition and the shift animations all read
 * or rewrite it. A drag snapshots the item into a bitmap, hides the real view and draws the bitmap
 * under the finger in dispatchDraw. Each move that lands on another item shifts the items between
 * that slot and the open slot one step, and the release places the view and reports onDrop.
 * Adapter changes clear every child and rebuild on the next layout, deferred until a drag ends.
 */
package com.baidu.lappgui.myapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.util.GuiLog;

/**
 * Acts as the click and long-click listener for every item view it gets from the adapter, so item
 * taps route through onClick and onLongClick here.
 */
public class DragGridView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener
{
    private static final String TAG = "DragGridView";
    /**
     * Vibration length in milliseconds for the long-press buzz.
     */
    private static final int VIBRATION_DURATION = 15;
    private Vibrator mVibrator;

    /* -------------------------------------------------------------- */
    private int mColumnWidth = 100;

    /**
     * Actual column width computed in onMeasure, at least mColumnWidth; mColumnWidth is only the
     * minimum asked for. Every x position uses this value.
     */
    private int mFixColumnWidth = 0;
    private int mRowHeight = 100;
    private int mHspace = 0;
    private int mVspace = 0;
    /**
     * Stays -1 until the first measure; getXY, onLayout and drawGrid divide by it, so they need a
     * measure pass first.
     */
    private int mNumColumns = -1;

    private ListAdapter mAdapter;

    /**
     * Slot the dragged item started from, reported as src in onDrop; -1 when no drag has started,
     * which also makes drop skip the callback.
     */
    private int mDragPosition = -1;
    private View mDragView;

    private Bitmap mDragBitmap = null;
    /**
     * Marker drawn at the open slot during a drag; decoded at drag start and recycled in endDrag.
     */
    private Bitmap mPlaceholderBitmap = null;
    private boolean mDragging = false;

    /* -------------------------------------------------------------- */

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * Largest auto-scroll step, in pixels, per move event while dragging near an edge.
     */
    private static final int SCROLL_DELTA = 30;
    /**
     * Lowest content y the drag bitmap's top may reach, so it sits at most 60 px above the content
     * top.
     */
    private static final int TOP_DRAG_OFFSET = -60;
    /**
     * Zero, so the extra size added in startDrag and the draw offset in dispatchDraw both vanish.
     */
    private static final float DRAG_SCALE = 0.0f;

    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Finger position minus the dragged item's top-left in content coordinates, fixed at drag
     * start so the bitmap keeps the grab point under the finger.
     */
    private float mTouchOffsetY;
    private float mTouchOffsetX;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Half the size gap between the drag bitmap and the drawing cache; zero while the copy has the
     * cache's size.
     */
    private int mBitmapOffsetX;
    private int mBitmapOffsetY;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;

    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;

    /* -------------------------------------------------------------- */

    private boolean mDataChanged = false;
    /**
     * Reused by findDropTarget for every hit, so each lookup overwrites the same object, and
     * mLastTarget may alias it.
     */
    private Target mTarget;
    /**
     * Last slot the drag shifted into; drop places the view there on release. It stays null when
     * no shift happened.
     */
    private Target mLastTarget;
    private NinePatchDrawable mHorizontalDivider;
    private NinePatchDrawable mVerticalDivider;

    private int mNumRows;
    /**
     * Slot currently left open by the dragged or deleted item; startSwitchAnimation shifts items
     * toward it.
     */
    private int mEmptyPosition;
    private Rect mTempRect = new Rect();
    /**
     * Scratch x,y pair reused by getXY calls to avoid allocating during draw and move.
     */
    private int[] mTempXY;
    /**
     * Position to item view. Keys are expected to run 0..size-1 without gaps, since getPosition
     * and several loops walk keys by index.
     */
    private SparseArray<View> mViews = new SparseArray<View>();

    /**
     * Mutable position/view pair describing a drop slot.
     */
    private static class Target
    {
        int position;
        View view;

        @Override
        public String toString()
        {
            return "position: " + position;
        }
    }

    /**
     * True also while a drag waits for the next move after a listener consumed the long press.
     */
    public boolean isDragging()
    {
        return mDragging || mHasPostDrag;
    }

    /**
     * Begins a drag of the given child: hides it, records where the finger grabbed it, snapshots
     * it into mDragBitmap and marks its slot as both source and open slot.
     */
    private void startDrag(View view)
    {
        if (view == null)
        {
            return;
        }

        mDragView = view;
        mDragging = true;

        view.setVisibility(View.INVISIBLE);

        // Starting at the child's own scroll and offsetting into this group's coordinates leaves
        // rect.left/top at the child's origin in content coordinates, matching getScrollX/Y plus
        // the finger.
        Rect rect = new Rect();
        rect.set(view.getScrollX(), view.getScrollY(), 0, 0);
        offsetDescendantRectToMyCoords(view, rect);

        mTouchOffsetX = getScrollX() + mLastMotionX - rect.left;
        mTouchOffsetY = getScrollY() + mLastMotionY - rect.top;

        view.clearFocus();
        view.setPressed(true);

        // Caching is switched on and the background and cache color removed only for the snapshot,
        // so the bitmap holds the item content without its background; all three are restored
        // after the copy.
        final boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        final int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        final Drawable bgDrawable = view.getBackground();
        view.setBackgroundResource(0);
        int dragScale = (int) DRAG_SCALE;
        // With DRAG_SCALE at 0 this relayout keeps the view's bounds.
        view.layout(view.getLeft(), view.getTop(), view.getRight() + dragScale, view.getBottom() + dragScale);
        // A cache built with a nonzero background color is dropped first so the rebuild uses color
        // 0.
        if (color != 0)
        {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        // With no cache the drag stays flagged but has no bitmap, so dispatchDraw draws nothing
        // for it.
        if (cache == null)
        {
            GuiLog.e(TAG, "view.getDrawingCache() is null");
        }
        else
        {

            int bitmapWidth = cache.getWidth();
            int bitmapHeight = cache.getHeight();

            // A separate bitmap is needed since the drawing cache is destroyed just below.
            mDragBitmap = Bitmap.createBitmap(cache);

            view.setBackgroundDrawable(bgDrawable);
            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
            // createBitmap may return the source bitmap itself; the cache is recycled only when a
            // distinct copy came back.
            if (mDragBitmap.equals(cache) == false)
            {
                cache.recycle();
            }

            mBitmapOffsetX = (mDragBitmap.getWidth() - bitmapWidth) / 2;
            mBitmapOffsetY = (mDragBitmap.getHeight() - bitmapHeight) / 2;

            // Source and open slot start equal; moves then advance mEmptyPosition while
            // mDragPosition keeps the origin for onDrop.
            mEmptyPosition = getPosition(view);
            mDragPosition = mEmptyPosition;

            mPlaceholderBitmap = BitmapFactory.decodeResource(getResources(), ResHelper.getDrawableByName("runtime_launcher_dragging_placeholder"));

            invalidate();

            // Set once and never cleared by this class.
            mIsDragged = true;
        }
    }

    /**
     * Distance from an item's top to the center of its icon, used to center the placeholder on the
     * icon.
     */
    private float mIconCenterItemTopDist;

    private void vibrate()
    {
        mVibrator.vibrate(VIBRATION_DURATION);
    }

    /**
     * Ends the visual drag: shows the item again, notifies the listener, frees both bitmaps and
     * runs any adapter refresh that onChanged deferred while dragging.
     */
    private void endDrag()
    {
        mDragging = false;
        if (mDragView != null)
        {
            mDragView.setPressed(false);
            mDragView.setVisibility(View.VISIBLE);
        }
        if (mOnDragListener != null)
        {
            mOnDragListener.onDragEnd();
        }
        if (mDragBitmap != null)
        {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        if (mPlaceholderBitmap != null)
        {
            mPlaceholderBitmap.recycle();
            mPlaceholderBitmap = null;
        }
        if (mDataChanged)
        {
            refreshViewOnDataChanged();
        }
        invalidate();
    }

    /**
     * Starts the deferred drag set up when the long-press listener consumed the press: finds the
     * visible, draggable item under the last finger point and drags it.
     */
    public void postDrag()
    {
        if (mDragPropertyCallback == null)
        {
            GuiLog.d(TAG, "postDrag: DragPropertyCallback is null!");
        }
        else
        {
            Rect frame = mTempRect;
            // Finger point in content coordinates, comparable to child hit rects.
            int x = Math.round(getScrollX() + mLastMotionX);
            int y = Math.round(getScrollY() + mLastMotionY);

            int count = mViews.size();
            // Keys are read by index, which relies on mViews holding positions 0..size-1.
            for (int i = 0; i < count; i++)
            {
                View child = mViews.get(i);
                if (child != null)
                {
                    if (child.getVisibility() == View.VISIBLE)
                    {
                        if (mDragPropertyCallback.canDrag(i))
                        {
                            child.getHitRect(frame);
                            if (frame.contains(x, y))
                            {
                                setPressed(false);
                                startDrag(child);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Commits a drag at release: stores the dragged view under the target key, lays it at that
     * slot and reports onDrop from the start slot. A null target or no dragged view only resets
     * state, and the reset also makes a second call for the same release a no-op.
     */
    private void drop(Target target)
    {
        invalidate();
        if ((target == null) || (mDragView == null))
        {
            mDragPosition = -1;
            mLastTarget = null;
            return;
        }
        // startSwitchAnimation already moved the other items; this only stores and places the
        // dragged view itself.
        mViews.put(target.position, mDragView);
        mTempXY = getXY(target.position, mTempXY);
        mDragView.layout(mTempXY[0], mTempXY[1], mTempXY[0] + mDragView.getWidth(), mTempXY[1] + mDragView.getHeight());

        if (mOnDragListener != null)
        {
            // -1 means startDrag did not get as far as a snapshot, so no move is reported.
            if (mDragPosition == -1)
            {
                // not need trigger callback.
            }
            else
            {
                mOnDragListener.onDrop(mDragPosition, target.position, mDragView.getTag());
            }
        }
        mDragPosition = -1;
        mLastTarget = null;
    }

    interface OnItemLongClickListener
    {
        abstract boolean onItemLongClick(View view, int position, long id);
    }

    public interface OnItemClickListener
    {
        abstract void onItemClick(View view, int position, long id);
    }

    interface OnDragListener
    {
        abstract void onDragStart();

        /**
         * src is the start slot, target the final slot, tag the dragged view's tag.
         */
        abstract void onDrop(int src, int target, Object tag);

        abstract void onDragEnd();
    }

    /**
     * Called for each item the shift animation moves, with its new position.
     */
    interface PositionChangeListener
    {
        abstract void onPositionChanged(View changedView, int position);
    }

    /**
     * canDrag gates which slots may be picked up; canTarget decides which slots count as drop
     * targets in findDropTarget.
     */
    interface DragPropertyCallback
    {
        abstract boolean canDrag(int position);

        abstract boolean canTarget(int position);
    }

    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemClickListener mOnItemClickListener;
    private OnDragListener mOnDragListener;
    private PositionChangeListener mPositionChangeListener;
    private DragPropertyCallback mDragPropertyCallback;

    /**
     * TranslateAnimation carrying the view it moves and the slot coordinates it ends at.
     */
    private static class ItemTranslateAnimation extends TranslateAnimation
    {
        public View view;
        public int dstX;
        public int dstY;

        public ItemTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta)
        {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        }
    }

    /**
     * Removes an item with the shift animation: every item after it moves back one slot, then
     * after the animation the view and the now-stale last key are removed. Example: with 5 items,
     * deleting position 1 moves items 2,3,4 into 1,2,3; key 4 still points at the old last view
     * until the delayed removal.
     */
    public void delete(final View view)
    {
        if (view == null)
        {
            return;
        }

        mEmptyPosition = getPosition(view);
        mDragView = view;
        int count = mAdapter.getCount();
        // Target is the last slot, so the shift covers all later items.
        final Target t = new Target();
        t.view = mViews.get(count - 1);
        t.position = count - 1;
        view.setVisibility(View.INVISIBLE);

        // mDragView must be set during this call because startSwitchAnimation reads it to find the
        // first destination; it is cleared right after so a later release does not drop it.
        startSwitchAnimation(t);
        mDragView = null;

        Runnable r = new Runnable() {

            @Override
            public void run()
            {
                mViews.remove(t.position);
                removeView(view);
            }

        };

        // Waits 20 ms past the animation so the slide finishes before the views go.
        mHandler.postDelayed(r, SWITCH_ANIMATION_DURATION + 20);
    }

    private static final int SWITCH_ANIMATION_DURATION = 300;

    /**
     * Shifts each item between the open slot and the target one slot toward the open slot. Each
     * item is laid at its new slot at once and animated from its old place, then mViews is
     * rewritten and the position listener notified. Example: open 1, target 4 moves items 2,3,4 to
     * 1,2,3; open 4, target 1 moves 3,2,1 to 4,3,2. Equal slots do nothing.
     */
    void startSwitchAnimation(final Target target)
    {
        int i;
        int end;
        int start;

        int dst = target.position;
        int src = mEmptyPosition;

        if (src < dst)
        {
            start = src + 1;
            end = dst;
        }
        else if (src > dst)
        {
            start = src - 1;
            end = dst;
        }
        else
        {
            return;
        }

        for (i = start; (src < dst) ? (i <= end) : (i >= end);)
        {
            int targetPosition;
            if (i == start)
            {
                targetPosition = getPosition(mDragView);
                mTempXY = getXY(targetPosition, mTempXY);
            }
            else if (src < dst)
            {
                targetPosition = i - 1;
                mTempXY = getXY(i - 1, mTempXY);
            }
            else
            {
                targetPosition = i + 1;
                mTempXY = getXY(i + 1, mTempXY);
            }
            View cView = mViews.get(i);
            // A gap in mViews ends the shift here, keeping moves already made.
            if (cView == null)
            {
                return;
            }
            // The view is laid at its new slot below, so the animation starts at old minus new and
            // runs to 0; for example, old left 250 and new left 130 give a slide from 120 to 0.
            int fromXDelta = cView.getLeft() - mTempXY[0];
            int fromYDelta = cView.getTop() - mTempXY[1];
            int toXDelta = 0;
            int toYDelta = 0;
            final ItemTranslateAnimation ani = new ItemTranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
            ani.setDuration(SWITCH_ANIMATION_DURATION);
            ani.dstX = mTempXY[0];
            ani.dstY = mTempXY[1];
            ani.setFillBefore(true);
            ani.view = cView;
            ani.view.layout(ani.dstX, ani.dstY, ani.dstX + ani.view.getWidth(), ani.dstY + ani.view.getHeight());
            ani.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation)
                {

                }

                public void onAnimationRepeat(Animation animation)
                {

                }

                public void onAnimationEnd(Animation animation)
                {
                    ani.view.setVisibility(View.VISIBLE);
                }
            });
            // A ViewGroup still draws a child with a running animation, so hiding it shows only
            // the animated image until onAnimationEnd makes it visible.
            cView.setVisibility(View.INVISIBLE);
            cView.startAnimation(ani);

            int position = targetPosition;
            // The old key of this item is overwritten by the next item, or, for the last one, by
            // the dragged view or by delete's cleanup.
            mViews.put(position, cView);
            if (mPositionChangeListener != null)
            {
                mPositionChangeListener.onPositionChanged(cView, position);
            }
            if (src < dst)
            {
                i++;
            }
            else
            {
                i--;
            }
        }

    }

    /**
     * Returns the live map, not a copy; changes made through it alter layout and hit testing.
     */
    public SparseArray<View> getViews()
    {
        return mViews;
    }

    private Handler mHandler;

    /**
     * True when the long-press listener consumed the press; the drag then starts from postDrag on
     * the next move.
     */
    private boolean mHasPostDrag = false;
    private boolean mIsDragged = false;

    public boolean isDragged()
    {
        return mIsDragged;
    }

    /**
     * Requires an adapter. Picks the column count and actual column width from the measured width,
     * then the row count from the item count.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++)
        {
            View view = mViews.get(i);
            if (view != null)
            {
                view.measure(mColumnWidth, mRowHeight);
            }
        }

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int heightSize;
        int widthSize;

        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingBottom = getPaddingBottom();
        int paddingRight = getPaddingRight();

        // Example: inner width 480, mColumnWidth 100, mHspace 20 gives 4 columns and fixed width
        // (480-80)/4 = 100. The grid width is 4*120 = 480, so neither loop runs and the final
        // width is 480/4-20 = 100.
        mNumColumns = (width - paddingLeft - paddingRight) / mColumnWidth;
        mFixColumnWidth = (width - paddingLeft - paddingRight - mHspace * mNumColumns) / mNumColumns;
        // Drops columns until each can be at least mColumnWidth wide after spacing.
        while (mFixColumnWidth < mColumnWidth)
        {
            mNumColumns--;
            mFixColumnWidth = (width - paddingLeft - paddingRight) / mNumColumns - mHspace;
        }
        int gridwidth = mNumColumns * (mFixColumnWidth + mHspace) + paddingLeft + paddingRight;
        // Drops further columns while the grid plus padding would overflow the width.
        while (gridwidth > width)
        {
            mNumColumns--;
            gridwidth = mNumColumns * (mFixColumnWidth + mHspace) + paddingLeft + paddingRight;
        }
        mFixColumnWidth = (width - paddingLeft - paddingRight) / mNumColumns - mHspace;

        // Rounds up: 9 items over 4 columns gives 8/4+1 = 3 rows; 0 items still gives 1.
        mNumRows = (mAdapter.getCount() - 1) / mNumColumns + 1;
        int childHeight = mNumRows * mRowHeight + mNumRows * mVspace + paddingBottom + paddingTop;

        // Either branch ends with heightSize equal to the measured height, so the grid takes its
        // given height and taller content is reached by scrolling.
        if (childHeight > height)
        {
            heightSize = height;
        }
        else
        {
            heightSize = childHeight;
        }
        if (heightSize < height)
        {
            heightSize = height;
        }

        widthSize = width;
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    /**
     * Places every item at its slot. Missing items, or all items after a data change, come from
     * the adapter and get this group's click and long-click listeners. New views are added without
     * a relayout request, since layout is already running.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (mAdapter == null)
        {
            return;
        }

        View view = null;

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++)
        {
            boolean missing = false;
            view = mViews.get(i);
            // On the first pass, children already in the group are taken by index.
            if (view == null && mFirstLayout)
            {
                view = getChildAt(i);
            }
            if (view == null)
            {
                missing = true;
            }
            if (view == null || mDataChanged)
            {
                view = mAdapter.getView(i, view, this);
                view.setFocusable(true);
                view.setClickable(true);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }
            // Same formula as getXY: with 4 columns, position 5 sits in column 1, row 1.
            int left = (i % mNumColumns) * (mFixColumnWidth + mHspace) + paddingLeft + mHspace / 2;
            int top = (i / mNumColumns) * (mRowHeight + mVspace) + paddingTop + mVspace / 2;
            if (view != null)
            {
                if (missing)
                {
                    addViewInLayout(view, -1, new LayoutParams(mFixColumnWidth, mRowHeight), true);
                    mViews.put(i, view);
                }
                view.measure(mFixColumnWidth, mRowHeight);
                view.layout(left, top, left + mFixColumnWidth, top + mRowHeight);
            }
        }
        mDataChanged = false;
        mFirstLayout = false;
    }

    /**
     * Advances a fling started in fling one frame at a time until the scroller finishes.
     */
    @Override
    public void computeScroll()
    {
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Also builds each child's cache right away so the first scrolled frame can use it.
     */
    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled)
    {
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);
            view.buildDrawingCache(true);
        }
    }

    /**
     * Top-left of a slot in content coordinates, each cell centered in its spacing. Example: 4
     * columns, width 100, mHspace 20, row 100, mVspace 10, no padding: position 6 gives x =
     * 2*120+10 = 250, y = 1*110+5 = 115. Fills and returns result, allocating only when it is
     * null.
     */
    private int[] getXY(int position, int[] result)
    {
        if (result == null)
        {
            result = new int[2];
        }

        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int x = (position % mNumColumns) * (mFixColumnWidth + mHspace) + paddingLeft + mHspace / 2;
        int y = (position / mNumColumns) * (mRowHeight + mVspace) + paddingTop + mVspace / 2;
        result[0] = x;
        result[1] = y;
        return result;
    }

    /**
     * Lets the first onLayout adopt children that were already in the group.
     */
    boolean mFirstLayout = true;

    public DragGridView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setColumnWidth(int width)
    {
        mColumnWidth = width;
    }

    public void setHSpace(int hspace)
    {
        mHspace = hspace;
    }

    public void setVSpace(int vspace)
    {
        mVspace = vspace;
    }

    /**
     * Returns the width computed in onMeasure, which can differ from the one set.
     */
    public int getColumnWidth()
    {
        return mFixColumnWidth;
    }

    public void setRowHeight(int width)
    {
        mRowHeight = width;
    }

    public int getRowHeight()
    {
        return mRowHeight;
    }

    public DragGridView(Context context)
    {
        this(context, null);
    }

    /**
     * Loads sizes and the two divider drawables from named resources; the casts require both to be
     * nine-patch drawables.
     */
    private void init(Context context)
    {
        mTarget = new Target();

        setFocusable(true);
        setFocusableInTouchMode(true);
        mScroller = new Scroller(getContext());

        mHandler = new Handler();

        Resources rs = context.getResources();
        float shortcutDrawableTop = rs.getDimension(ResHelper.getDimenByName("runtime_shortcut_item_padding_top"));
        float shortcutItemSize = rs.getDimension(ResHelper.getDimenByName("runtime_shortcut_item_drawable_size"));
        // Icon top padding plus half the icon size gives the icon center's distance from the item
        // top.
        mIconCenterItemTopDist = shortcutDrawableTop + shortcutItemSize / 2.0f;

        mHorizontalDivider = (NinePatchDrawable) rs.getDrawable(ResHelper.getDrawableByName("runtime_menu_level_line"));
        mVerticalDivider = (NinePatchDrawable) rs.getDrawable(ResHelper.getDrawableByName("runtime_menu_vertical_line"));

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Draws dividers beneath the items, then the items, then during a drag the placeholder at the
     * open slot and the drag bitmap on top of everything.
     */
    protected void dispatchDraw(Canvas canvas)
    {
        drawGrid(canvas);
        super.dispatchDraw(canvas);

        if (mDragging && mDragBitmap != null)
        {
            if (mPlaceholderBitmap != null)
            {
                mTempXY = getXY(mEmptyPosition, mTempXY);
                // Centers the placeholder horizontally in the cell and vertically on the icon
                // center.
                canvas.drawBitmap(mPlaceholderBitmap, mTempXY[0] + (mDragView.getWidth() - mPlaceholderBitmap.getWidth()) / 2.0f, mTempXY[1]
                    + mIconCenterItemTopDist - mPlaceholderBitmap.getHeight() / 2.0f, null);
            }

            // Content y of the bitmap top: finger plus scroll minus the grab offset.
            float y = getScrollY() + mLastMotionY - mTouchOffsetY - mBitmapOffsetY;
            if (y < TOP_DRAG_OFFSET)
            {
                y = TOP_DRAG_OFFSET;
            }
            float x = getScrollX() + mLastMotionX - mTouchOffsetX - mBitmapOffsetX;
            canvas.drawBitmap(mDragBitmap, x - DRAG_SCALE, y - DRAG_SCALE, null);
        }
    }

    /**
     * Draws a horizontal line below each row pitch down to whichever is further down, the view
     * bottom or the content bottom, and a vertical line between each pair of columns over the same
     * height.
     */
    private void drawGrid(Canvas canvas)
    {
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingBottom = getPaddingBottom();
        int paddingRight = getPaddingRight();

        int rowWidth = mAdapter == null ? 0 : mAdapter.getCount();
        // Top of the last row. Example: 9 items, 4 columns, row 100, mVspace 10, no padding:
        // (8/4)*110+5 = 225, so the content ends at 225+100+5 = 330.
        int lastRowHeight = paddingTop + ((rowWidth - 1) / mNumColumns) * (mRowHeight + mVspace) + mVspace / 2;

        int dividerStart = paddingLeft + mHspace / 2;
        int dividerEnd = this.getRight() - paddingRight - mHspace / 2;

        int dividerBottom = Math.max(getBottom(), lastRowHeight + mRowHeight + mVspace / 2 + paddingBottom);

        // The first line sits one row pitch down, giving 110, 220, 330 for the values above.
        int y = paddingTop + mRowHeight + mVspace;
        while (y < dividerBottom)
        {
            mHorizontalDivider.setBounds(dividerStart, y, dividerEnd, y + mHorizontalDivider.getIntrinsicHeight());
            mHorizontalDivider.draw(canvas);
            y += mRowHeight + mVspace;
        }

        for (int i = 1; i < mNumColumns; ++i)
        {
            // For 4 columns of width 100 and mHspace 20 this gives x = 120, 240, 360.
            int x = paddingLeft + (mFixColumnWidth + mHspace) * i;
            mVerticalDivider.setBounds(x, paddingTop, x + mVerticalDivider.getIntrinsicWidth(), dividerBottom);
            mVerticalDivider.draw(canvas);
        }
    }

    /**
     * Gets events the children did not take, or all of them once onInterceptTouchEvent returns
     * true; returning true keeps the rest of the gesture here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);
        if (action == MotionEvent.ACTION_MOVE)
        {
            handleMove(event);
        }
        else if (action == MotionEvent.ACTION_DOWN)
        {
            handleDown(event);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            GuiLog.d(TAG, "action=" + action + " touch state=" + mTouchState);

            if (mTouchState != TOUCH_STATE_REST)
            {
                if (getChildCount() > 0)
                {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the system maximum; only flings
                    // above the system minimum start.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    final int initialVelocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(initialVelocity) > mMinimumVelocity)
                    {
                        // Negated because a finger moving up has negative velocity but should
                        // increase scrollY.
                        fling(-initialVelocity);
                    }
                }
            }
            recycleVelocityTracker();

            handleUp();
        }

        return true;
    }

    /**
     * Flings the scroll between 0 and the last item's bottom minus the visible height, using 0
     * when that is smaller; computeScroll then applies the steps.
     */
    public void fling(int velocityY)
    {
        if (getChildCount() > 0)
        {
            int height = getHeight() - getPaddingBottom();
            View lastChild = mViews.get(mAdapter.getCount() - 1);
            int bottom = 0;
            if (lastChild != null)
            {
                bottom = lastChild.getBottom();
            }

            mScroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, Math.max(0, bottom - height));
            postInvalidate();
        }
    }

    /**
     * While dragging, tracks the finger, shifts items under the bitmap's center and auto-scrolls
     * at edges. With a pending drag it tries to start it; otherwise it scrolls.
     */
    private void handleMove(MotionEvent event)
    {
        final float x = event.getX();
        final float y = event.getY();

        if (mDragging)
        {
            mLastMotionX = x;
            mLastMotionY = y;
            mAllowLongPress = false;
            // Center of the drag bitmap in content coordinates; drop targets are found by this
            // point, not by the finger.
            int touchX = (int) (getScrollX() + mLastMotionX - mTouchOffsetX + mDragView.getWidth() / 2.0f);
            int touchY = (int) (getScrollY() + mLastMotionY - mTouchOffsetY + mDragView.getHeight() / 2.0f);

            // The dragged view itself is invisible, so hovering over the open slot finds no target
            // and nothing shifts.
            Target target = findDropTarget(touchX, touchY);
            if (target != null)
            {
                startSwitchAnimation(target);
                mLastTarget = target;
                mEmptyPosition = target.position;
                // Keeps the dragged view at the open slot so the next shift's first item moves
                // into it.
                mViews.put(mEmptyPosition, mDragView);
            }

            // The bitmap's top, in view coordinates, has passed the point where its bottom would
            // leave the visible area.
            if (y - mTouchOffsetY > getHeight() - mDragView.getHeight() - getPaddingBottom())
            {
                View lastView = mViews.get(mAdapter.getCount() - 1);

                Rect rect = new Rect();
                if (lastView != null)
                {
                    // After offsetting into this group's coordinates, rect.bottom is the last
                    // item's bottom in content coordinates.
                    rect.set(lastView.getScrollX(), lastView.getScrollY(), lastView.getWidth(), lastView.getHeight());
                    offsetDescendantRectToMyCoords(lastView, rect);
                    if (getScrollY() + getHeight() - getPaddingBottom() < rect.bottom)
                    {
                        // Scrolls at most 30 px and never past the last item. Example: height 800,
                        // no padding, last bottom 1000: at scrollY 0 the step is 30, at scrollY
                        // 190 it is 10.
                        int delta = Math.min(SCROLL_DELTA, rect.bottom - getScrollY() - getHeight() + getPaddingBottom());

                        final int dx = 0;
                        final int dy = delta;

                        scrollBy(dx, dy);
                    }
                }

            }
            else if (y - mTouchOffsetY < 0)
            {
                if (getScrollY() > 0)
                {
                    // Steps up by at most 30 px without going above 0.
                    int delta = Math.max(-SCROLL_DELTA, -getScrollY());

                    final int dx = 0;
                    final int dy = delta;

                    scrollBy(dx, dy);
                }
            }
            invalidate();
        }
        else if (mHasPostDrag)
        {
            // Uses the previous finger point, from the down or the last move, before updating it.
            postDrag();
            mLastMotionX = x;
            mLastMotionY = y;
        }
        else
        {
            handleNotDragMoveEvent(event);
        }
    }

    /**
     * A touch stops a running fling. It also clears a pending drag and records the down point for
     * slop and scroll deltas.
     */
    private void handleDown(MotionEvent event)
    {
        if (!mScroller.isFinished())
        {
            mScroller.abortAnimation();
        }
        mLastMotionX = event.getX();
        mLastMotionY = event.getY();
        mAllowLongPress = true;
        if (mHasPostDrag)
        {
            mHasPostDrag = false;
        }
    }

    /**
     * Drops before endDrag so the view is at its final slot when it is shown again and any
     * deferred refresh runs.
     */
    private void handleUp()
    {
        drop(mLastTarget);
        endDrag();

        mTouchState = TOUCH_STATE_REST;
        mAllowLongPress = false;
        mHasPostDrag = false;
    }

    /**
     * Set on down and cleared once the finger moves past slop or drags, so a long press only acts
     * on a steady touch.
     */
    private boolean mAllowLongPress = false;

    /**
     * Used on down so the tracker starts empty for each gesture.
     */
    private void initOrResetVelocityTracker()
    {
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        else
        {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTrackerIfNotExists()
    {
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker()
    {
        if (mVelocityTracker != null)
        {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Decides when the group takes over the touch stream from its items: at once during a running
     * fling, on a vertical move past the touch slop, and while a drag is active. Up or cancel ends
     * any drag, but only up commits the drop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {

        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST))
        {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();

        if (action == MotionEvent.ACTION_DOWN)
        {
            mAllowLongPress = true;
            // A down during a running fling starts in scrolling state, so the moves that follow
            // are taken by the group.
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            initOrResetVelocityTracker();
            mVelocityTracker.addMovement(ev);
            requestFocus();
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
            if (mDragging || mHasPostDrag)
            {
                // Velocity is not tracked while dragging; moves go straight to handleMove.
                recycleVelocityTracker();
                handleMove(ev);
            }
            else
            {
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                boolean xMoved = xDiff > mTouchSlop;
                boolean yMoved = yDiff > mTouchSlop;

                // Only vertical slop starts scrolling; any slop cancels the long press on the
                // focused item.
                if (xMoved || yMoved)
                {
                    if (yMoved)
                    {
                        mTouchState = TOUCH_STATE_SCROLLING;
                        setChildrenDrawnWithCacheEnabled(true);
                        setChildrenDrawingCacheEnabled(true);
                        initVelocityTrackerIfNotExists();
                        mVelocityTracker.addMovement(ev);
                    }
                    if (mAllowLongPress)
                    {
                        mAllowLongPress = false;
                        View currentScreen = this.getFocusedChild();
                        if (currentScreen != null)
                        {
                            currentScreen.cancelLongPress();
                        }
                    }
                }
            }
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            // Only up commits the drop; cancel just ends the drag.
            if ((action == MotionEvent.ACTION_UP) && (mDragView != null))
            {
                drop(mLastTarget);
            }
            setChildrenDrawnWithCacheEnabled(false);
            mTouchState = TOUCH_STATE_REST;
            mAllowLongPress = false;
            mHasPostDrag = false;
            this.endDrag();
            recycleVelocityTracker();
        }

        // A move at rest keeps the last position, so the slop test compares against the down
        // point, not the previous event.
        if (action != MotionEvent.ACTION_MOVE || mTouchState != TOUCH_STATE_REST)
        {
            mLastMotionX = x;
            mLastMotionY = y;
        }

        // Takes the stream while dragging or scrolling.
        return mDragging || mTouchState != TOUCH_STATE_REST;
    }

    /**
     * Scrolls by the finger's change since the last event, only when the vertical change is larger
     * than the horizontal.
     */
    private void handleNotDragMoveEvent(MotionEvent event)
    {
        final float x = event.getX();
        final float y = event.getY();

        final int dx = (int) (mLastMotionX - x);
        final int dy = (int) (mLastMotionY - y);

        mLastMotionX = x;
        mLastMotionY = y;

        int scrollY = getScrollY();
        // only vertical scrolling is supported.
        int absDeltaY = Math.abs(dy);
        int absDeltaX = Math.abs(dx);
        if (absDeltaY > absDeltaX)
        {
            if (dy < 0)
            {
                // Scrolling up stops at 0.
                scrollBy(0, Math.max(-scrollY, dy));
            }
            else
            {
                View lastChild = mViews.get(mAdapter.getCount() - 1);
                int bottom = 0;
                if (lastChild != null)
                {
                    // Room left below: last item's bottom minus the visible bottom, at least 0.
                    // Example: bottom 1000, scrollY 150, height 800 leaves 50, so a move of 80
                    // scrolls 50.
                    bottom = lastChild.getBottom() - scrollY - getHeight();
                    if (bottom < 0)
                    {
                        bottom = 0;
                    }
                }
                scrollBy(0, Math.min(bottom, dy));
            }
        }
    }

    /**
     * Returns the first visible item allowed by canTarget whose hit rect holds the content point;
     * null when none matches or no callback is set.
     */
    private Target findDropTarget(int x, int y)
    {
        if (mDragPropertyCallback == null)
        {
            GuiLog.d(TAG, "findDropTarget: DragPropertyCallback is null!");
            return null;
        }
        else
        {
            Target result = null;

            Rect frame = mTempRect;

            int scrolledX = x;
            int scrolledY = y;

            int count = mViews.size();
            for (int i = 0; i < count; i++)
            {
                if (mDragPropertyCallback.canTarget(i))
                {
                    View child = mViews.get(i);
                    if (child != null)
                    {
                        if (child.getVisibility() == View.VISIBLE)
                        {
                            child.getHitRect(frame);
                            if (frame.contains(scrolledX, scrolledY))
                            {
                                mTarget.view = child;
                                mTarget.position = i;
                                return mTarget;
                            }
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * Moves the data observer from the old adapter to the new one; no relayout is requested here.
     */
    public void setAdapter(ListAdapter adapter)
    {
        if (mAdapter != null && mDataSetObserver != null)
        {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;

        if (mAdapter != null)
        {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    public ListAdapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * Handles a long press on an item, ignored if the finger has moved. If the item listener
     * returns true the drag waits for the next move via postDrag; otherwise a draggable item
     * starts dragging at once. Returns the listener's result.
     */
    @Override
    public boolean onLongClick(View view)
    {
        if (!mAllowLongPress)
        {
            return false;
        }
        vibrate();
        boolean isProcessed = false;
        int position = getPosition(view);
        if (position >= 0 && mOnItemLongClickListener != null)
        {
            isProcessed = mOnItemLongClickListener.onItemLongClick(view, position, view.getId());
        }
        if (isProcessed)
        {
            mHasPostDrag = true;
        }
        else
        {
            if (mDragPropertyCallback != null && mDragPropertyCallback.canDrag(position))
            {
                setPressed(false);
                startDrag(view);
            }
        }
        return isProcessed;
    }

    /**
     * Finds the first key 0..size-1 that holds the view, or -1. Relies on keys being contiguous
     * from 0; a view stored at a higher key would be missed.
     */
    private int getPosition(View view)
    {
        int count = mViews.size();
        int i = 0;
        while (i < count)
        {
            if (view == mViews.get(i))
            {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Forwards a tap to the item listener with the item's position; views not in mViews are
     * ignored.
     */
    @Override
    public void onClick(View view)
    {
        int position = getPosition(view);
        if (position >= 0)
        {
            if (mOnItemClickListener != null)
            {
                mOnItemClickListener.onItemClick(view, position, view.getId());
            }
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    public void setOnDragListener(OnDragListener listener)
    {
        mOnDragListener = listener;
    }

    public void setPositionChangeListener(PositionChangeListener listener)
    {
        mPositionChangeListener = listener;
    }

    public void setDragPropertyCallback(DragPropertyCallback callback)
    {
        mDragPropertyCallback = callback;
    }

    private DataSetObserver mDataSetObserver;

    /**
     * Marks data as changed. A refresh during a drag would remove the view being dragged, so it
     * waits for endDrag.
     */
    class AdapterDataSetObserver extends DataSetObserver
    {
        @Override
        public void onChanged()
        {
            mDataChanged = true;
            if (mDragging)
            {
                // refreshed when the drag ends
            }
            else
            {
                refreshViewOnDataChanged();
            }
        }

        @Override
        public void onInvalidated()
        {

        }
    }

    /**
     * Removes every child and clears mViews, so the next onLayout finds every position missing and
     * builds all items from the adapter.
     */
    void refreshViewOnDataChanged()
    {
        removeAllViews();
        mViews.clear();
        requestLayout();
    }

}
