/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebIconDatabase. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. It keeps no icons: requests get no answer
 * and the rest does nothing.
 */
package com.baidu.zeus;

import android.content.ContentResolver;
import android.graphics.Bitmap;

public class WebIconDatabase {
    private static WebIconDatabase sIconDatabase;

    public interface IconListener {
        void onReceivedIcon(String url, Bitmap icon);
    }

    public static synchronized WebIconDatabase getInstance() {
        if (sIconDatabase == null) {
            sIconDatabase = new WebIconDatabase();
        }
        return sIconDatabase;
    }

    public void open(String path) {
    }

    public void close() {
    }

    public void removeAllIcons() {
    }

    public void requestIconForPageUrl(String url, IconListener listener) {
    }

    public void bulkRequestIconForPageUrl(ContentResolver cr, String where,
            IconListener listener) {
    }

    public void retainIconForPageUrl(String url) {
    }

    public void releaseIconForPageUrl(String url) {
    }
}
