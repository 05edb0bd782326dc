/*
 * Wraps a BlendWebView in the pull-to-refresh base so that a vertical pull at the top or bottom of
 * the page reloads it by default. The base class asks createRefreshableView for the inner view. It
 * then polls isReadyForPullStart and isReadyForPullEnd to decide whether a drag starts a pull or
 * scrolls the page. On API 9 and later the inner view is a subclass that also forwards overscroll
 * events to OverscrollHelper, so a drag past an edge can feed the pull. Instance state is saved
 * and restored through the web view as well as through the base class.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.FloatMath;

import com.baidu.sumeru.nuwa.BlendWebView;

public class PullToRefreshBlendWebView extends
        PullToRefreshBase<BlendWebView> {

    /**
     * Every instance shares this listener, and its refresh is a plain reload of the wrapped view;
     * callers who want other behaviour replace it with setOnRefreshListener.
     */
    private static final OnRefreshListener<BlendWebView> defaultOnRefreshListener = new OnRefreshListener<BlendWebView>() {
        public final void onRefresh(PullToRefreshBase<BlendWebView> refreshView) {
            refreshView.getRefreshableView().reload();
        }
    };

    /**
     * All four constructors install the default reload listener once the base constructor has
     * returned.
     */
    public PullToRefreshBlendWebView(Context context) {
        super(context);
        setOnRefreshListener(defaultOnRefreshListener);
    }

    public PullToRefreshBlendWebView(Context context, Mode mode) {
        super(context, mode);
        setOnRefreshListener(defaultOnRefreshListener);
    }

    public PullToRefreshBlendWebView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        setOnRefreshListener(defaultOnRefreshListener);
    }

    public PullToRefreshBlendWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(defaultOnRefreshListener);
    }

    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected BlendWebView createRefreshableView(Context context, AttributeSet attrs) {
        BlendWebView webView;
        // The subclass overrides View.overScrollBy, which exists from API 9, so older devices get
        // the plain view without overscroll feedback.
        if (Build.VERSION.SDK_INT >= 9) {
            webView = new InternalWebViewSDK9(context, attrs);
        } else {
            webView = new BlendWebView(context, attrs);
        }
		
		// The id is resolved by resource name at runtime rather than through a generated constant.
		int id = context.getResources().getIdentifier("webview", "id", null);
        webView.setId(id);

        return webView;
    }

    protected boolean isReadyForPullStart() {
        // A pull from the start is allowed only when the inner page is scrolled exactly to its
        // top.
        return mRefreshableView.getWebView().getScrollY() == 0;
    }

    protected boolean isReadyForPullEnd() {
        // Content height is reported in unscaled page units, so it is multiplied by the zoom scale
        // to get pixels. For example, a height of 1000 at scale 1.5 gives 1500, and with a view
        // 600 pixels high the end is reached once scrollY is at least 900.
        float exactContentHeight = FloatMath.floor((float) mRefreshableView.getContentHeight() * mRefreshableView.getScale());
        return mRefreshableView.getWebView().getScrollY() >= (exactContentHeight - mRefreshableView.getHeight());
    }

    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        super.onPtrRestoreInstanceState(savedInstanceState);
        mRefreshableView.restoreState(savedInstanceState);
    }

    protected void onPtrSaveInstanceState(Bundle saveInstanceState) {
        super.onPtrSaveInstanceState(saveInstanceState);
        mRefreshableView.saveState(saveInstanceState);
    }

    @TargetApi(9)
    final class InternalWebViewSDK9 extends BlendWebView {

        static final float OVERSCROLL_SCALE_FACTOR = 1.5f;

        static final int OVERSCROLL_FUZZY_THRESHOLD = 2;

        public InternalWebViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The superclass result is returned unchanged; the helper call only reports the same
         * scroll to the pull-to-refresh wrapper.
         */
        protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            final boolean returnValue =
                    super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverscrollHelper.overScrollBy(PullToRefreshBlendWebView.this, deltaX, scrollX, deltaY, scrollY,
                    getScrollRange(),
                    OVERSCROLL_FUZZY_THRESHOLD,
                    OVERSCROLL_SCALE_FACTOR,
                    isTouchEvent);
            return returnValue;
        }

        private int getScrollRange() {
            float exactContentHeight = FloatMath.floor((float) PullToRefreshBlendWebView.this.mRefreshableView.getContentHeight() * PullToRefreshBlendWebView.this.mRefreshableView.getScale());
            // The range is the scaled content height minus the inner height (height less top and
            // bottom padding), clamped at zero for pages shorter than the view. For example, a
            // scaled height of 1500, a height of 600 and 20 pixels of padding give 1500 - 580 =
            // 920.
            return (int) Math.max(0, exactContentHeight - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }
    }
}
