/*
 * Subclasses the engine's WebBackForwardListClient and relays new-item and index-change events to
 * a client listener, wrapping each history item in a fresh WebHistoryItemProxy.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BWebBackForwardListClient;
import com.baidu.webkit.sdk.BWebHistoryItem;

/**
 * Relays the engine's history events to the client. Each event gets its own new wrapper.
 */
public class WebBackForwardListClientProxy extends WebBackForwardListClient {

    private BWebBackForwardListClient mClient = null;

    WebBackForwardListClientProxy(BWebBackForwardListClient client) {
        mClient = client;
    }

    @Override
    public void onNewHistoryItem(WebHistoryItem item) {
        // A null item reaches the client as null.
        BWebHistoryItem generic = (item != null) ? new WebHistoryItemProxy(item) : null;
        // mClient is not null-checked, so one must be given before the engine reports events.
        mClient.onNewHistoryItem(generic);
    }

    @Override
    public void onIndexChanged(WebHistoryItem item, int index) {
        BWebHistoryItem generic = (item != null) ? new WebHistoryItemProxy(item) : null;
        // Only the item is wrapped; the index is passed on unchanged.
        mClient.onIndexChanged(generic, index);
    }
}
