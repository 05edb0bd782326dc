/*
 * Adapts a platform ValueCallback into a BValueCallback so client code can answer platform
 * requests; values go straight to the platform callback, which getWebKitObj also exposes.
 */
package com.baidu.webkit.sdk.internal.original;

import android.annotation.SuppressLint;
import android.webkit.ValueCallback;

import com.baidu.webkit.sdk.BValueCallback;

@SuppressLint("NewApi")
class ValueCallbackOrigWrapper<T> implements BValueCallback<T> {

	private ValueCallback<T> mWebKitCallback = null;

	public ValueCallbackOrigWrapper(ValueCallback<T> webKitCallback) {
		mWebKitCallback = webKitCallback;
	}

	public ValueCallback<T> getWebKitObj() {
		return mWebKitCallback;
	}

	@Override
	public void onReceiveValue(T value) {
		mWebKitCallback.onReceiveValue(value);
	}

}
