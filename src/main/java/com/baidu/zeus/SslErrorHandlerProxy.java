/*
 * Forwards the SDK handler's cancel, proceed and message handling to the engine's SslErrorHandler
 * it wraps.
 */
package com.baidu.zeus;

import android.os.Message;

import com.baidu.webkit.sdk.BSslErrorHandler;

class SslErrorHandlerProxy extends BSslErrorHandler {
	/**
	 * Never null-checked, so the wrapped handler must be non-null.
	 */
	private SslErrorHandler mSshErrorHandler = null;
	
	SslErrorHandlerProxy(SslErrorHandler handler) {
		mSshErrorHandler = handler;
	}
	
	@Override
	public void cancel() {
		mSshErrorHandler.cancel();
	}
	
	@Override
	public void proceed() {
		mSshErrorHandler.proceed();
	}
	
	@Override
	public void handleMessage(Message msg) {
		mSshErrorHandler.handleMessage(msg);
	}
}
