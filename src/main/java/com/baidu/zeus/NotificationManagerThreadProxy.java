/*
 * Creates and keeps one stateless instance, built on the first call rather than when the class
 * loads. The private constructor leaves getInstance as the only way to get one.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.internal.INotificationManagerThreadBridge;

/**
 * The one notification manager thread object that ProxyFactory hands to the engine.
 */
public class NotificationManagerThreadProxy implements INotificationManagerThreadBridge {
    private static NotificationManagerThreadProxy sInstance = null;

    private NotificationManagerThreadProxy() {
    }

    /**
     * Lazy creation without locking, as in ProxyFactory.getInstance.
     */
    public static NotificationManagerThreadProxy getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationManagerThreadProxy();
        }
        return sInstance;
    }
}
