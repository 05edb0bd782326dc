/*
 * Row of dot indicators for a ViewPager, one dot per adapter page, with the current page drawn in
 * the active color. The constructor reads layout rules, margins, dot size, spacing and colors from
 * a SliderIndicatorConfig. setViewPager makes this view the pager's page change listener and
 * builds the dots. Every pager callback is then forwarded to an optional outer listener, and on
 * page selection the dots are recolored first.
 */
package com.baidu.lappgui.blend.component.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener {
    private Context mContext;

    private ViewPager mViewPager;
    private IndicatorDrawable mActiveIndicatorDrawable;
    private IndicatorDrawable mInactiveIndicatorDrawable;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * One ImageView per page, rebuilt whenever the page count changes.
     */
    private List<ImageView> mIndicators = new ArrayList<ImageView>();
    /**
     * Position of the active dot, updated from onPageSelected.
     */
    private int mIndex = 0;

    /**
     * Dot width and height in pixels; the constructor overwrites this 0 with the config value.
     */
    private int mSize = 0;
    /**
     * Left margin placed before every dot except the first.
     */
    private int mSpaceSize = 5;

    public IndicatorView(Context context, SliderIndicatorConfig indicator) {
        super(context);
        mContext = context;


        mSize = indicator.unitSize;
        mSpaceSize = indicator.unitSpace;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With no rules from the config, the row defaults to the bottom center of the parent
        // RelativeLayout. Each given rule is added with TRUE, so only rules that take no anchor
        // view id fit here.
        if (indicator.layoutRules != null && indicator.layoutRules.size() > 0) {
            for (int rule : indicator.layoutRules) {
                lp.addRule(rule, RelativeLayout.TRUE);
            }
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }

        int verticalMargin = indicator.verticalMargin;
        int horizontalMargin = indicator.horizontalMargin;
        // One vertical margin is used for both top and bottom, and one horizontal margin for both
        // left and right.
        lp.bottomMargin = verticalMargin;
        lp.topMargin = verticalMargin;
        lp.leftMargin = horizontalMargin;
        lp.rightMargin = horizontalMargin;

        setLayoutParams(lp);

        int activeColor;
        int inActiveColor;
        // If either color string fails to parse, both colors fall back to gray and white, even
        // when only one of them was bad.
        try {
            activeColor = Color.parseColor(indicator.activeColor);
            inActiveColor = Color.parseColor(indicator.inactiveColor);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            activeColor = Color.GRAY;
            inActiveColor = Color.WHITE;
        }
        mActiveIndicatorDrawable = new IndicatorDrawable(activeColor);
        mInactiveIndicatorDrawable = new IndicatorDrawable(inActiveColor);
    }

    public IndicatorView(Context context) {
        // Uses the config defaults: size 10, spacing 5, no margins and bottom-center placement.
        this(context, new SliderIndicatorConfig());
    }


    private void updateIndicators() {
        // There is nothing to draw until a pager with an adapter has been attached.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }

        int itemCount = mViewPager.getAdapter().getCount();
        // Same page count: the existing dots are kept and only recolored.
        if (mIndicators.size() == itemCount) {
            for (ImageView indicator : mIndicators) {
                indicator.setImageDrawable(mInactiveIndicatorDrawable);
            }
            // Guards against an active index that points past the last dot.
            if (mIndex < mIndicators.size()) {
                mIndicators.get(mIndex).setImageDrawable(mActiveIndicatorDrawable);
            }
        } else {
            // Page count changed: all dots are dropped and itemCount new ones are built; with 0
            // pages the row stays empty.
            removeAllViews();
            mIndicators = new ArrayList<ImageView>();
            for (int i = 0; i < itemCount; i++) {
                ImageView indicator = new ImageView(mContext);

                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Example: 3 dots of size 10 with spacing 5 take 10+5+10+5+10 = 40 pixels in
                // width.
                if (i != 0) {
                    lp.leftMargin = mSpaceSize;
                }

                lp.width = mSize;

                lp.height = mSize;

                indicator.setLayoutParams(lp);
                if (i == mIndex) {
                    indicator.setImageDrawable(mActiveIndicatorDrawable);
                } else {
                    indicator.setImageDrawable(mInactiveIndicatorDrawable);
                }
                addView(indicator);
                mIndicators.add(indicator);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Throws if the pager has no adapter yet, so the adapter must be set before this call.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = viewPager;
        // Installing this view replaces any listener the pager already had. Outer code must
        // register through setOnPageChangeListener here to keep receiving callbacks.
        mViewPager.setOnPageChangeListener(null);
        mViewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        updateIndicators();
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page is stored before redrawing so that updateIndicators marks the right dot.
        mIndex = position;
        updateIndicators();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    /**
     * Filled circle whose diameter is the bounds width, drawn with its center at half that width
     * from the canvas origin.
     */
    class IndicatorDrawable extends Drawable {
        private final Paint mPaint = new Paint();

        public IndicatorDrawable(int color) {
            mPaint.setColor(color);
            mPaint.setAntiAlias(true);
        }

        @Override
        public void draw(Canvas canvas) {
            int myRadius = getBounds().width();
            // Example: a width of 10 draws a circle centered at (5,5) with radius 5; integer
            // division turns a width of 11 into radius 5 as well.
            canvas.drawCircle(myRadius / 2, myRadius / 2, myRadius / 2, mPaint);
        }

        /**
         * Alpha and color filter requests have no effect on drawing.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

    }


}
