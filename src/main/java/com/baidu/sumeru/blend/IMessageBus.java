/*
 * Callbacks are keyed by layer id strings; the group events also name the group and its current,
 * selected or neighbouring groups, and the page events carry the layer's URL where needed.
 */
package com.baidu.sumeru.blend;

/**
 * Sink for the events of layers and layer groups; LayerManager passes them on to the pages.
 */
public interface IMessageBus {
    void onGroupStateChanged(String layerId, String groupId, String currentLayerId, int state);

    void onGroupScrolled(String layerId, String firstGroupId, String secondGroupId, float percentOffset,
            int position);

    void onGroupSelected(String layerId, String groupId, String selectedLayerId);

    void onLayerLoadFinish(String layerId, String url);

    void onLayerCreateSuccess(String layerId);

    void onLayerPullDown(String layerId);

    void onLayerGoBack(String layerId);
}
