/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebViewCore. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. A plain core that holds the view's main frame.
 */
package com.baidu.zeus;

/**
 * Each core creates one frame, never replaced.
 */
public class WebViewCore {
    private final BrowserFrame mBrowserFrame = new BrowserFrame();

    public BrowserFrame getBrowserFrame() {
        return mBrowserFrame;
    }
}
