/*
 * Registered through ILightAppRuntime.setLACallback; the GUI follows page loading, progress and
 * titles through these calls.
 */
package com.baidu.sumeru.lightapp.gui.api;

/**
 * Page events the runtime hands to the GUI.
 */
public interface ILightAppGUICallback {
    void onPageStarted(String url);

    void onPageFinished(String url);

    void onFirstDataReceived();

    void onProgressChanged(int progress);

    void onInitFinished();

    void onReceivedTitle(String title);
}
