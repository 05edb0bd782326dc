/*
 * Subclasses override the operations their engine supports, and anything not overridden falls to
 * these bodies. All install and upgrade entries share reportInstallFailed, so they answer at once
 * on the caller's thread and never call onPrepare, onPreInstall or onDownload. A null listener
 * turns every call into a no-op.
 */
package com.baidu.webkit.sdk;

import android.content.Context;

import java.util.Map;

/**
 * Installs, upgrades and reports one engine (BWebKitFactory.createEngineManager). This base is
 * what an engine that cannot be installed answers: every install or upgrade ends at once in
 * onInstalled with a failure code and no path, no new version is found, and versions are null.
 */
public abstract class BEngineManager {

    /** Result code of an install that could not be done. */
    private static final int INSTALL_FAILED = 13;

    /**
     * Progress of an install or upgrade. onPreInstall answers 0 to go on, 1 or 2 to stop;
     * onDownload answers the same way.
     */
    public interface OnEngineListener {
        boolean onPrepare();

        int onPreInstall();

        int onDownload(int total, int downloaded);

        void onInstalled(int result, String path);

        void onHasNewVersion(UpdateInfo info);
    }

    /**
     * A newer engine on the update server.
     */
    public static class UpdateInfo {
        /**
         * Both values are kept as given, null included.
         */
        private final String mVerName;
        private final String mDetail;

        public UpdateInfo(String verName, String detail) {
            mVerName = verName;
            mDetail = detail;
        }

        public String getVerName() {
            return mVerName;
        }

        public String getDetail() {
            return mDetail;
        }
    }

    /**
     * What the local download meta file says about a (partly) downloaded engine package.
     */
    public static class BDownloadMetaData {
        /**
         * Immutable: all six fields are final and set only by the constructor.
         */
        private final String mVerName;
        private final String mVerCode;
        private final boolean mDownloadCompleted;
        private final int mDataSize;
        private final int mDataDownloaded;
        private final long mChecksum;

        public BDownloadMetaData(String verName, String verCode, boolean downloadCompleted,
                int dataSize, int dataDownloaded, long checksum) {
            mVerName = verName;
            mVerCode = verCode;
            mDownloadCompleted = downloadCompleted;
            mDataSize = dataSize;
            mDataDownloaded = dataDownloaded;
            mChecksum = checksum;
        }

        public String getVerName() {
            return mVerName;
        }

        public boolean isDownloadCompleted() {
            return mDownloadCompleted;
        }

        public int getDataDownloaded() {
            return mDataDownloaded;
        }
    }

    /**
     * The context is not kept; subclasses that need one must store it themselves.
     */
    protected BEngineManager(Context context) {
    }

    public void installAsync(String url, OnEngineListener listener) {
        // Example: installAsync(url, l) calls l.onInstalled(13, null) before it returns, and url
        // is never read.
        reportInstallFailed(listener);
    }

    public void installAsync(String url, OnEngineListener listener,
            boolean autoRemoveDownloadFiles, Map<String, String> headersMap) {
        // Headers and the auto-remove flag are ignored, the same as the short overload.
        reportInstallFailed(listener);
    }

    /**
     * Upgrades fail the same way as installs, with code 13 and a null path.
     */
    public void upgradeAsync(String url, OnEngineListener listener) {
        reportInstallFailed(listener);
    }

    public void upgradeAsync(String url, OnEngineListener listener,
            boolean autoRemoveDownloadFiles, Map<String, String> headersMap) {
        reportInstallFailed(listener);
    }

    public void upgradeInDiffAsync(String localBackupEnginePath, String localPatchFile,
            OnEngineListener listener) {
        // A diff upgrade reads neither path and reports the same failure.
        reportInstallFailed(listener);
    }

    // Does not go through the other overloads: a subclass falls back to these from its own.
    private static void reportInstallFailed(OnEngineListener listener) {
        if (listener != null) {
            listener.onInstalled(INSTALL_FAILED, null);
        }
    }

    public void checkNewVersionAsync(String url, OnEngineListener listener) {
        if (listener != null) {
            // null stands for no newer version, so onHasNewVersion must accept null.
            listener.onHasNewVersion(null);
        }
    }

    /**
     * There is nothing to remove in an engine that never installs.
     */
    public void remove() {
    }

    public boolean available() {
        // false tells callers this engine cannot be used; the version getters answer null to
        // match.
        return false;
    }

    public String getEngineVersionName() {
        return null;
    }

    public String getEngineVersionCode() {
        return null;
    }

    public BDownloadMetaData getDownloadMetaData() {
        // null means no meta data; callers must check before reading it.
        return null;
    }
}
