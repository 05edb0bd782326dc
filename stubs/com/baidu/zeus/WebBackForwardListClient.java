/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebBackForwardListClient.
 * That engine is an outside renderer downloaded and loaded at run time; it never installs here, so
 * the app stays on the original engine and no code runs this. Plain base class: history events
 * with empty defaults.
 */
package com.baidu.zeus;

public class WebBackForwardListClient {
    public void onNewHistoryItem(WebHistoryItem item) {
    }

    public void onIndexChanged(WebHistoryItem item, int index) {
    }
}
