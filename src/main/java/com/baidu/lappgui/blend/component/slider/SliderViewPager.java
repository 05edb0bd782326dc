/*
 * ViewPager subclass with only the context constructor, used as the slider's page view.
 */
package com.baidu.lappgui.blend.component.slider;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class SliderViewPager extends ViewPager {

    public SliderViewPager(Context context) {
        super(context);
    }
}
