/*
 * Subclasses the engine WebAddress so one object is both bridge and engine address; getWebKitObj
 * returns the object itself.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.internal.IWebAddressBridge;

public class WebAddressProxy extends WebAddress implements IWebAddressBridge {

	public WebAddressProxy(String address) {
		super(address);
	}

	@Override
	public Object getWebKitObj() {
		return this;
	}

}
