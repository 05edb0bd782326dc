/*
 * Serializable base type shared by the component parameter models.
 */
package com.baidu.lappgui.blend.component.common;

import java.io.Serializable;

public class BaseModel implements Serializable {
    
	private static final long serialVersionUID = 9118606498883559206L;

	public BaseModel() {
    	 
		super();
	}
}
