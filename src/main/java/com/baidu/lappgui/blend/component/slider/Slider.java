/*
 * Image slider component: a ViewPager of images inside a RelativeLayout, with an optional dot
 * indicator laid over it. JavaScript calls the JSMethod methods to set the background, add images,
 * build the indicator and move between pages. The slider reports page selections as sliderSlide
 * events and confirmed single taps as sliderTap events, each carrying the current page index.
 */
package com.baidu.lappgui.blend.component.slider;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.lappgui.blend.component.common.Component;
import com.baidu.lappgui.blend.component.common.EventResult;
import com.baidu.lappgui.blend.component.common.JSMethod;

public class Slider extends Component implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    private SliderViewPager mSliderView;
    private SliderAdapter mAdapter;

    private RelativeLayout mContainer;

    private IndicatorView mIndicatorView;

    private Context mContext;

    private GestureDetector mGestureDetector;

    private EventResult mSlideEventResult;
    private EventResult mTapEventResult;

    public static final String EVENT_TAP = "sliderTap";
    public static final String EVENT_SLIDE = "sliderSlide";

    public static final String TAG = "Slider";

    public Slider() {
        // Each event object is created once and then reused, so every trigger overwrites its index
        // key.
        mSlideEventResult = new EventResult(EVENT_SLIDE);
        mTapEventResult = new EventResult(EVENT_TAP);
    }

    @Override
    public View onCreateView(Context context) {
        // The JS methods use the views and adapter created here, so this must run before any of
        // them.
        mContext = context;
        mSliderView = new SliderViewPager(context);
        mContainer = new RelativeLayout(context);
        mContainer.addView(mSliderView);
        mAdapter = new SliderAdapter(context);

        mSliderView.setAdapter(mAdapter);
        mSliderView.setOnPageChangeListener(this);

        // The detector receives every touch on the pager through onTouch and calls
        // SliderGestureListener when a single tap is confirmed.
        mGestureDetector = new GestureDetector(context, new SliderGestureListener());

        mSliderView.setOnTouchListener(this);

        return mContainer;
    }

    class SliderGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            mTapEventResult.putNumber("index", mSliderView.getCurrentItem());
            trigger(mTapEventResult);

            Log.d(TAG, "onSingleTapConfirmed...triggered");
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Reached straight from the pager or, after setupIndicator, forwarded by the
        // IndicatorView, which becomes the pager's listener.
        mSlideEventResult.putNumber("index", pos);
        trigger(mSlideEventResult);
    }

    private void slideToIndex(int index, boolean isAnim) {
        // Out-of-range indexes are dropped, so next on the last page and prev on the first do
        // nothing. Example: with 3 images, index 3 or -1 is ignored.
        if (index >= 0 && index < mAdapter.getCount()) {
            mSliderView.setCurrentItem(index, isAnim);
        }
    }

    @JSMethod
    public void setSliderConfig(SliderConfig config) {
        try {
            // An unparsable color leaves the background unchanged.
            mContainer.setBackgroundColor(Color.parseColor(config.backgroundColor));
        } catch (IllegalArgumentException e) {
        }
    }

    @JSMethod
    public void setupIndicator(SliderIndicatorConfig config) {
        // Each call builds a new indicator and adds it to the container.
        mIndicatorView = new IndicatorView(mContext, config);
        mContainer.addView(mIndicatorView);
        mIndicatorView.setViewPager(mSliderView);
        // Registers this slider again so that slide events keep firing after the indicator has
        // taken over as the pager's listener.
        mIndicatorView.setOnPageChangeListener(this);
    }

    @JSMethod
    public void addItems(SliderImages images) {
        // Refreshes the dots so their count follows the new page count.
        mAdapter.addImages(images);
        if (mIndicatorView != null) {
            mIndicatorView.notifyDataSetChanged();
        }
    }

    @JSMethod
    public void next() {
        slideToIndex(mSliderView.getCurrentItem() + 1, true);
    }

    @JSMethod
    public void prev() {
        slideToIndex(mSliderView.getCurrentItem() - 1, true);
    }

    @JSMethod
    public void slideTo(SliderAction action) {
        slideToIndex(action.index, action.isAnim);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pager's own touch handling runs only when this returns false.
        return mGestureDetector.onTouchEvent(event);
    }

}
