/*
 * Guards Context receiver registration with the receiver's own flag, so repeated or unmatched
 * calls do nothing. Both methods lock on the class, so the flag check and the system call happen
 * as one step.
 */
package com.baidu.sumeru.lightapp.receiver;

import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers a receiver once and unregisters it only while it is registered, so paired calls from
 * show/dismiss or resume/pause never fail on a receiver the system does not know.
 */
public class BroadcastReceiverUtils {

    public static synchronized void registerReceiver(Context context, BroadcastReceiverBase receiver,
            IntentFilter filter) {
        if (!receiver.registered) {
            // The flag is set only after registerReceiver returns, so if that call throws, the
            // receiver stays marked unregistered.
            context.registerReceiver(receiver, filter);
            receiver.registered = true;
        }
    }

    public static synchronized void unregisterReceiver(Context context, BroadcastReceiverBase receiver) {
        if (receiver.registered) {
            // The flag is cleared before the system call, so even a failed unregister leaves the
            // receiver unmarked and a later register call goes through.
            receiver.registered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // registered through another context that is gone: nothing left to unregister
                e.printStackTrace();
            }
        }
    }
}
