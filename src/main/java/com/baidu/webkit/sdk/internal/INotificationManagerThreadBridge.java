package com.baidu.webkit.sdk.internal;

/**
 * Marks the separate engine's notification manager thread.
 */
public interface INotificationManagerThreadBridge {
}
