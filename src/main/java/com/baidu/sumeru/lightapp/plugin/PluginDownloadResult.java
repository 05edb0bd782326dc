/*
 * Immutable report of one plugin download event, passed between components as a Parcel. Each
 * constructor fixes the status and fills only the fields that status needs. The remaining fields
 * keep -1 sizes, 0 speed, a -1 error code and an empty name or path. The progress constructor
 * always yields PROGRESS and the (name, errorCode) constructor always yields FAIL, so the caller
 * picks the case by picking the constructor.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 插件下载使用的结果类型 开发者可以根据不同的结果进行不同的UI展示
 */
public class PluginDownloadResult implements Parcelable {

    /**
     * 下载结果状态
     */
    public static enum STATUS {
        /**
         * Parcelled as ordinal(), so the order of these constants is part of the Parcel format.
         */
        OK, PROGRESS, FAIL, TIME_OUT;
    };

    public static String[] STATUS_MSG = {
            "Download successfully", "Fail to download", "Download Timeout"
    };

    private final STATUS status;
    private final String pluginName;
    private final String pluginPath;
    private final int errorCode;
    // 下载值
    private final int fileDownloadSize;
    // 下载总大小
    private final int fileTotalSize;
    // 下载速度
    private final float fileDownloadSpeed;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The status goes out as its ordinal; the Parcel constructor reads the fields back in this
        // same order.
        out.writeInt(status.ordinal());
        out.writeString(pluginName);
        out.writeString(pluginPath);
        out.writeInt(errorCode);
        out.writeInt(fileDownloadSize);
        out.writeInt(fileTotalSize);
        out.writeFloat(fileDownloadSpeed);
    }

    // Creator
    public static final Creator<PluginDownloadResult> CREATOR = new Creator<PluginDownloadResult>() {
        @Override
        public PluginDownloadResult createFromParcel(Parcel source) {
            return new PluginDownloadResult(source);
        }

        @Override
        public PluginDownloadResult[] newArray(int size) {
            return new PluginDownloadResult[size];
        }
    };

    public PluginDownloadResult(Parcel in) {
        // Rebuilds the enum from its ordinal; a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        status = STATUS.values()[in.readInt()];
        pluginName = in.readString();
        pluginPath = in.readString();
        errorCode = in.readInt();
        fileDownloadSize = in.readInt();
        fileTotalSize = in.readInt();
        fileDownloadSpeed = in.readFloat();
    }

    /**
     * Carries only a status: the name and path are empty and the numeric fields keep their unset
     * values.
     */
    public PluginDownloadResult(STATUS status) {
        this.status = status;
        pluginName = "";
        pluginPath = "";
        fileDownloadSize = -1;
        fileTotalSize = -1;
        fileDownloadSpeed = 0f;
        errorCode = -1;
    }

    public PluginDownloadResult(STATUS status, String pluginName) {
        this.status = status;
        this.pluginName = pluginName;
        pluginPath = "";
        fileDownloadSize = -1;
        fileTotalSize = -1;
        fileDownloadSpeed = 0f;
        errorCode = -1;
    }

    /**
     * Apart from the Parcel constructor, this is the only constructor that sets pluginPath.
     */
    public PluginDownloadResult(STATUS status, String pluginName, String path) {
        this.status = status;
        this.pluginName = pluginName;
        pluginPath = path;
        fileDownloadSize = -1;
        fileTotalSize = -1;
        fileDownloadSpeed = 0f;
        errorCode = -1;
    }

    /**
     * Progress snapshot whose sizes are reported as passed, such as 512 of 2048 with the given
     * speed; errorCode stays -1.
     */
    public PluginDownloadResult(String pluginName, int downloadSize, int totalSize, float speed) {
        status = STATUS.PROGRESS;
        this.pluginName = pluginName;
        pluginPath = "";
        fileDownloadSize = downloadSize;
        fileTotalSize = totalSize;
        fileDownloadSpeed = speed;
        errorCode = -1;
    }

    /**
     * Failure report: the status is forced to FAIL, and only the name and error code carry data.
     */
    public PluginDownloadResult(String pluginName, int errorCode) {
        status = STATUS.FAIL;
        this.pluginName = pluginName;
        pluginPath = "";
        fileDownloadSize = -1;
        fileTotalSize = -1;
        fileDownloadSpeed = 0f;
        this.errorCode = errorCode;
    }

    public STATUS getStatus() {
        return status;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginPath() {
        return pluginPath;
    }

    public int getFileDownloadSize() {
        return fileDownloadSize;
    }

    public int getFileTotalSize() {
        return fileTotalSize;
    }

    public float getFileDownloadSpeed() {
        return fileDownloadSpeed;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
