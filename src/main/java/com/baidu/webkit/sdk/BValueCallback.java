/*
 * One method; T is whatever value the calling engine method delivers.
 */
package com.baidu.webkit.sdk;

/**
 * Receives a value the engine delivers later, as android.webkit.ValueCallback does.
 */
public interface BValueCallback<T> {
    void onReceiveValue(T value);
}
