/*
 * Base receiver whose package-private flag lets BroadcastReceiverUtils skip duplicate
 * registrations and unmatched unregistrations.
 */
package com.baidu.sumeru.lightapp.receiver;

import android.content.BroadcastReceiver;

/**
 * Receiver registered through BroadcastReceiverUtils, which remembers whether it is registered.
 */
public abstract class BroadcastReceiverBase extends BroadcastReceiver {
    boolean registered = false;
}
