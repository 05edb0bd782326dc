/*
 * Lazily created singleton around a native library that is loaded when the class is first loaded.
 * getInstance builds the object and runs the native init before returning it.
 */
package com.baidu.cards;

public final class SafePay {
	static {
		System.loadLibrary("SafePay_1");
	}

	private static SafePay instance;

	/**
	 * Synchronized so that concurrent first callers cannot create two instances or run init twice.
	 */
	public synchronized static SafePay getInstance() {
		if (instance == null) {
			instance = new SafePay();
			instance.init();
		}
		return instance;
	}

	private SafePay() {

	}

	public final native void init();

	public final native String encrypt(String json);

	public final native String getpw();
}
