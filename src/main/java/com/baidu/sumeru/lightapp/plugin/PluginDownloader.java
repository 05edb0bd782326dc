/*
 * Runs plugin downloads on a shared thread pool and keeps one task per plugin in a synchronized
 * map. The map is keyed by a PluginObserver built from name, version and id. The public entry
 * points are synchronized on the singleton and look tasks up by building a fresh key, so lookups
 * depend on PluginObserver's equality. addTask gives each task its own inner
 * PluginDownloadListener. The listener removes the task's map entry when the download succeeds or
 * fails, and forwards state changes to PluginService unless the download type is 2.
 * countActiveDownloads counts non-paused map entries to decide when a plugin is told to wait.
 */
package com.baidu.sumeru.lightapp.plugin;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 组件插件化--插件下载管理类
 */
public class PluginDownloader {

    // 记录当前的插件下载任务
    // 支持并发为2，需要进入排队的就排队
    protected Map<PluginServiceUtils.PluginObserver, PluginDownloaderTask> mDownloadTaskMap = new HashMap<PluginServiceUtils.PluginObserver, PluginDownloaderTask>();

    /**
     * With two core threads busy, ThreadPoolExecutor puts further tasks in the 10-slot queue. It
     * starts extra threads, up to 4, only once that queue is full. With 4 tasks running and 10
     * queued, the next execute throws RejectedExecutionException.
     */
    protected static final int THREAD_POOL_CORE_THREAD_COUNT = 2;
    protected static final int THREAD_POOL_MAX_THREAD_COUNT = 4;
    /**
     * The constructor passes this with TimeUnit.SECONDS, so idle threads above the core count
     * linger for 100000 seconds.
     */
    protected static final int THREAD_POOL_KEEP_ALIVE_TIME = 100 * 1000;
    /**
     * Static but assigned in the private constructor, so it stays null until getInstance first
     * succeeds.
     */
    protected static ThreadPoolExecutor mExecutor = null;
    protected static final int BLOCK_QUEUE_CAPACITY = 10;
    protected static ArrayBlockingQueue<Runnable> mBlockingDeque = new ArrayBlockingQueue<Runnable>(BLOCK_QUEUE_CAPACITY);
    protected PluginService mPluginService = null;

    private PluginDownloader(PluginService service) {
        mExecutor = new ThreadPoolExecutor(THREAD_POOL_CORE_THREAD_COUNT, THREAD_POOL_MAX_THREAD_COUNT, THREAD_POOL_KEEP_ALIVE_TIME, TimeUnit.SECONDS, mBlockingDeque);
        // Replaces the plain HashMap created by the field initializer with a synchronized wrapper
        // around it.
        mDownloadTaskMap = Collections.synchronizedMap(mDownloadTaskMap);
        mPluginService = service;
    }

    private static PluginDownloader instance = null;

    /**
     * Creates the instance on the first call with a non-null service. Before that, a null service
     * returns null; afterwards the argument is ignored and the existing instance is returned.
     */
    public synchronized static PluginDownloader getInstance(PluginService service) {
        if (instance == null && service != null) {
            instance = new PluginDownloader(service);
        }
        return instance;
    }

    /**
     * 下载新的插件包
     *
     * @param pluginURL     插件下载的url
     * @param pluginId      插件id
     * @param pluginName    插件名
     * @param pluginVersion 插件版本
     * @param downloadType  下载类型
     */
    public synchronized void newPluginDownload(String pluginURL, String pluginId, String pluginName, String pluginVersion, int downloadType) {

        // A plugin with no entry gets a new task, and an existing paused one is resumed. An
        // existing unpaused one is left alone, so repeated calls do not start duplicate downloads.
        PluginServiceUtils.PluginObserver pluginObserver = new PluginServiceUtils.PluginObserver(pluginName, pluginVersion, pluginId);
        if (!mDownloadTaskMap.containsKey(pluginObserver)) {
            addTask(pluginURL, pluginId, pluginName, pluginVersion, downloadType);
            LogUtils.d(TAG, "add download task for " + pluginName + " download Type: " + downloadType);
        } else if (mDownloadTaskMap.get(pluginObserver).isDownloadPaused()) {
            resumePluginDownloadTask(pluginName, pluginVersion, pluginId);
        }
    }

    /**
     * 取消插件下载任务
     *
     * @param pluginName    插件名
     * @param pluginVersion 插件版本
     */
    public synchronized boolean cancelPluginDownloadTask(String pluginName, String pluginVersion, String pluginId) {
        // Cancels the task, reports it as uninstalled, removes it from the pool and drops its map
        // entry. ThreadPoolExecutor.remove only takes out tasks still waiting in the queue.
        // Unknown plugins are ignored, and the result is true either way.
        PluginServiceUtils.PluginObserver pluginObserver = new PluginServiceUtils.PluginObserver(pluginName, pluginVersion, pluginId);
        if (mDownloadTaskMap.containsKey(pluginObserver)) {
            LogUtils.d(TAG, "cancel plugin Download %s and version: %s", pluginName, pluginVersion);

            PluginDownloaderTask task = mDownloadTaskMap.get(pluginObserver);
            task.cancelDownload();
            mPluginService.notifyPluginUninstalled(pluginName, pluginVersion, pluginId);
            mExecutor.remove(task);
            mDownloadTaskMap.remove(pluginObserver);
        }
        return true;
    }

    /**
     * 停止插件下载任务
     *
     * @param pluginName    插件名
     * @param pluginVersion 插件版本
     */
    public synchronized boolean pausePluginDownloadTask(String pluginName, String pluginVersion, String pluginId) {

        // Only flags the task as paused. It stays in the map, so a later resume or
        // newPluginDownload can restart it, and countActiveDownloads stops counting it.
        PluginServiceUtils.PluginObserver pluginObserver = new PluginServiceUtils.PluginObserver(pluginName, pluginVersion, pluginId);
        if (mDownloadTaskMap.containsKey(pluginObserver)) {
            LogUtils.d(TAG, "pause plugin Download %s and version: %s", pluginName, pluginVersion);

            mDownloadTaskMap.get(pluginObserver).pauseDownload();

        }
        return true;
    }

    /**
     * Cancels every task, removes each from the pool and empties the map, without notifying the
     * service.
     */
    public synchronized void onPluginServiceDestroy() {
        Iterator<Map.Entry<PluginServiceUtils.PluginObserver, PluginDownloaderTask>> it = mDownloadTaskMap.entrySet().iterator();
        while (it != null && it.hasNext()) {
            PluginDownloaderTask task = it.next().getValue();
            task.cancelDownload();
            mExecutor.remove(task);
        }
        mDownloadTaskMap.clear();
    }

    /**
     * 继续插件下载任务
     *
     * @param pluginName    插件名
     * @param pluginVersion 插件版本
     */
    public synchronized boolean resumePluginDownloadTask(String pluginName, String pluginVersion, String pluginId) {
        // The wait notice fires when two or more non-paused tasks are in the map, but the task is
        // still resubmitted and queues behind them. If the pool rejects it, the task is paused
        // again and reported paused. It keeps its map entry, so it can be retried later.
        PluginServiceUtils.PluginObserver pluginObserver = new PluginServiceUtils.PluginObserver(pluginName, pluginVersion, pluginId);
        LogUtils.d(TAG, "resume plugin Download : " + pluginName);
        if (mDownloadTaskMap.containsKey(pluginObserver)) {
            // 当前下载任务已经达到最大并发数量，通知插件进入等待
            if (countActiveDownloads() >= THREAD_POOL_CORE_THREAD_COUNT) {
                mPluginService.notifyPluginWaiting(pluginName, pluginVersion, pluginId);
            }
            PluginDownloaderTask task = mDownloadTaskMap.get(pluginObserver);
            task.resumeDownload();
            try {
                mExecutor.execute(task);
            } catch (RejectedExecutionException e) {
                LogUtils.e(TAG, "resume plugin Download rejected : " + pluginName);
                task.pauseDownload();
                mPluginService.notifyPluginPaused(pluginName, pluginVersion, pluginId);
            }
        }
        return true;
    }

    /**
     * 卸载插件
     *
     * @param name    插件名
     * @param version 插件版本
     */
    public synchronized boolean uninstallPlugin(String name, String version, String pluginId) {
        // Only notifies the service that the plugin was canceled; no task or map entry is touched
        // here.
        mPluginService.notifyPluginCanceled(name, version, pluginId);
        return true;
    }

    /**
     * 全部暂停
     */
    public synchronized boolean pauseAllPluginDownloadTask() {
        // Pauses each task without removing it from the map or the pool, and sends no notification
        // to the service itself.
        for (PluginDownloaderTask task : mDownloadTaskMap.values()) {
            task.pauseDownload();
        }
        return true;
    }

    /**
     * 初始化插件下载状态并启动下载
     *
     * @param pluginURL
     * @param pluginId
     * @param pluginName
     * @param pluginVersion
     * @param downloadType  下载类型，决定是否上报
     */
    protected void addTask(String pluginURL, String pluginId, String pluginName, String pluginVersion, int downloadType) {
        // In this class it is called only from newPluginDownload, which holds this object's lock.
        // The wait check runs before the new task is stored, so it counts only existing tasks:
        // with two unpaused tasks already present, the third is told to wait. The entry is stored
        // before execute so the listener can find and remove it. On rejection, onFail(3000)
        // removes it and reports the error.
        PluginDownloadListener listener = new PluginDownloadListener(pluginURL, pluginId, pluginName, pluginVersion, downloadType);
        PluginDownloaderTask task = new PluginDownloaderTask(listener);
        // 当前下载任务已经达到最大并发数量，通知插件进入等待
        if (countActiveDownloads() >= THREAD_POOL_CORE_THREAD_COUNT) {
            mPluginService.notifyPluginWaiting(pluginName, pluginVersion, pluginId);
        }
        PluginServiceUtils.PluginObserver observer = new PluginServiceUtils.PluginObserver(pluginName, pluginVersion, pluginId);
        mDownloadTaskMap.put(observer, task);
        try {
            mExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            LogUtils.e(TAG, "add download task rejected for " + pluginName);
            listener.onFail(3000);
        }
    }

    /**
     * 返回可运行的任务数
     */
    private int countActiveDownloads() {
        // Counts map entries whose task is not paused; callers compare the result with the two
        // core threads, not the maximum of four.
        int count = 0;
        for (PluginDownloaderTask task : mDownloadTaskMap.values()) {
            LogUtils.d(TAG, "plugin: %s, isDownloadPaused: %b", task.mPluginFileName, task.isDownloadPaused());
            if (!task.isDownloadPaused()) {
                count++;
            }
        }
        return count;
    }

    private static final String TAG = PluginDownloader.class.getSimpleName();


    /**
     * 插件下载的回调，下载类型为2时不上报
     */
    final class PluginDownloadListener {

        // 进度回调的最小间隔（毫秒）
        static final long PROGRESS_INTERVAL_MS = 500;

        /**
         * Identity of this download. version can change through switchVersion, and later map
         * lookups and notifications use the current value.
         */
        String url = null;
        String pluginId = null;
        String pluginName = null;
        String version = null;
        int downloadType = 0;

        /**
         * Time of the last throttled progress notice; starting at 0 lets the first progress call
         * through.
         */
        long lastProgressTime = 0;

        boolean reportEnabled = false;

        /**
         * reportEnabled is set only here, from downloadType, and does not change afterwards.
         */
        public PluginDownloadListener(String url, String pluginId, String pluginName, String version, int downloadType) {
            super();
            this.url = url;
            this.pluginId = pluginId;
            this.pluginName = pluginName;
            this.downloadType = downloadType;
            this.version = version;
            // 下载类型为2时不汇报
            reportEnabled = this.downloadType != 2;
        }

        /**
         * Moves this download from oldVersion to newVersion: the service rekeys its observer, then
         * the map entry under the old key is removed. If a task for the new version already
         * exists, this task is stopped and removed from the pool, and the other task is resumed if
         * paused. Otherwise this task is stored again under the new key, so switching 1.0 to 1.1
         * with no 1.1 entry just renames the key.
         */
        final void switchVersion(String oldVersion, String newVersion) {
            version = newVersion;

            PluginServiceUtils.PluginObserver observer = new PluginServiceUtils.PluginObserver(pluginName, oldVersion, pluginId);
            // 切换插件版本
            mPluginService.replaceObserverVersion(pluginName, oldVersion, pluginId, newVersion);
            if (mDownloadTaskMap.containsKey(observer)) {
                PluginDownloaderTask task = mDownloadTaskMap.remove(observer);
                if (task == null) {
                    LogUtils.e(TAG, "Failed to remove the old version plg %s' key from download task map", pluginName);
                } else {
                    observer = new PluginServiceUtils.PluginObserver(pluginName, newVersion, pluginId);
                    if (mDownloadTaskMap.containsKey(observer)) {
                        PluginDownloaderTask newVersionTask = mDownloadTaskMap.get(observer);
                        task.stopDownloading();
                        mExecutor.remove(task);
                        if (newVersionTask.isDownloadPaused()) {
                            resumePluginDownloadTask(pluginName, newVersion, pluginId);
                        }
                    } else {
                        mDownloadTaskMap.put(observer, task);
                    }
                }
            }
        }

        private void setPluginId(String pluginId) {
            this.pluginId = pluginId;
        }

        /**
         * reportStart and reportFinish send the downloading and installing notices only when
         * reporting is enabled.
         */
        final void reportStart(String name, String version) {
            if (reportEnabled) {
                mPluginService.notifyPluginDownloading(name, version, pluginId);
            }
        }

        final void reportFinish(String name, String version) {
            if (reportEnabled) {
                mPluginService.notifyPluginInstalling(name, version, pluginId);
            }
        }

        /**
         * Removes the paused task from the pool even when reporting is off, so a queued task does
         * not start; only the paused notice depends on reportEnabled.
         */
        final void reportPause() {
            LogUtils.d(TAG, "reportPluginDownloadPause : " + pluginName);
            PluginServiceUtils.PluginObserver observer = new PluginServiceUtils.PluginObserver(pluginName, version, pluginId);
            PluginDownloaderTask task = mDownloadTaskMap.get(observer);
            mExecutor.remove(task);
            if (reportEnabled) {
                mPluginService.notifyPluginPaused(pluginName, version, pluginId);
            }
        }

        /**
         * 报告取消下载
         */
        private void reportCancel() {
            if (reportEnabled) {
                mPluginService.notifyPluginUninstalled(pluginName, version, pluginId);
            }
        }

        /**
         * Removes the map entry under the outer object's lock, the same monitor the synchronized
         * public methods use. It then reports completion with both the keyed version and
         * newVersion. The entry is removed even when reporting is off.
         */
        final void onSuccess(String pluginFilePath, String newVersion, int plgCode) {
            synchronized (PluginDownloader.this) {
                PluginServiceUtils.PluginObserver observer = new PluginServiceUtils.PluginObserver(pluginName, version, pluginId);
                mDownloadTaskMap.remove(observer);
            }

            LogUtils.d(TAG, "successfully download plugin %s, %s, %s, %s", pluginName, newVersion, pluginId, plgCode);
            if (reportEnabled) {
                mPluginService.onDownloadComplete(pluginName, version, pluginId, pluginFilePath, plgCode, newVersion);
            }
        }

        /**
         * Removes the entry the same way as onSuccess, then passes the error code to the service
         * if reporting is on; addTask takes this path with code 3000 when the pool rejects a task.
         */
        final void onFail(int error) {
            LogUtils.d(TAG, "fail to download plugin " + pluginName);

            synchronized (PluginDownloader.this) {
                PluginServiceUtils.PluginObserver observer = new PluginServiceUtils.PluginObserver(pluginName, version, pluginId);
                mDownloadTaskMap.remove(observer);
            }

            if (reportEnabled) {
                mPluginService.onDownloadError(pluginName, version, pluginId, error);
            }
        }

        /**
         * Throttles notices: a call where downloadedSize equals totalSize always goes out, and
         * others only when more than 500 ms have passed since the last throttled one. Calls at t,
         * t+200 and t+600 send the first and third. The final full-size call does not reset the
         * timer.
         */
        final void onProgress(int downloadedSize, int totalSize, float speed) {

            if (reportEnabled) {
                long curTime = System.currentTimeMillis();
                if (downloadedSize == totalSize) {
                    mPluginService.notifyDownloadProgress(pluginName, version, pluginId, downloadedSize, totalSize, speed);
                } else if (curTime - lastProgressTime > PROGRESS_INTERVAL_MS) {
                    mPluginService.notifyDownloadProgress(pluginName, version, pluginId, downloadedSize, totalSize, speed);
                    lastProgressTime = curTime;
                }
            }

        }
    }
}
