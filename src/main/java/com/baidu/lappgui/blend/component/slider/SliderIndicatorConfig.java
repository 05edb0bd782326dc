/*
 * JSON parameter for setupIndicator; each field keeps its default when its key is absent.
 */
package com.baidu.lappgui.blend.component.slider;

import com.baidu.lappgui.blend.component.common.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SliderIndicatorConfig extends BaseModel {
    
	private static final long serialVersionUID = -3400548269714859824L;

	public SliderIndicatorConfig() {
    	 
		super();
	}

	/**
	 * RelativeLayout rule constants, each added with TRUE; a null or empty list means
	 * bottom-center placement.
	 */
	@SerializedName("layoutRules")
    public List<Integer> layoutRules;

    /**
     * Dot width and height, and the gap between dots, in pixels.
     */
    @SerializedName("unitSize")
    public int unitSize = 10;
    
    @SerializedName("unitSpace")
    public int unitSpace = 5;
    
    @SerializedName("verticalMargin")
    public int verticalMargin = 0;
    
    @SerializedName("horizontalMargin")
    public int horizontalMargin = 0;
    
    /**
     * Color strings for Color.parseColor; if either one fails, both fall back to gray and white.
     */
    @SerializedName("activeColor")
    public String activeColor = "#FF888888";
    
    @SerializedName("inactiveColor")
    public String inactiveColor = "#FFFFFFFF";
}
