/*
 * Draws a red oval badge with centred white text and attaches itself to its target at construction
 * when the target is a view group. It starts hidden and appears only after show(). Its placement
 * uses RelativeLayout rules, which position it only inside a RelativeLayout.
 */
package com.baidu.lappgui.blend.component.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lappgui.blend.component.common.Utils;

/**
 * Red count badge laid over a target view group; empty text draws a plain dot.
 */
public class ToolbarBadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;

    private final View mTarget;
    private int mBadgePosition = POSITION_TOP_RIGHT;

    public ToolbarBadgeView(Context context, View target) {
        super(context);
        mTarget = target;
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.RED);
        setBackgroundDrawable(bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // At density 2 the side padding is 6px and the minimum size 16px, so a badge with no text
        // is a 16px dot.
        int pad = Utils.dip2px(context, 3);
        setPadding(pad, 0, pad, 0);
        setMinWidth(Utils.dip2px(context, 8));
        setMinHeight(Utils.dip2px(context, 8));
        setVisibility(View.GONE);
        // A target that is not a view group gets no badge attached.
        if (mTarget instanceof ViewGroup) {
            ((ViewGroup) mTarget).addView(this, makeParams());
        }
    }

    private RelativeLayout.LayoutParams makeParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(mBadgePosition == POSITION_TOP_LEFT ? RelativeLayout.ALIGN_PARENT_LEFT
                : RelativeLayout.ALIGN_PARENT_RIGHT);
        return lp;
    }

    /**
     * The new params are applied only when the badge is attached; otherwise the stored position is
     * used by the next makeParams call.
     */
    public void setBadgePosition(int position) {
        mBadgePosition = position;
        if (getParent() != null) {
            setLayoutParams(makeParams());
        }
    }

    @Override
    public void setTextSize(float size) {
        // The size is always taken as sp, so callers pass only the number.
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
