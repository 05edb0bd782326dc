/*
 * The map is static, so every instance registered in any web view reads and writes the same
 * entries, and ConcurrentHashMap lets bridge calls from several threads run at once.
 */
package com.baidu.sumeru.blend;

import android.webkit.JavascriptInterface;

import java.util.concurrent.ConcurrentHashMap;

/**
 * JS object "lc_sharedStorage": a string map shared by the pages of all layers of the process.
 */
public class SharedStorage {
    private static final ConcurrentHashMap<String, String> items = new ConcurrentHashMap<String, String>();

    @JavascriptInterface
    public void setItem(String key, String value) {
        // Null keys are ignored because ConcurrentHashMap rejects them; a null value deletes the
        // key, since the map cannot hold null values either.
        if (key == null) {
            return;
        }
        if (value == null) {
            items.remove(key);
        } else {
            items.put(key, value);
        }
    }

    @JavascriptInterface
    public String getItem(String key) {
        // A null key, like a missing one, gives null.
        return key == null ? null : items.get(key);
    }

    @JavascriptInterface
    public void removeItem(String key) {
        if (key != null) {
            items.remove(key);
        }
    }

    @JavascriptInterface
    public void clear() {
        items.clear();
    }
}
