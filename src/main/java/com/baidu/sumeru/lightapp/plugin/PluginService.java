/*
 * Runs a message-driven plugin service: clients send request codes through a Messenger, and the
 * service coordinates download, update, uninstall, load, dump and pushed-plugin bookkeeping.
 * onCreate may first start a socket server or join an existing one, then starts a HandlerThread
 * whose ServiceHandler dispatches each request. Handlers store the requester's reply Messenger in
 * static observer maps keyed by PluginObserver (plugin name, version, host version code) and hand
 * the work to PluginDownloader or PluginUpdater. The static notify and on* methods update
 * PluginRegistry status and send replies to the stored Messengers, usually dropping those
 * observers afterwards. Most registry calls return a bit mask that decides which plugin lists each
 * reply carries.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.permission.PermissionManager;
import com.baidu.sumeru.lightapp.plugin.PluginServiceUtils.PluginObserver;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.service.PluginServiceBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class PluginService implements PluginServiceBridge {

	public static final String TAG = PluginService.class.getSimpleName();

	/**
	 * Request codes that ServiceHandler dispatches on. Some are also reused as the
	 * "downloadStatus" value in status replies; for example, notifyPluginPaused reports
	 * MSG_UPDATE_PLUGIN.
	 */
	public static final int MSG_GET_PLUGIN_DATA = 2001;
	public static final int MSG_DOWNLOAD_PLUGIN = 2002;
	public static final int MSG_UPDATE_PLUGIN = 2003;
	public static final int MSG_CANCEL_DOWNLOAD = 2004;
	public static final int MSG_PAUSE_DOWNLOAD = 2005;
	public static final int MSG_GET_PLUGIN_INFO = 2006;
	public static final int MSG_RESUME_DOWNLOAD = 2007;
	public static final int MSG_TRY_DUMP_PLUGIN = 2008;
	public static final int MSG_CHECK_PLUGIN_DUMP_TIME_OUT = 2009;
	public static final int MSG_UNINSTALL_PLUGIN = 2010;
	public static final int MSG_PLUGIN_DUMP_OK = 2011;
	public static final int MSG_UPDATE_PERMISSION = 2012;
	public static final int MSG_LOAD_PLUGIN_RESULT = 2013;
	public static final int MSG_CLEAR_DOWNLOADING_PLUGIN = 2014;
	public static final int MSG_PLUGIN_VERIFY_FAILED = 2015;
	public static final int MSG_CACEL_PERMISSION_AUTHORIZE = 2016;
	public static final int MSG_GET_PUSHED_PLUGIN_INFO = 2017;
	public static final int MSG_RECORD_PUSHED_PLUGIN_INFO = 2018;

	/**
	 * Delay in milliseconds between asking a client to dump a plugin and handleCheckDumpTimeout
	 * running for that same request.
	 */
	public static final int CHECK_PLUGIN_DUMP_TIME_OUT_MILISECONDS = 2000;

	/**
	 * Download types passed to PluginDownloader; a download restarted after a dump timeout always
	 * uses DOWNLOAD_TYPE_NORMAL.
	 */
	public static final int DOWNLOAD_TYPE_NORMAL = 0;
	public static final int DOWNLOAD_TYPE_UPDATE = 1;
	public static final int DOWNLOAD_TYPE_SILENT = 2;
	public static final int DOWNLOAD_TYPE_BUILT_IN = 3;

	public static final String ACTION = "com.baidu.sumeru.lightapp.plugin.service";

	public static final String UPDATE_BROADCAST_ACTION = "com.baidu.sumeru.lightapp.plugin.update.broadcast";
	public static final String UPDATE_BROADCAST_EXTRA = "update";

	/**
	 * Assigned in onCreate and kept static so the static callbacks and the handler share one
	 * instance.
	 */
	private static PluginDownloader downloader = null;
	/**
	 * Reply Messengers of clients waiting for download events, keyed by plugin name, version and
	 * host version code. onCreate wraps it in a synchronized map, so single get, put and remove
	 * calls are synchronized.
	 */
	private static Map<PluginObserver, Vector<Messenger>> downloadObservers = new HashMap<PluginObserver, Vector<Messenger>>();
	/**
	 * Filled by handleUninstall and drained by notifyPluginCanceled; unlike downloadObservers it
	 * is never wrapped.
	 */
	private static Map<PluginObserver, Vector<Messenger>> uninstallObservers = new HashMap<PluginObserver, Vector<Messenger>>();
	/**
	 * Names of plugins a client has been asked to dump; the entry is keyed by name only, so it
	 * covers every version and host version code of that plugin.
	 */
	private static Vector<String> dumpingPlugins = new Vector<String>();

	private static PluginUpdater updater = null;
	/**
	 * One pending update requester per host app id; a second request for the same host is ignored
	 * until sendUpdateResult removes the entry.
	 */
	private static Map<String, Messenger> updateObservers = new HashMap<String, Messenger>();
	private Context context;
	private Handler handler;

	public static final String META_KEY_VERSION = "verCode";
	public static final String META_KEY_ISPUBLIC = "isPluginPublic";
	/**
	 * Set only when the resolved config is shared.
	 */
	private PluginSocketConnection host = null;

	public PluginService(Context context) {
		this.context = context;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate() {
		LogUtils.d(TAG, "service callback: onCreate pkgName: " + context.getPackageName() + ", this: " + this);

		PluginClient.ClientConfig ccg = PluginServiceUtils.resolveServiceInfo(context);
		// In shared mode this instance tries to become the socket server; if startServer fails, it
		// connects as a client instead and checks that the running server belongs to this package
		// and service. A mismatch is only logged, and creation continues.
		if (ccg.isShared) {
			host = new PluginSocketConnection();
			PluginSocketConnection.setHostInfo(ccg);
			boolean s = host.startServer(context, ccg.server.address);
			if (!s) {
				PluginClient.ClientConfig actived = host.connectToServer(
						context, ccg.server.address);
				if (actived == null || !actived.packageName.equals(ccg.packageName)
						|| !actived.serviceName.equals(ccg.serviceName)) {
					LogUtils.e(TAG,
							"The plugin service onCreat failed for pkg %s, the active service pkg is %s",
							context.getPackageName(), actived == null ? null : actived.packageName);
				}
			}
		}

		// All requests are processed one at a time on this single background thread, so the
		// handler methods never run at the same time as each other.
		HandlerThread thread = new HandlerThread("PluginServiceHandler");
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		handler = new ServiceHandler(thread.getLooper());
		PluginServiceUtils.init(context);

		downloader = PluginDownloader.getInstance(this);
		// The map is wrapped only here, so downloadObservers is a plain HashMap until the first
		// onCreate.
		downloadObservers = Collections.synchronizedMap(downloadObservers);
		updater = PluginUpdater.getInstance(this);

		LogUtils.e(TAG, "Hostinfo in framework: appId=%s", RuntimeFramework.getHostPackageName());
	}

	@Override
	public void onDestroy() {
		// Pending download observers are told their plugin is uninstalled before all shared state
		// is cleared.
		LogUtils.d(TAG, "service callback: onDestroy! free memory!");
		downloader.onPluginServiceDestroy();
		// The keys are copied first because notifyPluginUninstalled removes entries from
		// downloadObservers, and removing while iterating the live key set would break the
		// iteration.
		Iterator<PluginObserver> iter = new ArrayList<PluginObserver>(downloadObservers.keySet()).iterator();
		while (iter != null && iter.hasNext()) {
			PluginObserver observer = iter.next();
			notifyPluginUninstalled(observer.getName(), observer.getVersion(),
					observer.getVersionCode());
		}
		downloadObservers.clear();
		uninstallObservers.clear();
		dumpingPlugins.clear();
		updateObservers.clear();
		// The registry is destroyed only after the notifications above, because those
		// notifications read it to build their plugin lists.
		PluginRegistry.destroy();
		if (host != null) {
			host.closeClient();
		}
	}

	/**
	 * On success the plugin is recorded as installed; on failure it is marked UNINSTALLED. Either
	 * way, the returned flags select the lists sent in reply 1013. The reply goes only to the
	 * given messenger, not to observers. That messenger must be non-null, because only
	 * RemoteException is caught.
	 */
	static void notifyPluginLoaded(String plgName, String version,
			String versionCode, boolean isSucc, Messenger messenger) {
		LogUtils.d(TAG, "onPluginLoaded plgName: " + plgName + ", isSucc: "
				+ isSucc);
		int flags = 0;
		if (isSucc) {
			flags = PluginRegistry.addInstalledInfo(plgName, version,
					versionCode, plgName);
		} else {
			flags = PluginRegistry.setPluginDataStatus(plgName, version,
					versionCode, PluginData.STATUS.UNINSTALLED);
		}

		Message msg = Message.obtain(null, 1013);
		Bundle bundle = new Bundle();
		bundle.putString("id", plgName);
		bundle.putBoolean("downloadResult", isSucc);
		putPluginLists(bundle, flags, versionCode);
		msg.setData(bundle);
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the plugin DOWNLOADING and reports MSG_GET_PLUGIN_DATA to its download observers. The
	 * observers stay registered.
	 */
	static void notifyPluginDownloading(String plgName, String version,
			String versionCode) {
		int flags = PluginRegistry.setPluginDataStatus(plgName, version,
				versionCode, PluginData.STATUS.DOWNLOADING);
		Vector<Messenger> observers = downloadObservers.get(new PluginObserver(
				plgName, version, versionCode));
		notifyObservers(plgName, versionCode, MSG_GET_PLUGIN_DATA, flags,
				observers);
	}

	/**
	 * Marks the plugin INSTALLING and reports MSG_GET_PLUGIN_INFO as the status.
	 */
	static void notifyPluginInstalling(String plgName, String version,
			String versionCode) {
		int flags = PluginRegistry.setPluginDataStatus(plgName, version,
				versionCode, PluginData.STATUS.INSTALLING);
		Vector<Messenger> observers = downloadObservers.get(new PluginObserver(
				plgName, version, versionCode));
		notifyObservers(plgName, versionCode, MSG_GET_PLUGIN_INFO, flags,
				observers);
	}

	/**
	 * Marks the plugin DOWNLOADWAIT and reports MSG_PAUSE_DOWNLOAD as the status.
	 */
	static void notifyPluginWaiting(String plgName, String version,
			String versionCode) {
		int flags = PluginRegistry.setPluginDataStatus(plgName, version,
				versionCode, PluginData.STATUS.DOWNLOADWAIT);
		Vector<Messenger> observers = downloadObservers.get(new PluginObserver(
				plgName, version, versionCode));
		notifyObservers(plgName, versionCode, MSG_PAUSE_DOWNLOAD, flags,
				observers);
	}

	/**
	 * Marks the plugin DOWNLOADPAUSE and reports MSG_UPDATE_PLUGIN as the status.
	 */
	static void notifyPluginPaused(String plgName, String version,
			String versionCode) {
		int flags = PluginRegistry.setPluginDataStatus(plgName, version,
				versionCode, PluginData.STATUS.DOWNLOADPAUSE);
		Vector<Messenger> observers = downloadObservers.get(new PluginObserver(
				plgName, version, versionCode));
		notifyObservers(plgName, versionCode, MSG_UPDATE_PLUGIN, flags,
				observers);
	}

	/**
	 * Reports MSG_DOWNLOAD_PLUGIN as the status, then removes the observers, so later events for
	 * this key reach nobody until a client registers again.
	 */
	static void notifyPluginUninstalled(String plgName, String version,
			String versionCode) {
		int flags = PluginRegistry.setPluginDataStatus(plgName, version,
				versionCode, PluginData.STATUS.UNINSTALLED);
		Vector<Messenger> observers = downloadObservers.get(new PluginObserver(
				plgName, version, versionCode));
		notifyObservers(plgName, versionCode, MSG_DOWNLOAD_PLUGIN, flags,
				observers);
		removeObserver(plgName, version, versionCode, downloadObservers);
	}

	/**
	 * Serves uninstall requesters rather than download observers: it removes the installed record
	 * and reports MSG_CANCEL_DOWNLOAD to the uninstallObservers entry, then drops it.
	 */
	static void notifyPluginCanceled(String plgName, String version,
			String versionCode) {
		int flags = PluginRegistry.removeInstalledInfo(plgName, version,
				versionCode);
		Vector<Messenger> observers = uninstallObservers
				.get(new PluginObserver(plgName, version, versionCode));
		notifyObservers(plgName, versionCode, MSG_CANCEL_DOWNLOAD, flags,
				observers);
		removeObserver(plgName, version, versionCode, uninstallObservers);
	}

	private static void notifyObservers(String plgName, String versionCode,
			int type, int flags, Vector<Messenger> observers) {
		// A null vector means nobody registered for this key, so nothing is sent.
		if (observers != null) {
			for (final Messenger messenger : observers) {
				sendDownloadStatus(messenger, plgName, versionCode, type, flags);
			}
		}
	}

	static void onDownloadComplete(final String plgName, final String version,
			final String versionCode, String path, 
			int type, String hostAppId) {
		// The type is replaced by the registry's corrected value, and that value is then used as
		// the flag mask for the lists in reply 1006.
		type = PluginRegistry.correctNeedInstallOrUpdatePluginDataLevel(plgName, version, versionCode, type, hostAppId);
		PluginDownloadResult dr = new PluginDownloadResult(
				PluginDownloadResult.STATUS.OK, plgName, path);
		Vector<Messenger> observers = downloadObservers.get(new PluginObserver(
				plgName, version, versionCode));
		notifyDownloadResult(observers, dr, type, versionCode);

		// Success ends the request: the observers are removed, any dump marker for the name is
		// cleared, and the name is removed from the pushed records.
		removeObserver(plgName, version, versionCode, downloadObservers);
		if (dumpingPlugins.contains(plgName)) {
			dumpingPlugins.remove(plgName);
		}
		PluginRegistry.removePushedPlugins(plgName);
	}

	static void onDownloadError(final String plgName, final String version,
			final String versionCode, int errorCode) {
		int flags = PluginRegistry.setPluginDataStatus(plgName, version,
				versionCode, PluginData.STATUS.UNINSTALLED);
		// Extra registry cleanup for two error codes; the OR merges its flag bits. For example,
		// status flags 1 combined with a returned 2 gives 3, so the installed and need-install
		// lists are both sent.
		switch (errorCode) {
		case 3003:
			flags |= PluginRegistry.removeNotExistPluginDataInNeedInstall(
					plgName, version, versionCode);
			break;
		case 3004:
			flags |= PluginRegistry.filterDuplicatePlugins(plgName, version,
					versionCode);
			break;
		}

		PluginDownloadResult dr = new PluginDownloadResult(plgName, errorCode);
		Vector<Messenger> observers = downloadObservers.get(new PluginObserver(
				plgName, version, versionCode));
		notifyDownloadResult(observers, dr, flags, versionCode);

		removeObserver(plgName, version, versionCode, downloadObservers);
		if (dumpingPlugins.contains(plgName)) {
			dumpingPlugins.remove(plgName);
		}
		// Only error 3003 also clears the pushed record; other errors leave it in place.
		if (errorCode == 3003) {
			PluginRegistry.removePushedPlugins(plgName);
		}
	}

	/**
	 * Progress replies (code 1003) carry no plugin lists and never remove observers. A Throwable
	 * is caught for each messenger, so one failed send does not stop the others.
	 */
	static void notifyDownloadProgress(final String plgName, String version,
			String versionCode, int total, int current, float progress) {
		Vector<Messenger> observers = downloadObservers.get(new PluginObserver(
				plgName, version, versionCode));
		PluginDownloadResult p = new PluginDownloadResult(plgName, total,
				current, progress);
		if (observers != null) {
			for (final Messenger messenger : observers) {
				if (messenger != null) {
					try {
						Message msg = Message.obtain(null, 1003);
						Bundle bundle = new Bundle();
						bundle.putParcelable("downloadResult", p);
						msg.setData(bundle);
						messenger.send(msg);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * An available update is sent with arg1 = 1 and arg2 = -1, and the given lists are stored in
	 * the registry first.
	 */
	static void notifyUpdateAvailable(final String hostAppId,
			final String versionCode, ArrayList<PluginData> need_install,
			ArrayList<PluginData> need_update) {
		sendUpdateResult(true, hostAppId, versionCode,
				1, -1, need_install, need_update);
	}

	/**
	 * A failed or empty check is sent with arg1 = -1 and the error in arg2; nothing is stored in
	 * the registry.
	 */
	static void notifyUpdateResult(final String hostAppId,
			final String versionCode, int error) {
		sendUpdateResult(false, hostAppId, versionCode, -1, error, null, null);
	}

	private static void sendUpdateResult(boolean updatable,
			final String hostAppId, String versionCode, int available,
			int error, ArrayList<PluginData> need_install,
			ArrayList<PluginData> need_update) {
		// The lists are recorded before the reply is built, so the mask of 7 below sends the new
		// need-install and need-update lists.
		if (updatable) {
			PluginRegistry.addUpdateInfo(
					PluginRegistry.RegistryType.NeedInstall, versionCode,
					need_install);
			PluginRegistry.addUpdateInfo(
					PluginRegistry.RegistryType.NeedUpdate, versionCode,
					need_update);
		}
		try {
			Message msg = Message.obtain(null, 1007, available, error);

			Bundle bundle = new Bundle();
			// 7 = installed | need install | need update
			putPluginLists(bundle, 7, versionCode);
			msg.setData(bundle);

			// If the requester for this host was already removed, or was never stored, no message
			// is sent.
			Messenger old = updateObservers.get(hostAppId);
			if (old != null) {
				old.send(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// The entry is removed even when the send fails, which lets the same host start a new
		// update request.
		updateObservers.remove(hostAppId);
		System.out
				.println("PluginService  update finished updater size after remove: "
						+ updateObservers.size());
	}

	/**
	 * Sends reply 1006 with the result parcel, plus the lists selected by flags, to every non-null
	 * observer.
	 */
	private static void notifyDownloadResult(Vector<Messenger> observers,
			Parcelable p, int flags, String hostVersionCode) {
		if (observers != null) {
			for (final Messenger messenger : observers) {
				if (messenger != null) {
					try {
						Message msg = Message.obtain(null, 1006);
						Bundle bundle = new Bundle();
						bundle.putParcelable("downloadResult", p);
						putPluginLists(bundle, flags, hostVersionCode);
						msg.setData(bundle);
						messenger.send(msg);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sends status reply 1010 with the plugin id, the status code in "downloadStatus" and the
	 * lists selected by flags. Any Throwable from sending is only printed.
	 */
	private static void sendDownloadStatus(final Messenger messenger,
			final String plgId, String versionCode, int type, int flags) {
		if (messenger != null) {
			try {
				Message msg = Message.obtain(null, 1010);
				Bundle bundle = new Bundle();
				bundle.putString("id", plgId);
				bundle.putInt("downloadStatus", type);
				putPluginLists(bundle, flags, versionCode);
				msg.setData(bundle);
				messenger.send(msg);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * The Vector accepts duplicates, so a Messenger registered twice for one key is stored twice
	 * and receives each event twice.
	 */
	static void addObserver(String id, String version,
			String hostVersionCode, Messenger messaner,
			Map<PluginObserver, Vector<Messenger>> observers) {
		PluginObserver observer = new PluginObserver(id, version,
				hostVersionCode);
		if (!observers.containsKey(observer)) {
			Vector<Messenger> messengers = new Vector<Messenger>();
			messengers.add(messaner);
			observers.put(observer, messengers);
		} else {
			observers.get(observer).add(messaner);
		}
	}

	/**
	 * After the registry's need-install version is corrected, waiting observers move from the old
	 * version key to the new one. For example, observers under (p, 1.0, 5) move to (p, 1.1, 5),
	 * and are appended if that key already has observers.
	 */
	static void replaceObserverVersion(String plgName, String version,
			String versionCode, String update_version) {
		PluginRegistry.correctNeedInstallPluginVersion(plgName, version,
				versionCode, update_version);
		PluginObserver key = new PluginObserver(plgName, version, versionCode);
		if (downloadObservers.containsKey(key)) {
			Vector<Messenger> old = downloadObservers.remove(key);
			if (old == null) {
				LogUtils.e(TAG,
						"Failed to remove the old version plg %s' key from download observer",
						plgName);
			} else {
				key = new PluginObserver(plgName, update_version, versionCode);
				if (downloadObservers.containsKey(key)) {
					downloadObservers.get(key).addAll(old);
				} else {
					downloadObservers.put(key, old);
				}
			}
		}
	}

	private static void removeObserver(String plgName, String version,
			String versionCode, Map<PluginObserver, Vector<Messenger>> observers) {
		PluginObserver observer = new PluginObserver(plgName, version,
				versionCode);
		// The vector is emptied before removal, so any caller still holding it sees no messengers.
		Vector<Messenger> vt = observers.get(observer);
		if (vt != null) {
			vt.clear();
		}

		observers.remove(observer);
		LogUtils.d(TAG,
				"remove plugin: %s, version: %s, hostVersionCode: %s. and observer size after remove is: %d",
				plgName, version, versionCode, observers.size());
	}

	/**
	 * Bit 1 adds "installed", bit 2 adds "needInstall" and bit 4 adds "needUpdate", each filtered
	 * by the host version code. For example, flag 5 adds the installed and need-update lists, and
	 * flag 0 adds no keys at all.
	 */
	private static void putPluginLists(Bundle bundle, int flag,
			String hostVersionCode) {
		ArrayList<PluginData> installed = null;
		if ((flag & 1) != 0) {
			installed = PluginRegistry.getAllInstalled(hostVersionCode);
		}
		ArrayList<PluginData> need_install = null;
		if ((flag & 2) != 0) {
			need_install = PluginRegistry.getAllNeedInstall(hostVersionCode);
		}
		ArrayList<PluginData> need_update = null;
		if ((flag & 4) != 0) {
			need_update = PluginRegistry.getAllNeedUpdate(hostVersionCode);
		}

		if (installed != null) {
			bundle.putParcelableArrayList("installed", installed);
		}
		if (need_install != null) {
			bundle.putParcelableArrayList("needInstall", need_install);
		}
		if (need_update != null) {
			bundle.putParcelableArrayList("needUpdate", need_update);
		}
	}

	private static void sendDownloadResult(final Messenger messenger,
			Parcelable p) {
		if (messenger != null) {
			try {
				Message msg = Message.obtain(null, 1003);
				Bundle bundle = new Bundle();
				bundle.putParcelable("downloadResult", p);
				msg.setData(bundle);
				messenger.send(msg);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Non-static, so it can reach context and the handler field; each handler method reads its
	 * arguments from msg.getData() and replies through msg.replyTo.
	 */
	private final class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			if (msg == null)
				return;
			switch (msg.what) {
			case MSG_DOWNLOAD_PLUGIN:
				handleDownload(msg);
				break;
			case MSG_UPDATE_PLUGIN:
				handleUpdate(msg);
				break;
			case MSG_UNINSTALL_PLUGIN:
				handleUninstall(msg);
				break;
			case MSG_PAUSE_DOWNLOAD:
				handlePauseDownload(msg);
				break;
			case MSG_RESUME_DOWNLOAD:
				handleResumeDownload(msg);
				break;
			case MSG_CANCEL_DOWNLOAD:
				handleCancelDownload(msg);
				break;
			case MSG_GET_PLUGIN_INFO:
				handleGetPluginInfo(msg);
				break;
			case MSG_CACEL_PERMISSION_AUTHORIZE:
				handleCancelAuthorize(msg);
				break;
			case MSG_LOAD_PLUGIN_RESULT: /* plugin load result */
				handleLoadResult(msg);
				break;
			case MSG_TRY_DUMP_PLUGIN: /* ask the client to dump the plugin */
				handleTryDump(msg);
				break;
			case MSG_CHECK_PLUGIN_DUMP_TIME_OUT: /* plugin dump timeout */
				handleCheckDumpTimeout(msg);
				break;
			case MSG_PLUGIN_DUMP_OK: /* plugin dump complete */
				handleDumpOk(msg);
				break;
			case MSG_UPDATE_PERMISSION:
				PermissionManager.getInstance(context).updatePermission(msg);
				break;
			case MSG_CLEAR_DOWNLOADING_PLUGIN:
				handleClearDownloading(msg);
				break;
			case MSG_PLUGIN_VERIFY_FAILED:
				handleRemoveInstalledInfo(msg);
				break;
			case MSG_GET_PUSHED_PLUGIN_INFO:
				handleGetPushedPlugins(msg);
				break;
			case MSG_RECORD_PUSHED_PLUGIN_INFO:
				handleRecordPushedPlugins(msg);
				break;
			default:
				break;
			}
		}

		/**
		 * The observer is registered before deciding, so when the plugin is being dumped it stays
		 * registered. handleCheckDumpTimeout later finds it and starts a normal download.
		 */
		private void handleDownload(Message msg) {
			Bundle data = msg.getData();

			String plgName = data.getString("id");
			String version = data.getString("version");
			int type = data.getInt("downloadType");
			String hostAppId = data.getString("hostAppid");
			String versionCode = data.getString("versionCode");
			addObserver(plgName, version, versionCode, msg.replyTo,
					downloadObservers);
			LogUtils.d(
					TAG,
					"download plugin " + plgName + ", version: " + version
							+ ", hostVersionCode: " + versionCode);

			// While a dump is in progress no download starts; the requester instead gets a
			// progress message of 100/100 with progress 0.
			if (!dumpingPlugins.contains(plgName)) {
				if (version == null) {
					version = "";
				}
				downloader.newPluginDownload(hostAppId, versionCode, plgName,
						version, type);
			} else {
				notifyDownloadProgress(plgName, version, versionCode, 100,
						100, 0);
			}
		}

		/**
		 * Only the first request for a host app id starts an update; later ones are just logged,
		 * and those requesters get no reply of their own.
		 */
		private void handleUpdate(Message msg) {
			Bundle data = msg.getData();
			String hostAppId = data.getString("hostAppid");
			String versionCode = data.getString("versionCode");
			if (!updateObservers.containsKey(hostAppId)) {
				updateObservers.put(hostAppId, msg.replyTo);
				System.out.println("PluginService addPluginUpdateObserver size: "
						+ updateObservers.size());
				updater.newUpdate(hostAppId, versionCode);
			} else {
				System.out.println("updating hostappid: " + hostAppId
						+ ", msg.replyTo: " + msg.replyTo + ", messenger: "
						+ updateObservers.get(hostAppId));
			}
		}

		/**
		 * The reply does not come from here; it arrives through notifyPluginCanceled to the
		 * registered uninstall observer.
		 */
		private void handleUninstall(Message msg) {
			Bundle data = msg.getData();
			String plgId = data.getString("id");
			String version = data.getString("version");
			String hostVersionCode = data.getString("versionCode");
			addObserver(plgId, version, hostVersionCode, msg.replyTo,
					uninstallObservers);
			downloader.uninstallPlugin(plgId, version, hostVersionCode);
		}

		/**
		 * Pause, resume and cancel register no observer and send no direct reply to the requester.
		 */
		private void handlePauseDownload(Message msg) {
			Bundle data = msg.getData();
			String plgName = data.getString("id");
			String version = data.getString("version");
			String hostVersionCode = data.getString("versionCode");
			downloader.pausePluginDownloadTask(plgName, version,
					hostVersionCode);
		}

		private void handleResumeDownload(Message msg) {
			Bundle data = msg.getData();
			String plgName = data.getString("id");
			String version = data.getString("version");
			String hostVersionCode = data.getString("versionCode");
			downloader.resumePluginDownloadTask(plgName, version,
					hostVersionCode);
		}

		private void handleCancelDownload(Message msg) {
			Bundle data = msg.getData();
			String plgName = data.getString("id");
			String version = data.getString("version");
			String hostVersionCode = data.getString("versionCode");
			downloader.cancelPluginDownloadTask(plgName, version,
					hostVersionCode);
		}

		/**
		 * Replies with code 1009 and all three lists for the given host version code.
		 */
		private void handleGetPluginInfo(Message msg) {
			Bundle data = msg.getData();
			String hostVersionCode = data.getString("versionCode");
			Message replyMsg = Message.obtain(null, 1009);
			Bundle bundle = new Bundle();
			// 7 = installed | need install | need update
			putPluginLists(bundle, 7, hostVersionCode);
			replyMsg.setData(bundle);
			try {
				msg.replyTo.send(replyMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Marks the plugin UNINSTALLED and replies only to the requester, with MSG_DOWNLOAD_PLUGIN
		 * as the status.
		 */
		private void handleCancelAuthorize(Message msg) {
			Bundle data = msg.getData();
			String plgName = data.getString("id");
			String version = data.getString("version");
			String hostVersionCode = data.getString("versionCode");
			int level = PluginRegistry.setPluginDataStatus(plgName, version,
					hostVersionCode, PluginData.STATUS.UNINSTALLED);
			sendDownloadStatus(msg.replyTo, plgName, hostVersionCode,
					MSG_DOWNLOAD_PLUGIN, level);
		}

		private void handleLoadResult(Message msg) {
			Bundle data = msg.getData();
			String plgName = data.getString("id");
			String version = data.getString("version");
			String hostVersionCode = data.getString("versionCode");
			boolean isSuccess = data.getBoolean("loadResult");

			notifyPluginLoaded(plgName, version, hostVersionCode, isSuccess, msg.replyTo);
		}

		private void handleTryDump(Message msg) {
			Bundle data = msg.getData();
			String plgName = data.getString("id");
			String version = data.getString("version");
			String versionCode = data.getString("versionCode");
			// A dump starts only if none is already running for this name and nobody is waiting to
			// download this exact key.
			if (!dumpingPlugins.contains(plgName)) {
				if (!downloadObservers.containsKey(new PluginObserver(plgName, version, versionCode))) {
					dumpingPlugins.add(plgName);

					/* tell the client to start dumping the plugin */
					Message replyMsg = Message.obtain(null, 1011);
					// The client receives its own request bundle back with code 1011. The same
					// bundle is attached to the delayed timeout check, so that check sees the same
					// id, version and codes.
					replyMsg.setData(data);
					try {
						msg.replyTo.send(replyMsg);
					} catch (RemoteException e) {
						LogUtils.e(TAG, "send start dump failed:");
						e.printStackTrace();
					}
					LogUtils.d(TAG, "inform to dump plugin " + plgName);

					/* check dump timeout after short time */
					Message meessageReply = Message
							.obtain(handler,
									PluginService.MSG_CHECK_PLUGIN_DUMP_TIME_OUT);
					meessageReply.setData(data);
					handler.sendMessageDelayed(
							meessageReply,
							PluginService.CHECK_PLUGIN_DUMP_TIME_OUT_MILISECONDS);
				}
			}
		}

		/**
		 * Runs 2000 ms after a dump request. A plugin that is still not installed loses its dump
		 * marker; a finished dump has already been cleared by handleDumpOk.
		 */
		private void handleCheckDumpTimeout(Message msg) {
			Bundle data = msg.getData();
			String plgName = data.getString("id");
			String version = data.getString("version");
			String hostAppId = data.getString("hostAppid");
			String versionCode = data.getString("versionCode");

			if (!PluginRegistry.isPluginInstalled(plgName, version,
					versionCode) && dumpingPlugins.contains(plgName)) {
				dumpingPlugins.remove(plgName);
			}
			// Separately, any download observer that registered during the dump gets a normal
			// download started, even if the plugin is now installed.
			if (downloadObservers.containsKey(new PluginObserver(plgName, version, 
					versionCode))) {
				downloader.newPluginDownload(hostAppId, versionCode, plgName,
						version, DOWNLOAD_TYPE_NORMAL);
			}
		}

		/**
		 * Clears the dump marker and records the plugin as built in for the host app id from the
		 * request bundle.
		 */
		private void handleDumpOk(Message msg) {
			Bundle data = msg.getData();
			String plgName = data.getString("id");
			String version = data.getString("version");
			String hostAppId = data.getString("hostAppid");
			String versionCode = data.getString("versionCode");

			if (dumpingPlugins.contains(plgName)) {
				dumpingPlugins.remove(plgName);
			}
			PluginRegistry.addBuiltinPlugin(plgName, hostAppId);
		}

		/**
		 * Removes the installed record and replies with code 1015, carrying the lists selected by
		 * the returned flags.
		 */
		private void handleRemoveInstalledInfo(Message msg) {
			Bundle data = msg.getData();
			String plgName = data.getString("id");
			String version = data.getString("version");
			String hostVersionCode = data.getString("versionCode");
			int flags = PluginRegistry.removeInstalledInfo(plgName, version,
					hostVersionCode);
			Message replyMsg = Message.obtain(null, 1015);
			Bundle bundle = new Bundle();
			bundle.putString("id", plgName);
			putPluginLists(bundle, flags, hostVersionCode);
			replyMsg.setData(bundle);
			try {
				msg.replyTo.send(replyMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The registry's returned flags are ignored here, so reply 1014 carries only the id and no
		 * lists.
		 */
		private void handleClearDownloading(Message msg) {
			Bundle data = msg.getData();
			String plgId = data.getString("id");
			String version = data.getString("version");
			String versionCode = data.getString("versionCode");

			PluginRegistry.setPluginDataStatus(plgId, version, versionCode,
					PluginData.STATUS.UNINSTALLED);
			Message replyMsg = Message.obtain(null, 1014);
			Bundle bundle = new Bundle();
			bundle.putString("id", plgId);
			replyMsg.setData(bundle);
			try {
				msg.replyTo.send(replyMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Replies with code 1016 and the registry's pushed records stored as a Serializable under
		 * "pushed".
		 */
		private void handleGetPushedPlugins(Message msg) {
			Message replyMsg = Message.obtain(null, 1016);
			Bundle bundle = new Bundle();
			bundle.putSerializable(
					"pushed",
					PluginRegistry.getAllPushedPlugins());
			replyMsg.setData(bundle);
			try {
				msg.replyTo.send(replyMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		private void handleRecordPushedPlugins(Message msg) {
			Bundle bd = msg.getData();
			// The "pushed" value must be a HashMap, or the cast throws ClassCastException on the
			// handler thread.
			PluginRegistry.recordPushedPlugins((HashMap) bd
					.getSerializable("pushed"));
		}
	}

	private static void unusedHookG() {
    }

    private static void unusedHookH() {
    }
}
