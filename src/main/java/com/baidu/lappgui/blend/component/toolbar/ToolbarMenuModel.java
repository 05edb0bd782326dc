/*
 * Describes the main items of the toolbar, each with an id, a name, a badge count and an optional
 * nested list of sub items. The fields are filled from JSON keys of the same names.
 */
package com.baidu.lappgui.blend.component.toolbar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ToolbarMenuModel implements Serializable {
	private static final long serialVersionUID = 486874295696066771L;
	/**menus : 当前菜单内容*/
	@SerializedName("menus")
	public List<MenuItemModel> menus;
	
	/**
	 * The same type serves main items and sub items. Updates match entries by calling equals on
	 * the new entry's id, so a null id there throws.
	 */
	public class MenuItemModel implements Serializable {
		private static final long serialVersionUID = 4209509590691019118L;
		/**id : 当前菜单的ID*/
		@SerializedName("id")
		public String id;
		/**redPointCount : 当前菜单中的红点总数，如果为整数，如果为-1则隐藏菜单中的红点，如果为0：则显示原始红点，即之前的红点个数 */
		@SerializedName("redPointCount")
		public int redPointCount;
		/**name : 菜单的名称 */
		@SerializedName("name")
		public String name;
		/**subMenus : 菜单下的子菜单内容*/
		@SerializedName("subMenus")
		public List<MenuItemModel> subMenus;
	}
}
