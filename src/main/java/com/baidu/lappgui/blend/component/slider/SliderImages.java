/*
 * JSON parameter for addItems: the "images" array fills iterms, and each entry holds a url and a
 * desc.
 */
package com.baidu.lappgui.blend.component.slider;

import com.baidu.lappgui.blend.component.common.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SliderImages extends BaseModel {
    
	private static final long serialVersionUID = -2361473622509371624L;

	public SliderImages() {
    	 
		super();
	}

	public class Image extends BaseModel {
        
		private static final long serialVersionUID = -8755750332557647779L;

		public Image() {
        	 
			super();
		}

		@SerializedName("desc")
        public String desc;
        
        /**
         * Image address passed to the image loader; an entry whose url is null still counts as a
         * page.
         */
        @SerializedName("url")
        public String url;
    }
    
    /**
     * A null list is ignored by the adapter's addImages.
     */
    @SerializedName("images")
    public List<Image> iterms;
}
