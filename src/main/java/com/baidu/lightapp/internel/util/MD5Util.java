/*
 * Computes MD5 digests and renders bytes as hex text; toMd5 feeds the 16 digest bytes to
 * toHexString with an empty separator, so its result is 32 hex digits.
 */
package com.baidu.lightapp.internel.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text.
 */
public class MD5Util {

    public static String toMd5(byte[] data, boolean upperCase) {
        try {
            // Every Java platform must provide MD5, so the catch is reached only if that lookup
            // fails, and it rethrows unchecked.
            MessageDigest digester = MessageDigest.getInstance("MD5");
            return new String(toHexString(digester.digest(data), "", upperCase));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static char[] toHexString(byte[] bytes, String separator, boolean upperCase) {
        String digits = upperCase ? "0123456789ABCDEF" : "0123456789abcdef";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The separator goes only between pairs, never before the first or after the last;
            // null means none.
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            // High nibble first; the mask drops the sign extension of negative bytes, e.g. byte
            // 0xA3 (-93) gives indexes 10 and 3, "a3".
            sb.append(digits.charAt((bytes[i] >> 4) & 0x0f));
            sb.append(digits.charAt(bytes[i] & 0x0f));
        }
        char[] result = new char[sb.length()];
        sb.getChars(0, sb.length(), result, 0);
        return result;
    }
}
