/*
 * Holds one plugin's metadata and download state and carries it in two forms. The first is an
 * Android Parcel, written by writeToParcel and read back by readFromParcel in the same field
 * order. The second is a single text line, produced by toFileWriteString and parsed by valueOf.
 * New instances come from the nested Builder, which supplies empty-string, zero and -1 defaults
 * and strips a ".plg" suffix from the id. The status is kept as an int ordinal of the STATUS enum
 * and converted at each getter and setter.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.io.File;

public class PluginData implements Parcelable {

    // 插件交互级别
    public static final int PLUGIN_LEVEL_FIRST_CLASS = 1;
    /**
     * Builder.level defaults to -1, the same value as this constant, so a plugin built without
     * setLevel carries this level.
     */
    public static final int PLUGIN_LEVEL_INVALID_CLASS = -1;
    public static final int PLUGIN_LEVEL_SECOND_CLASS = 2;
    public static final int PLUGIN_LEVEL_THIRD_CLASS = 3;

    //插件状态
    public static final int STATUS_PLUGIN_DOWNLOAD_START = 2001;
    public static final int STATUS_PLUGIN_DOWNLOAD_CANCEL = 2002;
    public static final int STATUS_PLUGIN_DOWNLOAD_PAUSE = 2003;
    public static final int STATUS_PLUGIN_DOWNLOAD_UNINSTALL = 2004;
    public static final int STATUS_PLUGIN_DOWNLOAD_WAIT = 2005;
    public static final int STATUS_PLUGIN_INSTALLING_START = 2006;
    private String pluginId;
    private String name;
    private String version;
    private String url;
    private String iconPath;
    private String description;
    private int size;

    /**
     * The status field stores ordinal() of these values, so their order is part of both the Parcel
     * and the text-line formats. Reordering or inserting a constant changes what stored numbers
     * mean: a saved 3 reads as INSTALLED only with the current order.
     */
    public enum STATUS {
        UNINSTALLED, DOWNLOADING, INSTALLING, INSTALLED, NEEDUPDATE, DOWNLOADPAUSE, DOWNLOADWAIT;
    };

    private int downloadedSize;
    /**
     * Holds a STATUS ordinal, not one of the STATUS_PLUGIN_* codes above; every setter in this
     * class stores ordinal() here, and getStatus indexes STATUS.values() with it.
     */
    private int status;
    private int level;

    private boolean isUninstalled;

    // 标示插件当前是更新中的还是启动中的，这两种下载方式仅有少量细节的区别
    private boolean isUpdateDownload;
    private String versionCode;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by CREATOR; every field comes from readFromParcel, so the parcel must have been written
     * by writeToParcel.
     */
    public PluginData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The field order here must match readFromParcel exactly, because a Parcel has no field names;
     * each boolean goes out as one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(pluginId);
        out.writeString(name);
        out.writeString(version);
        out.writeString(url);
        out.writeString(iconPath);
        out.writeString(description);
        out.writeInt(size);
        out.writeInt(downloadedSize);
        out.writeInt(level);
        out.writeInt(status);
        out.writeByte((byte) (isUninstalled ? 1 : 0));
        out.writeByte((byte) (isUpdateDownload ? 1 : 0));
        out.writeString(versionCode);
    }

    // Creator
    public static final Creator<PluginData> CREATOR = new Creator<PluginData>() {
        @Override
        public PluginData createFromParcel(Parcel source) {
            return new PluginData(source);
        }

        @Override
        public PluginData[] newArray(int size) {
            return new PluginData[size];
        }
    };

    /**
     * read field from a parcel
     *
     * @param in
     */
    public void readFromParcel(Parcel in) {
        // Reads in the order writeToParcel writes: six strings, then four ints (size,
        // downloadedSize, level, status), then two flag bytes where any non-zero byte means true,
        // and versionCode last.
        pluginId = in.readString();
        name = in.readString();
        version = in.readString();
        url = in.readString();
        iconPath = in.readString();
        description = in.readString();
        size = in.readInt();
        downloadedSize = in.readInt();
        level = in.readInt();
        status = in.readInt();
        isUninstalled = in.readByte() != 0;
        isUpdateDownload = in.readByte() != 0;
        versionCode = in.readString();
    }

    /**
     * Copies every Builder field; the id is the only one altered.
     */
    private PluginData(Builder builder) {
        pluginId = builder.pluginId;

        // use the plugin id without the .plg suffix.
        int suffixPos = pluginId.indexOf(".plg");
        // indexOf finds the first ".plg" and everything from there on is dropped, so "news.plg"
        // becomes "news" and "a.plg.bak" becomes "a". An id without ".plg" is kept as given, and a
        // null id throws NullPointerException at the indexOf call.
        if (suffixPos != -1) {
            pluginId = pluginId.substring(0, suffixPos);
        }

        version = builder.version;
        name = builder.name;
        iconPath = builder.iconPath;
        description = builder.description;
        size = builder.size;
        downloadedSize = builder.downloadedSize;
        level = builder.level;
        status = builder.status;

        url = builder.url;

        isUninstalled = builder.isUninstalled;
        isUpdateDownload = builder.isUpdateDownload;
        versionCode = builder.versionCode;
    }

    /**
     * Field-by-field copy of another instance; unlike the Builder path, it keeps the id exactly as
     * stored, with no suffix stripping.
     */
    public PluginData(PluginData plugin) {
        pluginId = plugin.pluginId;
        version = plugin.version;
        name = plugin.name;
        url = plugin.url;
        iconPath = plugin.iconPath;
        description = plugin.description;
        size = plugin.size;
        downloadedSize = plugin.downloadedSize;
        level = plugin.level;
        status = plugin.status;
        isUninstalled = plugin.isUninstalled;
        isUpdateDownload = plugin.isUpdateDownload;
        versionCode = plugin.versionCode;
    }

    public String getID() {
        return pluginId;
    }

    public String getVersion() {
        return version;
    }

    private String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored path only when a file exists there at call time, and "" otherwise, so
     * callers can treat "" as no usable icon. It checks the file system on every call.
     */
    public String getIconPath() {
        File file = new File(iconPath);
        if (!file.exists()) {
            return "";
        }
        return iconPath;
    }

    public int getSize() {
        return size;
    }

    public int getLevel() { // 一级交互，二级交互，三级交互
        return level;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(int size) {
        downloadedSize = size;
    }

    /**
     * Converts the stored ordinal back to the enum, so 3 gives INSTALLED; any value outside 0 to 6
     * throws ArrayIndexOutOfBoundsException.
     */
    public STATUS getStatus() {
        return STATUS.values()[status];
    }

    public void setStatus(STATUS curStatus) {
        status = curStatus.ordinal();
    }

    public void setVersionCode(String version) {
        versionCode = version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public boolean getIsUninstalled() {
        return isUninstalled;
    }

    public void setIsUninstalled(boolean isUninstalled) {
        this.isUninstalled = isUninstalled;
    }

    public boolean getIsUpdateDownload() {
        return isUpdateDownload;
    }

    public void setIsUpdateDownload(boolean isUpdateDownload) {
        this.isUpdateDownload = isUpdateDownload;
    }

    public void setVersion(String ver) {
        version = ver;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Collects values for the private PluginData constructor. The constructor takes the id,
     * version and name in that order, optional values go through chained setters that each return
     * this, and create() builds the object.
     */
    public static class Builder {

        private String pluginId = "";
        private String name = "";
        private String version = "";
        private String url = "";
        private String iconPath = "";
        private String description = "";
        private int size = 0;
        private int downloadedSize = 0;
        private int level = -1;
        /**
         * Ordinal 0, which is STATUS.UNINSTALLED, unless setStatus is called.
         */
        private int status = 0;
        private boolean isUninstalled = false;
        private boolean isUpdateDownload = false;
        private String versionCode = "";

        /**
         * The argument order is id, version, name; valueOf relies on it when it passes keys[0],
         * keys[2], keys[1].
         */
        public Builder(String plgId, String version, String name) {
            this.pluginId = plgId;
            this.version = version;
            this.name = name;
        }

        public Builder setDescription(String desc) {
            description = desc;
            return this;
        }

        public Builder setIconPath(String path) {
            iconPath = path;
            return this;
        }

        public Builder setStatus(STATUS curStatus) {
            status = curStatus.ordinal();
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDownloadedSize(int size) {
            downloadedSize = size;
            return this;
        }

        public Builder setIsUninstalled(boolean isUninstalled) {
            this.isUninstalled = isUninstalled;
            return this;
        }

        public Builder setIsUpdateDownload(boolean isUpdateDownload) {
            this.isUpdateDownload = isUpdateDownload;
            return this;
        }

        public Builder setVersionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        /**
         * Each call builds a new PluginData from the Builder's current values, so one Builder can
         * produce several objects.
         */
        public PluginData create() {
            return new PluginData(this);
        }

    }

    private static final String TAG = PluginData.class.getSimpleName();

    // toFileWriteString 输出的字段个数
    private static final int SPLIT_FIELD_COUNT = 13;

    /**
     * Joins the 13 fields with "#&" in the order valueOf reads them back. Booleans become "true"
     * or "false", status is written as its ordinal, and a null string becomes the text "null". A
     * field that itself contains "#&" adds extra pieces, so valueOf would reject the line.
     */
    public String toFileWriteString() {
        String out = pluginId + "#&" + name + "#&" + version + "#&" + url + "#&" + iconPath + "#&"
                + description + "#&" + size + "#&" + downloadedSize + "#&" + level
                + "#&" + status + "#&" + isUninstalled + "#&" + isUpdateDownload + "#&" + versionCode;
        return out;
    }

    /**
     * Parses one line made by toFileWriteString, returning null and logging an error when the line
     * does not split into exactly 13 pieces. A non-numeric size, downloadedSize, level or status
     * throws NumberFormatException. A status outside the STATUS range throws
     * ArrayIndexOutOfBoundsException. Neither exception is caught here.
     */
    public static PluginData valueOf(String fileLine) {
        PluginData plugin = null;

        // use special token to split string
        final String token = "#&";
        // A negative split limit keeps trailing empty strings, so a line whose last field, such as
        // versionCode, is empty still yields 13 pieces.
        final String keys[] = fileLine.split(token, -1);
        if (keys.length != SPLIT_FIELD_COUNT) { // full string contains 13 items
            LogUtils.e(TAG, "bad fileWriteString: " + fileLine);
            plugin = null;
        } else {
            // keys[1] is the name and keys[2] the version; they are swapped here to fit the
            // Builder's (id, version, name) order.
            final Builder builder = new Builder(keys[0], keys[2], keys[1]);
            // Boolean.valueOf gives true only for "true", ignoring case, so any other text in
            // keys[10] or keys[11] reads as false.
            builder.setUrl(keys[3]).setIconPath(keys[4])
                    .setDescription(keys[5]).setSize(Integer.valueOf(keys[6]))
                    .setDownloadedSize(Integer.valueOf(keys[7]))
                    .setLevel(Integer.valueOf(keys[8]))
                    .setStatus(STATUS.values()[Integer.valueOf(keys[9])])
                    .setIsUninstalled(Boolean.valueOf(keys[10]))
                    .setIsUpdateDownload(Boolean.valueOf(keys[11])).setVersionCode(keys[12]);
            // Going through the Builder strips any ".plg" suffix, so the restored id may be
            // shorter than keys[0].
            plugin = builder.create();
        }
        return plugin;
    }
}
