/*
 * Shows one plugin's details and lets the user install, update, uninstall, pause, resume or cancel
 * it. The plugin comes from an intent extra and is re-read from PluginCenter by its ID in onResume
 * and before each handler message. While resumed, the screen is registered as that plugin's
 * installer progress listener, and the returned control carries the button actions. Installer
 * callbacks are turned into Messages for MsgHandler, which re-reads the data and redraws the
 * views. Whenever plugin state may have changed, the static PluginCenterActivity.needRefresh flag
 * is set.
 */
package com.baidu.lappgui.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.ui.BdActionBar;
import com.baidu.lappgui.ui.RuntimeDialog;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.sumeru.lightapp.activity.RuntimeActivityBase;
import com.baidu.sumeru.lightapp.gui.api.ILAInstallerProgress;
import com.baidu.sumeru.lightapp.gui.api.IPluginInstallerControl;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.plugin.PluginData;

public class PluginDetailsActivity extends RuntimeActivityBase
                implements View.OnClickListener,
                           ILAInstallerProgress {

    private static final String TAG = "PluginDetailsActivity";

    public static final String KEY_PLUGIN_DATA = "plugin_data";

    /**
     * Message codes passed from the listener callbacks to MsgHandler; the callbacks put extra data
     * in arg1 or obj.
     */
    private static final int MSG_INSTALL_COMPLETE = 1;
    private static final int MSG_INSTALL_FAIL = 2;
    private static final int MSG_UPDATE_PROGRESS = 3;
    private static final int MSG_ON_STATUS = 4;

    /**
     * Static, so the double-click window is shared by every instance of this screen, not kept per
     * page.
     */
    private static long mLastClickTime = 0;

    /**
     * Holds the action requested through the intent's "key_do_action" extra; -1 means no action.
     * onResume runs it once through doWhat and then resets it to -1.
     */
    protected int mDoAction = -1;

    /**
     * Set false in onResume and true in onPause. MsgHandler uses it to choose system notifications
     * over in-page toasts and dialogs.
     */
    private boolean mPaused;
    private PluginData mPlugin;
    /**
     * Returned by setLAInstallerProgressListener in onResume, so it is null before the first
     * resume. Every use checks for null first.
     */
    private IPluginInstallerControl mControl;

    private ImageView mPluginIcon;
    private TextView  mPluginNameTxt;
    private TextView  mPluginStateTxt;
    private TextView  mPluginDiscriptionTxt;
    private TextView  mDownloadSpeedTxt;
    private TextView  mDownloadProgressTxt;
    private TextView  mDownloadTipTxt;
    private ImageButton mCancelBtn;
    private ImageButton mPauseBtn;
    private ProgressBar mProgressBar;
    private Button      mButtonInstall;
    private Button      mButtonUpdate;
    private Button      mButtonUninstall;

    private LinearLayout mDownloadLayout;

    private Handler mHander = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handler() binds to the Looper of the thread that runs onCreate. Installer callbacks post
        // to it, so the view work in handleMessage runs on that thread.
        mHander = new MsgHandler();
        setContentView(ResHelper.getLayoutByName("runtime_plugin_details_layout"));
        setupUI();
        // handleIntent may request finish but does not stop onCreate. A null plugin is caught
        // again in onResume.
        handleIntent(getActivity().getIntent());
        PluginCenterActivity.needRefresh = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls return the new one, not the intent
        // that first created the screen.
        getActivity().setIntent(intent);
        handleIntent(intent);
        PluginCenterActivity.needRefresh = false;
    }

    /**
     * A missing or null extra requests finish, but execution still continues to read
     * "key_do_action". When the extra is absent, mPlugin keeps its previous value, which matters
     * when this is called from onNewIntent.
     */
    private void handleIntent(Intent intent) {
        if (null == intent){
            finish();
            return;
        }

        if (intent.hasExtra(KEY_PLUGIN_DATA)) {
            mPlugin = intent.getParcelableExtra(KEY_PLUGIN_DATA);
            if (mPlugin == null) {
                finish();
            }
        } else {
            finish();
        }

        if (intent.hasExtra("key_do_action")) {
            mDoAction = intent.getIntExtra("key_do_action", -1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        setupActionBar();
    }

    /**
     * 设置actionbar
     */
    private void setupActionBar() {
        BdActionBar actionBar = (BdActionBar) getActivity().findViewById(ResHelper.getIdByName("runtime_title_bar"));
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(ResHelper.getStringByName("runtime_pref_plugin_details")));
            actionBar.setOnLeftZoneClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goPluginCenter();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mPaused = false;

        refreshPluginData();
        if (mPlugin == null) {
            GuiLog.d(TAG, "mPlugin is null, need to finish");
            finish();
            return;
        }

        setupPluginInfo();

        // Registers this screen for callbacks about this plugin ID only. The returned control is
        // used by the buttons, doWhat and the dialogs.
        mControl = PluginCenter.getInstance(getActivity()).setLAInstallerProgressListener(this, mPlugin.getID());

        refreshUI();

        // The 10 ms delay runs doWhat after onResume returns, once mControl and the views are set.
        // Resetting mDoAction afterwards keeps a later resume from repeating the action.
        if (mDoAction != -1) {
            mHander.postDelayed(new Runnable() {

                @Override
                public void run() {
                    doWhat();
                    mDoAction = -1;
                }
            }, 10);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;

        if (mPlugin != null) {
            // Unbinds by the same ID used in onResume. Messages already queued can still reach
            // MsgHandler after this, which is why it checks mPaused.
            PluginCenter.getInstance(getActivity()).unbindeLAInstallerProgressListener(mPlugin.getID());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wraps the hosting activity's finish. Finishing only takes effect later, so callers that must
     * stop return on their own.
     */
    private void finish() {
        getActivity().finish();
    }

    private void goPluginCenter() {
        finish();
    }

    @Override
    public void onBackPressed() {
        goPluginCenter();
    }

    /**
     * 获取当前轻应用的Icon
     */
    public Drawable getLightAppIcon() {
        Drawable drawable = null;
        try {
            // Looks up the host application's own package, not the plugin's. A
            // NameNotFoundException is printed and null is returned.
            PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getActivity().getPackageName(), 0);
            drawable = info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 是否快速双击
     *
     * @return true:在有效时间内双击
     *         false:未在有效时间内双击
     */
    private static boolean isFastDoubleClick() {
        // Example: a click at 1000 ms is recorded. One at 1500 ms gives timeD 500 and is rejected
        // without updating the record. One at 1900 ms gives 900, so it is accepted and recorded. A
        // zero or negative difference counts as not fast.
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    /**
     * 重新刷新PluginData数据
     */
    private void refreshPluginData() {
        if(null != mPlugin){
            // Replaces the cached copy with the current one for the same ID. The result may be
            // null, and callers finish in that case.
            mPlugin = PluginCenter.getInstance(getActivity()).getPluginDataByID(mPlugin.getID());
        }
    }

    private void setupUI() {
        // Views are found by resource name through ResHelper. The buttons all route to this
        // class's onClick, which tells them apart by ID.
        mPluginIcon = (ImageView)  getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_icon"));
        mPluginNameTxt = (TextView) getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_name"));
        mPluginStateTxt = (TextView) getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_state"));
        mPluginDiscriptionTxt = (TextView) getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_discription"));
        mDownloadSpeedTxt = (TextView) getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_downloading_speed"));
        mDownloadProgressTxt = (TextView) getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_downloading_progress"));
        mDownloadTipTxt = (TextView) getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_downloading_txt"));

        mCancelBtn = (ImageButton) getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_downloading_cancel"));
        mCancelBtn.setOnClickListener(this);
        mPauseBtn = (ImageButton) getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_downloading_pause"));
        mPauseBtn.setOnClickListener(this);
        mProgressBar = (ProgressBar) getActivity().findViewById(ResHelper.getIdByName("runtime_plugin_downloading_progressbar"));


        mButtonInstall = (Button) getActivity().findViewById(ResHelper.getIdByName("runtime_button_install"));
        mButtonInstall.setOnClickListener(this);
        mButtonUpdate = (Button) getActivity().findViewById(ResHelper.getIdByName("runtime_button_update"));
        mButtonUpdate.setOnClickListener(this);
        mButtonUninstall = (Button) getActivity().findViewById(ResHelper.getIdByName("runtime_button_uninstall"));
        mButtonUninstall.setOnClickListener(this);
        mDownloadLayout = (LinearLayout) getActivity().findViewById(ResHelper.getIdByName("runtime_linearLayout2"));
    }

    private void setupPluginInfo() {
        // PluginIconLoader falls back to its shared default icon when the icon path cannot be
        // decoded.
        mPluginIcon.setImageDrawable(PluginIconLoader.getIcon(mPlugin));

        if (!TextUtils.isEmpty(mPlugin.getName())) {
            mPluginNameTxt.setText(mPlugin.getName());
            // The tip text is only set here when the name is non-empty. refreshUI sets it again on
            // every refresh anyway.
            refreshTipsUI();
        }

        if (!TextUtils.isEmpty(mPlugin.getDescription())) {
            mPluginDiscriptionTxt.setText(mPlugin.getDescription());
        }
    }

    private void refreshTipsUI(){
        // Only the four in-progress statuses have a tip, and each tip is a format string that
        // takes the plugin name. Every other status clears the text.
        String tip = null;
        if(mPlugin.getStatus() == PluginData.STATUS.DOWNLOADING){
            tip = getActivity().getString(ResHelper.getStringByName("runtime_plugin_downloading_tip"));
        } else if(mPlugin.getStatus() == PluginData.STATUS.DOWNLOADPAUSE){
            tip = getActivity().getString(ResHelper.getStringByName("runtime_plugin_download_pause_tip"));
        } else if(mPlugin.getStatus() == PluginData.STATUS.INSTALLING){
            tip = getActivity().getString(ResHelper.getStringByName("runtime_plugin_installing_tip"));
        } else if(mPlugin.getStatus() == PluginData.STATUS.DOWNLOADWAIT){
            tip = getActivity().getString(ResHelper.getStringByName("runtime_plugin_download_wait_tip"));
        }

        if(TextUtils.isEmpty(tip)){
            mDownloadTipTxt.setText("");
        } else{
            mDownloadTipTxt.setText(String.format(tip, mPlugin.getName()));
        }
    }

    /**
     * Resets both download buttons to enabled and the state label to "uninstalled" first. Each
     * status branch then overrides only what differs, and a status matched by no branch keeps the
     * previous button visibility.
     */
    private void refreshUI() {
        GuiLog.d(TAG, "refreshUI:mPlugin.getStatus():" + mPlugin.getStatus());

        mCancelBtn.setEnabled(true);
        mPauseBtn.setEnabled(true);

        // These defaults stay for UNINSTALLED and the download and installing statuses, which set
        // no label of their own.
        mPluginStateTxt.setText(ResHelper.getStringByName("runtime_plugin_state_uninstalled"));
        mPluginStateTxt.setCompoundDrawablesWithIntrinsicBounds(ResHelper.getDrawableByName("runtime_plugin_state_uninstalled"), 0, 0, 0);
        if(mPlugin.getStatus() == PluginData.STATUS.INSTALLED){
            mPluginStateTxt.setText(ResHelper.getStringByName("runtime_plugin_state_installed"));
            mPluginStateTxt.setCompoundDrawablesWithIntrinsicBounds(ResHelper.getDrawableByName("runtime_plugin_state_installed"), 0, 0, 0);
            mDownloadLayout.setVisibility(View.GONE);
            mButtonInstall.setVisibility(View.GONE);
            mButtonUpdate.setVisibility(View.GONE);
            mButtonUninstall.setVisibility(View.VISIBLE);
        } else if(mPlugin.getStatus() == PluginData.STATUS.UNINSTALLED){
            mDownloadLayout.setVisibility(View.GONE);
            mButtonInstall.setVisibility(View.VISIBLE);
            mButtonUpdate.setVisibility(View.GONE);
            mButtonUninstall.setVisibility(View.GONE);
        } else if(mPlugin.getStatus() == PluginData.STATUS.NEEDUPDATE){
            mPluginStateTxt.setText(ResHelper.getStringByName("runtime_plugin_state_update"));
            // The update state reuses the "uninstalled" drawable with its own text.
            mPluginStateTxt.setCompoundDrawablesWithIntrinsicBounds(ResHelper.getDrawableByName("runtime_plugin_state_uninstalled"), 0, 0, 0);
            mDownloadLayout.setVisibility(View.GONE);
            mButtonInstall.setVisibility(View.GONE);
            mButtonUpdate.setVisibility(View.VISIBLE);
            mButtonUninstall.setVisibility(View.VISIBLE);
        } else if(mPlugin.getStatus() == PluginData.STATUS.DOWNLOADING
           || mPlugin.getStatus() == PluginData.STATUS.DOWNLOADPAUSE){
            mDownloadLayout.setVisibility(View.VISIBLE);
            mButtonInstall.setVisibility(View.GONE);
            mButtonUpdate.setVisibility(View.GONE);
            mButtonUninstall.setVisibility(View.GONE);
        } else if(mPlugin.getStatus() == PluginData.STATUS.DOWNLOADWAIT){
            mDownloadLayout.setVisibility(View.VISIBLE);
            mButtonInstall.setVisibility(View.GONE);
            mButtonUpdate.setVisibility(View.GONE);
            mButtonUninstall.setVisibility(View.GONE);
            // While waiting to download, cancel stays enabled but pause is disabled.
            mPauseBtn.setEnabled(false);
        } else if(mPlugin.getStatus() == PluginData.STATUS.INSTALLING){
            mDownloadLayout.setVisibility(View.VISIBLE);
            mButtonInstall.setVisibility(View.GONE);
            mButtonUpdate.setVisibility(View.GONE);
            mButtonUninstall.setVisibility(View.GONE);
            // During installation neither cancel nor pause is available.
            mCancelBtn.setEnabled(false);
            mPauseBtn.setEnabled(false);
        }
        refreshTipsUI();
        refreshDownloadUI();
    }

    private void refreshDownloadUI(){
        // The same button serves as pause and restart, so its image follows whether the download
        // is paused.
        if(mPlugin.getStatus() == PluginData.STATUS.DOWNLOADPAUSE){
            mPauseBtn.setImageResource(ResHelper.getDrawableByName("runtime_plugin_restart_btn_selector"));
        } else{
            mPauseBtn.setImageResource(ResHelper.getDrawableByName("runtime_plugin_pause_btn_selector"));
        }
    }
    @Override
    public void onClick(View v) {
        // A second click within the window is dropped, whichever button it hits.
        if (isFastDoubleClick()) {
            return;
        }

        if (v.getId() == ResHelper.getIdByName("runtime_button_install")) {
            // Zeroes the progress bar and texts so a new download does not show figures left from
            // an earlier one.
            setProgress(0, 0, 0);
            if (mControl != null) {
                // Install also resumes a paused download instead of starting it again.
                if(mPlugin.getStatus() == PluginData.STATUS.DOWNLOADPAUSE){
                    mControl.resume();
                } else{
                    mControl.confirm();
                }

            }
            PluginCenterActivity.needRefresh = true;
        }
        else if (v.getId() == ResHelper.getIdByName("runtime_button_update")) {
            setProgress(0, 0, 0);
            if (mControl != null) {
                mControl.confirm();
            }
            PluginCenterActivity.needRefresh = true;
        }
        else if (v.getId() == ResHelper.getIdByName("runtime_button_uninstall")) {
            showUninstallDialog();
        }
        else if (v.getId() == ResHelper.getIdByName("runtime_plugin_downloading_cancel")) {
            // 取消下载
            showCancelDialog();
        }
        else if (v.getId() == ResHelper.getIdByName("runtime_plugin_downloading_pause")) {
            // 暂停下载
            if (mControl != null) {
                // Only paused and downloading statuses act. In other statuses, such as waiting,
                // the click does nothing but set the refresh flag.
                if(mPlugin.getStatus() == PluginData.STATUS.DOWNLOADPAUSE){
                    mControl.resume();
                } else if(mPlugin.getStatus() == PluginData.STATUS.DOWNLOADING){
                    mControl.pause();
                }
            }
            PluginCenterActivity.needRefresh = true;
        }
    }

    /**
     * The value in mDoAction is not examined; the current status alone picks confirm or resume.
     * needRefresh is set up front and cleared again when no branch applies.
     */
    private void doWhat() {

        PluginCenterActivity.needRefresh = true;

        if (mPlugin.getStatus() == PluginData.STATUS.UNINSTALLED){
             if (mControl != null) {
                 mControl.confirm();
             }
        }else if (mPlugin.getStatus() == PluginData.STATUS.NEEDUPDATE){
             if (mControl != null) {
                 mControl.confirm();
             }
        }else if (mPlugin.getStatus() == PluginData.STATUS.DOWNLOADPAUSE){
            if (mControl != null) {
                mControl.resume();
            }
       }else {
            PluginCenterActivity.needRefresh = false;
        }
    }

    private void setProgress(long dlSize, long totalSize, long speed) {
        // Example: 512000 of 1024000 bytes gives 512000*100/1024000 = 50. A zero total leaves
        // progress at 0, which avoids dividing by zero.
        long progress = 0;
        if(0 != totalSize){
            progress = dlSize * 100 / totalSize;
        }
        GuiLog.d(TAG, "Download Size: " + dlSize + ", Total Size: " + totalSize + ", Progress :" + progress);
        mProgressBar.setProgress((int)progress);

        // Sizes are wrapped in HTML font tags, so the downloaded part and the total show in
        // different colours after Html.fromHtml.
        String strDlSize = String.format("<font color=\"#4499EA\">%s</font>", Formatter.formatFileSize(getActivity(), dlSize));
        String strTotalSize = String.format("<font color=\"#555555\">%s</font>", Formatter.formatFileSize(getActivity(), totalSize));

        mDownloadProgressTxt.setText(Html.fromHtml(strDlSize + "/" + strTotalSize));
        String strSpeed = Formatter.formatFileSize(getActivity(), speed);
        mDownloadSpeedTxt.setText(strSpeed + "/s");
    }

    // 取消下载的提示框
    protected void showCancelDialog() {
        GuiLog.d(TAG, "showCancelDialog::mPlugin=" + mPlugin);

        // Closes the screen when there is no plugin, since the message needs its name.
        if(null == mPlugin){
            finish();
            return;
        }

        // The message resource is a format string filled with the plugin name.
        String msg = String.format(getActivity().getString(ResHelper.getStringByName("runtime_plugin_cancel_dlg_msg")), mPlugin.getName());
        RuntimeDialog dlg = new RuntimeDialog(getActivity());
        dlg.setTitle(ResHelper.getStringByName("runtime_plugin_cancel_dlg_title"));
        dlg.setMessage(msg);
        dlg.setPositiveButton(ResHelper.getStringByName("runtime_confirm"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mControl != null) {
                    mControl.cancel();
                }
                PluginCenterActivity.needRefresh = true;
            }
        });
        // The negative button has no listener, so it only closes the dialog without touching the
        // download.
        dlg.setNegativeButton(ResHelper.getStringByName("runtime_cancel"), null);
        dlg.show();
    }

    // 卸载的提示框
    protected void showUninstallDialog() {
        GuiLog.d(TAG, "showUninstallDialog::mPlugin=" + mPlugin);

        if(null == mPlugin){
            finish();
            return;
        }

        String msg = String.format(getActivity().getString(ResHelper.getStringByName("runtime_plugin_uninstall_dlg_msg")), mPlugin.getName());
        RuntimeDialog dlg = new RuntimeDialog(getActivity());
        dlg.setTitle(ResHelper.getStringByName("runtime_plugin_uninstall_dlg_title"));
        dlg.setMessage(msg);
        dlg.setNegativeButton(ResHelper.getStringByName("runtime_cancel"), null);
        // Uninstall runs only through the positive button; the flag is set even when mControl is
        // null.
        dlg.setPositiveButton(ResHelper.getStringByName("runtime_plugin_uninstall_confirm"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mControl != null) {
                    mControl.uninstall();
                }
                PluginCenterActivity.needRefresh = true;
            }
        });
        dlg.show();
    }


    @Override
    public void show(IPluginInstallerControl control, PluginData lightAppInfo) {
       // Only logged; this screen builds its own UI and does not use the control passed here.
       GuiLog.d(TAG, "FW-callback-show");
    }

    @Override
    public void dismiss() {
        GuiLog.d(TAG, "FW-callback-dismiss");
    }

    @Override
    public void onComplete(PluginData lightAppInfo) {
        GuiLog.d(TAG, "FW-callback-onComplete");
        // Callbacks only post messages. Reading plugin data and touching views happen later in
        // handleMessage on the handler's thread.
        Message msg = mHander.obtainMessage(MSG_INSTALL_COMPLETE);
        msg.sendToTarget();
    }

    @Override
    public void onError(int error, PluginData lightAppInfo) {
        GuiLog.d(TAG, "FW-callback-onError, error code: " + error);
        Message msg = mHander.obtainMessage(MSG_INSTALL_FAIL);
        // The error code travels in arg1 so MsgHandler can pass it to the notification or the
        // error dialog.
        msg.arg1 = error;
        msg.sendToTarget();
    }

    @Override
    public void onProgress(PluginData data, int fileDownloadedSize, int fileTotalSize, float downloadSpeed) {
        // This per-plugin overload is only logged; the three-argument overload below drives the
        // progress display.
        GuiLog.d(TAG, "FW-callback-onProgress");
    }

    @Override
    public void onProgress(int dlSize, int totalSize, float speed) {
        GuiLog.d(TAG, "FW-callback-onProgress: Download Size: " + dlSize + ", Total Size: " + totalSize +", Speed: " + speed);

        Message msg = mHander.obtainMessage(MSG_UPDATE_PROGRESS);

        // The float speed is truncated to whole units per second before it is stored in
        // ProgressData.
        ProgressData data = new ProgressData(dlSize, totalSize, (int)speed);

        msg.obj = data;

        msg.sendToTarget();
    }

    @Override
    public void onStatus(int status, PluginData lightAppInfo) {
        GuiLog.d(TAG, "FW-callback-onStatus, status: " + status);
        Message msg = mHander.obtainMessage(MSG_ON_STATUS);
        msg.arg1 = status;

        msg.sendToTarget();
    }

    private class MsgHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg){
            // Re-reading before every message means refreshUI and the notifications see the status
            // the installer holds now, not the cached one.
            if (msg == null){
                return;
            }

            refreshPluginData();
            if (mPlugin == null) {
                GuiLog.d(TAG, "MsgHandler:mPlugin is null, need to finish");
                finish();
                return;
            }

            switch (msg.what) {
            case MSG_INSTALL_COMPLETE:
                {
                    // When the screen is closing or in the background, a system notification
                    // replaces the toast.
                    if (getActivity().isFinishing() || mPaused) {
                        PluginNotify.notifyInstallSuccess(mPlugin);
                    } else {
                        refreshUI();
                        PluginNotify.showSuccessToast(mPlugin);
                    }
                    PluginCenterActivity.needRefresh = true;
                }
                break;

            case MSG_INSTALL_FAIL:
                {
                    int error = msg.arg1;

                    // The failure goes to a notification in the background. In the foreground the
                    // UI is redrawn, an error dialog shows and any download notification is
                    // cancelled.
                    if (getActivity().isFinishing() || mPaused) {
                        PluginNotify.notifyInstallFail(error, mPlugin);
                    } else {
                        refreshUI();
                        PluginNotify.showErrorDialog(getActivity(), error, mPlugin);
                        PluginNotify.cancelDownload(mPlugin);
                    }
                    PluginCenterActivity.needRefresh = true;
                }
                break;
            case MSG_UPDATE_PROGRESS:
                // The obj may be missing, and then nothing updates. The same ProgressData drives
                // both the page and the download notification.
                if (msg.obj != null){
                    ProgressData data = (ProgressData)msg.obj;
                    setProgress(data.dlSize, data.totalSize, data.speed);

                    PluginNotify.updateDownloadProgress(mPlugin, data);
                }
                break;

            case MSG_ON_STATUS:
                {
                    int status = msg.arg1;
                    // The status codes come from the installer: download start posts a
                    // download-begin notification, download cancel cancels the download
                    // notification, and installing start disables cancel and pause. refreshUI then
                    // recomputes the buttons from the re-read status and re-enables both first, so
                    // the disable in the installing branch only holds if that status disables them
                    // again.
                    if (status == PluginData.STATUS_PLUGIN_DOWNLOAD_START) {
                        PluginNotify.notifyDownloadBegin(mPlugin);
                    } else if (status == PluginData.STATUS_PLUGIN_DOWNLOAD_CANCEL) {
                        PluginNotify.cancelDownload(mPlugin);
                    } else if(status == PluginData.STATUS_PLUGIN_INSTALLING_START) {
                        mCancelBtn.setEnabled(false);
                        mPauseBtn.setEnabled(false);
                    }
                    refreshUI();
                    PluginCenterActivity.needRefresh = true;
                }
                break;
            }
        }
    }
}
