/*
 * Lets an engine view report a click on an action node, by index, back to its owner.
 */
package com.baidu.webkit.sdk.internal;

/**
 * Calls an engine view makes back on its owner.
 */
public interface IWebViewCallback {
    void onClickActionNode(int index);
}
