/*
 * Wraps the engine's back-forward list for the SDK, forwarding index and size queries and wrapping
 * each returned history item in a WebHistoryItemProxy.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BWebBackForwardList;
import com.baidu.webkit.sdk.BWebHistoryItem;

public class WebBackForwardListProxy extends BWebBackForwardList{
	private WebBackForwardList mList = null;
	public WebBackForwardListProxy(WebBackForwardList list) {
		mList = list;
	}
	
	@Override
	public int getCurrentIndex() {
		return mList.getCurrentIndex();
	}

	/**
	 * A fresh wrapper is built on every call, so two calls return different objects for the same
	 * item; null stays null.
	 */
	@Override
	public BWebHistoryItem getCurrentItem() {
		WebHistoryItem item = mList.getCurrentItem();
		return item != null? new WebHistoryItemProxy(item) : null;
	}

	@Override
	public BWebHistoryItem getItemAtIndex(int index) {
		WebHistoryItem item = mList.getItemAtIndex(index);
		return item != null ? new WebHistoryItemProxy(item) : null;
	}

	@Override
	public int getSize() {
		return mList.getSize();
	}
	
	/**
	 * Wraps the engine list's clone in a new proxy, leaving this proxy and its list untouched.
	 */
	@Override
	public Object clone() {
		WebBackForwardList list = mList.clone();
		return list != null ? new WebBackForwardListProxy(list) : null;
	}
}
