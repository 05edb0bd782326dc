/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.BrowserFrame. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. A plain frame that keeps the type of its last load
 * (0, a standard load, until the engine sets another).
 */
package com.baidu.zeus;

public class BrowserFrame {
    private int mLoadType;

    public int loadType() {
        return mLoadType;
    }
}
