/*
 * Queues web-app notification requests from bound client apps, keeps at most
 * MAX_ACTIVE_NOTIFICATIONS of them active, and relays show, cancel and user events between those
 * clients and notification broadcasts. Clients bind through onBind and send messages to
 * ServiceHandler, which runs on its own background HandlerThread and calls showNotification,
 * cancelNotification or dispatchEvent. New requests first try to replace a matching active entry
 * and otherwise join mPendingList; checkActiveList then promotes pending entries and tells each
 * owner to show. Click and close broadcasts and start intents are reposted to the same handler, so
 * all list changes run one at a time on that thread. mWebApps, mPendingList and mActiveList are
 * the shared state, and when both lists are locked the active list is always locked first.
 */
package com.baidu.htmlNotification;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WebNotificationManagerService extends Service {

    private static final String TAG = "WebNotificationManagerService";
    /**
     * Command to dispatch notification event.
     */
    public static final int MSG_DISPATCH_EVENT = 5;

    public static final int MSG_START_WEBNOTIFICATION = 6;

    public static final int MSG_PREPARE_START_WEBNOTIFICATION = 7;

    private HandlerThread handleThread;
    private ServiceHandler mServiceHandler;
  
    /**
     * Holds this app's own package name, set in onCreate; broadcasts and start intents whose
     * package extra differs from it are ignored.
     */
    private String mPackageName ;

    private final ArrayList<Integer> mSystemIdArray = new ArrayList<Integer>();

    /**
     * Wraps ServiceHandler; its binder is what clients receive from onBind, and the receiver and
     * onStartCommand also send to it to reach the handler thread.
     */
    private Messenger mMessenger = null;

    /**
     * Maps a client package name to the reply Messenger it registered with; registering again for
     * the same package replaces the old Messenger.
     */
    final HashMap<String, Messenger> mWebApps = new HashMap<String, Messenger>();

    /**
     * Requests waiting for an active slot, served from the front; a replacement takes the position
     * of the entry it replaces.
     */
    final ArrayList<NotificationProxy> mPendingList = new ArrayList<NotificationProxy>();

    /**
     * Requests currently shown, filled by checkActiveList up to MAX_ACTIVE_NOTIFICATIONS.
     */
    final ArrayList<NotificationProxy> mActiveList = new ArrayList<NotificationProxy>();

    private static final String NOTIFICATION_CLICK_ACTION = "android.intent.action.NOTIFICATIONCLICK";
    private static final String NOTIFICATION_CLOSE_ACTION = "android.intent.action.NOTIFICATIONCLOSE";
    /**
     * Broadcast once from onCreate as soon as the receiver is registered.
     */
    public static final String NOTIFICATION_SERVICE_CLOSE_ACTION ="android.intent.action.NOTIFICATIONSERVICE_CLOSE";

    private BroadcastReceiver mNotificationEventReceiver = null;

    /**
     * With a value of 1, only one notification is active at a time and every later request waits
     * in mPendingList.
     */
    private static final int MAX_ACTIVE_NOTIFICATIONS = 1;
    private static final int MAX_WEBAPP_NOTIFICATIONS = MAX_ACTIVE_NOTIFICATIONS * 50 + 1;

    /**
     * These codes also go back to clients: MSG_SHOW_NOTIFICATION and MSG_CANCEL_NOTIFICATION carry
     * the client's hash code in arg1 and the service-assigned system id in arg2.
     */
    private static final int MSG_REGISTER_CLIENT = 1;
    private static final int MSG_UNREGISTER_CLIENT = 2;
    private static final int MSG_SHOW_NOTIFICATION = 3;
    private static final int MSG_CANCEL_NOTIFICATION = 4;

  
    /**
     * Broadcasts with this event open the app's web content activity directly instead of being
     * dispatched to a client.
     */
    public static final int EVENT_TYPE_START_ACTIVITY = 5;

    private static final int START_WEBNOTIFICATION_DELAY = 500;
    
    private static final int EVENT_TYPE_ERROR = 1;
    private static final int EVENT_TYPE_SHOW = 2;
    private static final int EVENT_TYPE_CLICK = 3;
    private static final int EVENT_TYPE_CLOSE = 4;

    /**
     * Last id handed out by allocateSystemId; it is only changed on the handler thread, so it
     * needs no lock.
     */
    private int mSystemId = 0;

    /**
     * Processes client requests and reposted events one at a time on handleThread's looper.
     */
    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper loop) {
            super(loop);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    Bundle regData = msg.getData();
                    String pkg = regData.getString("packageName");
                    Log.d(TAG, "handleMessage::MSG_REGISTER_CLIENT Messenger=" + msg.replyTo + " packageName="
                            + pkg);
                    // Registration needs both a packageName in the data bundle and a replyTo
                    // Messenger; otherwise it is dropped.
                    if(pkg != null && msg.replyTo != null){
                        
                  
                        mWebApps.put(pkg, msg.replyTo);
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    Bundle unregData = msg.getData();
                    String pkgUnreg = unregData.getString("packageName");
                    Log.d(TAG, "handleMessage::MSG_UNREGISTER_CLIENT packageName=" + pkgUnreg);
                    if(pkgUnreg != null){
                        mWebApps.remove(pkgUnreg);
                        
                        // When the last client unregisters, the service asks to stop itself.
                        if(mWebApps.isEmpty()){
                            stopSelf();
                        }
                        
                    }
                    break;
                case MSG_SHOW_NOTIFICATION:
                    Bundle data = msg.getData();
                    String appId = data.getString("appId");
                    String packageName = data.getString("packageName");
                    boolean isUrl = data.getBoolean("isUrl",false);
                    // For show requests arg1 carries the replace id and arg2 the client's hash
                    // code; a hash code of 0 counts as missing, so such a request is dropped.
                    int replaceId = msg.arg1;
                    int hashCode = msg.arg2;

                    Log.d(TAG, "handleMessage::MSG_SHOW_NOTIFICATION packgeName="+packageName+" appId=" + appId + " replaceId=" + replaceId
                            + " hashCode=" + hashCode);
                    if (appId != null && hashCode != 0) {
                        showNotification(packageName,appId, replaceId, hashCode,isUrl);
                    }
                    break;
                case MSG_CANCEL_NOTIFICATION:
                    Bundle dataCancel = msg.getData();
                    String packageNameCancel = dataCancel.getString("packageName");
                    String appIdCancel = dataCancel.getString("appId");
                    // Cancel requests match on package and hash code only, so arg1 is the hash
                    // code here and the appId read above is not used.
                    int hashCodeCancel = msg.arg1;
                    Log.d(TAG, "handleMessage::MSG_SHOW_NOTIFICATION packageName="+packageNameCancel
                            + " hashCode=" + hashCodeCancel);
                    if (packageNameCancel != null && hashCodeCancel != 0) {
                        cancelNotification(packageNameCancel,hashCodeCancel);
                    }
                    break;
                case MSG_DISPATCH_EVENT:
                    Bundle dispatchData = msg.getData();
                    String packageNameDispatch = dispatchData.getString("packageName");
                    String appIdDispatch = dispatchData.getString("appId");
                    // arg1 is the replace id and arg2 the event code, matching how the receiver
                    // and onStartCommand fill the message.
                    int replaceIdDispatch = msg.arg1;
                    int event = msg.arg2;
                    Log.d(TAG, "handleMessage::MSG_DISPATCH_EVENT packgeName="+packageNameDispatch+" appId=" + appIdDispatch + " replaceId=" + replaceIdDispatch
                            + " event=" + event);
                    if (appIdDispatch != null) {
                        dispatchEvent(packageNameDispatch,appIdDispatch, replaceIdDispatch, event);
                    }
                    break;
               
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * One request record: (package, appId, replace id) identifies it for replacement and event
     * lookup, (package, hash code) identifies it for cancellation, and mSystemId is the id
     * allocated for it.
     */
    class NotificationProxy {
        String mPkgName;
        String mAppId;
        int mReplaceId;
        int mHashCode;
        int mSystemId;
        boolean mIsUrl;
    }
    /**
     * Queues a proxy. If a pending entry has the same package, appId and replace id, its owner is
     * sent a cancel and the new proxy takes its index; for example, with pending [A(r=1), B(r=2)]
     * and a new B'(r=2), the cancel goes to B and the list becomes [A, B']. Otherwise the proxy is
     * appended.
     */
    void addNotificationPL(NotificationProxy proxy) {
        Log.i(TAG, "putNotificationPL: packageName="+proxy.mPkgName+" appId=" + proxy.mAppId+" replaceId="+proxy.mReplaceId);
        synchronized (mPendingList) {
            // The default index is the list size, which means append when no match is found.
            int index = mPendingList.size();
            for (NotificationProxy ns : mPendingList) {
                if (ns.mReplaceId == proxy.mReplaceId && (proxy.mPkgName.compareTo(ns.mPkgName) == 0) && (proxy.mAppId.compareTo(ns.mAppId) == 0)) {
                    try {
                        Messenger messenger = mWebApps.get(ns.mPkgName);
                        if (messenger != null) {
                            Message mesg = Message.obtain(null, MSG_CANCEL_NOTIFICATION);
                            mesg.arg1 = ns.mHashCode;
                            mesg.arg2 = ns.mSystemId;
                            messenger.send(mesg);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // The loop breaks right after the removal because a for-each over an ArrayList
                    // throws ConcurrentModificationException on the next step after a structural
                    // change.
                    index = mPendingList.indexOf(ns);
                    mPendingList.remove(ns);
                    break;
                }
            }

            mPendingList.add(index, proxy);
        }

        // Runs after the pending lock is released, because checkActiveList takes the active lock
        // before the pending lock.
        checkActiveList();
    }

    /**
     * Looks for an active entry with the same package, appId and replace id. When it finds one and
     * the new proxy's owner is registered, the old entry's owner gets a cancel, the new proxy is
     * shown at once in the same slot, and the method returns true, bypassing the pending queue.
     * Otherwise it returns false and showNotification queues the proxy.
     */
    boolean replaceNotificationProxyAL(NotificationProxy proxy) {
        boolean res = false;
        synchronized (mActiveList) {
            int index = mActiveList.size();
            for (NotificationProxy ns : mActiveList) {
                if (ns.mReplaceId == proxy.mReplaceId && (proxy.mPkgName.compareTo(ns.mPkgName) == 0) && (proxy.mAppId.compareTo(ns.mAppId) == 0)){

                    Log.i(TAG, "replaceNotificationProxyAL ns.mHashCode=" + ns.mHashCode);
                    Messenger messenger = mWebApps.get(ns.mPkgName);
                    if (messenger != null) {
                        try {
                            Message mesg = Message.obtain(null, MSG_CANCEL_NOTIFICATION);
                            mesg.arg1 = ns.mHashCode;
                            mesg.arg2 = ns.mSystemId;
                            messenger.send(mesg);
                            // The old entry is removed, and its index taken over, only after its
                            // cancel was sent without a RemoteException.
                            index = mActiveList.indexOf(ns);
                            mActiveList.remove(ns);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    // If the new proxy's owner has no Messenger, the search moves on and the
                    // method can still return false.
                    Messenger messenger1 = mWebApps.get(proxy.mPkgName);
                    if (messenger1 == null)
                        continue;
                    try {
                        Message mesg = Message.obtain(null, MSG_SHOW_NOTIFICATION);
                        mesg.arg1 = proxy.mHashCode;
                        mesg.arg2 = proxy.mSystemId;
                        messenger1.send(mesg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Inserting at the old entry's index keeps the replacement in the same
                    // position.
                    mActiveList.add(index, proxy);
                    // Returning here also ends the iteration over the list that was just changed.
                    return true;
                }
            }
        }

        return res;
    }

    /**
     * Linear search of the active list by package, appId and replace id; returns null when nothing
     * matches. pkgName and appId must not be null, since compareTo is called on them.
     */
    NotificationProxy findNotificationProxyAL(String pkgName, String appId, int replaceId) {
        NotificationProxy ret = null;
        synchronized (mActiveList) {
            for (NotificationProxy ns : mActiveList) {
                if (replaceId == ns.mReplaceId && ((pkgName.compareTo(ns.mPkgName)) == 0) && (appId.compareTo(ns.mAppId)) == 0) {
                    ret = ns;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Drops the first pending entry with this package and hash code and tells its owner to cancel
     * it. No promotion follows, because the pending list does not affect how many entries are
     * active.
     */
    void removeNotificationPL(String pkgName, int hashCode) {
        synchronized (mPendingList) {
            for (NotificationProxy ns : mPendingList) {
                if (pkgName.compareTo(ns.mPkgName) == 0 && ns.mHashCode == hashCode) {
                    Messenger messenger = mWebApps.get(ns.mPkgName);
                    if (messenger != null) {
                        try {
                            Message mesg = Message.obtain(null, MSG_CANCEL_NOTIFICATION);
                            mesg.arg1 = ns.mHashCode;
                            mesg.arg2 = ns.mSystemId;
                            messenger.send(mesg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    mPendingList.remove(ns);
                    // Stops at the first match so the for-each never runs on after the removal.
                    break;
                }
            }
        }
    }

    /**
     * Same match and cancel as removeNotificationPL but on the active list; when an entry was
     * removed, checkActiveList lets the next pending request fill the freed slot.
     */
    void removeNotificationAL(String pkgName, int hashCode) {
        boolean res = false;
        synchronized (mActiveList) {
            for (NotificationProxy ns : mActiveList) {
                if (pkgName.compareTo(ns.mPkgName) == 0 && ns.mHashCode == hashCode) {
                    Messenger messenger = mWebApps.get(ns.mPkgName);
                    if (messenger != null) {
                        try {
                            Message mesg = Message.obtain(null, MSG_CANCEL_NOTIFICATION);
                            mesg.arg1 = ns.mHashCode;
                            mesg.arg2 = ns.mSystemId;
                            messenger.send(mesg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    mActiveList.remove(ns);
                    res = true;
                    break;
                }
            }
        }
        if (res) {
            checkActiveList();
        }
    }

    /**
     * Moves entries from the front of mPendingList into mActiveList until the active list is full
     * or nothing is pending, and sends MSG_SHOW_NOTIFICATION to each one's owner. For example,
     * with the limit of 1, an empty active list and pending [A, B], A is moved and shown, the loop
     * ends, and B waits. An entry is moved even if its owner is not registered, so it can hold the
     * slot without being shown.
     */
    void checkActiveList() {
        synchronized (mActiveList) {
            synchronized (mPendingList) {
               
                    for (Iterator<NotificationProxy> iter = mPendingList.iterator(); iter.hasNext() && mActiveList.size() < MAX_ACTIVE_NOTIFICATIONS;) {
                        NotificationProxy ns = iter.next();

                    // Removing through the iterator is what allows the list to change while it is
                    // being walked.
                    iter.remove();
                    mActiveList.add(ns);
                    Log.i(TAG, "checkActiveList: add to mActiveList ns.mPkgName=" + ns.mPkgName + " ns.appId=" + ns.mAppId + " ns.replaceId="+ns.mReplaceId);

                    Messenger messenger = mWebApps.get(ns.mPkgName);
                    if (messenger != null) {
                        try {
                            Message mesg = Message.obtain(null, MSG_SHOW_NOTIFICATION);
                            mesg.arg1 = ns.mHashCode;
                            mesg.arg2 = ns.mSystemId;
                            messenger.send(mesg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

    }

    /**
     * Pre-increments, so the first id is 1; the value only returns to 0 after the int wraps
     * through its negative range.
     */
    private int allocateSystemId() {
        mSystemId ++;
        return mSystemId;
    }

    /**
     * Allocates an id and builds a proxy, then tries to replace a matching active entry; only when
     * none is replaced does it queue the proxy through addNotificationPL.
     */
    private void showNotification(String pkgName,String appId, int replaceId, int hashCode,boolean isUrl) {
        Log.d(TAG, "enter showNotification pkgName="+pkgName+" appId=" + appId + " replaceId=" + replaceId
                + " hashCode=" + hashCode);
        int id = allocateSystemId();
        if (id != 0) {
            NotificationProxy proxy = new NotificationProxy();
            proxy.mPkgName = pkgName;
            proxy.mAppId = appId;
            proxy.mReplaceId = replaceId;
            proxy.mHashCode = hashCode;
            proxy.mIsUrl = isUrl;
            proxy.mSystemId = id;
            boolean res = replaceNotificationProxyAL(proxy);
            if (!res) {
                addNotificationPL(proxy);
            }
        } else {
            Messenger messenger = mWebApps.get(appId);
            if (messenger != null) {
                try {
                    Message mesg = Message.obtain(null, MSG_CANCEL_NOTIFICATION);
                    mesg.arg1 = hashCode;
                    mesg.arg2 = 0;
                    messenger.send(mesg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks in both lists, removing the first entry with this package and hash code in each and
     * sending its owner a cancel.
     */
    private void cancelNotification(String pkgName,int hashCode) {
        Log.d(TAG, "enter cancelNotification pkgName="+pkgName+ " hashCode=" + hashCode);
        removeNotificationPL(pkgName,hashCode);
        removeNotificationAL(pkgName,hashCode);
    }

    /**
     * Handles a user or system event for the active entry with this package, appId and replace id.
     * A click on a missing or non-URL entry launches the app's launcher activity. If the entry
     * exists and its owner is registered, the event goes to the owner with the hash code and
     * system id, and the entry then leaves the active list unless the event was a click on a URL
     * entry.
     */
    public void dispatchEvent(String pkgName,String appId, int replaceId, int event) {
        Log.d(TAG, "enter dispatchEvent pkgName="+pkgName+" appId =" + appId + "  replaceId=" + replaceId + "  event=" + event);
        NotificationProxy ns = findNotificationProxyAL(pkgName,appId, replaceId);
        Messenger messenger = mWebApps.get(pkgName);
        // The condition reduces to ns == null or !ns.mIsUrl, so clicks on URL notifications never
        // start the launcher here.
        if (event ==EVENT_TYPE_CLICK &&(ns == null ||(ns != null && !ns.mIsUrl))) {
            if(isRunning(pkgName)){                
                startApplicationLauncher(pkgName,null);
            } else {                                           
                startApplicationLauncher(pkgName,appId);
            }
        }

        if (ns != null && messenger != null) {
            try {
                Message mesg = Message.obtain(null, MSG_DISPATCH_EVENT);
                Bundle data = new Bundle();
                data.putInt("event", event);
                mesg.setData(data);
                mesg.arg1 = ns.mHashCode;
                mesg.arg2 = ns.mSystemId;
                messenger.send(mesg);
                // A click on a URL notification keeps it active; any other event, including a
                // click on a non-URL one, frees the slot and promotes the next pending request.
                if(event != EVENT_TYPE_CLICK || !ns.mIsUrl){
                    int index = mActiveList.indexOf(ns);
                    // The entry is removed only if it is still in the active list when the event
                    // is sent.
                    if (index != -1) {
                        mActiveList.remove(index);
                        checkActiveList();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
 
  
    /**
     * Reports whether any running process name is exactly the package name; processes with a
     * suffixed name do not count.
     */
    private boolean isRunning(String pkgname) {       
        boolean res = false;
        ActivityManager act = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo>   apps = act.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo runningAppProcessinfo:apps)
        {
            if(runningAppProcessinfo.processName.equals(pkgname))
            {
                res =true;
                break;
            }
        }
        return res;
   }

    /**
     * Returns the class name of the first MAIN/LAUNCHER activity in the package that has
     * activityInfo, or null when the package has none.
     */
    private String getLauncherActivityName(String packageName){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(packageName);
        List<ResolveInfo> rInfos = this.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo rInfo : rInfos) {
            if (rInfo.activityInfo != null) {
                 return rInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Starts the package's launcher activity through an explicit intent; nothing is started when
     * no launcher activity is found.
     */
    private void startApplicationLauncher(String packageName,String url){
        Intent linkIntent ;
        if(url != null){
            linkIntent = new Intent();
        }else {
            linkIntent = new Intent();
        }
        String rootActivity = getLauncherActivityName(packageName);
        if(rootActivity != null){
            linkIntent.setClassName(packageName, rootActivity);
            int flags = linkIntent.getFlags();
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a Service
            // rather than an Activity context.
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
            linkIntent.setFlags(flags);
            startActivity(linkIntent);
          }
      }

    /**
     * Like startApplicationLauncher, but sends the caller's intent, with its action and extras, to
     * the package's launcher activity.
     */
    private void startWebContentActivity(String packageName,Intent intent){
        String rootActivity = getLauncherActivityName(packageName);
        if(rootActivity != null){
            intent.setClassName(packageName, rootActivity);
            int flags = intent.getFlags();
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.setFlags(flags);
            startActivity(intent);
          }
      }
  
  
    @Override
    public void onCreate() {
        Log.d(TAG, "WebNotificationManagerService onCreat!!!   "+this);
        // The thread must be started before getLooper, which blocks until the looper is ready, is
        // used to build the handler.
        handleThread = new HandlerThread("WebNotificationManagerService", Process.THREAD_PRIORITY_BACKGROUND);
        handleThread.start();

        mPackageName = getPackageName();

        mServiceHandler = new ServiceHandler(handleThread.getLooper());
        // The Messenger is created before the receiver is registered because the receiver sends to
        // it.
        mMessenger = new Messenger(mServiceHandler);

        IntentFilter intentFilter = new IntentFilter();
        // With a data scheme in the filter, only broadcasts whose data URI uses the package scheme
        // match; a broadcast without data is not delivered.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(NOTIFICATION_CLICK_ACTION);
        intentFilter.addAction(NOTIFICATION_CLOSE_ACTION);

        mNotificationEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String packageNameReceived = intent.getStringExtra("com.android.notification.PackageName");
                // A null or different package extra fails this equals check, so only this app's
                // notifications are handled.
                if(mPackageName.equals(packageNameReceived)){               
                    int replaceId = intent.getIntExtra("com.android.notification.ReplaceId", 0);
                    String appId = intent.getStringExtra("com.android.notification.AppId");
                    int event = intent.getIntExtra("com.android.notification.Event", 0);
                    String action = intent.getAction();
                    if (NOTIFICATION_CLICK_ACTION.equals(action) || NOTIFICATION_CLOSE_ACTION.equals(action)) {
                        // The start-activity event is handled right in the receiver and never
                        // reaches the handler or any client.
                        if(event == EVENT_TYPE_START_ACTIVITY){
                            String url = intent.getStringExtra("com.android.notification.Url");
                            Intent noficationIntent = new Intent("baidu.intent.action.NOTIFICATION");
                            noficationIntent.putExtra( "com.android.notification.ReplaceId", replaceId);
                            noficationIntent.putExtra( "com.android.notification.PackageName", packageNameReceived);
                            noficationIntent.putExtra( "com.android.notification.AppId", appId);
                            noficationIntent.putExtra( "com.android.notification.Url", url);
                            startWebContentActivity(packageNameReceived,noficationIntent);
                        }else {
                        // Other events are reposted as MSG_DISPATCH_EVENT so they run on the
                        // handler thread in order with client messages; the handler reads appId
                        // and packageName from the bundle, arg1 and arg2 as replace id and event.
                        try {
                            Message mesg = Message.obtain(null, MSG_DISPATCH_EVENT);
                            Bundle data = new Bundle();
                            data.putString("appId", appId);
                            data.putString("packageName", packageNameReceived);
                            mesg.obj = appId;
                            mesg.arg1 = replaceId;
                            mesg.arg2 = event;
                            mesg.setData(data);
                            mMessenger.send(mesg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                         }
                    }
                }
            }
        };
        registerReceiver(mNotificationEventReceiver, intentFilter);
        Intent  initIntent = new Intent(NOTIFICATION_SERVICE_CLOSE_ACTION);
        sendBroadcast(initIntent);
        
     }
   
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.d(TAG, "onStartCommand enter!");
        String packageName = intent.getStringExtra("com.android.notification.PackageName");
        if(mPackageName.equals(packageName)){
            int replaceId = intent.getIntExtra("com.android.notification.ReplaceId", 0);
            String appId = intent.getStringExtra("com.android.notification.AppId");
            int event = intent.getIntExtra("com.android.notification.Event", 0);
            Log.d(TAG, "onStartCommand enter! replaceId=" + replaceId
                    + " appId=" + appId + " event=" + event);
           
            try {
                Message mesg = Message.obtain(null, MSG_DISPATCH_EVENT);
                Bundle data = new Bundle();
                data.putString("appId", appId);
                data.putString("packageName", packageName);
                mesg.obj = appId;
                mesg.arg1 = replaceId;
                mesg.arg2 = event;
                mesg.setData(data);
                mMessenger.send(mesg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
            return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "###dev------enter onDestroy--------");
        if (mNotificationEventReceiver != null) {
            unregisterReceiver(mNotificationEventReceiver);
        }

    
     
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mMessenger.getBinder();
    }

}
