/*
 * Renders a menu tree as a row of side-by-side list columns, one per level, and reports the chosen
 * path to the caller as a JSON array string through one event. setMenu rebuilds the columns with
 * inflateMenu, which follows the first item's branch downward and links each column's items to the
 * adapter of the next column. It then styles the lists and applies the model's default chain
 * through setItemSelected. Selection state lives on the model items as selected and halfway flags,
 * so after a change the adapters are notified to redraw. onCreateView must run before setMenu,
 * because it creates the container that the columns go into.
 */
package com.baidu.lappgui.blend.component.cascadingMenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.lappgui.blend.component.cascadingMenu.CascadingMenuModel.CascadingMenuItem;
import com.baidu.lappgui.blend.component.common.Component;
import com.baidu.lappgui.blend.component.common.EventResult;
import com.baidu.lappgui.blend.component.common.JSMethod;
import com.baidu.lappgui.blend.component.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class CascadingMenu extends Component {
	// ** CONSTANTS **
	private static final String EVENT_SELECTED = "cascadingMenuSelected"; 
	
	// ** MEMBERS **
	private CascadingMenuConfig mMenuConfig = new CascadingMenuConfig();
	private Context mContext;
	private LinearLayout mContainer;
	/**
	 * Null until setMenu. Its items carry the selection flags and the links to child adapters, so
	 * all UI state is read from here.
	 */
	private CascadingMenuModel mModel;
	// 回调给调用方的事件
	private EventResult mEventResult = new EventResult(EVENT_SELECTED);
	
	/**
	 * Both lists hold one entry per menu level, in level order. They are filled only by
	 * inflateMenu and cleared by setMenu before the columns are rebuilt.
	 */
	private ArrayList<ListView> mListViews = new ArrayList<ListView>();
	private ArrayList<MenuAdapter> mMenuAdapters = new ArrayList<MenuAdapter>();
	
	// ** METHODS **
	@Override
	public View onCreateView(Context context) {
		mContext = context;
		mContainer = new LinearLayout(mContext);
		mContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Horizontal orientation puts the level columns next to each other, left to right.
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		return mContainer;
	}
	
	/**
	 * Only replaces the reference; lists already styled and rows already created keep the old
	 * colors.
	 */
	@JSMethod
	public void setConfig(CascadingMenuConfig config) {
		mMenuConfig = config;
	}
	
	/**
	 * 传入级联菜单的结构和内容（不包含选中状态），视图控件将渲染出完整的菜单.
	 * 
	 * @param model 级联菜单结构和内容
	 */
	@JSMethod
	public void setMenu(CascadingMenuModel model) {
		mModel = model;
		// Old columns and both lists are cleared first so that list indexes match the levels of
		// the new model.
		mContainer.removeAllViews();
		mListViews.clear();
		mMenuAdapters.clear();
		// The root column gets no parent prefix, so its leaf results start directly with the
		// clicked item.
		inflateMenu(mModel.getMenus(), "");
		initListView();
		// Runs last, because applying the default chain relies on the child-adapter links that
		// inflateMenu set up.
		initFirstTimeSelect();
	}
	
	@JSMethod
	public void show() {
		mContainer.setVisibility(View.VISIBLE);
	}
	
	@JSMethod
	public void hide() {
		// GONE also removes the component from layout, not just from view.
		mContainer.setVisibility(View.GONE);
	}
	
	/**
	 * 选中指定的菜单项.
	 * 
	 * @param model 要选中的菜单项链式结构
	 */
	@JSMethod
	public void setItemSelected(CascadingMenuModel model) {
		if (mModel != null && model != null) {
			// A null parent is passed because top-level items have no parent to mark as halfway
			// selected.
			onSetItemSelected(null, mModel.getMenus(), model.getMenus());
			notifyAllAdapters();
			// The event string is built from the passed chain (the first item at each level), not
			// from the items that matched.
			trigerSelectResult(getAutoSelectResultString(model.getMenus())); // 自动通知另一端
		}
	}
	
	/* **************************************
	 *               PRIVATE
	 * **************************************/
	/**
	 * 设置菜单选中状态的内部实现.
	 * 
	 * @param parentItems 上一级的菜单项
	 * @param olditems 旧的菜单数据结构（完整的，包含所有的必选项信息，不进行条件分支选择）
	 * @param newitems 新的菜单数据结构（由用户指定，必须为链式结构）
	 */
	private void onSetItemSelected(CascadingMenuItem parentItems, List<CascadingMenuItem> olditems, List<CascadingMenuItem> newitems) {
		// The new chain must have exactly one item at each level; any other size stops the walk at
		// that level.
		if (olditems != null && newitems != null && newitems.size() == 1) {
			CascadingMenuItem newitem = newitems.get(0);
			for (int i = 0; i < olditems.size(); ++i) {		
				CascadingMenuItem olditem = olditems.get(i);
				// Items are matched by id, and the name is then taken from the stored menu.
				if (olditem.getId().equals(newitem.getId())) {
					newitem.setName(olditem.getName()); // 调用方可不设置 name，使用原菜单项的名称
					if (newitem.getMenus() != null) {   // 链式结构要求只能有一个 CascadingMenuItem 有子节点
						// This clear also wipes the parent's flag set one level up, which is why
						// the parent is marked again just below.
						unsetMenuAllHalfWaySelected();  // 如果中途树干路径被覆盖，直接将整个树干重新擦掉
						olditem.setHalfwaySelected(true);
						if (parentItems != null) {
							parentItems.setHalfwaySelected(true);
						}
						// Shows this item's children in the next column; update also refills
						// deeper columns from their first branch.
						olditem.getChildAdapter().update(olditem.getMenus()); // 将新的下级节点更新到界面上
						// Matching children first go to the child column, and only then have their
						// states set, so deeper columns render the chosen branch.
						onSetItemSelected(olditem, olditem.getMenus(), newitem.getMenus());
					} else { // 树叶
						unsetMenuAllSelected(); // 如果中途树叶路径被覆盖，直接擦掉所有树叶的选中状态
						// Clearing the whole tree first keeps a single selected leaf.
						olditem.setSelected(true);
					}
					return; // 完成一次递归调用。
				}
			}
		}
	}
	
	private void initFirstTimeSelect() {
		// Example: menus A(A1, A2), B give the chain A to A1, so A is marked halfway, A1 selected,
		// and the event carries [{A},{A1}].
		CascadingMenuModel initSelectModel = mModel.getDefaultSelectChain();
		setItemSelected(initSelectModel);
	}
	
	/**
	 * Creates the column for menuItems, then recurses into the first item's children if any item
	 * at this level has children. Example: A(A1(A1a)), B builds three columns. Returns the adapter
	 * so the caller can link it as a child.
	 */
	private MenuAdapter inflateMenu(List<CascadingMenuItem> menuItems, String parentSelectedResult) {
		ListView listView = new ListView(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
		// Equal weight gives each column the same share of the container width.
		lp.weight = 1;
		mContainer.addView(listView, lp);
		
		MenuAdapter adapter = new MenuAdapter(menuItems);
		adapter.setParentSelectedResult(parentSelectedResult);
		listView.setAdapter(adapter);
		
		// Added before recursing, so both lists stay in level order.
		mListViews.add(listView);
		mMenuAdapters.add(adapter);
		
		MenuAdapter childAdapter = null;
		if (menuItems != null && menuItems.size() > 0) {
			boolean hasChild = false;
			for (CascadingMenuItem menuItem : menuItems) {
				if (menuItem.getMenus() != null && menuItem.getMenus().size() > 0) {
					hasChild = true;
					break;
				}
			}
			if (hasChild) {
				childAdapter = inflateMenu(menuItems.get(0).getMenus(), getSelectResultString(menuItems.get(0).getId(), menuItems.get(0).getName()));
			}
		}
		// Links every item in this column to the child column and resets the child's prefix from
		// this column's prefix.
		adapter.setChildAdapter(childAdapter);
		
		return adapter;
	}
	
	private void initListView() {
		for (int i = 0; i < mListViews.size(); ++i) {
			final ListView listView = mListViews.get(i);
			
			// 设置单项选中模式
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			// 隐藏滚动条
			listView.setVerticalScrollBarEnabled(false);
			
			// 隐藏分割线
			listView.setDivider(null);
			listView.setDividerHeight(0);
			
			// Each column background comes from the current config, so setConfig must come before
			// setMenu.
			listView.setBackgroundColor(Utils.parseColorSafely(mMenuConfig.menuBgColor));
		}
	}
	
	// 取消选中全部菜单项的半选中状态
	private void unsetMenuAllHalfWaySelected() {
		// Walks the full model tree recursively, so it also clears items that no column currently
		// shows.
		if (mModel != null && mModel.getMenus() != null) {
			for (CascadingMenuItem item : mModel.getMenus()) {
				item.unsetAllHalfWaySelected();
			}
		}
		notifyAllAdapters();
	}
	
	// 取消选中全部菜单项
	private void unsetMenuAllSelected() {
		if (mModel != null && mModel.getMenus() != null) {
			for (CascadingMenuItem item : mModel.getMenus()) {
				item.unsetAllSelected();
			}
		}
		notifyAllAdapters();
	}
	
	// 通知 Adapter 更新数据
	private void notifyAllAdapters() {
		if (mMenuAdapters != null) {
			for (MenuAdapter adapter : mMenuAdapters) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	// 把最终的选中结果回传给调用方
	private void trigerSelectResult(String resultString) {
		// The same EventResult is reused, and each call overwrites its result string.
		mEventResult.setResultString(resultString);
		trigger(mEventResult);
	}
	
	// 将选中项描述成标准的 json 字符串
	private String getSelectResultString(String id, String name) {
		// Example: id "7", name "Tea" gives {"id":"7","name":"Tea"}.
		return ("{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}");
	}
	
	// 自动生成链式选中结果的 json 字符串
	private String getAutoSelectResultString(final List<CascadingMenuItem> items) {
		// Follows the first item at each level and puts a comma between objects. Example: A to A1
		// gives [{A},{A1}]; a null or empty list gives [].
		String ret = "[";
		List<CascadingMenuItem> childItems = items;
		while (childItems != null && childItems.size() > 0) {
			CascadingMenuItem item = childItems.get(0);
			ret += getSelectResultString(item.getId(), item.getName());
			childItems = item.getMenus();
			if (childItems != null && childItems.size() > 0) {
				ret += ",";
			}
		}
		ret += "]";
		return ret;
	}
	
	/* **************************************
	 * 
	 *                ADAPTER
	 * 
	 * **************************************/
	class MenuAdapter extends BaseAdapter {
		/**
		 * Items shown in this column; update replaces this list.
		 */
		private List<CascadingMenuItem> mMenuItems;
		/**
		 * Adapter of the next column to the right, or null for the last column.
		 */
		private MenuAdapter mChildAdapter = null;
		/**
		 * Holds the comma-joined JSON objects of the path above, without brackets; an empty value
		 * means a top-level column.
		 */
		private String mParentSelectedResult = ""; // 在此之前父项已选中的项

		public MenuAdapter(List<CascadingMenuItem> menuItems) {
			mMenuItems = menuItems;
		}
		
		public void setChildAdapter(MenuAdapter childAdapter) {
			mChildAdapter = childAdapter;
			if (mChildAdapter != null) {
				// The prefix is built from the first item, because inflateMenu fills the child
				// column from that item's branch.
				if (mMenuItems != null && mMenuItems.size() > 0) {
					for (CascadingMenuItem menuItem : mMenuItems) {
						menuItem.setChildAdapter(childAdapter);
					}
					String parentStr = "";
					if (!TextUtils.isEmpty(mParentSelectedResult)) {
						parentStr = mParentSelectedResult + ",";
					}
					childAdapter.setParentSelectedResult(parentStr + getSelectResultString(mMenuItems.get(0).getId(), mMenuItems.get(0).getName()));
				}
			}
		}
		
		public void setParentSelectedResult(String result) {
			mParentSelectedResult = result;
		}
		
		/**
		 * Cascades down: each deeper column gets the first item's children, or null when this
		 * column is empty, so stale deeper columns are cleared.
		 */
		public void update(List<CascadingMenuItem> newMenus) {
			mMenuItems = newMenus;
			notifyDataSetChanged();
			if (mChildAdapter != null) {
				if (mMenuItems == null || mMenuItems.size() == 0) {
					mChildAdapter.update(null);
				} else {
					mChildAdapter.update(mMenuItems.get(0).getMenus());
				}
			}
		}
		
		/**
		 * Clears halfway flags in this column and every deeper one, but not in the columns above.
		 */
		public void unsetAdapterAllHalfSelected() {
			if (mMenuItems != null) {
				for (CascadingMenuItem menuItem : mMenuItems) {
					menuItem.setHalfwaySelected(false);
				}
			}
			if (mChildAdapter != null) {
				mChildAdapter.unsetAdapterAllHalfSelected();
			}
		}
		
		@Override
		public int getCount() {
			return mMenuItems == null ? 0 : mMenuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMenuItems == null ? null : mMenuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mMenuItems == null) {
				return null;
			}
			
			final CascadingMenuItem currentMenuItem = mMenuItems.get(position);
			final List<CascadingMenuItem> childMenuItems = currentMenuItem.getMenus();
			
			CascadingMenuView cmView;
			if (convertView == null) {
				cmView = new CascadingMenuView(mContext, currentMenuItem.getName(), mMenuConfig);
			} else {
				// Recycled rows are reused, so the reset just below must come before state is
				// applied.
				cmView = (CascadingMenuView)convertView;
			}
			
			cmView.restore();
			cmView.setText(currentMenuItem.getName());
			// True when no item here links to a child adapter, which is the case for the last
			// column.
			if (isAllItemHasNoChild()) {
				// 所有菜单都没有子项的时候，所有菜单项通通露出底部的 Devider
				// 因为每个菜单项都是叶子项.
				cmView.showDivider();
				cmView.setHalfWaySelected();
			}
			if (currentMenuItem.getHalfwaySelected()) {
				cmView.setHalfWaySelected();
			}
			// Checked after halfway; setSelected also applies the halfway background and adds the
			// text and divider color.
			if (currentMenuItem.getSelected()) {
				cmView.setSelected();
			}
			
			// A new listener is set on each bind so that it captures this row's item and children.
			cmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String parentStr = "";
					if (!TextUtils.isEmpty(mParentSelectedResult)) {
						parentStr = mParentSelectedResult + ",";
					}
					// An item with children only refills the next column and marks itself halfway;
					// it does not fire an event.
					if (mChildAdapter != null) {
						// 更新子级视图数据
						mChildAdapter.update(childMenuItems);
						// With no children the next column is still emptied by the update above,
						// and the click falls through to leaf handling.
						if (childMenuItems != null && childMenuItems.size() != 0) {
							mChildAdapter.setParentSelectedResult(parentStr + getSelectResultString(currentMenuItem.getId(), currentMenuItem.getName()));
							unsetAdapterAllHalfSelected();
							currentMenuItem.setHalfwaySelected(true);
							
							// 刷新当前视图
							notifyDataSetChanged();
							return;
						}
					}
					// 没有子项
					trigerSelectResult("[" + parentStr + getSelectResultString(currentMenuItem.getId(), currentMenuItem.getName()) + "]");
					unsetAdapterAllHalfSelected();
					// Clears selection across the whole model, so a leaf chosen in another branch
					// is unselected.
					unsetMenuAllSelected();
					currentMenuItem.setSelected(true);
					notifyDataSetChanged();
				}
			});
			
			return cmView;
		}
		
		private boolean isAllItemHasNoChild() {
			for (CascadingMenuItem item : mMenuItems) {
				if (item != null && item.getChildAdapter() != null) {
					return false;
				}
			}
			return true;
		}
	}
}
