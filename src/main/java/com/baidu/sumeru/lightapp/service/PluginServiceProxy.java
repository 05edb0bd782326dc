/*
 * Android service that gives bound clients a Messenger and forwards each incoming message to a
 * handler supplied by a PluginServiceBridge implementation, loaded by class name. Until that
 * handler exists, messages are queued. The queue holds at most 100; the oldest is dropped and its
 * sender gets a discard reply. Each new message retries loading. Once a handler is available, each
 * handled message re-posts one queued message, so the backlog drains in a chain started by
 * initBridge.
 */
package com.baidu.sumeru.lightapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.baidu.lightapp.internel.support.RuntimeFrameworkReflect;

import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.List;

public class PluginServiceProxy extends Service {
    /**
     * Used as the what code of the reply sent to a dropped message's replyTo, with the dropped
     * message as obj.
     */
    public static final int PLUGIN_SERVICE_MSG_DISCARD = -1;
    
    private static final int MAX_PENDING_MESSAGES = 100;
    private List<Message> pendingMessages = new LinkedList<Message>();
    
    private PluginServiceBridge bridge = null;
    private Handler handler = null;
    private final MessageHandler messageHandler = new MessageHandler();
    private final Messenger messenger = new Messenger(messageHandler);
    
    private final class MessageHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            if (handler != null)
            {
                handler.handleMessage(msg);
                
                // Releasing at most one queued message per dispatch means a backlog of n messages
                // drains over n further dispatches, each chained through messageHandler.
                if (pendingMessages.size() > 0)
                {
                    Message message = pendingMessages.remove(0);
                    messageHandler.sendMessage(message);
                }
            }
            else
            {
                // queue is full: drop the oldest message and notify its sender
                if (pendingMessages.size() >= MAX_PENDING_MESSAGES)
                {
                    Message discard = pendingMessages.remove(0);
                    Message discardMsg = Message.obtain(null, PLUGIN_SERVICE_MSG_DISCARD,
                            discard);
                    try {
                        // A sender with no replyTo gets no notice; the resulting exception is
                        // swallowed along with send failures.
                        discard.replyTo.send(discardMsg);
                    } catch (Throwable e) {
                    }
                }
                
                // A copy is queued because the framework recycles msg once handleMessage returns.
                Message message = Message.obtain(msg);
                pendingMessages.add(message);
                
                initBridge();
            }
        }
    }
    
    /**
     * Loads the class by name through RuntimeFrameworkReflect, constructs it with this service as
     * its Context, calls onCreate, then takes its handler. The class needs a public constructor
     * taking a Context.
     */
    private synchronized void initBridge()
    {
        if (handler == null)
        {
            try {
                Class<?> serviceClazz = RuntimeFrameworkReflect.getClass(this,
                        "com.baidu.sumeru.lightapp.plugin.PluginService");
                Constructor<?> serviceConstructor = serviceClazz.getConstructor(Context.class);
                bridge = (PluginServiceBridge) serviceConstructor.newInstance(this);
                bridge.onCreate();
                
                handler = bridge.getHandler();
                
                // Starts draining right away; otherwise queued messages would only move when
                // another message arrives.
                if (pendingMessages.size() > 0)
                {
                    Message message = pendingMessages.remove(0);
                    messageHandler.sendMessage(message);
                }
            } catch (Throwable e) {
                // On any failure both fields are reset, so later messages queue again and retry.
                // bridge.onCreate may already have run by then.
                bridge = null;
                handler = null;
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Every binding client receives the same Messenger, so all clients feed one handler and
        // one pending queue.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        initBridge();
    }
    
    @Override
    public void onDestroy() {
        // bridge stays null if loading never succeeded, in which case no bridge teardown runs.
        if (bridge != null) {
            bridge.onDestroy();
        }
        super.onDestroy();
    }
}
