/*
 * Reads the XML resource named runtime_hide_toolbar_whitelist to decide whether a URL may hide the
 * toolbar and to find a home page URL. isHideToolbarWhiteList caches the <item> texts in a static
 * list and matches the URL by prefix; getHomeUrl parses the resource afresh on each call and
 * returns the first <mainpage> text. Both resolve the resource id through ResHelper.getXmlByName.
 */
package com.baidu.lappgui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.baidu.lappgui.util.GuiLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WhiteListManager {
	
	private static final String TAG = "WhiteListManager";
	
	private static final String HIDE_TOOLBAR_WHITELIST_ITEM = "item";
	private static final String HIDE_TOOLBAR_WHITELIST_MAINPAGE = "mainpage";
	private static ArrayList<String> mWhiteList = new ArrayList<String>();
	private static boolean mIsWhiteListFileExist = true;
	
	public static boolean isHideToolbarWhiteList(Context context, String url) {
		if (!mIsWhiteListFileExist) {
			return false;
		}
		GuiLog.d(TAG, "input url is " + url);
		if (context == null || url == null || url.equals("")) {
			GuiLog.d(TAG, "isHideToolbarWhiteList parameters is null");
			return false;
		}
		
		// Because a null or empty list triggers a reload, a resource with no items or a failed
		// parse is re-read on every call.
		if (mWhiteList == null || mWhiteList.size() == 0) {
			mWhiteList = getWhiteList(context);
		}
		if (mWhiteList == null) {
			return false;
		}
		
		GuiLog.d(TAG, "whitelist is " + mWhiteList);
		Iterator<String> iterator = mWhiteList.iterator();
		while(iterator.hasNext()) {
			String item = iterator.next();
			if (url.startsWith(item)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns each <item> text in document order; null when the context is null, the resource is
	 * missing or parsing fails; an empty list when there are no items.
	 */
	private static ArrayList<String> getWhiteList(Context context) {
		if (context == null) {
			return null;
		}
		
		ArrayList<String> whiteList = new ArrayList<String>();
		try {
			XmlResourceParser parser;
			try {
				// If ResHelper returns INVALID_RES_ID, getXml throws Resources.NotFoundException
				// and the method returns null.
				parser = context.getResources().getXml(ResHelper.getXmlByName("runtime_hide_toolbar_whitelist"));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				return null;
			}
			if (parser == null) {
				return whiteList;
			}
			
		    // Moves past the initial START_DOCUMENT before the loop reads events.
		    parser.next();
		    int eventType = parser.getEventType();
		    GuiLog.d(TAG, "eventType is " + eventType);
		    
			while (eventType != XmlPullParser.END_DOCUMENT) {
				GuiLog.d(TAG, "eventType is " + eventType);
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (HIDE_TOOLBAR_WHITELIST_ITEM.equals(parser.getName())) {
						try {
							// nextText leaves the parser on the item's END_TAG, so the next()
							// below moves beyond it; an IOException here only loses this item.
							String url = parser.nextText();
							GuiLog.d(TAG, "url is " + url);
							whiteList.add(url);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
				parser.next();
				eventType = parser.getEventType();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return whiteList;
	}

	/**
	 * Returns the first <mainpage> text, or null when the resource is missing, has no such
	 * element, or fails to parse; context must be non-null.
	 */
	public static String getHomeUrl(Context context) {
		String homeUrl = null;
		
		try {
			XmlResourceParser parser;
			try {
				parser = context.getResources().getXml(ResHelper.getXmlByName("runtime_hide_toolbar_whitelist"));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				return null;
			}
			if (parser == null) {
				return null;
			}
			
		    parser.next();
		    int eventType = parser.getEventType();
		    GuiLog.d(TAG, "eventType is " + eventType);
		    
			while (eventType != XmlPullParser.END_DOCUMENT) {
				GuiLog.d(TAG, "eventType is " + eventType);
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (HIDE_TOOLBAR_WHITELIST_MAINPAGE.equals(parser.getName())) {
						try {
							homeUrl = parser.nextText();
							GuiLog.d(TAG, "mainpage is " + homeUrl);
							return homeUrl;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
				parser.next();
				eventType = parser.getEventType();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return homeUrl;
	}
}
