/*
 * A shadow for WebView that logs every loadUrl argument in order, then defers to ShadowWebView so
 * its last-loaded URL still updates; tests query the log by substring.
 */
package com.baidu.testing;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every URL a web view loads (the page's scripts arrive as javascript: URLs). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public final List<String> loaded = new ArrayList<String>();

    @Implementation
    protected void loadUrl(String url) {
        // Both this writer and loadedContaining lock the list, so a reader never iterates while a
        // URL is being added.
        synchronized (loaded) {
            loaded.add(url);
        }
        super.loadUrl(url);
    }

    /** true if one loaded URL contains all the parts */
    public boolean loadedContaining(String... parts) {
        synchronized (loaded) {
            for (String url : loaded) {
                boolean all = true;
                for (String part : parts) {
                    // All parts must occur in the same URL. With no parts, any loaded URL matches;
                    // with nothing loaded, the result is false.
                    all &= url.contains(part);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }
}
