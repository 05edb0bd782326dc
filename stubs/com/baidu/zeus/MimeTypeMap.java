/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.MimeTypeMap. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. File extensions are read from URLs by the
 * platform's android.webkit.MimeTypeMap.
 */
package com.baidu.zeus;

public class MimeTypeMap {
    private static final MimeTypeMap sMimeTypeMap = new MimeTypeMap();

    public static MimeTypeMap getSingleton() {
        return sMimeTypeMap;
    }

    public static String getFileExtensionFromUrl(String url) {
        return android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
    }
}
