/*
 * Reads an input stream to its end into memory and decodes it as one string; the stream stays open
 * for the caller.
 */
package com.baidu.lappgui.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String helpers.
 */
public class StringUtility {

    /**
     * Reads the whole stream and decodes it with the given charset.
     */
    public static String isToString(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return out.toString(charset);
    }
}
