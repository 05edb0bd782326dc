/*
 * RelativeLayout that records where each touch gesture starts and returns false from every
 * interception check. Because of that, its children receive each whole gesture.
 */
package com.baidu.lappgui.blend.component.slider;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ViewPagerSupportRelativeLayout extends RelativeLayout {

    /**
     * Coordinates of the latest down event, public and overwritten on every ACTION_DOWN.
     */
    public float originX = 0.0f;
    public float originY = 0.0f;

    public ViewPagerSupportRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean resultValue = false;
        // getAction is compared without masking, so pointer events that carry an index in the high
        // bits match neither case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                originX = event.getX();
                originY = event.getY();
                // Not intercepting ACTION_DOWN lets the gesture reach this layout's
                // children.
                resultValue = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Vertical travel is compared against a 20 pixel threshold, and the result stays
                // false whatever the distance.
                float y = event.getY();
                if (Math.abs(y - originY) > 20.0f) {
                }
                break;
        }
        return resultValue;
    }
}
