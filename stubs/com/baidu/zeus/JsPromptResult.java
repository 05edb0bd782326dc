/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.JsPromptResult. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. The answer to a JavaScript prompt goes to
 * the engine's script runner, which is absent, so the method does nothing.
 */
package com.baidu.zeus;

public class JsPromptResult extends JsResult {
    public void confirm(String result) {
    }
}
