/*
 * Plain mutable bean holding the host app's identity fields for the statistics store. Every field
 * is a String that stays null until its setter is called, and no setter validates its value.
 */
package com.baidu.sumeru.lightapp.stat;

/**
 * The host app as the statistics name it (table "app" of DBManager).
 */
public class AppInfo {
    /**
     * Stored and returned as given, with no check of length or form.
     */
    private String ak;
    private String packageName;
    private String appName;
    private String cFrom;
    /**
     * The host's own version string, kept in a separate field from runtimeVersion further down.
     */
    private String versionName;
    private String frontiaVersion;
    /**
     * The accessors keep the underscore spelling, getApp_android_plugin_md5 and
     * setApp_android_plugin_md5, so callers must use those exact names.
     */
    private String app_android_plugin_md5;
    /**
     * rsaUserId and userId are independent fields, and nothing here derives one from the other.
     */
    private String rsaUserId;
    private String userId;
    private String runtimeVersion;

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The accessors follow the field name as written, getcFrom and setcFrom, with a lower-case c
     * after get and set.
     */
    public String getcFrom() {
        return cFrom;
    }

    public void setcFrom(String cFrom) {
        this.cFrom = cFrom;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getFrontiaVersion() {
        return frontiaVersion;
    }

    public void setFrontiaVersion(String frontiaVersion) {
        this.frontiaVersion = frontiaVersion;
    }

    public String getApp_android_plugin_md5() {
        return app_android_plugin_md5;
    }

    public void setApp_android_plugin_md5(String app_android_plugin_md5) {
        this.app_android_plugin_md5 = app_android_plugin_md5;
    }

    public String getRsaUserId() {
        return rsaUserId;
    }

    public void setRsaUserId(String rsaUserId) {
        this.rsaUserId = rsaUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }
}
