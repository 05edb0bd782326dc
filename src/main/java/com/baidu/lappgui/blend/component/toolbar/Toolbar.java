/*
 * Builds the toolbar component: a vertical root holding a 0.5 dp divider line above a horizontal
 * container with one ToolbarMenuView per main item. setMenu stores the model and builds the item
 * views. onCreateView must run first, because the container is created there. A tap goes from
 * onClick to onToolbarMenuClick. An item without sub menus reports its selection at once. An item
 * with sub menus opens a shared ToolbarPopupWindow, which calls back into onSelected; onSelected
 * fills the reused EventResult with the sub and main ids and names and triggers it.
 * mShowingMenuIndex is the state these paths share. show and hide slide and fade the whole bar.
 */
package com.baidu.lappgui.blend.component.toolbar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.baidu.lappgui.blend.component.common.Component;
import com.baidu.lappgui.blend.component.common.EventResult;
import com.baidu.lappgui.blend.component.common.JSMethod;
import com.baidu.lappgui.blend.component.common.Utils;
import com.baidu.sumeru.blend.component.api.ComponentBase;

import java.util.HashMap;
import java.util.List;

public class Toolbar extends Component implements View.OnClickListener,
		ToolbarPopupWindow.OnSubMenuSelectedListener {
	public static final String EVENT_SELECTED = "toolbarMenuSelected";
	/**
	 * Widens each popup past its item's share of the screen width; see getPopupWindowWidth.
	 */
	private static final float POPUP_WINDOW_WIDTH_SCALE_FACTOR = 1.15f;
	private ToolbarMenuModel mMenu;
	private ToolbarConfig mConfig;
	private Context mContext;
	private EventResult mEventResult;
	private LinearLayout mMenuRootView;
	private ViewGroup mMenuContainer;
	private ToolbarPopupWindow mSubMenuPopupWindow;
	/**
	 * Index of the main item whose popup is open or whose selection is being reported; -1 means
	 * none. Click handling, the container touch listener and onSelected all read or reset it.
	 */
	private int mShowingMenuIndex;
	/**
	 * Maps an item id to its view for updateMenu. It is cleared on each inflateMenu. With
	 * duplicate ids only the last view put stays in the map.
	 */
	private HashMap<String, ToolbarMenuView> mIdMenuViewMap;
	/**
	 * Changes only in the animation end callbacks, so calling show or hide again while an
	 * animation runs starts another one.
	 */
	private boolean mIsShow;

	public Toolbar() {
		mIdMenuViewMap = new HashMap<String, ToolbarMenuView>();
		mShowingMenuIndex = -1;
		mConfig = new ToolbarConfig();
		mEventResult = new EventResult(EVENT_SELECTED);
		mIsShow = true;
	}

	@Override
	public View onCreateView(Context context) {
		mContext = context;
		mMenuRootView = new LinearLayout(context);

		mMenuRootView.setOrientation(LinearLayout.VERTICAL);
		View topLine = new View(mContext);
		topLine.setBackgroundColor(Utils.parseColorSafely(mConfig.barDividerColor));
		mMenuRootView.addView(topLine, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 0.5f)));

		mMenuContainer = new LinearLayout(context);
		mMenuRootView.addView(mMenuContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return mMenuRootView;
	}

	private void inflateMenu(ToolbarMenuModel menu) {
		// Views and ids are cleared first, so a new menu replaces the old one, and an empty or
		// null list leaves an empty bar.
		mMenuContainer.removeAllViews();
		mIdMenuViewMap.clear();
		if (mMenu == null || menu.menus == null || menu.menus.size() < 1) {
			return;
		}
		mMenuContainer.setBackgroundColor(Utils.parseColorSafely(mConfig.barBgColor));
		for (int i = 0; i < menu.menus.size(); i++) {
			ToolbarMenuModel.MenuItemModel menuItem = menu.menus.get(i);
			ToolbarMenuView menuView = new ToolbarMenuView(mContext, menuItem,
					mConfig, false);
			mMenuContainer.addView(menuView);
			mIdMenuViewMap.put(menuItem.id, menuView);
			// The position tag is what onClick reads back as the index into mMenu.menus.
			menuView.setTag(i);
			menuView.setOnClickListener(this);
		}
	}

	private void onToolbarMenuClick(View anchor, int menuIndex,
			List<ToolbarMenuModel.MenuItemModel> sumMenus) {
		if (menuIndex < 0) {
			return;
		}
		// A leaf item records its index and reports at once, so subId and subName in the event are
		// null.
		if (sumMenus == null || sumMenus.size() < 1) {
			mShowingMenuIndex = menuIndex;
			onSelected(null, null);
			return;
		}
		// The popup and the container touch listener are created only once, on the first tap on an
		// item with sub menus. A touch down anywhere in the container then clears the showing
		// index.
		if (mSubMenuPopupWindow == null) {
			mSubMenuPopupWindow = new ToolbarPopupWindow(mContext, mConfig,
					getPopupWindowWidth());
			mSubMenuPopupWindow.setOnSubMenuSelectedListener(this);
			addOnContainerClickListener(new ComponentBase.onContainerTouchListener() {
				@Override
				public void onTouch(View v, MotionEvent ev) {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						mShowingMenuIndex = -1;
					}
				}
			});
		}
		// A second tap on the item whose popup is showing only clears the index, so the next tap
		// shows the popup again.
		if (menuIndex == mShowingMenuIndex) {
			mShowingMenuIndex = -1;
		} else {
			// show
			mSubMenuPopupWindow.show(sumMenus, anchor);
			mShowingMenuIndex = menuIndex;
		}
	}
	
	private int getPopupWindowWidth(){
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// The screen width is split evenly over the main items and scaled. For example, 1080 px
		// over 4 items gives 270, and 270 times 1.15 is 310.5, cast to 310.
		int menuWidth = wm.getDefaultDisplay().getWidth() / mMenu.menus.size();
		return (int)(menuWidth * POPUP_WINDOW_WIDTH_SCALE_FACTOR);
	}

	@Override
	public void onDestroy() {
		if (mSubMenuPopupWindow != null) {
			mSubMenuPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// If reading the sub menus throws, they stay null, and the item is handled like a leaf.
		int index = (Integer) v.getTag();
		List<ToolbarMenuModel.MenuItemModel> sumMenus = null;
		try {
			sumMenus = mMenu.menus.get(index).subMenus;
		} catch (Exception e) {
			// just catch it.
		}
		onToolbarMenuClick(v, index, sumMenus);
	}

	/** pop up window listener */
	@Override
	public void onSelected(String subId, String subName) {
		// Relies on mShowingMenuIndex having been set by onToolbarMenuClick before the popup or
		// the leaf path calls here. The index is reset afterwards either way.
		ToolbarMenuModel.MenuItemModel menuItem = mMenu.menus.get(mShowingMenuIndex);
		if(menuItem != null){
			mEventResult.putString("subId", subId);
			mEventResult.putString("subName", subName);
			mEventResult.putString("mainId", menuItem.id);
			mEventResult.putString("mainName", menuItem.name);
			trigger(mEventResult);
		}
		mShowingMenuIndex = -1;
	}

	@JSMethod
	public void setMenu(ToolbarMenuModel param) {
		mMenu = param;
		inflateMenu(param);
	}

	@JSMethod
	public void setToolbarConfig(ToolbarConfig config) {
		mConfig = config;
	}

	@JSMethod
	public void updateMenu(ToolbarMenuModel param) {
		// Only items whose id already exists are updated in place. New ids are ignored, and no
		// item is added or removed.
		for (ToolbarMenuModel.MenuItemModel newMenuItem : param.menus) {
			for (ToolbarMenuModel.MenuItemModel oldMenuItem : mMenu.menus) {
				if (newMenuItem.id.equals(oldMenuItem.id)) {
					ToolbarMenuView menuView = mIdMenuViewMap
							.get(newMenuItem.id);
					if (menuView != null) {
						menuView.updateModel(newMenuItem);
					}
				}
			}
		}
	}

	@JSMethod
	public void show() {
		if (mIsShow== false) {
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					mMenuRootView.setVisibility(View.VISIBLE);
					mIsShow = true;
				}
			});
			// Slides up from one own height below while fading in. The view is made visible before
			// the animation starts so the animation can be seen.
			animationSet.setDuration(mConfig.animDuration);
			TranslateAnimation enterTranslateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			AlphaAnimation enterAlphaAnimation = new AlphaAnimation(0, 1);
			animationSet.addAnimation(enterTranslateAnimation);
			animationSet.addAnimation(enterAlphaAnimation);

			mMenuRootView.setVisibility(View.VISIBLE);
			mMenuRootView.startAnimation(animationSet);
		}
	}

	@JSMethod
	public void hide() {
		if (mIsShow) {
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The bar stays visible while it slides down and fades out, and becomes GONE
					// only when the animation ends.
					mMenuRootView.setVisibility(View.GONE);
					mIsShow = false;
				}
			});
			animationSet.setDuration(mConfig.animDuration);
			TranslateAnimation enterTranslateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			AlphaAnimation enterAlphaAnimation = new AlphaAnimation(1, 0);
			animationSet.addAnimation(enterTranslateAnimation);
			animationSet.addAnimation(enterAlphaAnimation);
			mMenuRootView.startAnimation(animationSet);
		}
	}
}
