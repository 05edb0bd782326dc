/*
 * One row of a menu column: a centered single-line label with a pressed-state background, and a
 * bottom divider that starts hidden. The adapter calls restore to reset the colors, then
 * setHalfWaySelected or setSelected to show the state, and showDivider where needed. All colors
 * and sizes come from the config passed at construction.
 */
package com.baidu.lappgui.blend.component.cascadingMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lappgui.blend.component.common.Utils;

public class CascadingMenuView extends RelativeLayout {	
	private CascadingMenuConfig mConfig;
	private TextView mTextView;
	private View mDivider;
	
	private Drawable mDividerNormal;
	private Drawable mDividerSelected;
	
	public CascadingMenuView(Context context, String text, CascadingMenuConfig config) {
		super(context);
		mConfig = config;
		initTextView(context, text);
		initDivider(context);
	}
	
	private void initTextView(Context context, String text) {
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setMaxLines(1);
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		mTextView.setText(text);
		// Padding values in the config are in dp and are converted to pixels here.
		int subPaddingH = Utils.dip2px(context, mConfig.itemPaddingH);
		int subPaddingV = Utils.dip2px(context, mConfig.itemPaddingV);
		mTextView.setPadding(subPaddingH, subPaddingV, subPaddingH, subPaddingV);
		// Only the pressed state has a drawable, so in other states the row background set by
		// restore shows through.
		StateListDrawable mStateListDrawable = new StateListDrawable();  
        mStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Utils.parseColorSafely(mConfig.itemBgColorPressed)));
        mTextView.setBackgroundDrawable(mStateListDrawable);
		addView(mTextView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	private void initDivider(Context context) {
		int insetWidth = Utils.dip2px(context, mConfig.dividerInsetWidth);
		mDivider = new View(context);
		// Both drawables are inset on the left and right by dividerInsetWidth; with the default 16
		// dp, the line stops 16 dp short of each edge.
		mDividerNormal = new InsetDrawable(new ColorDrawable(Utils.parseColorSafely(mConfig.dividerBgColorNormal)), insetWidth, 0, insetWidth, 0);
		mDividerSelected = new InsetDrawable(new ColorDrawable(Utils.parseColorSafely(mConfig.dividerBgColorSelected)), insetWidth, 0, insetWidth, 0);
		
		LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.dip2px(context, mConfig.dividerHeight));
		// The divider is pinned to the bottom edge of the row, over the label.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(mDivider, lp);
		mDivider.setBackground(mDividerNormal);
		// Stays hidden until setSelected or showDivider.
		hideDivider();
	}
	
	public void setText(String text) {
		mTextView.setText(text);
	}
	
	/**
	 * Resets text color, divider color and background, but leaves divider visibility as it was.
	 */
	public void restore() {
		mTextView.setTextColor(Color.BLACK);
		mDivider.setBackgroundDrawable(mDividerNormal);
		this.setBackgroundColor(Utils.parseColorSafely(mConfig.itemBgColorNormal));
	}
	
	/**
	 * Builds on the halfway background, then adds the selected text color and a visible divider in
	 * the selected color.
	 */
	public void setSelected() {
		setHalfWaySelected();
		mTextView.setTextColor(Utils.parseColorSafely(mConfig.itemColorSelected));
		// 选中状态要露出底部的 Devider
		showDivider();
		mDivider.setBackgroundDrawable(mDividerSelected);
	}
	
	public void setHalfWaySelected() {
		this.setBackgroundColor(Utils.parseColorSafely(mConfig.itemBgColorHalfWaySelected));
	}
	
	public void showDivider() {
		mDivider.setVisibility(View.VISIBLE);
	}
	
	public void hideDivider() {
		mDivider.setVisibility(View.GONE);
	}
}
