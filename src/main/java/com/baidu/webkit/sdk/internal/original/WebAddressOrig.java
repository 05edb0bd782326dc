/*
 * Parses an address with the platform WebAddress and, through getWebKitObj, hands itself out as
 * the underlying object.
 */
package com.baidu.webkit.sdk.internal.original;

import android.net.WebAddress;

import com.baidu.webkit.sdk.internal.IWebAddressBridge;

public class WebAddressOrig extends WebAddress implements IWebAddressBridge {

	public WebAddressOrig(String address) {
		super(address);
	}

	public Object getWebKitObj() {
		return this;
	}

}
