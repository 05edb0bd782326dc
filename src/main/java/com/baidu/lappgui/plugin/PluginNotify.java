/*
 * Static helpers that turn plugin install events into Android UI: a progress notification during a
 * download, result notifications, toasts and RuntimeDialog prompts. initNotification must run
 * first, because it fills in the NotificationManager, the application context, the preloaded
 * strings and the default plugin icon that the other methods read. The download notification is
 * keyed by the hash of the plugin ID, so progress updates replace it and cancelDownload or a
 * failure removes it. Each success or failure result gets a fresh ID from mNotifyID and is
 * cancelled when tapped. Tapping any notification opens PluginDetailsActivity for that plugin
 * through pluginDetailsIntent.
 */
package com.baidu.lappgui.plugin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.ui.RuntimeDialog;
import com.baidu.lappgui.util.APIUtils;
import com.baidu.sumeru.lightapp.activity.GeneralActivityImpl;
import com.baidu.sumeru.lightapp.activity.LightAppActivity;
import com.baidu.sumeru.lightapp.gui.api.IPluginInstallerControl;
import com.baidu.sumeru.lightapp.plugin.PluginData;

public class PluginNotify {
    private static final String TAG = "PluginNotify";

    /**
     * Set by initNotification and used for every post and cancel.
     */
    private static NotificationManager notificationManager;

    private static Context mApplicationContext;

    /**
     * Layout of the download notification, rebuilt when a download begins and on each progress
     * update so that it carries only the current values.
     */
    private static RemoteViews mContentView;

    /**
     * Non-null once any download has begun; until then updateDownloadProgress does nothing. One
     * object is shared by all downloads, and each post uses that plugin's own ID.
     */
    private static Notification mDownloadNotification;

    /**
     * Texts loaded once by preLoadResource; the ...Msg variants are appended after a plugin name.
     */
    private static CharSequence mStrInstallSuccess;

    private static CharSequence mStrInstallSuccessMsg;

    private static CharSequence mStrInstallFail;

    private static CharSequence mStrInstallFailMsg;

    private static CharSequence mStrUpdateSuccess;

    private static CharSequence mStrUpdateSuccessMsg;

    private static CharSequence mStrUpdateFail;

    private static CharSequence mStrUpdateFailMsg;
    
    private static CharSequence mStrErrorNetworkTimeout;

    private static CharSequence mStrErrorSdcardLackStorage;

    private static CharSequence mStrErrorDownloadPluginNotExist;

    private static CharSequence mStrErrorUnknown;

    private static CharSequence mStrIknow;

    private static CharSequence mStrDownloading;

    /**
     * Code that showToast(int) accepts for the downloading message.
     */
    public final static int SHOW_DOWNLOADING = 1;

    /**
     * Last ID used for a result notification. It is pre-incremented before each use, so the first
     * result gets 1001 and results never replace one another.
     */
    public static int mNotifyID = 1000;

    //下载错误
    public static final int ERROR_SDCARD_LACK_STORAGE = 3001;

    /**
     * Error codes that getErrorString matches; any other value gets the unknown-error text.
     */
    public static final int ERROR_NETWORK_TIMEOUT = 3002;

    public static final int ERROR_DOWNLOAD_PLUGIN_NOT_EXIST = 3003;

    /**
     * Keeps the application context, not the activity, for later notifications and toasts.
     */
    public static void initNotification(Activity activity) {
        notificationManager = (NotificationManager)
                activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        preLoadResource(activity);
        mApplicationContext = activity.getApplicationContext();
        // The host app's own icon becomes the fallback icon for plugins; it is null if the package
        // lookup fails.
        PluginIconLoader.setDefaultIcon(getLightAppIcon(activity));
    }

    /**
     * Returns null when the package manager cannot find this app's own package.
     */
    private static Drawable getLightAppIcon(Activity activity) {
        Drawable icon = null;
        PackageManager pm;
        try {
            pm = activity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                activity.getPackageName(), 0);
            icon = appInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }


    /**
     * Resolves every message once by resource name through ResHelper, so later calls need no
     * activity.
     */
    private static void preLoadResource(Activity activity) {
        mStrInstallSuccess = activity
                .getText(ResHelper.getStringByName("runtime_plugin_install_success"));
        mStrInstallSuccessMsg = activity
                .getText(ResHelper.getStringByName("runtime_plugin_install_success_dlg_msg"));
        mStrInstallFail = activity
                .getText(ResHelper.getStringByName("runtime_plugin_install_fail"));
        mStrInstallFailMsg = activity
                .getText(ResHelper.getStringByName("runtime_plugin_install_fail_msg"));
        mStrUpdateSuccess = activity
                .getText(ResHelper.getStringByName("runtime_plugin_update_success"));
        mStrUpdateSuccessMsg = activity
                .getText(ResHelper.getStringByName("runtime_plugin_update_success_dlg_msg"));
        mStrUpdateFail = activity
                .getText(ResHelper.getStringByName("runtime_plugin_update_fail"));
        mStrUpdateFailMsg = activity
                .getText(ResHelper.getStringByName("runtime_plugin_update_fail_msg"));
        mStrErrorNetworkTimeout = activity
                .getText(ResHelper
                        .getStringByName("runtime_plugin_install_error_network_timeout"));
        mStrErrorSdcardLackStorage = activity
                .getText(ResHelper
                        .getStringByName("runtime_plugin_install_error_sdcard_lack_storage"));
        mStrErrorDownloadPluginNotExist = activity
                .getText(ResHelper
                        .getStringByName("runtime_plugin_install_error_download_plugin_not_exist"));
        mStrErrorUnknown = activity.getText(ResHelper
                .getStringByName("runtime_plugin_install_error_unknown"));
        mStrIknow = activity.getText(ResHelper
                .getStringByName("runtime_plugin_dlg_btn_iknow"));
        mStrDownloading = activity.getText(ResHelper
                .getStringByName("runtime_plugin_downloading"));
    }

    /**
     * The action is set to the current time so that each intent has a different action.
     * PendingIntents compare intents by action, among other fields, so each notification gets its
     * own PendingIntent rather than rewriting an earlier one's extras through FLAG_UPDATE_CURRENT.
     */
    public static Intent pluginDetailsIntent(PluginData plugin) {
        Intent intent = GeneralActivityImpl.getNewIntentSingle(mApplicationContext,
                PluginDetailsActivity.class);
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra("plugin_data", plugin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    /**
     * Replaces the shared notification with a fresh one at 0 of 100 for this plugin, posted under
     * the hash of the plugin ID so that later progress posts overwrite it. Views are looked up by
     * name in the host package at runtime.
     */
    public static void notifyDownloadBegin(PluginData plugin) {
        mDownloadNotification = new Notification();
        ApplicationInfo appInfo = mApplicationContext.getApplicationInfo();
        mDownloadNotification.icon = appInfo.icon;
        int layoutId = mApplicationContext.getResources().getIdentifier(
                "runtime_gui_plugin_download_noti", "layout",
                mApplicationContext.getPackageName());
        mContentView = new RemoteViews(mApplicationContext.getPackageName(), layoutId);

        // update icon
        int viewId = mApplicationContext.getResources().getIdentifier("download_icon",
                "id", mApplicationContext.getPackageName());
        // The loader's icon is cast to BitmapDrawable, so the loader must return one.
        mContentView.setImageViewBitmap(viewId, ((BitmapDrawable) PluginIconLoader.getIcon(
                plugin)).getBitmap());

        // update plugin name
        int pluginNameId = mApplicationContext.getResources().getIdentifier("plugin_name_text",
                "id", mApplicationContext.getPackageName());
        mContentView.setTextViewText(pluginNameId, plugin.getName());

        // update progress bar
        int progressbarId = mApplicationContext.getResources().getIdentifier("noti_progress",
                "id", mApplicationContext.getPackageName());
        mContentView.setProgressBar(progressbarId, 100, 0, false);

        mDownloadNotification.contentView = mContentView;
        // Auto-cancel removes the notification once the user taps it.
        mDownloadNotification.flags = Notification.FLAG_AUTO_CANCEL;
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                mApplicationContext, 0, pluginDetailsIntent(plugin),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mDownloadNotification.contentIntent = pendingIntent;
        // An exception from posting is printed and not rethrown, so the caller continues.
        try {
            notificationManager.notify(plugin.getID().hashCode(), mDownloadNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the whole layout on each call and reposts it under the same ID, replacing the
     * previous view. Does nothing if no download has begun since initNotification.
     */
    public static void updateDownloadProgress(PluginData plugin, ProgressData progressData) {
        if (mDownloadNotification != null) {
            int layoutId = mApplicationContext.getResources().getIdentifier(
                    "runtime_gui_plugin_download_noti", "layout",
                    mApplicationContext.getPackageName());
            mContentView = new RemoteViews(mApplicationContext.getPackageName(), layoutId);
            // update icon
            int viewId = mApplicationContext.getResources().getIdentifier(
                    "download_icon", "id", mApplicationContext.getPackageName());
            mContentView.setImageViewBitmap(viewId, ((BitmapDrawable) PluginIconLoader.getIcon(
                    plugin)).getBitmap());

            // update plugin name
            int pluginNameId = mApplicationContext.getResources().getIdentifier(
                    "plugin_name_text", "id", mApplicationContext.getPackageName());
            mContentView.setTextViewText(pluginNameId, plugin.getName());

            // update progress bar
            int progressbarId = mApplicationContext.getResources().getIdentifier(
                    "noti_progress", "id", mApplicationContext.getPackageName());
            int progress = 0;
            // Percentage of bytes received, truncated: 512 of 2048 gives 25. The float casts keep
            // integer division from making every partial value 0, and a zero total leaves the
            // progress at 0 instead of dividing by zero.
            if (progressData.totalSize != 0) {
                progress = (int) (100 * (((float) progressData.dlSize)
                        / ((float) progressData.totalSize)));
            }
            mContentView.setProgressBar(progressbarId, 100, progress, false);

            // update download progress
            int downloadStatusId = mApplicationContext.getResources().getIdentifier(
                    "plugin_download_status", "id", mApplicationContext.getPackageName());
            int downloadProgressId = mApplicationContext.getResources().getIdentifier(
                    "plugin_download_progress", "id", mApplicationContext.getPackageName());
            // Both sizes are shown in readable units, joined as received/total next to the
            // percentage.
            String dlSize = Formatter.formatFileSize(mApplicationContext, progressData.dlSize);
            String totalSize = Formatter.formatFileSize(mApplicationContext,
                    progressData.totalSize);
            mContentView.setTextViewText(downloadStatusId, dlSize + "/" + totalSize);
            mContentView.setTextViewText(downloadProgressId, (progress) + "%");

            mDownloadNotification.contentView = mContentView;
            final PendingIntent pendingIntent = PendingIntent.getActivity(
                    mApplicationContext, 0, pluginDetailsIntent(plugin),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mDownloadNotification.contentIntent = pendingIntent;
            notificationManager.notify(plugin.getID().hashCode(),
                    mDownloadNotification);

            // At 100 the notification just posted is removed at once, since the download has
            // finished.
            if (progress == 100) {
                notificationManager.cancel(plugin.getID().hashCode());
            }
        }
    }

    public static void cancelDownload(PluginData plugin) {
        // Removes the download notification keyed by the hash of the plugin ID; if no such
        // notification is showing, the cancel changes nothing.
        notificationManager.cancel(plugin.getID().hashCode());
    }

    public static void notifyInstallSuccess(PluginData plugin) {
        // Skipped silently before initNotification or for a plugin with no name.
        if (mApplicationContext == null || plugin == null || TextUtils.isEmpty(plugin.getName())) {
            return;
        }
        Intent intent = pluginDetailsIntent(plugin);
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                mApplicationContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification noti = null;
        Bitmap bm = ((BitmapDrawable) PluginIconLoader.getIcon(plugin)).getBitmap();
        String msgDes = plugin.getName() + mStrInstallSuccessMsg;
        CharSequence title = mStrInstallSuccess;
        // Update downloads use the update title and text; either way the text is the plugin name
        // followed by the preloaded message.
        if (plugin.getIsUpdateDownload()) {
            msgDes =  plugin.getName() + mStrUpdateSuccessMsg;
            title = mStrUpdateSuccess;
        }
        // Honeycomb and later use the Builder; older platforms use the plain constructor and
        // setLatestEventInfo with the same title, text and intent.
        if (APIUtils.hasHoneycomb()) {
            noti = new Notification.Builder(mApplicationContext)
                    .setTicker(msgDes)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setLargeIcon(bm)
                    .setContentText(msgDes)
                    .setContentTitle(title)
                    .getNotification();
        } else {
            noti = new Notification(android.R.drawable.stat_sys_download_done, msgDes,
                    System.currentTimeMillis());
            noti.setLatestEventInfo(mApplicationContext, title, msgDes, pendingIntent);
        }

        noti.flags = Notification.FLAG_AUTO_CANCEL;
        // A fresh ID for each result keeps earlier results visible instead of replacing them.
        notificationManager.notify(++mNotifyID, noti);
    }

    /**
     * Same checks and build steps as notifyInstallSuccess, but with the error icon and the text
     * from getErrorString; it also removes the plugin's download notification.
     */
    public static void notifyInstallFail(int errorCode, PluginData plugin) {
        if (mApplicationContext == null || plugin == null || TextUtils.isEmpty(plugin.getName())) {
            return;
        }
        Intent intent = pluginDetailsIntent(plugin);
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                mApplicationContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification noti = null;
        Bitmap bm = ((BitmapDrawable) PluginIconLoader.getIcon(plugin)).getBitmap();
        String strDes = getErrorString(errorCode, plugin);
        CharSequence title = mStrInstallFail;
        if (plugin.getIsUpdateDownload()) {
            title = mStrUpdateFail;
        }

        if (APIUtils.hasHoneycomb()) {
            noti = new Notification.Builder(mApplicationContext)
                    .setTicker(strDes)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(android.R.drawable.stat_notify_error)
                    .setLargeIcon(bm)
                    .setContentText(strDes)
                    .setContentTitle(title)
                    .getNotification();
        } else {
            noti = new Notification(android.R.drawable.stat_notify_error, strDes,
                    System.currentTimeMillis());
            noti.setLatestEventInfo(mApplicationContext, title, strDes, pendingIntent);
        }
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(++mNotifyID, noti);
        notificationManager.cancel(plugin.getID().hashCode());
    }

    /**
     * Asks the user to start or resume a plugin download. The dialog is not cancelable, so it
     * closes only through one of its buttons, and each button answers the installer's control. The
     * activity must be a LightAppActivity, since the dialog is added to it.
     */
    public static void showInstallDialog(final Activity activity, final IPluginInstallerControl control,
            final PluginData plugin) {
        // The format string takes the plugin name; the update variant is chosen for update
        // downloads.
        String msg = String.format(activity.getString(plugin.getIsUpdateDownload() ? ResHelper
                .getStringByName("runtime_plugin_update_dlg_msg") : ResHelper
                .getStringByName("runtime_plugin_install_dlg_msg")),
                plugin.getName());
        final RuntimeDialog dialog = new RuntimeDialog(activity);
        dialog.setTitle(plugin.getIsUpdateDownload() ? ResHelper
                .getStringByName("runtime_plugin_update_dlg_title") : ResHelper
                        .getStringByName("runtime_plugin_install_dlg_title"));
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setNegativeButton(ResHelper
                .getStringByName("runtime_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        control.cancel();
                    }
                });

        dialog.setPositiveButton(ResHelper
                .getStringByName("runtime_confirm"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A paused download is resumed rather than confirmed anew; either way a
                        // long tip toast follows.
                        if (plugin.getStatus() == PluginData.STATUS.DOWNLOADPAUSE) {
                            control.resume();
                        } else {
                            control.confirm();
                        }
                        Toast.makeText(
                                activity,
                                activity.getString(ResHelper
                                        .getStringByName("runtime_plugin_install_background_running_tip")),
                                Toast.LENGTH_LONG).show();

                    }
                });
        dialog.show();
        ((LightAppActivity)activity).addDialog(dialog);
    }

    /**
     * All toast helpers use the application context, so they need no live activity, and they do
     * nothing for empty text or before initNotification.
     */
    public static void showToast(String str) {
        if (mApplicationContext == null || TextUtils.isEmpty(str)) {
            return;
        }
        Toast.makeText(mApplicationContext, str, Toast.LENGTH_LONG).show();
    }

    public static void showToast(CharSequence str) {
        if (mApplicationContext == null || TextUtils.isEmpty(str)) {
            return;
        }
        Toast.makeText(mApplicationContext, str, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(String str) {
        if (mApplicationContext == null || TextUtils.isEmpty(str)) {
            return;
        }
        Toast.makeText(mApplicationContext, str, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessToast(PluginData plugin) {
        if (mApplicationContext == null || plugin == null || TextUtils.isEmpty(plugin.getName())) {
            return;
        }
        // The message is the plugin name followed by the install or update success text.
        String str = plugin.getName()
                + (plugin.getIsUpdateDownload() ? mStrUpdateSuccessMsg
                        : mStrInstallSuccessMsg);
        showToast(str);
    }

    /**
     * Shows the dialog on the given activity, which must be a LightAppActivity; the single button
     * has no listener of its own.
     */
    public static void showErrorDialog(Activity activity, int errorCode, PluginData plugin) {
        if (plugin == null || TextUtils.isEmpty(plugin.getName())) {
            return;
        }
        final RuntimeDialog dialog = new RuntimeDialog(activity);
        dialog.setTitle(plugin.getIsUpdateDownload() ? mStrUpdateFail : mStrInstallFail);
        dialog.setMessage(getErrorString(errorCode, plugin));
        dialog.setPositiveButton(mStrIknow, null);
        dialog.show();
        ((LightAppActivity)activity).addDialog(dialog);
    }

    /**
     * Maps a message code to a toast; only SHOW_DOWNLOADING is known, and other codes show
     * nothing.
     */
    public static void showToast(int id) {
        switch (id) {
            case SHOW_DOWNLOADING:
                showToast(mStrDownloading);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the error text as prefix, then plugin name, then the install or update failure
     * message; for example, a lack of storage gives the storage prefix, the name and the failure
     * text. A network timeout uses the timeout text alone, and any unknown code falls back to the
     * unknown-error prefix.
     */
    private static String getErrorString(int error, PluginData plugin) {
        String str = null;
        String pluginName = plugin.getName();
        CharSequence msg = mStrInstallFailMsg;
        if (plugin.getIsUpdateDownload()) {
            msg = mStrUpdateFailMsg;
        }
        switch (error) {
            case ERROR_SDCARD_LACK_STORAGE:
                str = mStrErrorSdcardLackStorage + pluginName + msg;
                break;
            case ERROR_NETWORK_TIMEOUT:
                // Concatenating with an empty string turns the CharSequence into a String.
                str = "" + mStrErrorNetworkTimeout;
                break;
            case ERROR_DOWNLOAD_PLUGIN_NOT_EXIST:
                str = mStrErrorDownloadPluginNotExist + pluginName + msg;
                break;
            default:
                str = mStrErrorUnknown + pluginName + msg;
                break;
        }
        return str;
    }
}
