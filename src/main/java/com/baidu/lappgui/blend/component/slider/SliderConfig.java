/*
 * JSON parameter for setSliderConfig; when the key is absent, backgroundColor defaults to a fully
 * transparent ARGB value.
 */
package com.baidu.lappgui.blend.component.slider;

import com.baidu.lappgui.blend.component.common.BaseModel;
import com.google.gson.annotations.SerializedName;

public class SliderConfig extends BaseModel {
    
	private static final long serialVersionUID = 3583860316025925963L;

	public SliderConfig() {
    	 
		super();
	}

	@SerializedName("backgroundColor")
    public String backgroundColor = "#00000000";
}
