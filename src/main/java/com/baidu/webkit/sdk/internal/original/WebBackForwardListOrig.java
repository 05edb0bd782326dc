/*
 * Presents a platform WebBackForwardList as a BWebBackForwardList. Reads are synchronized on this
 * wrapper, and each item lookup returns a fresh WebHistoryItemOrig, or null when the platform has
 * none. Two lookups of the same index therefore give distinct objects.
 */
package com.baidu.webkit.sdk.internal.original;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.baidu.webkit.sdk.BWebBackForwardList;
import com.baidu.webkit.sdk.BWebHistoryItem;
import com.baidu.webkit.sdk.internal.ReflectUtils;

public class WebBackForwardListOrig extends BWebBackForwardList {

	private WebBackForwardList mList = null;

	WebBackForwardListOrig(WebBackForwardList list) {
		mList = list;
	}

	public synchronized int getCurrentIndex() {
		return mList.getCurrentIndex();
	}

	public synchronized BWebHistoryItem getCurrentItem() {
		WebHistoryItem item = mList.getCurrentItem();
		return (item != null) ? new WebHistoryItemOrig(item) : null;
	}

	public synchronized BWebHistoryItem getItemAtIndex(int index) {
		WebHistoryItem item = mList.getItemAtIndex(index);
		return (item != null) ? new WebHistoryItemOrig(item) : null;
	}

	public synchronized int getSize() {
		return mList.getSize();
	}

	@Override
	protected synchronized BWebBackForwardList clone() {
		// The platform class's declared clone is reached by reflection; whatever it returns, null
		// included, is wrapped in a new instance.
		WebBackForwardList list = ReflectUtils.invokeDeclaredWithResult(
				WebBackForwardList.class, mList, "clone", null, null, null);
		return new WebBackForwardListOrig(list);
	}

}
