/*
 * Lets a fling, not a drag, carry the header or footer of a PullToRefreshBase into sight when it
 * runs past either edge of the content, and scrolls them back to zero once the content is in range
 * again. The caller passes the deltas and scroll offsets of both axes, and only those on the
 * wrapper's scroll axis are used.
 */
package com.handmark.pulltorefresh.library;

/**
 * Lets a fling that runs past the edge of the refreshable view show the header or footer of its
 * PullToRefreshBase, and hides them again once the content is back in range.
 */
public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    /**
     * @param view the PullToRefreshBase around the scrolled view
     * @param deltaX change in X pixels
     * @param scrollX current X scroll
     * @param deltaY change in Y pixels
     * @param scrollY current Y scroll
     * @param scrollRange the scroll range of the content
     * @param fuzzyThreshold pixels treated as being at an edge
     * @param scaleFactor multiplier for the header scroll
     * @param isTouchEvent true while the user is dragging; only flings are handled here
     */
    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY,
            int scrollY, int scrollRange, int fuzzyThreshold, float scaleFactor, boolean isTouchEvent) {
        // Only the axis the wrapper scrolls along counts; the deltas and offsets of the other axis
        // are ignored.
        final boolean vertical = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.VERTICAL;
        final int deltaValue = vertical ? deltaY : deltaX;
        final int scrollValue = vertical ? scrollY : scrollX;

        // Drags are left to the wrapper's own touch handling, and nothing happens while the mode
        // is DISABLED or a refresh is running.
        if (isTouchEvent || !view.isPullToRefreshOverScrollEnabled()) {
            return;
        }
        final PullToRefreshBase.Mode mode = view.getMode();
        final int newScrollValue = deltaValue + scrollValue;
        // Example: scrollY 0, deltaY -40, fuzzyThreshold 10 and scaleFactor 1.5 give -40, which is
        // below -10, so the header scroll is set to -60.
        if (newScrollValue < -fuzzyThreshold) {
            if (mode.permitsPullFromStart()) {
                view.setHeaderScroll((int) (scaleFactor * newScrollValue));
            }
        } else if (newScrollValue > scrollRange + fuzzyThreshold) {
            if (mode.permitsPullFromEnd()) {
                view.setHeaderScroll((int) (scaleFactor * (newScrollValue - scrollRange)));
            }
        } else if (view.getHeaderScroll() != 0) {
            view.setHeaderScroll(0);
        }
    }
}
