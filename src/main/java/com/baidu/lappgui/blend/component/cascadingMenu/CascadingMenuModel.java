/*
 * Holds a menu tree decoded from JSON: a list of items, each with an id, a name and an optional
 * child list. Items also carry runtime state that the menu component sets on them: selected and
 * halfway flags and a link to the adapter of the next column. getDefaultSelectChain derives a
 * one-item-per-level chain that follows the first child at each level; the component uses it as
 * the initial selection. getDeepCopy produces a copy of the tree.
 */
package com.baidu.lappgui.blend.component.cascadingMenu;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CascadingMenuModel implements Serializable {
	@SerializedName("menus")
	private List<CascadingMenuItem> mMenus;
	
	private static final long serialVersionUID = 3923012144259739113L;

	public CascadingMenuModel getDeepCopy() {
		CascadingMenuModel newCopy = new CascadingMenuModel();
		newCopy.mMenus = new LinkedList<CascadingMenuModel.CascadingMenuItem>();
		deepCopyMenus(mMenus, newCopy.mMenus);
		return newCopy;
	}
	
	/**
	 * Example: A(A1, A2), B gives the chain A to A1; an empty menu list gives a model with an
	 * empty list.
	 */
	public CascadingMenuModel getDefaultSelectChain() {
		CascadingMenuModel defaultSelectChain = new CascadingMenuModel();
		defaultSelectChain.mMenus = new LinkedList<CascadingMenuModel.CascadingMenuItem>();
		copyDefaultSelectChain(mMenus, defaultSelectChain.mMenus);
		return defaultSelectChain;
	}
	
	public List<CascadingMenuItem> getMenus() {
		return mMenus;
	}
	
	/* **************************************
	 * 
	 *               PRIVATE
	 * 
	 * **************************************/

	private void deepCopyMenus(final List<CascadingMenuItem> src, List<CascadingMenuItem> dst) {
		for (CascadingMenuItem item : src) {
			if (item.mMenus != null) {
				dst.add(item.deepCopy());
			}
		}
	}

	private void copyDefaultSelectChain(final List<CascadingMenuItem> src, List<CascadingMenuItem> dst) {
		// 由于默认选中的菜单是链式结构，链表的每一层只有一个子项，直接就是链表结构了.
		if (src.size() >= 1) {
			CascadingMenuItem item = src.get(0);
			dst.add(item.copyDefaultSelectChain());
		}
	}
	
	/* **************************************
	 * 
	 *               INNER CLASS
	 * 
	 * **************************************/
	public class CascadingMenuItem implements Serializable{
		@SerializedName("id")
		private String mId;
		@SerializedName("name")
		private String mName;
		
		@SerializedName("menus")
		private List<CascadingMenuItem> mMenus;
		
		// 多级菜单中，级联到自己的子级菜单的视图
		private CascadingMenu.MenuAdapter mChildAdapter;
		/**
		 * Selected marks the chosen leaf; halfway marks items on the path leading to it.
		 */
		private boolean mSelected;
		private boolean mHalfwaySelected;
		
		private static final long serialVersionUID = -1588785568359453241L;

		public String getId() {
			return mId;
		}
		
		public String getName() {
			return mName;
		}
		
		public void setName(String name) {
			mName = name;
		}
		
		public List<CascadingMenuItem> getMenus() {
			return mMenus;
		}
		
		public CascadingMenu.MenuAdapter getChildAdapter() {
			return mChildAdapter;
		}
		
		public void setChildAdapter(CascadingMenu.MenuAdapter childAdapter) {
			mChildAdapter = childAdapter;
		}
		
		/**
		 * Clears this item and its whole subtree recursively; the halfway version below works the
		 * same way.
		 */
		public void unsetAllSelected() {
			this.setSelected(false);
			if (mMenus != null) {
				for (CascadingMenuItem item : mMenus) {
					item.unsetAllSelected();
				}
			}
		}
		
		public void unsetAllHalfWaySelected() {
			this.setHalfwaySelected(false);
			if (mMenus != null) {
				for (CascadingMenuItem item : mMenus) {
					item.unsetAllHalfWaySelected();
				}
			}
		}
		
		public void setSelected(boolean selected) {
			mSelected = selected;
		}
		
		public boolean getSelected() {
			return mSelected;
		}
		
		public void setHalfwaySelected(boolean halfWaySelected) {
			mHalfwaySelected = halfWaySelected;
		}
		
		public boolean getHalfwaySelected() {
			return mHalfwaySelected;
		}
		
		public CascadingMenuItem deepCopy() {
			return deepCopy(false);
		}
		
		public CascadingMenuItem copyDefaultSelectChain() {
			return deepCopy(true);
		}
		
		/**
		 * With onlyFirstChild true, only the first child is copied at each level, giving a chain;
		 * with false, all children are copied. The adapter link is never copied, so copies are not
		 * tied to any column.
		 */
		private CascadingMenuItem deepCopy(boolean onlyFirstChild) {
			CascadingMenuItem newCopy = new CascadingMenuItem();
			newCopy.mId = this.mId;
			newCopy.mName = this.mName;
			newCopy.mSelected = this.mSelected;
			newCopy.mHalfwaySelected = this.mHalfwaySelected;
			// A null or empty child list leaves the copy's child list null.
			if (mMenus != null && mMenus.size() > 0) {
				List<CascadingMenuItem> copyChildMenus = new LinkedList<CascadingMenuItem>();
				if (onlyFirstChild) {
					copyChildMenus.add(mMenus.get(0).deepCopy(true));
				} else {
					for (CascadingMenuItem childMenuItem : mMenus) {
						copyChildMenus.add(childMenuItem.deepCopy());
					}
				}
				newCopy.mMenus = copyChildMenus;
			}
			return newCopy;
		}
	}
}
