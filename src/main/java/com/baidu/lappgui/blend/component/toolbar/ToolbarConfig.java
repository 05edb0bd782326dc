/*
 * Holds the colors and the animation duration that the toolbar and its item views read. The
 * defaults apply until setToolbarConfig replaces the whole object. Each field is filled from a
 * JSON key of the same name.
 */
package com.baidu.lappgui.blend.component.toolbar;

import com.baidu.lappgui.blend.component.common.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * Colors are kept as strings and converted with Utils.parseColorSafely where they are used.
 * animDuration goes to Animation.setDuration, so it counts milliseconds.
 */
public class ToolbarConfig extends BaseModel {
	private static final long serialVersionUID = -986076134797631205L;
	/**barBgColor :  toolbar菜单栏背景色*/
	@SerializedName("barBgColor")
	public String barBgColor = "#fcfcfc";
	/**barPressedBgColor :  toolbar菜单栏被点击状态背景色*/
	@SerializedName("barPressedBgColor")
	public String barPressedBgColor = "#cccccc";
	/**barDividerColor :  主菜单中的分割线颜色*/
	@SerializedName("barDividerColor")
	public String barDividerColor = "#d6d6d6";
	/**barTextColor : 主菜单中的文字颜色*/
	@SerializedName("barTextColor")
	public String barTextColor = "#333333";
	/**popupBorderColor :  弹出菜单窗口的黑边颜色 */
	@SerializedName("popupBorderColor")
	public String popupBorderColor = "#999999";
	/**popupPressedBgColor :  弹出菜单中的点击背景色*/
	@SerializedName("popupPressedBgColor")
	public String popupPressedBgColor = "#cccccc";
	/**popupBgColor :  弹出菜单窗口的背景色*/
	@SerializedName("popupBgColor")
	public String popupBgColor = "#fcfcfc";
	/**popupDividerColor :  弹出菜单中的分割线颜色*/
	@SerializedName("popupDividerColor")
	public String popupDividerColor = "#d6d6d6";
	/**popupTextColor :  弹出菜单中的文字颜色*/
	@SerializedName("popupTextColor")
	public String popupTextColor = "#333333";
	/**animDuration :  动画时长*/
	@SerializedName("animDuration")
	public int animDuration = 200;
}
