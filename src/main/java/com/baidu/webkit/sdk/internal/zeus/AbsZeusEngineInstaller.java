/*
 * Defines a template for fetching and installing an engine package on a dedicated HandlerThread.
 * downloadAsync runs init, then downloadZeus, then installZeus, stopping at the first step that
 * returns false. It then reports mInstallResult to the listener and always calls
 * onInstallCompleted on the manager. Subclasses supply the abstract steps and may record their own
 * failure codes through setInstallResult; any failure that records no code is reported as the
 * initial value 13. checkNewVersionAsync runs init and then query on a separate thread and passes
 * the result to onHasNewVersion.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.webkit.sdk.BEngineManager;
import com.baidu.webkit.sdk.internal.FileUtils;
import com.baidu.webkit.sdk.internal.LogUtils;
import com.baidu.webkit.sdk.internal.ZipUtils;

import java.io.File;

abstract class AbsZeusEngineInstaller {

    private Context mContext;
    private EngineManagerZeus mZeusManager;
    private BEngineManager.OnEngineListener mListener;
    /**
     * When true, removeTmpFile runs right after unzipping, whether the unzip succeeded or not.
     */
    private boolean mAutoRemoveDownloadFiles = false;

    /**
     * Starts at 13, the same code that downloadAsync reports when the context or the manager is
     * missing.
     */
    private int mInstallResult = 13;

    public AbsZeusEngineInstaller(
            Context ctx, EngineManagerZeus zeusMgr,
            BEngineManager.OnEngineListener l, boolean autoRemoveDownloadFiles) {
        if (ctx != null) {
            // The application context is kept rather than the caller's context. A null ctx leaves
            // mContext null, which makes downloadAsync report 13 at once.
            mContext = ctx.getApplicationContext();
        }
        mZeusManager = zeusMgr;
        mListener = l;
        this.mAutoRemoveDownloadFiles = autoRemoveDownloadFiles;
    }

    public final void downloadAsync() {
        // Without a manager or a context, the listener gets 13 synchronously on the caller's
        // thread, and no thread is started.
        if (mZeusManager == null || mContext == null) {
            if (mListener != null) {
                mListener.onInstalled(13, null);
            }
            return;
        }

        HandlerThread thread = new HandlerThread("ZeusInstaller");
        thread.start();

        // The Handler is bound to the new thread's looper, so run executes off the caller's
        // thread. thread.quit at the end of run lets that thread finish.
        Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    // With a listener, onPrepare returning false cancels the install with code 3
                    // before init runs. Each later step runs only if the previous one returned
                    // true.
                    if (!mListener.onPrepare()) {
                        // 用户取消安装
                        mInstallResult = 3;
                    } else if (!init()) {
                        // 其他异常
                    } else if (!downloadZeus()) {
                        // Zeus下载失败
                    } else if (!installZeus()) {
                        // Zeus安装失败
                    } else {
                        // 0 is set only when all three steps succeed. A failing step leaves
                        // whatever code it set, or 13.
                        mInstallResult = 0;
                    }
                } else {
                    if (!init()) {
                        // 其他异常
                    } else if (!downloadZeus()) {
                        // Zeus下载失败
                    } else if (!installZeus()) {
                        // Zeus安装失败
                    } else {
                        mInstallResult = 0;
                    }
                }

                if (mListener != null) {
                    if (mInstallResult == 0) {
                        // Only on success does the listener also receive the directory the package
                        // was unzipped into.
                        mListener.onInstalled(
                                mInstallResult, UtilsZeus.getDownloadLibPath(mContext));
                    } else {
                        mListener.onInstalled(mInstallResult, null);
                    }
                }

                // Called on every outcome and after the listener, so the manager learns that the
                // install attempt has ended.
                mZeusManager.onInstallCompleted();
                thread.quit();
            }
        });
    }

    public final void checkNewVersionAsync() {
        HandlerThread thread = new HandlerThread("hasNewVersion");
        thread.start();

        Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                BEngineManager.UpdateInfo updateInfo = null;
                // If init fails, query is never called and the listener receives null.
                if (init()) {
                    updateInfo = query();
                }
                if (mListener != null) {
                    mListener.onHasNewVersion(updateInfo);
                }
                thread.quit();
            }
        });
    }

    protected abstract boolean init();

    protected abstract boolean downloadZeus();

    protected abstract BEngineManager.UpdateInfo query();

    protected abstract String getLocalZeusFile();

    protected abstract void removeTmpFile();

    protected final void setInstallResult(int installResult) {
        mInstallResult = installResult;
    }

    protected final int getInstallResult() {
        return mInstallResult;
    }

    /**
     * Uses a do-while(false) so that each break jumps straight to the single return. A break taken
     * before ret becomes true returns false.
     */
    private boolean installZeus() {
        boolean ret = false;

        do {

            if (mListener != null) {
                int retPre = mListener.onPreInstall();
                // A listener answer of 1 maps to result 2 and an answer of 2 maps to result 3. Any
                // other value lets the install continue.
                if (retPre == 1) {
                    mInstallResult = 2;
                    break;
                } else if (retPre == 2) {
                    mInstallResult = 3;
                    break;
                }
            }

            // Stops with ret false and without changing mInstallResult, which stays 13 unless an
            // earlier step set it.
            if (UtilsZeus.privateZeusEngineLoaded(mContext)) {
                break;
            }

            String zipFile = getLocalZeusFile();
            if (zipFile == null) {
                break;
            }

            String targetPath = UtilsZeus.getDownloadLibPath(mContext);
            File libDirFile = new File(targetPath);
            // Any old unpacked directory is deleted first, and a failed delete aborts the install
            // with the code unchanged.
            if (libDirFile.exists()) {
                if (!FileUtils.remove(targetPath)) {
                    break;
                }
            }

            // If the directory cannot be created, ret is false and no result code is set.
            ret = UtilsZeus.createDownloadLibPath(mContext);
            if (ret) {
                ret = ZipUtils.getInstance().unZip(mContext, zipFile, targetPath, true);
                if (mAutoRemoveDownloadFiles) {
                    removeTmpFile();
                }
                if (ret) {
                    // The outcome of extracting the web inspector resources does not affect ret.
                    extractWebInspectorRes(mContext, targetPath);
                    // The install is verified through the manager singleton, and a failed check
                    // records code 7.
                    ret = EngineManagerZeus.getInstance(mContext).checkEngineInstallResult();
                    if (!ret) {
                        setInstallResult(7);
                        break;
                    }
                } else {
                    // On unzip failure the temporary files are removed, possibly a second time if
                    // auto-removal already ran, and code 6 is recorded.
                    removeTmpFile();
                    setInstallResult(6);
                    break;
                }
            }
        } while (false);

        return ret;
    }

    static boolean extractWebInspectorRes(Context ctx, String srcPath) {
        boolean ret = false;

        // srcPath is joined without adding a separator, so it must already end with one.
        String zipFilePath = srcPath + "webinspector.zip";
        if (FileUtils.fileExists(zipFilePath)) {
            ret = ZipUtils.getInstance().unZip(
                    ctx, zipFilePath,
                    "/sdcard/baidu/webinspector/",
                    true);
            LogUtils.i("WebInspector", "extract resources of web inspector: "
                    + (ret ? "success" : "fail"));

            // remove webinspector.zip
            FileUtils.remove(zipFilePath);
        }
        return ret;
    }
}
