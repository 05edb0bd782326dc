/*
 * The GUI embeds getLightAppView, registers its callback and drives loading and history;
 * loadLightApp takes either a URL or content with its base URL.
 */
package com.baidu.sumeru.lightapp.gui.api;

import android.view.View;

/**
 * What the runtime's player offers the GUI around it: the web view of the light app and its
 * navigation.
 */
public interface ILightAppRuntime {
    void setLACallback(ILightAppGUICallback guiCallback);

    View getLightAppView();

    void goBack();

    void goForward();

    boolean canGoBack();

    boolean canGoForward();

    void loadLightApp(String url);

    void loadLightApp(String content, String baseUrl);

    void reload();

    void clearHistory();

    String getUrl();

    /**
     * Exposes a Java object to the page's scripts under the given name.
     */
    void addJavascriptInterface(Object o, String name);
}
