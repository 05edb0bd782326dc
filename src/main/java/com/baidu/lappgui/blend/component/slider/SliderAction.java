/*
 * JSON parameter for slideTo: the target page index and whether to animate the move. Missing keys
 * leave 0 and false.
 */
package com.baidu.lappgui.blend.component.slider;

import com.baidu.lappgui.blend.component.common.BaseModel;
import com.google.gson.annotations.SerializedName;

public class SliderAction extends BaseModel {
    
	private static final long serialVersionUID = -9059963899679987987L;

	@SerializedName("index")
    public int index;
    
    @SerializedName("isAnim")
    public boolean isAnim;
    
    public SliderAction() {

	}
}
