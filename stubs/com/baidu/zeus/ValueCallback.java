/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.ValueCallback. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. Plain interface with the one member the
 * proxies call.
 */
package com.baidu.zeus;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
