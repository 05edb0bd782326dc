/*
 * Fills in the AbsZeusEngineInstaller steps for a package that is already a local file. Setup
 * always succeeds, the download step only checks that the file exists, and the same path is handed
 * back as the local package.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.BEngineManager;
import com.baidu.webkit.sdk.internal.FileUtils;

/**
 * Installs the engine from a package already on this device (a file:// URL). Nothing is
 * downloaded, and the package is the caller's, so it is never removed; a local file carries no
 * update information.
 */
class ZeusEngineInstallerFile extends AbsZeusEngineInstaller {
    private static final String SCHEMA_FILE = "file://";

    private final String mZeusFile;

    public ZeusEngineInstallerFile(Context context, String url, EngineManagerZeus zeusManager,
            BEngineManager.OnEngineListener listener, boolean autoRemoveDownloadFiles) {
        super(context, zeusManager, listener, autoRemoveDownloadFiles);
        mZeusFile = url.startsWith(SCHEMA_FILE) ? url.substring(SCHEMA_FILE.length()) : url;
    }

    @Override
    protected boolean init() {
        return true;
    }

    @Override
    protected boolean downloadZeus() {
        return FileUtils.fileExists(mZeusFile);
    }

    @Override
    protected BEngineManager.UpdateInfo query() {
        return null;
    }

    @Override
    protected String getLocalZeusFile() {
        return mZeusFile;
    }

    @Override
    protected void removeTmpFile() {
    }
}
