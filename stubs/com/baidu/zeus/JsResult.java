/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.JsResult. That engine is an
 * outside renderer downloaded and loaded at run time; it never installs here, so the app stays on
 * the original engine and no code runs this. The answer to a JavaScript dialog goes to the
 * engine's script runner, which is absent, so the methods do nothing.
 */
package com.baidu.zeus;

public class JsResult {
    public void cancel() {
    }

    public void confirm() {
    }
}
