/*
 * Wraps a native key-value store backed by a file, keeping the native object as an opaque long
 * handle. Every public method passes that handle to a matching static native call. The constructor
 * creates the file's parent directory if needed and throws when no handle is obtained. finalize
 * releases the handle.
 */
package com.baidu.dumper;

import java.io.File;

public class BaseRestore {

	private long mNativeInstance;

	public BaseRestore(String file) {
		mNativeInstance = 0;
		// If the parent directory is missing and mkdirs fails, createInstance is never called, the
		// handle stays 0 and the constructor throws.
		File path = new File(file).getParentFile();
		if (!path.exists()) {
			if (path.mkdirs()) {
				mNativeInstance = createInstance(file);
			}
		} else {
			mNativeInstance = createInstance(file);
		}
		if (mNativeInstance == 0) {
			throw new RuntimeException("Failed to create BaseRestore in native layer!");
		}
	}

	public boolean put(String key, byte[] value) {
		return put(mNativeInstance, key, value);
	}

	public boolean remove(String key) {
		return del(mNativeInstance, key);
	}

	public byte[] get(String key) {
		return get(mNativeInstance, key);
	}

	public String[] keys() {
		return keys(mNativeInstance);
	}

	public boolean isEmpty() {
		return isEmpty(mNativeInstance);
	}

	public int size() {
		return size(mNativeInstance);
	}

	public boolean flush() {
		return flush(mNativeInstance);
	}

	public boolean unflush() {
		return unflush(mNativeInstance);
	}

	public void clear() {
		clear(mNativeInstance);
	}

	@Override
	public String toString() {
		// Builds "key=value, " pairs, then drops the final two characters; keys a and b holding 1
		// and 2 give "Restore{size=2, data={a=1, b=2}}".
		StringBuilder builder = new StringBuilder();
		String[] tmps = keys();
		for (String key : tmps) {
			builder.append(String.format("%1$s=%2$s, ", key, new String(get(key))));
		}
		if (builder.length() > 0) {
			builder.delete(builder.length() - 2, builder.length());
		}
		return String.format("Restore{size=%1$d, data={%2$s}}", this.size(), builder.toString());
	}

	@Override
	public void finalize() {
		// A zero handle means no native object exists, so destroy is skipped.
		if (mNativeInstance != 0) {
			destroy(mNativeInstance);
		}
	}

	private native static long createInstance(String file);

	private native static boolean del(long nativeInstance, String key);

	private native static void destroy(long nativeInstance);

	private native static byte[] get(long nativeInstance, String key);

	private native static String[] keys(long nativeInstance);

	private native static boolean put(long nativeInstance, String key, byte[] value);

	private native static int size(long nativeInstance);

	private native static boolean isEmpty(long nativeInstance);

	private native static boolean flush(long nativeInstance);

	private native static boolean unflush(long nativeInstance);

	private native static void clear(long nativeInstance);
}
