/*
 * Plain holder for one pending web notification's values, with no checks on what is set; replaceId
 * is 0 and the strings are null until set.
 */
package com.baidu.htmlNotification;

/**
 * A web notification waiting to be opened: the extras of the "com.android.notification.*" intent.
 */
public class BdNotificationInfor {
    private int replaceId;
    private String pkgName;
    private String appId;
    private String url;

    public int getReplaceId() {
        return replaceId;
    }

    public void setReplaceId(int replaceId) {
        this.replaceId = replaceId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
