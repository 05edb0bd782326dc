/*
 * Wraps a subclass-made view in a LinearLayout as header, view, footer, with negative padding that
 * hides the header and footer. Touches reach onInterceptTouchEvent and onTouchEvent, which start a
 * drag through checkStartDrag only at an edge the mode allows. Each move goes to pullEvent, which
 * turns finger travel into a scroll of the whole layout and a state. Release either resets or
 * enters REFRESHING, which parks the header or footer in sight and calls the listener. setState is
 * the one place that moves between states and redraws both labels, and onRefreshComplete is what
 * ends a refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A LinearLayout holding a refreshable view between a header and a footer that are hidden by
 * negative padding. Dragging past the edge of the refreshable view scrolls them into sight; a
 * release beyond their size starts refreshing and calls the listener, onRefreshComplete hides them
 * again. The header and footer are built in code (an icon and a label).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The edges a pull may start from; DISABLED allows neither edge and also turns off all touch
     * handling and overscroll.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * A pull moves from RESET through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING, and
     * only onRefreshComplete or a release short of the threshold returns it to RESET.
     */
    enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /**
     * Finger travel is divided by this, so a 240 px drag scrolls the layout by 120 px.
     */
    static final float FRICTION = 2.0f;
    /**
     * Size of the header and footer along the scroll axis, in dp; once converted it is also the
     * release threshold and half the scroll clamp.
     */
    private static final int LOADING_SIZE_DP = 60;
    /**
     * Bundle key under which the LinearLayout's own saved state travels next to the subclass's
     * values.
     */
    private static final String STATE_SUPER = "ptr_super";

    protected T mRefreshableView;

    private Mode mMode;
    /**
     * The edge of the current or last pull: only PULL_FROM_START or PULL_FROM_END are ever stored.
     * It picks the scroll sign and the listener method.
     */
    private Mode mCurrentMode;
    private State mState = State.RESET;
    private boolean mScrollingWhileRefreshingEnabled = false;
    private boolean mIsBeingDragged = false;
    /**
     * Coordinates on the scroll axis at touch-down and at the latest move, plus the cross-axis
     * coordinate at touch-down, which is used only to reject mostly sideways gestures.
     */
    private float mInitialMotion, mLastMotion, mLastOtherMotion;
    private int mTouchSlop;
    private int mLoadingSize;

    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    /** The header is drawn the same in every animation style. */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    /**
     * Both abstract methods are called from here, before any subclass field initialisers have run,
     * so their results must not depend on subclass fields.
     */
    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        mMode = mode;
        mCurrentMode = mode;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts the dp size to pixels; at a display density of 2 this gives 120 px.
        mLoadingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LOADING_SIZE_DP,
                context.getResources().getDisplayMetrics());

        // The layout stacks its children along the scroll axis, so the header sits before the
        // content and the footer after it.
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        setGravity(Gravity.CENTER);

        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);

        addView(mHeaderLayout, loadingLayoutParams());
        // A zero size with weight 1 lets the refreshable view take all the space left after the
        // two fixed-size loading layouts.
        LayoutParams lp = isVertical() ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        // Index -1 appends the view after the header, so the order stays header, view, footer,
        // which the padding and scroll signs rely on.
        super.addView(mRefreshableView, -1, lp);
        addView(mFooterLayout, loadingLayoutParams());
        // Applies the hiding padding and the per-mode visibility before the first layout.
        updateUIForMode();
    }

    // ---- to be written by the subclass ----

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected void onPtrSaveInstanceState(Bundle saveState) {
    }

    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
    }

    // ---- public API ----

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Only one kind of listener is held at a time; setting one clears the other.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Padding, visibility and mCurrentMode are recomputed only when the mode really changes.
     */
    public final void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public final Mode getMode() {
        return mMode;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * Does nothing unless a refresh is running; RESET then scrolls the header or footer back out
     * of sight.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    public void setPullLabel(CharSequence label) {
        mHeaderLayout.pullLabel = label;
        mFooterLayout.pullLabel = label;
        // Shows the new text at once for the current state, in both header and footer.
        refreshLabels();
    }

    public void setReleaseLabel(CharSequence label) {
        mHeaderLayout.releaseLabel = label;
        mFooterLayout.releaseLabel = label;
        refreshLabels();
    }

    public void setRefreshingLabel(CharSequence label) {
        mHeaderLayout.refreshingLabel = label;
        mFooterLayout.refreshingLabel = label;
        refreshLabels();
    }

    public void setLoadingDrawable(Drawable drawable) {
        mHeaderLayout.icon.setImageDrawable(drawable);
        mFooterLayout.icon.setImageDrawable(drawable);
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    // ---- touch handling ----

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, every touch goes to the refreshable view untouched.
        if (mMode == Mode.DISABLED) {
            return false;
        }
        final int action = event.getAction();
        // Up or cancel ends any drag and is never intercepted, so the child always sees the end of
        // its gesture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has started, every later event of the gesture is taken without further
        // checks.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only at an edge the mode allows; otherwise the
                // values from an earlier gesture stay and checkStartDrag will not start a drag
                // anyway.
                if (isReadyForPull()) {
                    mLastMotion = mInitialMotion = motion(event);
                    mLastOtherMotion = otherMotion(event);
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing without scrolling allowed, moves are stolen so the refreshable
                // view cannot scroll.
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                checkStartDrag(event);
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        // While refreshing without scrolling allowed, every event is consumed and ignored.
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotion = mInitialMotion = motion(event);
                    mLastOtherMotion = otherMotion(event);
                    // Returning true for the down keeps the rest of the gesture coming to this
                    // view, as Android sends later events only to a view that took the down.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // The scroll is recomputed from the touch-down point on every move, not added
                    // step by step.
                    mLastMotion = motion(event);
                    pullEvent();
                    return true;
                }
                // the refreshable view did not take the touch: start the drag here
                return checkStartDrag(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A release past the threshold starts refreshing; a shorter one resets, unless
                    // a refresh is already running, in which case the parked position is kept.
                    if (mState == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else if (!isRefreshing()) {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The subclass writes its values first; the superclass state is then stored under its own
        // key in the same bundle.
        onPtrSaveInstanceState(bundle);
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle holds both parts; any other state is passed to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
            onPtrRestoreInstanceState(bundle);
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Scrolls the header (negative values) or the footer (positive values) into sight; used while
     * dragging and by OverscrollHelper.
     */
    final void setHeaderScroll(int value) {
        // Clamped to twice the loading size on each side; with 120 px that is -240 to 240.
        final int max = mLoadingSize * 2;
        value = Math.min(max, Math.max(-max, value));
        // scrollTo moves all children, so a negative value brings the header, which the padding
        // hides, into sight, and a positive value brings the footer.
        if (isVertical()) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    final int getHeaderScroll() {
        return isVertical() ? getScrollY() : getScrollX();
    }

    final boolean isPullToRefreshOverScrollEnabled() {
        // Overscroll is off while refreshing, so a fling cannot move the parked header or footer.
        return mMode != Mode.DISABLED && !isRefreshing();
    }

    /**
     * Starts a drag once the finger has moved past the touch slop, along the scroll direction, at
     * an edge the mode allows.
     */
    private boolean checkStartDrag(MotionEvent event) {
        if (isReadyForPull()) {
            // Both differences are measured from the touch-down point, because mLastMotion is
            // reset only when a drag starts.
            final float diff = motion(event) - mLastMotion;
            final float otherDiff = otherMotion(event) - mLastOtherMotion;
            // The move must pass the touch slop and be larger along the axis than across it; with
            // slop 16, diff 30 and otherDiff 10, it passes.
            if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(otherDiff)) {
                // A positive diff means the finger moved down or right and pulls the header; a
                // negative diff pulls the footer, each only if the subclass says that edge is
                // reached.
                if (mMode.permitsPullFromStart() && diff >= 1f && isReadyForPullStart()) {
                    mLastMotion = motion(event);
                    mIsBeingDragged = true;
                    mCurrentMode = Mode.PULL_FROM_START;
                } else if (mMode.permitsPullFromEnd() && diff <= -1f && isReadyForPullEnd()) {
                    mLastMotion = motion(event);
                    mIsBeingDragged = true;
                    mCurrentMode = Mode.PULL_FROM_END;
                }
            }
        }
        return mIsBeingDragged;
    }

    private void pullEvent() {
        final int newScroll;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            // Example from the start edge: initial 100 and last 340 give min(-240, 0) / 2 = -120,
            // and with a 120 px loading size this already counts as RELEASE_TO_REFRESH. The min
            // and max clamps stop a finger moved back past the start from showing the other side.
            newScroll = Math.round(Math.max(mInitialMotion - mLastMotion, 0) / FRICTION);
        } else {
            newScroll = Math.round(Math.min(mInitialMotion - mLastMotion, 0) / FRICTION);
        }
        setHeaderScroll(newScroll);
        // A zero scroll leaves the state alone, and during a refresh the state is never changed
        // here.
        if (newScroll != 0 && !isRefreshing()) {
            setState(Math.abs(newScroll) >= mLoadingSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
        }
    }

    /**
     * The only place mState changes. RESET also ends any drag and scrolls home; REFRESHING parks
     * the header or footer fully shown and calls the listener before returning. Every change
     * redraws both labels.
     */
    final void setState(State state) {
        mState = state;
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                setHeaderScroll(0);
                break;
            case REFRESHING:
                setHeaderScroll(mCurrentMode == Mode.PULL_FROM_END ? mLoadingSize : -mLoadingSize);
                callRefreshListener();
                break;
            default:
                break;
        }
        refreshLabels();
    }

    private void callRefreshListener() {
        // With an OnRefreshListener2, mCurrentMode picks the method: the end edge calls
        // onPullUpToRefresh, and anything else calls onPullDownToRefresh.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void refreshLabels() {
        mHeaderLayout.show(mState);
        mFooterLayout.show(mState);
    }

    /**
     * True if at least one edge is both allowed by the mode and reached, according to the
     * subclass.
     */
    private boolean isReadyForPull() {
        return (mMode.permitsPullFromStart() && isReadyForPullStart())
                || (mMode.permitsPullFromEnd() && isReadyForPullEnd());
    }

    private boolean isVertical() {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL;
    }

    private float motion(MotionEvent e) {
        return isVertical() ? e.getY() : e.getX();
    }

    private float otherMotion(MotionEvent e) {
        return isVertical() ? e.getX() : e.getY();
    }

    /**
     * Fixed loading size along the scroll axis, and the full width or height across it.
     */
    private LayoutParams loadingLayoutParams() {
        return isVertical() ? new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingSize)
                : new LayoutParams(mLoadingSize, LayoutParams.MATCH_PARENT);
    }

    /**
     * Hides the header and footer behind negative padding; only those the mode allows are shown.
     */
    private void updateUIForMode() {
        // INVISIBLE keeps the space of a hidden loading layout, so the padding always hides
        // exactly mLoadingSize on each side.
        mHeaderLayout.setVisibility(mMode.permitsPullFromStart() ? View.VISIBLE : View.INVISIBLE);
        mFooterLayout.setVisibility(mMode.permitsPullFromEnd() ? View.VISIBLE : View.INVISIBLE);
        if (isVertical()) {
            // Negative padding equal to the loading size moves the header and footer outside the
            // visible area until the layout is scrolled.
            setPadding(0, -mLoadingSize, 0, -mLoadingSize);
        } else {
            setPadding(-mLoadingSize, 0, -mLoadingSize, 0);
        }
        // PULL_FROM_END only when that is the sole allowed edge; BOTH, DISABLED and
        // PULL_FROM_START all start from PULL_FROM_START.
        mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        // A running refresh keeps its parked scroll across a mode change.
        if (!isRefreshing()) {
            setHeaderScroll(0);
        }
    }

    /**
     * Header or footer: an icon and a label that follows the pull state.
     */
    private static final class LoadingLayout extends LinearLayout {
        /**
         * Labels are kept per layout but set together by the outer setters; the default texts hold
         * until they are replaced.
         */
        final ImageView icon;
        final TextView label;
        CharSequence pullLabel = "Pull to refresh";
        CharSequence releaseLabel = "Release to refresh";
        CharSequence refreshingLabel = "Loading...";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            label = new TextView(context);
            label.setTextColor(Color.DKGRAY);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Starts with the pull text, the one shown for RESET.
            show(State.RESET);
        }

        void show(State state) {
            // RESET and PULL_TO_REFRESH both fall to the default and show the pull text.
            switch (state) {
                case RELEASE_TO_REFRESH:
                    label.setText(releaseLabel);
                    break;
                case REFRESHING:
                    label.setText(refreshingLabel);
                    break;
                default:
                    label.setText(pullLabel);
                    break;
            }
        }
    }
}
