/*
 * Relays back-forward list events to a BWebBackForwardListClient, wrapping each platform history
 * item in a new WebHistoryItemOrig; a null item reaches the client as null, and the index is
 * passed unchanged.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.WebHistoryItem;

import com.baidu.webkit.sdk.BWebBackForwardListClient;
import com.baidu.webkit.sdk.BWebHistoryItem;

public class WebBackForwardListClientOrig {

	private BWebBackForwardListClient mClient = null;

	WebBackForwardListClientOrig(BWebBackForwardListClient client) {
		mClient = client;
	}

	public void onNewHistoryItem(WebHistoryItem item) {
		BWebHistoryItem generaic = (item != null) ? new WebHistoryItemOrig(
				item) : null;
		mClient.onNewHistoryItem(generaic);
	}

	public void onIndexChanged(WebHistoryItem item, int index) {
		BWebHistoryItem generaic = (item != null) ? new WebHistoryItemOrig(
				item) : null;
		mClient.onIndexChanged(generaic, index);
	}

}
