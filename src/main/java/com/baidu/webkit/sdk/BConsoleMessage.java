package com.baidu.webkit.sdk;

/**
 * A message the page wrote to the JavaScript console.
 */
public abstract class BConsoleMessage {
}
