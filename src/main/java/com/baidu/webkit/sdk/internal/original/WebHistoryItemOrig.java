/*
 * Presents a platform WebHistoryItem as a BWebHistoryItem, forwarding the plain getters directly
 * and reaching clone, the touch icon URL and custom data through reflection.
 */
package com.baidu.webkit.sdk.internal.original;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebHistoryItem;

import com.baidu.webkit.sdk.BWebHistoryItem;
import com.baidu.webkit.sdk.internal.ReflectUtils;

class WebHistoryItemOrig extends BWebHistoryItem {

	private WebHistoryItem mItem = null;

	WebHistoryItemOrig(WebHistoryItem item) {
		mItem = item;
	}

	public Bitmap getFavicon() {
		return mItem.getFavicon();
	}

	public int getId() {
		return mItem.getId();
	}

	public String getOriginalUrl() {
		return mItem.getOriginalUrl();
	}

	public String getTitle() {
		return mItem.getTitle();
	}

	public String getUrl() {
		return mItem.getUrl();
	}

	@SuppressLint("NewApi")
	@Override
	protected BWebHistoryItem clone() {

		// The declared clone is called reflectively; the copy it returns, or null, is wrapped in a
		// new instance.
		WebHistoryItem item = ReflectUtils.invokeDeclaredWithResult(
				WebHistoryItem.class, mItem, "clone", null, null, null);
		return new WebHistoryItemOrig(item);
	}

	@SuppressLint("NewApi")
	@Override
	public String getTouchIconUrl() {
		// Both reflective getters pass null as the default result, and that default is what the
		// caller receives when the call yields nothing.
		return ReflectUtils.invokeWithResult(WebHistoryItem.class, mItem,
				"getTouchIconUrl", null, null, null);
	}

	@SuppressLint("NewApi")
	@Override
	public Object getCustomData() {
		return ReflectUtils.invokeWithResult(WebHistoryItem.class, mItem,
				"getCustomData", null, null, null);
	}

	@SuppressLint("NewApi")
	@Override
	public void setCustomData(Object data) {
		ReflectUtils.invoke(WebHistoryItem.class, mItem, "setCustomData",
				new Class[] { Object.class }, new Object[] { data });
	}

}
