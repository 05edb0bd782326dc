package com.baidu.webkit.sdk;

/**
 * Callback for WebView actions that involve updating 
 * the back/forward list.
 */
public class BWebBackForwardListClient {

    /**
     * Called when a new history item is added.
     * @param item The new BWebHistoryItem.
     */
    public void onNewHistoryItem(BWebHistoryItem item) {}
    
    /**
     * Indicates that this WebView's index in the list has changed.
     * @param item The current BWebHistoryItem.
     * @param index The new index.
     */
    public void onIndexChanged(BWebHistoryItem item, int index) {}

}
