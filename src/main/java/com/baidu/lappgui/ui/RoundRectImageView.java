/*
 * Draws an ImageView clipped to a rounded rectangle that is inset by the shadow's reach. onMeasure
 * grows a fixed icon size by that reach on each side. onDraw paints the shadow under the rect,
 * then clips to the rounded rect for the image and the pressed overlay. drawableStateChanged
 * redraws on every state change, so the overlay follows the pressed state.
 */
package com.baidu.lappgui.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon view drawn with rounded corners, an optional shadow, and a colour laid over it while
 * pressed.
 */
public class RoundRectImageView extends ImageView {
    /**
     * Both at -1 (unset) mean normal ImageView measuring; onMeasure uses them only when both are
     * positive.
     */
    private int mIconWidth = -1;
    private int mIconHeight = -1;
    private float mRadiusX;
    private float mRadiusY;
    private int mPressedColor;
    private boolean mHasPressedColor;
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mHasShadow;
    private float mShadowRadius;
    private float mShadowDx;
    private float mShadowDy;
    private final Paint mPressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mClip = new Path();

    public RoundRectImageView(Context context) {
        super(context);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconSize(int width, int height) {
        mIconWidth = width;
        mIconHeight = height;
        requestLayout();
    }

    public void setRoundRect(int rx, int ry) {
        mRadiusX = rx;
        mRadiusY = ry;
        invalidate();
    }

    /**
     * A resId of 0 or less is ignored, and once set the overlay colour is never cleared.
     */
    public void setPressedColorResource(int resId) {
        if (resId > 0) {
            mPressedColor = getResources().getColor(resId);
            mHasPressedColor = true;
        }
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        mHasShadow = true;
        mShadowRadius = radius;
        mShadowDx = dx;
        mShadowDy = dy;
        mShadowPaint.setColor(color);
        mShadowPaint.setShadowLayer(radius, dx, dy, color);
        // With hardware acceleration, paint shadow layers on shapes are drawn only by software
        // rendering, so this view switches to a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mIconWidth > 0 && mIconHeight > 0) {
            // The pad is the blur radius plus the larger offset, rounded up. Radius 4 with dx 0
            // and dy 2 gives 6, so a 48 by 48 icon measures 60 by 60. The measure specs are
            // ignored in this case.
            int pad = mHasShadow ? (int) Math.ceil(mShadowRadius + Math.max(Math.abs(mShadowDx), Math.abs(mShadowDy))) : 0;
            setMeasuredDimension(mIconWidth + 2 * pad, mIconHeight + 2 * pad);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = mHasShadow ? (float) Math.ceil(mShadowRadius + Math.max(Math.abs(mShadowDx), Math.abs(mShadowDy))) : 0;
        mRect.set(pad, pad, getWidth() - pad, getHeight() - pad);
        if (mHasShadow) {
            // The shadow is drawn before the clip so it can spread into the pad around the rect.
            canvas.drawRoundRect(mRect, mRadiusX, mRadiusY, mShadowPaint);
        }
        int save = canvas.save();
        mClip.reset();
        mClip.addRoundRect(mRect, mRadiusX, mRadiusY, Path.Direction.CW);
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // The overlay is drawn inside the clip, so it keeps the rounded corners.
        if (mHasPressedColor && isPressed()) {
            mPressedPaint.setColor(mPressedColor);
            canvas.drawRect(mRect, mPressedPaint);
        }
        canvas.restoreToCount(save);
    }
}
