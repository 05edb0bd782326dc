/*
 * Draws one toolbar entry, either a main bar cell or, with isSubMenu true, a popup entry. It
 * builds a centered one-line title, a top indicator image for main items that have sub menus, a
 * red-point badge and a pressed-state background. updateModel merges a partial update into the
 * held model, then refreshes the badge. onLayout places the badge at the title's top right corner,
 * pulled inside the cell when it would overflow.
 */
package com.baidu.lappgui.blend.component.toolbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.blend.component.common.Utils;

import java.util.List;

public class ToolbarMenuView extends RelativeLayout {
	private static final int MAIN_MEMU_TITLE_TEXT_SIZE = 16; //sp
	/**
	 * Paddings and margins are in dp, converted with Utils.dip2px. Text sizes are in sp.
	 */
	private static final int SUB_MENU_PADDING_H = 4;
	private static final int SUB_MENU_PADDING_V = 10;
	private static final int SUB_MENU_TITLE_TEXT_SIZE = 14;
	private static final int HAS_SUB_MENU_TAG_PADDING = 6;
	
	/**
	 * Counts above this are shown capped with a plus sign.
	 */
	private static final int BADGE_MAX_COUNT = 9999;
	private static final int BADGE_TEXT_NORMAL_SIZE = 10;//sp
	private static final int BADGE_TEXT_CIRCLE_SIZE = 7;//sp
	private static final int BADGE_RIGHT_TOP_MARGIN = 3;
	private static final int BADGE_LEFT_TOP_MARGIN = 5;
	
	/**
	 * A redPointCount equal to this hides the badge.
	 */
	private static final int DELETE_BADGE_INDICATOR = -1;
	
	private Context mContext;
	private TextView mTitle;
	private RelativeLayout mContainer;
	private ToolbarBadgeView mBadge;
	private ToolbarMenuModel.MenuItemModel mMenuItem;
	private ToolbarConfig mConfig;
	private boolean mIsSubMenu;

	public ToolbarMenuView(Context context, ToolbarMenuModel.MenuItemModel menuItem, ToolbarConfig config, boolean isSubMenu) {
		super(context);
		mContext = context;
		mMenuItem = menuItem;
		mConfig = config;
		mIsSubMenu = isSubMenu;
		init();
	}
	
	private void init(){
		mContainer = new RelativeLayout(mContext);
		addView(mContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		if(!mIsSubMenu){
			// Width 0 with weight 1 makes the main items share the horizontal container equally.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			this.setLayoutParams(lp);
			addSubMenuTag();
		}
		setTitle();
		setBadgeView();
		StateListDrawable mStateListDrawable =new StateListDrawable(); 
		// Only the pressed state gets a color, so in other states the container's bar background
		// shows through.
		mStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Utils.parseColorSafely(mConfig.barPressedBgColor)));
		setBackgroundDrawable(mStateListDrawable); 
	}
	
	/**两个menuView是匹配的，更新自己的model*/
	public void updateModel(ToolbarMenuModel.MenuItemModel menuItemModel){
		// An empty name keeps the current title, and a redPointCount of 0 keeps the stored count.
		// Sub items are merged before setBadgeView, so the zero-count case sees their new counts.
		if(!TextUtils.isEmpty(menuItemModel.name)) {
			mTitle.setText(menuItemModel.name);
			mMenuItem.name = menuItemModel.name;
		}
		if(menuItemModel.redPointCount != 0){
			mMenuItem.redPointCount = menuItemModel.redPointCount;
		}
		updateSubMenuModel(menuItemModel);
		setBadgeView();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(mBadge != null){
			//默认显示，在Title右上角
			int left = mTitle.getRight();
			int top = mTitle.getTop();
			int paddingRightOfTitle = mTitle.getPaddingRight();
			int paddingTopOfTitle = mTitle.getPaddingTop();
			int  widthOfBadge = mBadge.getWidth();
			int heightOfBadge = mBadge.getHeight();
			int widthOfMenu = ToolbarMenuView.this.getWidth();
			// When the badge fits, its left edge sits at the title's right edge minus padding, and
			// it is raised 5 dp. For example, a title right at 200, no padding, a 30 px badge and
			// a 220 px cell give 230, which is not below 220, so the badge is pinned 3 dp inside
			// the right edge.
			if((left+paddingRightOfTitle+widthOfBadge) < widthOfMenu){
				mBadge.layout(left-paddingRightOfTitle, top+paddingTopOfTitle-Utils.dip2px(mContext, BADGE_LEFT_TOP_MARGIN)
						, left+widthOfBadge-paddingRightOfTitle, top+heightOfBadge+paddingTopOfTitle-Utils.dip2px(mContext, BADGE_LEFT_TOP_MARGIN));
			}else{
				// location beyond viewport
				mBadge.layout(widthOfMenu-Utils.dip2px(mContext, BADGE_RIGHT_TOP_MARGIN)-widthOfBadge
						, top+paddingTopOfTitle-Utils.dip2px(mContext, BADGE_LEFT_TOP_MARGIN)
						, widthOfMenu-Utils.dip2px(mContext, BADGE_RIGHT_TOP_MARGIN)
						, top+heightOfBadge+paddingTopOfTitle-Utils.dip2px(mContext, BADGE_LEFT_TOP_MARGIN));
			}
		}
	}
	
	private void addSubMenuTag(){
		if(mMenuItem.subMenus != null && mMenuItem.subMenus.size() > 0){
			ImageView imageView = new ImageView(mContext);
			// The indicator spans the top of the cell and has a 6 dp top padding.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_HORIZONTAL);
			lp.addRule(ALIGN_PARENT_TOP);
			imageView.setLayoutParams(lp);
			imageView.setPadding(0, Utils.dip2px(mContext, HAS_SUB_MENU_TAG_PADDING), 0, 0);
			imageView.setImageResource(ResHelper.getDrawableByName("blend_toolbar_has_submenu"));
			mContainer.addView(imageView);
		}
	}
	
	private void setTitle(){
		mTitle = new TextView(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		mTitle.setLayoutParams(lp);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setMaxLines(1);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setTextColor(Utils.parseColorSafely(mConfig.barTextColor));
		mTitle.setText(mMenuItem.name);
		// Sub entries get 4 dp horizontal and 10 dp vertical padding and 14 sp text. Main entries
		// get 16 sp text.
		if(mIsSubMenu){
			int paddingH = Utils.dip2px(mContext, SUB_MENU_PADDING_H);
			int paddingV = Utils.dip2px(mContext, SUB_MENU_PADDING_V);
			mTitle.setPadding(paddingH, paddingV, paddingH, paddingV);
			mTitle.setTextSize(SUB_MENU_TITLE_TEXT_SIZE);
		}else{
			mTitle.setTextSize(MAIN_MEMU_TITLE_TEXT_SIZE );
		}
		mContainer.addView(mTitle);
	}
	
	// redPointCount大于0时显示数字；为-1时隐藏；为0时若子菜单有红点则显示小红点
	private void setBadgeView(){
		if(mMenuItem.redPointCount > 0){
			// The badge is created the first time it is needed and then reused.
			if(mBadge == null){
				mBadge = new ToolbarBadgeView(mContext, mContainer);
				mBadge.setBadgePosition(2);
			}
			mBadge.setTextSize(BADGE_TEXT_NORMAL_SIZE);
			mBadge.setText(getBadgeString(mMenuItem.redPointCount));
			mBadge.show();
		}else if(mMenuItem.redPointCount == DELETE_BADGE_INDICATOR){
			if (mBadge != null) {
				mBadge.hide();
			}
		}else if(mMenuItem.redPointCount == 0){
			if(whetherSubMenuHasRedPoint()){
				if(mBadge == null){
					mBadge = new ToolbarBadgeView(mContext, mContainer);
					mBadge.setBadgePosition(2);
				}
				mBadge.setTextSize(BADGE_TEXT_CIRCLE_SIZE);
				// Empty text at the smaller size shows a plain dot that aggregates sub item
				// points.
				mBadge.setText("");
				mBadge.show();
			}else{
				if (mBadge != null) {
					mBadge.hide();
				}
			}
		}
	}
	
	private boolean whetherSubMenuHasRedPoint(){ //遍历查看子菜单是否有红点
		// Sub entries never show the aggregated dot.
		if(mIsSubMenu || mMenuItem.subMenus == null){
			return false;
		}
		for (ToolbarMenuModel.MenuItemModel menuItemModel: mMenuItem.subMenus ) {
			if (menuItemModel.redPointCount > 0) {
				return true;
			}
		}
		return false;
	}
	
	private void updateSubMenuModel(ToolbarMenuModel.MenuItemModel menuItemModel){
		List<ToolbarMenuModel.MenuItemModel> subMenusOfRequest = menuItemModel.subMenus;
		List<ToolbarMenuModel.MenuItemModel> subMenusCurrent = mMenuItem.subMenus;
		if(subMenusOfRequest == null || subMenusCurrent == null){
			return;
		}
		for (ToolbarMenuModel.MenuItemModel newMenuItem : subMenusOfRequest) {
			for (ToolbarMenuModel.MenuItemModel oldMenuItem : subMenusCurrent) {
				// Only the first sub item with a matching id is updated. Unmatched new sub items
				// are not added.
				if(newMenuItem.id.equals(oldMenuItem.id)){
					if(newMenuItem.redPointCount != 0){
						oldMenuItem.redPointCount = newMenuItem.redPointCount;
					}
					if(!TextUtils.isEmpty(newMenuItem.name)){
						oldMenuItem.name = newMenuItem.name;
					}
					break;
				}
			}
		}
	}
	
	private String getBadgeString(int number){
		String result;
		// For example, 9999 shows as 9999, and 10000 shows as 9999+.
		if(number <= BADGE_MAX_COUNT){
			result = String.valueOf(number);
		}else{
			result = String.valueOf(BADGE_MAX_COUNT)+"+";
		}
		return result;
	}

}
