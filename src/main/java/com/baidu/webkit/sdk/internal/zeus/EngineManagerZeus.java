/*
 * Installs, patches, removes and probes a downloadable browser engine on top of the BEngineManager
 * base, as one process-wide instance. Every install or upgrade request first goes through
 * tryChangeZeusEngine, which either takes the single install slot (mIsInstalling), reports that an
 * install is already running, or sends the request to the base class. A granted request runs one
 * of two paths: a URL installer from createInstaller, or a binary-diff patch on its own
 * HandlerThread. The diff path unzips a patch archive into a private folder and applies bsdiff
 * patches or plain copies to the engine files. It then checks the result by test-initialising the
 * engine. onInstallCompleted must run when an install ends to free the slot; installers receive
 * this manager for that purpose, and the diff path calls it itself.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.webkit.sdk.BEngineManager;
import com.baidu.webkit.sdk.internal.BSDiffUtils;
import com.baidu.webkit.sdk.internal.FileUtils;
import com.baidu.webkit.sdk.internal.ZipUtils;

import java.io.File;
import java.util.Map;

public class EngineManagerZeus extends BEngineManager {
    private static final String TAG = "EngineManagerZeus";

    private static final String PATCH_FOLDER = "/baidu/zeus/patch/";
    private static final String DIFF_FILE_SUBFIX = ".diff";

    private static final int RET_OK = 0;
    private static final int RET_RUNNING = 1;
    private static final int RET_FAILED = 2;

    /**
     * Created lazily, and stays null until getInstance is given a non-null context.
     */
    private static EngineManagerZeus sInstance = null;

    /**
     * Holds the application context so the singleton does not keep an Activity alive; stays null
     * if the constructor got a null context.
     */
    private Context mContext = null;
    /**
     * Set by tryChangeZeusEngine and cleared only by onInstallCompleted; while it is set, further
     * installs are answered as busy and remove() does nothing.
     */
    private boolean mIsInstalling = false;

    private EngineManagerZeus(Context context) {
        super(context);
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Returns null if called with a null context before any instance exists; once the instance
     * exists, the context argument is ignored.
     */
    public static synchronized EngineManagerZeus getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new EngineManagerZeus(context);
        }
        return sInstance;
    }

    /**
     * Frees the slot taken in tryChangeZeusEngine; if this is never called, every later install
     * request is reported as already running.
     */
    public synchronized void onInstallCompleted() {
        mIsInstalling = false;
    }

    @Override
    public synchronized void upgradeAsync(String url, OnEngineListener listener) {
        upgradeAsync(url, listener, true, null);
    }

    @Override
    public synchronized void upgradeAsync(final String url, final OnEngineListener listener,
            final boolean autoRemoveDownloadFiles, final Map<String, String> headersMap) {
        // An upgrade follows exactly the same path as a fresh install.
        installAsync(url, listener, autoRemoveDownloadFiles, headersMap);
    }

    @Override
    public synchronized void installAsync(String url, OnEngineListener listener) {
        installAsync(url, listener, true, null);
    }

    @Override
    public void upgradeInDiffAsync(final String localBackupEnginePath, final String localPatchFile,
                                   final OnEngineListener listener) {
        // With a null listener nothing happens at all, because the listener is the only way to
        // report a result.
        if (listener != null) {
            if (localPatchFile == null) {
                // Without a patch file, status 10 is reported at once and the install slot is
                // never taken.
                listener.onInstalled(10, null);
                return;
            }

            // For RET_RUNNING the listener has already been told inside tryChangeZeusEngine;
            // RET_FAILED hands the work to the base class instead.
            final int mustDo = tryChangeZeusEngine(listener);
            switch (mustDo) {
                case RET_RUNNING:
                    break;
                case RET_FAILED:
                    super.upgradeInDiffAsync(localBackupEnginePath, localPatchFile, listener);
                    break;
                case RET_OK:
                default:
                    doUpgradeInDiffAsync(localBackupEnginePath, localPatchFile, listener);
                    break;
            }
        }
    }

    private void doUpgradeInDiffAsync(final String localBackupEnginePath, final String localPatchFile,
                                      final OnEngineListener listener) {
        // runs the diff install on a dedicated worker thread
        final HandlerThread thread = new HandlerThread("ZeusInstallerDiff");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int ret;
                // If onPrepare returns false, the install is skipped and status 3 is reported.
                final boolean result = listener.onPrepare();
                if (result) {
                    ret = installZeusInDiff(localBackupEnginePath, localPatchFile, listener);
                } else {
                    ret = 3;
                }

                if (ret == 0) {
                    // On success, the download lib directory is reported as the installed engine
                    // path.
                    final String path = UtilsZeus.getDownloadLibPath(mContext);
                    listener.onInstalled(ret, path);
                } else {
                    listener.onInstalled(ret, null);
                }

                // The slot is freed and the looper thread is quit after reporting, so neither the
                // slot nor the thread outlives this install.
                onInstallCompleted();
                thread.quit();
            }
        });
    }

    private int installZeusInDiff(final String localBackupEnginePath, final String localPatchFile,
                                  final OnEngineListener listener) {
        // Stays 13 when the lib path or the files directory is null, because no later branch
        // assigns it in that case.
        int ret = 13;
        String zeusLocalLibPatchDir = null;
        boolean isOldEngineChanged = false;

        int installStatus = listener.onPreInstall();
        // onPreInstall can abort with 1 or 2, which map to return codes 2 and 3, before anything
        // on disk is touched.
        if (installStatus == 1) {
            return 2;
        }

        if (installStatus == 2) {
            return 3;
        }

        boolean result = true;
        // public lib dir
        final String zeusLocalLibInstallDir = UtilsZeus.getDownloadLibPath(mContext);
        if (zeusLocalLibInstallDir != null) {
            // create lib dir
            FileUtils.tryMkDirs(zeusLocalLibInstallDir);
            // create patch dir
            final File storageFile = mContext.getFilesDir();
            if (storageFile != null) {
                zeusLocalLibPatchDir = storageFile.getAbsolutePath() + PATCH_FOLDER;
                FileUtils.tryMkDirs(zeusLocalLibPatchDir);
                // clean patch dir
                FileUtils.cleanDir(zeusLocalLibPatchDir);
                String zeusRealOldEngineDir;
                // Old files are read from the backup engine when one is given; for example
                // "/x/engine" plus "libA.so" gives "/x/engine/libA.so", and each result is then
                // copied into the lib directory. Without a backup, files are patched in place in
                // the lib directory.
                if (localBackupEnginePath != null) {
                    zeusRealOldEngineDir = localBackupEnginePath + "/";
                } else {
                    zeusRealOldEngineDir = zeusLocalLibInstallDir;
                }

                // unzip patch packet to patch dir
                result = ZipUtils.getInstance().unZip(mContext, localPatchFile, zeusLocalLibPatchDir, false);
                if (!result) {
                    ret = 11;
                } else {
                    File filePatchDir = new File(zeusLocalLibPatchDir);
                    String[] filesArray = filePatchDir.list();
                    if (filesArray != null && filesArray.length > 0) {
                        UtilsZeus.removeDexOptFile(mContext);
                        // With a backup, the lib directory is emptied and rebuilt from backup
                        // copies; without one, only the version file is removed, since the files
                        // are patched in place.
                        if (localBackupEnginePath != null) {
                            FileUtils.cleanDir(zeusLocalLibInstallDir);
                        } else {
                            UtilsZeus.removeVerFile(mContext);
                        }
                        // From this point any failure wipes the lib directory at the end, so a
                        // half-patched engine is not left behind.
                        isOldEngineChanged = true;

                        for (String patch : filesArray) {
                            File fileOld;
                            final String patchFile = zeusLocalLibPatchDir + patch;
                            String realFileName;

                            if (patchFile.endsWith(DIFF_FILE_SUBFIX)) {
                                // For example, the entry "libzeus.so.diff" names the target
                                // "libzeus.so".
                                realFileName = patch.substring(0, patch.length() - DIFF_FILE_SUBFIX.length());
                                fileOld = new File(zeusRealOldEngineDir + realFileName);
                                // The patch is written to a sibling ".tmp" file and then renamed
                                // over the old one, so a failed patch leaves the old file as it
                                // was.
                                final File fileNew = new File(fileOld.getAbsolutePath() + ".tmp");
                                final int ret_patch = BSDiffUtils.patch(fileOld.getAbsolutePath(), fileNew.getAbsolutePath(), patchFile);
                                // Result 0 replaces the old file and 1 deletes it; -1 aborts with
                                // 12. Any other value leaves both files as they are and moves on.
                                if (ret_patch == 0) {
                                    // patched: replace the old file with the new one
                                    result = fileNew.renameTo(fileOld);
                                    if (!result) {
                                        ret = 4;
                                        break;
                                    }
                                } else if (ret_patch == 1) {
                                    // delete the old file
                                    result = FileUtils.remove(fileOld.getAbsolutePath());
                                    if (!result) {
                                        ret = 4;
                                        break;
                                    }
                                } else if (ret_patch == -1) {
                                    // -1 failed
                                    result = false;
                                    ret = 12;
                                    break;
                                }
                            } else {
                                // add file
                                realFileName = patch;
                                // Entries without the ".diff" suffix are copied as they are,
                                // adding or overwriting a file.
                                fileOld = new File(zeusRealOldEngineDir + patch);
                                FileUtils.copyFile(patchFile, fileOld.getAbsolutePath());
                                result = FileUtils.copyFile(patchFile, fileOld.getAbsolutePath());
                                // A copy failure stops the loop with ret still at its starting
                                // value of 13.
                                if (!result) {
                                    break;
                                }
                            }

                            FileUtils.setReadable(fileOld, true, false);

                            if (localBackupEnginePath != null) {
                                // backup engine
                                FileUtils.copyFile(fileOld.getAbsolutePath(), zeusLocalLibInstallDir + realFileName);
                            }
                        } // patch file list end

                        // result is only still true if the loop finished without a break; the
                        // engine must then also pass a test load to return 0.
                        if (result) {
                            if (checkEngineInstallResult()) {
                                ret = 0;
                            } else {
                                ret = 7;
                            }
                        }
                    } else {
                        // An empty archive returns 6 without touching any engine file.
                        ret = 6;
                    }
                }
            }  // end if (storageFile != null)
        }

        FileUtils.remove(zeusLocalLibPatchDir);
        // Rollback happens only if engine files were already changed; early failures such as a bad
        // unzip leave the installed engine alone.
        if (isOldEngineChanged && ret != 0) {
            FileUtils.cleanDir(zeusLocalLibInstallDir);
        }

        return ret;
    }

    @Override
    public synchronized void installAsync(String url, OnEngineListener listener,
                                          boolean autoRemoveDownloadFiles, Map<String, String> headersMap) {
        if (listener != null) {

            if (url == null) {
                // A null URL reports 13 before the slot is taken.
                listener.onInstalled(13, null);
                return;
            }

            final int mustDo = tryChangeZeusEngine(listener);
            switch (mustDo) {
                case RET_RUNNING:
                    break;
                case RET_FAILED:
                    super.installAsync(url, listener);
                    break;
                case RET_OK:
                default:
                    AbsZeusEngineInstaller installer = createInstaller(url, listener, autoRemoveDownloadFiles, headersMap);
                    if (installer != null) {
                        installer.downloadAsync();
                    } else {
                        onInstallCompleted();
                        listener.onInstalled(13, null);
                    }
                    break;
            }
        }
    }

    /**
     * Returns RET_OK and takes the slot only if the platform is supported, the engine has not
     * already been marked as changed, and the private engine is not loaded. If the slot is taken,
     * it reports 8 and returns RET_RUNNING. Every other case returns RET_FAILED, which makes
     * callers use the base class.
     */
    private int tryChangeZeusEngine(OnEngineListener listener) {
        int ret = RET_FAILED;

        // check zeus ver
        if (WebKitInitZeus.isPlatformSupported()) {
            // check if is changed
            if (!WebKitInitZeus.isZeusEngineChanged()) {
                // check if old is in use
                if (!UtilsZeus.privateZeusEngineLoaded(mContext)) {
                    if (mIsInstalling) {
                        listener.onInstalled(8, null);
                        ret = RET_RUNNING;
                    } else {
                        mIsInstalling = true;
                        ret = RET_OK;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void checkNewVersionAsync(String url, OnEngineListener listener) {
        // Only checks for a new version, so no install slot is taken; a null URL or an unsupported
        // scheme falls back to the base class.
        AbsZeusEngineInstaller installer = url == null ? null : createInstaller(url, listener, true, null);
        if (installer != null) {
            installer.checkNewVersionAsync();
        } else {
            super.checkNewVersionAsync(url, listener);
        }
    }

    private AbsZeusEngineInstaller createInstaller(final String url,
                                                   final OnEngineListener listener, final boolean autoRemoveDownloadFiles,
                                                   final Map<String, String> headersMap) {
        AbsZeusEngineInstaller ret = null;
        if (url.startsWith("http://")) {
            ret = new ZeusEngineInstallerHttp(mContext, url, this, listener, autoRemoveDownloadFiles, headersMap);
        } else if (url.startsWith("file://")) {
            ret = new ZeusEngineInstallerFile(mContext, url, this, listener, autoRemoveDownloadFiles);
        }
        return ret;
    }

    @Override
    public synchronized void remove() {
        // Skipped silently while an install, an engine init or a loaded private engine could still
        // be using the files.
        if (!mIsInstalling &&
                !WebKitInitZeus.isZeusEngineIniting() &&
                !UtilsZeus.privateZeusEngineLoaded(mContext)) {
            FileUtils.remove(UtilsZeus.getDownloadLibPath(mContext));
            ReflectUtilsZeus.reset();
        }
    }

    @Override
    public synchronized boolean available() {
        // Probes by initialising the engine and destroys it again on success, so the check leaves
        // nothing loaded.
        boolean ret = WebKitInitZeus.initWebKit(mContext, false);
        if (ret) {
            WebKitInitZeus.destroyWebKit(mContext);
        }
        return ret;
    }

    public synchronized boolean checkEngineInstallResult() {
        // Read before the reset and the test load, then written back as the engine-changed flag
        // that tryChangeZeusEngine checks.
        final boolean everloaded = WebKitInitZeus.isZeusEngineEverLoaded();

        // Reflection state is reset before the test load, the same way remove() resets it after
        // deleting files.
        ReflectUtilsZeus.reset();
        boolean ret = WebKitInitZeus.initWebKit(mContext, false);
        if (ret) {
            WebKitInitZeus.destroyWebKit(mContext);
        }

        WebKitInitZeus.setZeusEngineChanged(everloaded);

        return ret;
    }

    @Override
    public String getEngineVersionName() {
        String ver = null;
        boolean result = WebKitInitZeus.initWebKit(mContext, false);
        if (result) {
            // The version can only be read while the engine is initialised; if init fails or gives
            // null, the base class value is used.
            ver = WebKitVersionZeus.getVersionName(mContext);
            WebKitInitZeus.destroyWebKit(mContext);
        }

        if (ver == null) {
            ver = super.getEngineVersionName();
        }
        return ver;
    }

    @Override
    public String getEngineVersionCode() {
        String ver = null;
        boolean result = WebKitInitZeus.initWebKit(mContext, false);
        if (result) {
            // Same pattern as the version name: read while initialised, then fall back to the base
            // class.
            ver = WebKitVersionZeus.getVersionCode(mContext);
            WebKitInitZeus.destroyWebKit(mContext);
        }

        if (ver == null) {
            ver = super.getEngineVersionCode();
        }
        return ver;
    }

    @Override
    public BDownloadMetaData getDownloadMetaData() {
        // Restored from the metadata file saved by the HTTP installer.
        return ZeusEngineInstallerHttp.restoreDownloadMetaFile(mContext);
    }
}
