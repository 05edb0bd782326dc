/*
 * Sends each request to the plugin service as a Message over a Messenger, with a bundle of plugin
 * id, version and host fields; replies arrive on a handler on the main thread. Requests made
 * before the service connects are queued in pendingMessages, bind() starts a single bind, and
 * onServiceConnected flushes the queue in order. Every reply first refreshes the PluginCenterInfo
 * lists from its bundle. It is then routed by its what code to the plugin's installer, to
 * PluginCenter's update result, or to a task that dumps a builtin plugin from assets and then
 * downloads it.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.android.silentloader.AssetFile;
import com.baidu.android.silentloader.FileDumper;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.gui.api.PluginCenter;
import com.baidu.sumeru.lightapp.permission.AppInfoParser;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.service.PluginServiceProxy;
import com.baidu.sumeru.nuwa.IPluginInstaller;
import com.baidu.sumeru.nuwa.IPluginManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Client side of the plugin service (PluginServiceProxy, bound by explicit intent): sends the
 * download/update/uninstall requests, queueing them until the service is bound, and hands the
 * replies to the plugin installers, the plugin center lists and the update listener.
 */
public class PluginClient {

    static final String TAG = "PluginClient";

    /** version the builtin plugins are dumped under */
    private static final String BUILTIN_PLUGIN_VERSION = "1.0.0.1";

    private static PluginClient sInstance = null;
    /**
     * Cache of asset lookups by plugin id, shared by all callers and guarded by locking on the map
     * itself.
     */
    private static final HashMap<String, Boolean> sBuiltinPlugins = new HashMap<String, Boolean>();

    public static class Version {
        public final int major;
        public final int minor;
        public final String versionName;

        public Version(int major, int minor) {
            this.major = major;
            this.minor = minor;
            // Example: Version(1, 2) has versionName "1.2".
            this.versionName = major + "." + minor;
        }
    }

    public static class ClientIndex {
        public final int address;
        public final int index;

        public ClientIndex(int address, int index) {
            this.address = address;
            this.index = index;
        }
    }

    /**
     * The plugin service a host declares. Its readers name the same values differently: the
     * service class is serviceName and className, the public flag isPluginPublic, isShared and
     * isVersioned, the version version and versionInfo.
     */
    public static class ClientConfig {
        public final String packageName;
        public final String serviceName;
        public final String className;
        public final Version version;
        public final Version versionInfo;
        public final ClientIndex server;
        public final boolean isPluginPublic;
        public final boolean isShared;
        public final boolean isVersioned;

        public ClientConfig(String packageName, String serviceName, Version version, boolean isPublic) {
            this(packageName, serviceName, version, null, isPublic);
        }

        public ClientConfig(String packageName, String serviceName, ClientIndex server, boolean isPublic) {
            this(packageName, serviceName, null, server, isPublic);
        }

        /**
         * Both public constructors route here with either version or server left null; each group
         * of paired fields is always set to the same value.
         */
        private ClientConfig(String packageName, String serviceName, Version version, ClientIndex server,
                boolean isPublic) {
            this.packageName = packageName;
            this.serviceName = serviceName;
            this.className = serviceName;
            this.version = version;
            this.versionInfo = version;
            this.server = server;
            this.isPluginPublic = isPublic;
            this.isShared = isPublic;
            this.isVersioned = isPublic;
        }
    }

    final Context context;
    private IPluginManager pluginManager = null;
    private final HashMap<String, IPluginInstaller> installers = new HashMap<String, IPluginInstaller>();
    /**
     * Ids with a download or install in progress. They are added when a download is requested and
     * removed on the download result, on a cancel status, or when permission authorization is
     * cancelled.
     */
    private final Set<String> ongoing = new HashSet<String>();
    /**
     * Messages waiting for the service connection, sent first-in first-out once it connects.
     */
    private final LinkedList<Message> pendingMessages = new LinkedList<Message>();
    private Messenger service = null;
    /**
     * True while a bindService call is in flight, so that repeated sends start only one bind.
     */
    private boolean binding = false;
    /**
     * Replies are handled on the main looper, so the handler code runs on the UI thread whatever
     * thread sent the request.
     */
    private final Messenger replyMessenger = new Messenger(new ReplyHandler(Looper.getMainLooper()));

    private final ServiceConnection connection = new Connection();

    private final class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (PluginClient.this) {
                // Cleared first, so that a later disconnect or send failure can bind again.
                binding = false;
                if (binder == null) {
                    LogUtils.e(TAG, "plugin service bound without a binder");
                    return;
                }
                service = new Messenger(binder);
                // send re-queues a message and clears service when delivery fails, so the service
                // check stops the flush instead of looping on the same message; the rest wait for
                // the next connection.
                while (service != null && !pendingMessages.isEmpty()) {
                    send(pendingMessages.removeFirst());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (PluginClient.this) {
                // Later requests then queue and trigger a new bind.
                service = null;
            }
        }
    }

    private PluginClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PluginClient getInstance(Context context) {
        // The context is used only on the first call.
        if (sInstance == null) {
            sInstance = new PluginClient(context);
        }
        return sInstance;
    }

    /** builtin plugins ship as asset plugins/<id>.plg */
    public static boolean isBuiltinPlugin(String id) {
        synchronized (sBuiltinPlugins) {
            Boolean builtin = sBuiltinPlugins.get(id);
            // Without a client there is no context to read assets, so the answer is false and
            // nothing is cached; the lookup runs again once a client exists.
            if (builtin == null && sInstance != null) {
                try {
                    // Only the asset's existence matters; the stream is closed at once.
                    InputStream in = sInstance.context.getAssets().open("plugins/" + id + ".plg");
                    in.close();
                    builtin = true;
                } catch (Exception e) {
                    builtin = false;
                }
                sBuiltinPlugins.put(id, builtin);
            }
            return builtin != null && builtin;
        }
    }

    public synchronized void setPluginManager(IPluginManager manager) {
        // Existing installers are told about the new manager; ones created later get it through
        // createInstaller.
        pluginManager = manager;
        for (IPluginInstaller installer : installers.values()) {
            installer.updatePluginManager(manager);
        }
    }

    /** the installer of a plugin, made once by the plugin manager; null before there is one */
    public synchronized IPluginInstaller getInstaller(String id) {
        IPluginInstaller installer = installers.get(id);
        if (installer == null && pluginManager != null) {
            // Created once per id and cached, so later calls return the same installer.
            installer = pluginManager.createInstaller(pluginManager, id, null);
            installers.put(id, installer);
        }
        return installer;
    }

    public void downloadPlugin(IPluginInstaller installer) {
        String id = installer.getPluginName();
        PluginData data = PluginCenterInfo.getPluginDataByID(id);
        // The version comes from the plugin center entry when one is known, otherwise from the
        // installer.
        Bundle bundle = createPluginBundle(id, data != null ? data.getVersion() : installer.getPluginVersion());
        putHostFields(bundle);
        // Builtin takes precedence over update: a plugin with a bundled asset is always requested
        // as builtin, even when its entry needs an update.
        int type = PluginService.DOWNLOAD_TYPE_NORMAL;
        if (isBuiltinPlugin(id)) {
            type = PluginService.DOWNLOAD_TYPE_BUILT_IN;
        } else if (data != null && data.getStatus() == PluginData.STATUS.NEEDUPDATE) {
            type = PluginService.DOWNLOAD_TYPE_UPDATE;
        }
        bundle.putInt("downloadType", type);
        synchronized (this) {
            // Marked ongoing before sending, so isPluginDownloadOrInstallOngoing is true while the
            // request still waits in the queue.
            ongoing.add(id);
        }
        sendRequest(PluginService.MSG_DOWNLOAD_PLUGIN, bundle);
    }

    public synchronized boolean isPluginDownloadOrInstallOngoing(String id) {
        return ongoing.contains(id);
    }

    public void notifyPluginInvalid(String id) {
        sendRequest(PluginService.MSG_PLUGIN_VERIFY_FAILED, pluginBundle(id));
    }

    public void setLoadPluginStatus(String id, boolean loaded) {
        Bundle bundle = pluginBundle(id);
        bundle.putBoolean("loadResult", loaded);
        sendRequest(PluginService.MSG_LOAD_PLUGIN_RESULT, bundle);
    }

    public void cancelPermissionAuthorize(String id) {
        synchronized (this) {
            // Clears the ongoing mark locally before the service is told.
            ongoing.remove(id);
        }
        sendRequest(PluginService.MSG_CACEL_PERMISSION_AUTHORIZE, pluginBundle(id));
    }

    public void cancelDownload(String id) {
        sendRequest(PluginService.MSG_CANCEL_DOWNLOAD, pluginBundle(id));
    }

    public void pauseDownload(String id) {
        sendRequest(PluginService.MSG_PAUSE_DOWNLOAD, pluginBundle(id));
    }

    public void resumeDownload(String id) {
        sendRequest(PluginService.MSG_RESUME_DOWNLOAD, pluginBundle(id));
    }

    public void uninstallPlugin(String id) {
        sendRequest(PluginService.MSG_UNINSTALL_PLUGIN, pluginBundle(id));
    }

    /** asks the server for the plugin lists; the answer goes to PluginCenter's listener */
    public void updatePlugin() {
        Bundle bundle = new Bundle();
        putHostFields(bundle);
        sendRequest(PluginService.MSG_UPDATE_PLUGIN, bundle);
    }

    static Bundle createPluginBundle(String id, String version) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("version", version);
        return bundle;
    }

    private Bundle pluginBundle(String id) {
        PluginData data = PluginCenterInfo.getPluginDataByID(id);
        // An unknown plugin is sent with an empty version.
        Bundle bundle = createPluginBundle(id, data != null ? data.getVersion() : "");
        putHostFields(bundle);
        return bundle;
    }

    private void putHostFields(Bundle bundle) {
        bundle.putString("hostAppid", context.getPackageName());
        bundle.putString("versionCode", GlobalConstants.VERSION_CODE_PLG);
    }

    private void sendRequest(int what, Bundle bundle) {
        Message msg = Message.obtain(null, what);
        msg.setData(bundle);
        // replyTo lets the service answer through ReplyHandler.
        msg.replyTo = replyMessenger;
        send(msg);
    }

    private synchronized void send(Message msg) {
        // Not connected: the message is queued and a bind is started; it goes out in
        // onServiceConnected.
        if (service == null) {
            pendingMessages.add(msg);
            bind();
            return;
        }
        try {
            service.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed send is treated as a lost connection: the message is re-queued at the end
            // of the queue and a new bind starts.
            service = null;
            pendingMessages.add(msg);
            bind();
        }
    }

    private void bind() {
        // binding stays true until onServiceConnected, so only one bind is outstanding; if
        // bindService returns false the flag stays false and the next send tries again.
        if (binding) {
            return;
        }
        Intent intent = new Intent(context, PluginServiceProxy.class);
        intent.setAction(PluginService.ACTION);
        binding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private synchronized IPluginInstaller installerOf(String id) {
        return id == null ? null : installers.get(id);
    }

    private final class ReplyHandler extends Handler {

        ReplyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Set before any parcelable is read, so the bundle's parcelables are unmarshalled with
            // the class loader that knows PluginData.
            data.setClassLoader(PluginData.class.getClassLoader());
            // Runs for every reply before dispatch, so the lists are current when installers and
            // listeners are called.
            syncPluginLists(data);
            switch (msg.what) {
            // Download progress: forwarded to the named plugin's installer, if one has been
            // created.
            case 1003: {
                PluginDownloadResult result = data.getParcelable("downloadResult");
                IPluginInstaller installer = result == null ? null : installerOf(result.getPluginName());
                if (installer != null) {
                    installer.onProgress(result.getFileDownloadSize(), result.getFileTotalSize(),
                            result.getFileDownloadSpeed());
                }
                break;
            }
            case 1006: {
                PluginDownloadResult result = data.getParcelable("downloadResult");
                if (result == null) {
                    break;
                }
                synchronized (PluginClient.this) {
                    // The handler runs on the main thread while requests may come from other
                    // threads, so ongoing is changed under the client's monitor.
                    ongoing.remove(result.getPluginName());
                }
                IPluginInstaller installer = installerOf(result.getPluginName());
                if (installer == null) {
                    break;
                }
                if (result.getStatus() == PluginDownloadResult.STATUS.OK) {
                    installer.onComplete(true);
                    // After a successful download, a permission check runs only if the installer
                    // asks for one, a manager is set, and the installer accepts the URL of the
                    // page now shown.
                    if (installer.needPermissionCheck() && pluginManager != null
                            && installer.checkUrl(AppInfoParser.getInstance().getCurrentUrl())) {
                        pluginManager.checkPermission(result.getPluginName(), installer.getBlendId(), false);
                    }
                } else {
                    installer.onError(result.getErrorCode());
                }
                break;
            }
            case 1010: {
                String id = data.getString("id");
                int status = data.getInt("downloadStatus");
                // Only a cancel status ends the ongoing state; other statuses just reach the
                // installer.
                if (status == PluginData.STATUS_PLUGIN_DOWNLOAD_CANCEL) {
                    synchronized (PluginClient.this) {
                        ongoing.remove(id);
                    }
                }
                IPluginInstaller installer = installerOf(id);
                if (installer != null) {
                    installer.onStatus(status);
                }
                break;
            }
            case 1007: {
                // arg1 == 1 is passed as the result flag and arg2 as the error code.
                PluginCenter.getInstance(context).onPluginUpdate(msg.arg1 == 1, msg.arg2);
                break;
            }
            case 1011: {
                // The dump runs on a new thread rather than on the main looper that delivers
                // replies.
                new Thread(new BuiltinPluginDumpTask(PluginClient.this, data)).start();
                break;
            }
            default:
                break;
            }
        }
    }

    private static final class BuiltinPluginDumpTask implements Runnable {

        final PluginClient client;
        /**
         * The reply bundle of the dump request; only its id is read.
         */
        final Bundle bundle;

        BuiltinPluginDumpTask(PluginClient client, Bundle bundle) {
            this.client = client;
            this.bundle = bundle;
        }

        @Override
        public final void run() {
            dumpBuiltinPlugin(client, bundle);
        }

        /**
         * Dumps asset plugins/<id>.plg into the built-in store path for the fixed version 1.0.0.1. The
         * bundle must carry "id".
         */
        private void dumpBuiltinPlugin(PluginClient client, Bundle bundle) {
            String pluginId = bundle.getString("id");

            // The destination folder depends on the plugin id, the fixed builtin version and the
            // builtin package name.
            String folder = PluginServiceUtils.getBuiltinPluginStorePath(pluginId,BUILTIN_PLUGIN_VERSION,GlobalConstants.getBuiltinPkgNameInClient());
            // The key string goes to FileDumper unchanged.
            FileDumper dumper = new BuiltinPluginDumper(this,client.context, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG6n43uiXM56vvTPMflTO15DV61GGH2PPdCjQbx/CqhdJHl0Z+kqNxAqwlGe7Z+pmcGBExvMclu97483GD/Yrd1Xl2gUIfuiel/BC7+kgKBQhLWQ9yt1MG7K9E/sAjtYupz1VNYD4/ihmyfdLVzQ4MipULO3m+LpWwej7gtaZe/wIDAQAB",folder,pluginId);
            List<AssetFile> files = new ArrayList<AssetFile>();
            files.add(new AssetFile("plugins", pluginId + ".plg"));
            dumper.loadFiles(files);
        }
    }

    /**
     * Callback for the dumped plugin assets. For each dumped file it posts MSG_PLUGIN_DUMP_OK carrying the
     * plugin bundle, then starts the download.
     */
    private static final class BuiltinPluginDumper extends FileDumper {

        /**
         * Gives the callback access to the client that started the dump.
         */
        final BuiltinPluginDumpTask dumpTask;
        final String pluginId;

        /**
         * key and folder go to FileDumper; pluginId is kept for the messages sent after the dump.
         */
        BuiltinPluginDumper(BuiltinPluginDumpTask dumpTask,Context c, String key, String folder,String pluginId) {
            super(c, key, folder);
            this.dumpTask = dumpTask;
            this.pluginId = pluginId;
        }

        @Override
        protected final void onLoaded(List<AssetFile> files) {
            for (AssetFile file : files) {

                LogUtils.d(PluginClient.TAG, "plugin " + file.getFolder() + "/" + file.getName() + " is dumped to "
                                + file.getDumpPath());

                // This runs once per dumped file, so several files repeat the message and the
                // download.
                Message message = Message.obtain(null, PluginService.MSG_PLUGIN_DUMP_OK);
                PluginClient client = dumpTask.client;
                // Tagged with the builtin version, matching the folder the file was dumped into.
                Bundle bundle = createPluginBundle(pluginId, BUILTIN_PLUGIN_VERSION);
                client.putHostFields(bundle);
                message.setData(bundle);
                message.replyTo = client.replyMessenger;
                // Goes through send directly, so it queues like any request if the service is not
                // connected.
                client.send(message);
                // Then requests the download; isBuiltinPlugin makes downloadPlugin mark it as a
                // builtin download.
                client.downloadPlugin(client.getInstaller(pluginId));
            }
        }
    }

    private static void syncPluginLists(Bundle data) {
        // Each list is read from the reply by key and handed to PluginCenterInfo for its registry
        // type; a reply without a key passes null for that list.
        ArrayList<PluginData> installed = data.getParcelableArrayList("installed");
        ArrayList<PluginData> needInstall = data.getParcelableArrayList("needInstall");
        ArrayList<PluginData> needUpdate = data.getParcelableArrayList("needUpdate");
        PluginCenterInfo.syncPluginCenterInfo(PluginRegistry.RegistryType.Installed, installed);
        PluginCenterInfo.syncPluginCenterInfo(PluginRegistry.RegistryType.NeedInstall, needInstall);
        PluginCenterInfo.syncPluginCenterInfo(PluginRegistry.RegistryType.NeedUpdate, needUpdate);
    }
}
