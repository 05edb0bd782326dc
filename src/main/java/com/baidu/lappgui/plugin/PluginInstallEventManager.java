/*
 * Receives plugin installer callbacks from the light-app framework and replays them on a Handler,
 * so that listeners and the PluginNotify UI all run on one thread. Each callback packs its plugin,
 * optional control and optional progress into a MsgData, tags it with a message code and posts it.
 * handleMessage passes the event to the registered listeners, then chooses in-app feedback (a
 * toast or dialog) or a system notification depending on whether the stored activity is finishing
 * or paused. init must run before any event arrives, because it stores the activity, prepares
 * PluginNotify and registers this singleton as the confirm listener.
 */
package com.baidu.lappgui.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.baidu.lappgui.util.GuiLog;
import com.baidu.sumeru.lightapp.gui.api.ILAInstallerConfirm;
import com.baidu.sumeru.lightapp.gui.api.IPluginInstallerControl;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.plugin.PluginClient;
import com.baidu.sumeru.lightapp.plugin.PluginData;

import java.util.ArrayList;

public class PluginInstallEventManager implements ILAInstallerConfirm{

    private final static String TAG = "PluginInstallEventManager";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PluginInstallEventManager mInstance;
    
    /**
     * One lock guards both the creation of the singleton and changes to the listener list.
     */
    private static Object mSync = new Object();

    /**
     * Listeners notified from handleMessage; the register method keeps out null and duplicate
     * entries.
     */
    ArrayList<IPluginInstallListener> mArrayListeners = new ArrayList<IPluginInstallListener>();

    private Activity mActivity;
    
    /**
     * True between onPaused and onResume; while it is set, install results go to system
     * notifications instead of toasts and dialogs.
     */
    private boolean mPaused;

    /**
     * Callbacks delivered on the handler's thread after the manager has unpacked each event.
     */
    public interface IPluginInstallListener {
        public void onInstalling(PluginData plugin);

        public void onComplete(PluginData plugin);

        public void onError(int statusCode, PluginData plugin);
    }

    private static final int MSG_INSTALL_COMPLETE = 1;

    private static final int MSG_INSTALL_FAIL = 2;

    private static final int MSG_ON_PROGRESS = 3;

    private static final int MSG_ON_STATUS = 4;

    private static final int MSG_SHOW_NOTIFY = 5;

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the singleton, and every posted event is handled there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Messages with no MsgData or no plugin are dropped, so every branch below can use
            // getPlugin() without a null check.
            final MsgData msgData = (MsgData) msg.obj;
            if (msgData == null
                    || msgData.getPlugin() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INSTALL_COMPLETE:
                    // 安装完成
                    for (IPluginInstallListener l : mArrayListeners) {
                        l.onComplete(msgData.getPlugin());
                    }
                    // Foreground means the activity is not finishing and not paused; only then is
                    // a toast shown, otherwise a notification is posted instead.
                    if(!getActivity().isFinishing() && !mPaused){
                        GuiLog.d(TAG, "install plugin success show toast");
                        PluginNotify.showSuccessToast(msgData.getPlugin());
                    }else{
                        GuiLog.d(TAG, "install plugin success show notifycation");
                        PluginNotify.notifyInstallSuccess(msgData.getPlugin());
                    }
                    break;
                //下载出错
                case MSG_INSTALL_FAIL:
                    // The error code travels in arg1, which onError sets.
                    int errorCode = msg.arg1;
                    for (IPluginInstallListener l : mArrayListeners) {
                        l.onError(errorCode, msgData.getPlugin());
                    }
                    if(!getActivity().isFinishing() && !mPaused){
                        PluginNotify.showErrorDialog(getActivity(),
                                errorCode, msgData.getPlugin());
                        // The failure dialog replaces the download notification, so that
                        // notification is removed here; on the background path notifyInstallFail
                        // removes it itself.
                        PluginNotify.cancelDownload(msgData.getPlugin());
                    }else{
                        PluginNotify.notifyInstallFail(errorCode,
                                msgData.getPlugin());
                    }
                    break;
                case MSG_ON_PROGRESS:
                    PluginNotify.updateDownloadProgress(msgData.getPlugin(), msgData.getProgressData());
                    break;
                case MSG_ON_STATUS:
                    int status = msg.arg1;
                    // Only these three status codes do anything; any other status is ignored.
                    if (status == PluginData.STATUS_PLUGIN_DOWNLOAD_CANCEL) {
                        PluginNotify.cancelDownload(msgData.getPlugin());
                    } else if (status == PluginData.STATUS_PLUGIN_DOWNLOAD_START) {
                        PluginNotify.notifyDownloadBegin(msgData.getPlugin());
                    } else if (status == PluginData.STATUS_PLUGIN_INSTALLING_START) {
                        for (IPluginInstallListener l : mArrayListeners) {
                            l.onInstalling(msgData.getPlugin());
                        }
                    }
                    break;
                case MSG_SHOW_NOTIFY:
                    // Only show() supplies a control, and the dialog's buttons need it.
                    if (msgData.getControl() != null) {
                        // A plugin that is still downloading gets the downloading toast instead of
                        // a new install dialog.
                        if (msgData.getPlugin().getStatus() == PluginData.STATUS.DOWNLOADING) {
                            PluginNotify.showToast(PluginNotify.SHOW_DOWNLOADING);
                        } else {
                            PluginNotify.showInstallDialog(getActivity(),
                                msgData.getControl(), msgData.getPlugin());
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * The unlocked check avoids taking the lock once the instance exists; the locked check stops
     * two threads from both creating one.
     */
    public static PluginInstallEventManager getInstance() {
        if (mInstance == null) {
            synchronized (mSync) {
                if (mInstance == null) {
                    mInstance = new PluginInstallEventManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must be called before any callback arrives, because the handler reads mActivity and
     * PluginNotify relies on the statics that initNotification sets.
     */
    public void init(Activity activity) {
    	mActivity = activity;
    	// 初始化通知
        PluginNotify.initNotification(mActivity);
        PluginCenter.getInstance(mActivity).setLAInstallerConfirmListener(getInstance());
        // 检查更新
        PluginClient.getInstance(mActivity).updatePlugin();
    }
   
    public void onResume(){
    	mPaused = false;
    }
    public void onPaused(){
    	mPaused = true;
    }
    
    /**
     * Ignores null and any listener already present, so each listener is told of an event once.
     */
    public void registPluginInstallListener(IPluginInstallListener listener) {
        synchronized (mSync) {
            if (listener != null && !mArrayListeners.contains(listener)) {
                mArrayListeners.add(listener);
            }
        }
    }
    
    public void unRegistPluginInstallListener(IPluginInstallListener listener) {
        synchronized (mSync) {
            if (listener != null && mArrayListeners.contains(listener)) {
                mArrayListeners.remove(listener);
            }
        }
    }

    private Activity getActivity() {
        return mActivity;
    }

    @Override
    public void show(IPluginInstallerControl control, PluginData plugin) {
        GuiLog.d(TAG, "Event-framework callback-show");
        Message msg = mHandler.obtainMessage(MSG_SHOW_NOTIFY);
        MsgData data = new MsgData(plugin, control, null);
        msg.obj = data;
        msg.sendToTarget();
    }

    @Override
    public void dismiss() {
        // Only logged; no dialog or notification is closed here.
        GuiLog.d(TAG, "Event-framework callback-dismiss");
    }

    @Override
    public void onComplete(PluginData plugin) {
        GuiLog.d(TAG, "Event-framework callback-onComplete");
        Message msg = mHandler.obtainMessage(MSG_INSTALL_COMPLETE);
        MsgData data = new MsgData(plugin, null, null);
        msg.obj = data;
        msg.sendToTarget();
    }

    @Override
    public void onError(int errorCode, PluginData plugin) {
        GuiLog.d(TAG, "Event-framework callback-onError, error code: " + errorCode);
        Message msg = mHandler.obtainMessage(MSG_INSTALL_FAIL);
        MsgData data = new MsgData(plugin, null, null);
        msg.obj = data;
        msg.arg1 = errorCode;
        msg.sendToTarget();
    }

    @Override
    public void onProgress(PluginData data, int dlSize, int totalSize, float speed) {
        GuiLog.d(TAG, "Event-framework callback-onProgress: Download Size: " + dlSize
                + ", Total Size: " + totalSize + ", Speed: " + speed);
        Message msg = mHandler.obtainMessage(MSG_ON_PROGRESS);
        MsgData msgData = new MsgData(data, null, new ProgressData(dlSize, totalSize,
                (int) speed));
        msg.obj = msgData;
        msg.sendToTarget();
    }

    @Override
    public void onStatus(int status, PluginData data) {
        // The status code rides in arg1 for the MSG_ON_STATUS branch.
        GuiLog.d(TAG, "Event-framework callback-onStatus, status: " + status);
        Message msg = mHandler.obtainMessage(MSG_ON_STATUS);
        MsgData msgData = new MsgData(data, null, null);
        msg.obj = msgData;
        msg.arg1 = status;
        msg.sendToTarget();
    }

    /**
     * Carries one event's payload; only show sets the control and only onProgress sets the
     * progress, and every other callback passes null for these.
     */
    private class MsgData {
        PluginData mPluginData;

        IPluginInstallerControl mControl;

        ProgressData mProgressData;

        public MsgData(PluginData plugin, IPluginInstallerControl control,
                ProgressData progressData) {
            mPluginData = plugin;
            mControl = control;
            mProgressData = progressData;
        }

        public PluginData getPlugin() {
            return mPluginData;
        }

        public IPluginInstallerControl getControl() {
            return mControl;
        }

        public ProgressData getProgressData() {
            return mProgressData;
        }
    }
}
