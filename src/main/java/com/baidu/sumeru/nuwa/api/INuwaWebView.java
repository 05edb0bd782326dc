/*
 * Declares the web view operations a plugin can call: cache and history control, page loading,
 * back-button binding, and pushing script or messages into the page.
 */
package com.baidu.sumeru.nuwa.api;

import java.util.HashMap;

public interface INuwaWebView {
    void clearCache(boolean includeDiskFiles);

    void bindButton(boolean override);

    void bindButton(String button, boolean override);

    boolean isBackButtonBound();

    void postMessage(String id, Object data);

    void sendJavascript(String statement);

    boolean backHistory();

    void clearHistory();

    void showWebPage(String url, boolean openExternal, boolean clearHistory, HashMap<String, Object> params);
}
