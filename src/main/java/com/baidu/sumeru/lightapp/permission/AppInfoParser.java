/*
 * Keeps a linear history of (app id, url) entries with a cursor, like a browser back stack. add
 * truncates anything past the cursor and appends, while goBack and goForward move the cursor and
 * make the entry under it current. Callers read the current app id and url, and mAppChanged
 * records whether the last move crossed into a different app. All methods that change state
 * synchronize on the singleton.
 */
package com.baidu.sumeru.lightapp.permission;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells which light app the web view shows: parses the app id out of each loaded URL
 * ("http://m.baidu.com/lightapp/<appid>" or an "appid" query value) and follows the history so
 * that back/forward give the app of the page shown. A URL without an app id belongs to the app
 * shown before it.
 */
public class AppInfoParser {

    private static final String LIGHTAPP_URL_PREFIX = "http://m.baidu.com/lightapp/";

    private static AppInfoParser sInstance = null;

    public static class AppNode {
        String appName;
        String url;

        public AppNode(String appName, String url) {
            this.appName = appName;
            this.url = url;
        }
    }

    private final List<AppNode> mHistory = new ArrayList<AppNode>();
    /**
     * Position of the current entry in mHistory; -1 means the history is empty.
     */
    private int mIndex = -1;
    private String mCurrentAppId = "";
    private String mCurrentUrl = "";
    private boolean mAppChanged = false;

    public static synchronized AppInfoParser getInstance() {
        if (sInstance == null) {
            sInstance = new AppInfoParser();
        }
        return sInstance;
    }

    /** the app id the URL names, or "" */
    public String parseLightAppUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith(LIGHTAPP_URL_PREFIX)) {
            String id = url.substring(LIGHTAPP_URL_PREFIX.length());
            int end = 0;
            while (end < id.length() && "/?#&".indexOf(id.charAt(end)) < 0) {
                end++;
            }
            return id.substring(0, end);
        }
        try {
            // Other URLs fall back to the appid query parameter; a parse failure or a missing
            // parameter gives "".
            String id = Uri.parse(url).getQueryParameter("appid");
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public synchronized void setAppChanged(boolean changed) {
        mAppChanged = changed;
    }

    /** the page now shown belongs to this app */
    public synchronized void parseAppName(String appName) {
        if (!TextUtils.isEmpty(appName)) {
            mCurrentAppId = appName;
        }
    }

    public synchronized void add(AppNode node) {
        // Drops the forward entries first; e.g. with history [a, b, c] and the cursor at a after
        // two backs, adding d leaves [a, d].
        while (mHistory.size() > mIndex + 1) {
            mHistory.remove(mHistory.size() - 1);
        }
        // An entry without an app id is stored under the current app, so later back and forward
        // moves see it as belonging to the same app.
        String appId = TextUtils.isEmpty(node.appName) ? mCurrentAppId : node.appName;
        mHistory.add(new AppNode(appId, node.url));
        mIndex = mHistory.size() - 1;
        mCurrentAppId = appId;
        mCurrentUrl = node.url;
    }

    /** steps back; true when the page before belongs to another app */
    public synchronized boolean goBack() {
        // At the first entry, or with an empty history, there is nothing to go back to.
        if (mIndex <= 0) {
            return false;
        }
        mIndex--;
        return moveTo(mHistory.get(mIndex));
    }

    public synchronized void goForward() {
        if (mIndex + 1 < mHistory.size()) {
            mIndex++;
            moveTo(mHistory.get(mIndex));
        }
    }

    private boolean moveTo(AppNode node) {
        // Compares against the app shown before the move; e.g. stepping from an "a" entry to a "b"
        // entry returns true and sets mAppChanged.
        boolean changed = !TextUtils.equals(mCurrentAppId, node.appName);
        mAppChanged = changed;
        mCurrentAppId = node.appName;
        mCurrentUrl = node.url;
        return changed;
    }

    public synchronized void clear() {
        mHistory.clear();
        mIndex = -1;
        mCurrentAppId = "";
        mCurrentUrl = "";
        mAppChanged = false;
    }

    public synchronized String getCurrentAppId() {
        return mCurrentAppId;
    }

    public synchronized String getCurrentUrl() {
        return mCurrentUrl;
    }

    /** apps are known by their id, which is also the name shown */
    public String getAppName(String appId) {
        return appId;
    }
}
