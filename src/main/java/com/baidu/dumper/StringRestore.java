/*
 * Adds String get and put on top of BaseRestore, converting between strings and bytes with the
 * platform default charset.
 */
package com.baidu.dumper;

public class StringRestore extends BaseRestore {

	private StringRestore(String file) {
		super(file);
	}

	public boolean putString(String key, String str) {
		if (null != str) {
			// A null string is refused with false and nothing is stored.
			return super.put(key, str.getBytes());
		} else {
			return false;
		}
	}

	public String getString(String key) {
		byte[] buff = super.get(key);
		if (null != buff) {
			return new String(buff);
		} else {
			return null;
		}
	}

	/**
	 * @param file
	 *            abstract path name
	 * @return new instance of StringRestore if throws out none exception, null
	 *         if exception happens
	 */
	static public StringRestore newInstance(String file) {
		// Returns null instead of throwing when the constructor fails, e.g. when no native store
		// could be created.
		StringRestore instance = null;
		try {
			instance = new StringRestore(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}
}
