/*
 * Builds an action bar from an inflated layout: a title text plus a left zone and a right zone,
 * each holding an icon and a text label. The constructor reads styled attributes, looked up by
 * name through ResHelper, and feeds every value through the same public setters that callers use
 * later. inflateLayout must run before any setter, because every setter dereferences the child
 * view fields it fills in. The text and image setters hide their view when given empty text or a
 * null drawable, so a zone shows only the parts it was given.
 */
package com.baidu.lappgui.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;

public class BdActionBar extends RelativeLayout {
    /**
     * Turns the integer read from a visibility attribute into a View constant by index: 0 gives
     * GONE, 1 gives VISIBLE, 2 gives INVISIBLE. Only 0 to 2 are valid indexes.
     */
    private static final int[] VISIBILITY = { View.GONE, View.VISIBLE, View.INVISIBLE };
    private View mLeftZone;
    private ImageView mLeftZoneImageView;
    private TextView mLeftZoneTextView;
    private View mRightZone;
    private ImageView mRightZoneImageView;
    private TextView mRightZoneTextView;
    private TextView mTitleView;

    /**
     * With null attrs the TypedArray holds no values, so every lookup falls back: the title and
     * zone texts are hidden, colors are opaque black, sizes use the dimen defaults and both zones
     * are VISIBLE.
     */
    public BdActionBar(Context context) {
        this(context, null);
    }

    public BdActionBar(Context cxt, AttributeSet attrs) {
        super(cxt, attrs, 0);
        // Must come first, since each setter below works on the child views that inflateLayout
        // finds.
        inflateLayout();

        // These are pixel values. They serve as fallbacks for getDimensionPixelSize and are
        // applied with COMPLEX_UNIT_PX, so they are not scaled a second time.
        int defaultTitleTextSize = getResources().getDimensionPixelSize(
                ResHelper.getDimenByName("runtime_actionbar_default_title_textsize"));

        int defaultZoneTextSize = getResources().getDimensionPixelSize(
                ResHelper.getDimenByName("runtime_actionbar_default_zone_textsize"));

        // With defStyleAttr and defStyleRes both 0, only the XML attributes and the theme supply
        // values.
        TypedArray a = cxt.obtainStyledAttributes(attrs,
                ResHelper.getStyleableArrayByName("runtime_ActionBar"), 0, 0);
        try {
            setTitle(a.getString(ResHelper.getStyleableByName("runtime_ActionBar_runtime_title")));
            setTitleTextColor(a.getColor(ResHelper.getStyleableByName("runtime_ActionBar_runtime_titleTextColor"),
                    0xff000000));
            // COMPLEX_UNIT_PX is required because getDimensionPixelSize has already converted the
            // value to pixels. The one-argument overload would treat it as dip and scale it again.
            setTitleTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(
                    ResHelper.getStyleableByName("runtime_ActionBar_runtime_titleTextSize"), defaultTitleTextSize));

            setLeftZoneText(a.getString(ResHelper.getStyleableByName("runtime_ActionBar_runtime_leftZoneText")));
            setLeftZoneTextColor(a.getColor(ResHelper.getStyleableByName("runtime_ActionBar_runtime_leftZoneTextColor"),
                    0xff000000));
            setLeftZoneTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(
                    ResHelper.getStyleableByName("runtime_ActionBar_runtime_leftZoneTextSize"), defaultZoneTextSize));
            setLeftZoneImageDrawable(a.getDrawable(ResHelper.getStyleableByName("runtime_ActionBar_runtime_leftZoneImage")));
            setLeftZoneBackground(a.getDrawable(ResHelper.getStyleableByName("runtime_ActionBar_runtime_leftZoneBackground")));

            // The default of 1 selects VISIBLE from the VISIBILITY table.
            int leftZoneVisibility = a.getInt(
                    ResHelper.getStyleableByName("runtime_ActionBar_runtime_leftZoneVisibility"), 1);
            setLeftZoneVisibility(VISIBILITY[leftZoneVisibility]);

            setRightZoneText(a.getString(ResHelper.getStyleableByName("runtime_ActionBar_runtime_rightZoneText")));
            setRightZoneTextColor(a.getColor(ResHelper.getStyleableByName("runtime_ActionBar_runtime_rightZoneTextColor"),
                    0xff000000));
            setRightZoneTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(
                    ResHelper.getStyleableByName("runtime_ActionBar_runtime_rightZoneTextSize"), defaultZoneTextSize));
            setRightZoneImageDrawable(a
                    .getDrawable(ResHelper.getStyleableByName("runtime_ActionBar_runtime_rightZoneImage")));
            setRightZoneBackground(a.getDrawable(ResHelper
                    .getStyleableByName("runtime_ActionBar_runtime_rightZoneBackground")));

            int rightZoneVisibility = a
                    .getInt(ResHelper.getStyleableByName("runtime_ActionBar_runtime_rightZoneVisibility"), 1);
            setRightZoneVisibility(VISIBILITY[rightZoneVisibility]);

            // The same padding goes on both sides of each zone, with top and bottom set to 0. Any
            // horizontal padding the layout gave the zones is replaced here.
            int dftPadding = getResources().getDimensionPixelSize(ResHelper.getDimenByName("runtime_actionbar_zone_padding"));
            setLeftZonePaddingLeftAndRight(dftPadding, dftPadding);
            setRightZonePaddingLeftAndRight(dftPadding, dftPadding);
        } finally {
            // Recycling in finally returns the TypedArray even if a name lookup or setter throws.
            a.recycle();
        }
    }

    /**
     * Inflating with this as the root attaches the layout's views directly under the bar. Each
     * zone's icon and text are then searched inside that zone only.
     */
    private void inflateLayout() {
        View.inflate(getContext(), ResHelper.getLayoutByName("runtime_action_bar"), this);

        mTitleView = (TextView) findViewById(ResHelper.getIdByName("runtime_title_text"));

        mLeftZone = findViewById(ResHelper.getIdByName("runtime_left_zones"));
        mLeftZoneTextView = (TextView) mLeftZone.findViewById(ResHelper.getIdByName("runtime_left_text"));
        mLeftZoneImageView = (ImageView) mLeftZone.findViewById(ResHelper.getIdByName("runtime_left_icon"));

        mRightZone = findViewById(ResHelper.getIdByName("runtime_right_zones"));
        mRightZoneTextView = (TextView) mRightZone.findViewById(ResHelper.getIdByName("runtime_right_text"));
        mRightZoneImageView = (ImageView) mRightZone.findViewById(ResHelper.getIdByName("runtime_right_icon"));
    }

    /**
     * Null or empty text uses GONE, so the title takes no space. The previous text stays in the
     * view while it is hidden.
     */
    public void setTitle(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(text);
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The one-argument form reads size as dip. The constructor instead passes pixels with
     * COMPLEX_UNIT_PX.
     */
    public void setTitleTextSize(int size) {
        setTitleTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setTitleTextSize(int unit, int size) {
        mTitleView.setTextSize(unit, size);
    }

    public void setTitleTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setLeftZoneText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            mLeftZoneTextView.setVisibility(View.GONE);
        } else {
            mLeftZoneTextView.setText(text);
            mLeftZoneTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setRightZoneText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            mRightZoneTextView.setVisibility(View.GONE);
        } else {
            mRightZoneTextView.setText(text);
            mRightZoneTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftZoneTextColor(int color) {
        mLeftZoneTextView.setTextColor(color);
    }

    public void setRightZoneTextColor(int color) {
        mRightZoneTextView.setTextColor(color);
    }

    /**
     * Like setTitleTextSize(int), this treats size as dip.
     */
    public void setLeftZoneTextSize(int size) {
        mLeftZoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setLeftZoneTextSize(int unit, int size) {
        mLeftZoneTextView.setTextSize(unit, size);
    }

    public void setRightZoneTextSize(int size) {
        mRightZoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setRightZoneTextSize(int unit, int size) {
        mRightZoneTextView.setTextSize(unit, size);
    }

    /**
     * A null drawable clears the icon and hides it with GONE.
     */
    public void setLeftZoneImageDrawable(Drawable d) {
        mLeftZoneImageView.setImageDrawable(d);
        mLeftZoneImageView.setVisibility(d == null ? View.GONE : View.VISIBLE);
    }

    public void setRightZoneImageDrawable(Drawable d) {
        mRightZoneImageView.setImageDrawable(d);
        mRightZoneImageView.setVisibility(d == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Acts on the whole zone. The icon and text keep the visibility set by their own setters, so a
     * VISIBLE zone with no text and no image shows only its background and padding.
     */
    public void setLeftZoneVisibility(int visibility) {
        mLeftZone.setVisibility(visibility);
    }

    public void setRightZoneVisibility(int visibility) {
        mRightZone.setVisibility(visibility);
    }

    /**
     * A null drawable removes the zone's background.
     */
    public void setLeftZoneBackground(Drawable bg) {
        mLeftZone.setBackgroundDrawable(bg);
    }

    public void setRightZoneBackground(Drawable bg) {
        mRightZone.setBackgroundDrawable(bg);
    }

    /**
     * Top and bottom padding are always forced to 0.
     */
    public void setLeftZonePaddingLeftAndRight(int left, int right) {
        mLeftZone.setPadding(left, 0, right, 0);
    }

    public void setRightZonePaddingLeftAndRight(int left, int right) {
        mRightZone.setPadding(left, 0, right, 0);
    }

    /**
     * Sets the enabled state on the icon, the text and the container, so state-dependent colors or
     * drawables on each one update. A disabled container does not perform its click.
     */
    public void setLeftZoneEnable(boolean enable) {
        mLeftZoneImageView.setEnabled(enable);
        mLeftZoneTextView.setEnabled(enable);
        mLeftZone.setEnabled(enable);
    }

    public void setRightZoneEnable(boolean enable) {
        mRightZoneImageView.setEnabled(enable);
        mRightZoneTextView.setEnabled(enable);
        mRightZone.setEnabled(enable);
    }

    /**
     * The listener goes on the zone container, so the whole zone is the click target. Passing null
     * removes the listener.
     */
    public void setOnLeftZoneClickListener(View.OnClickListener l) {
        mLeftZone.setOnClickListener(l);
    }

    public void setOnRightZoneClickListener(View.OnClickListener l) {
        mRightZone.setOnClickListener(l);
    }
}
