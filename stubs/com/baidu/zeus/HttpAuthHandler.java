/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.HttpAuthHandler. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. A page's HTTP authentication request; the
 * answer goes to the engine, which is absent, so cancel does nothing.
 */
package com.baidu.zeus;

public class HttpAuthHandler {
    public void cancel() {
    }
}
