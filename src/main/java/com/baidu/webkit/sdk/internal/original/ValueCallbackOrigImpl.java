/*
 * Adapts a client BValueCallback into a platform ValueCallback, so every value the platform
 * delivers is passed straight to the client callback.
 */
package com.baidu.webkit.sdk.internal.original;

import android.annotation.SuppressLint;
import android.webkit.ValueCallback;

import com.baidu.webkit.sdk.BValueCallback;

@SuppressLint("NewApi")
class ValueCallbackOrigImpl<T> implements ValueCallback<T> {

	private BValueCallback<T> mClientValueCallback = null;
	
	public ValueCallbackOrigImpl(BValueCallback<T> clientValueCallback)
	{
		mClientValueCallback = clientValueCallback;
	}
	
	@Override
	public void onReceiveValue(T value) {
		mClientValueCallback.onReceiveValue(value);
	}

}
