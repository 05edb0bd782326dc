/*
 * Each method takes the layer's blend id: timeout and failure show the error page, and reset hides
 * it.
 */
package com.baidu.sumeru.lightapp.gui.api;

/**
 * Shows and hides the GUI's error page of a layer (named by its blend id).
 */
public interface ILAErrorPageHandler {
    void onLoadTimeout(String layerName);

    void onLoadFailure(String layerName);

    void onPageReset(String layerName);
}
