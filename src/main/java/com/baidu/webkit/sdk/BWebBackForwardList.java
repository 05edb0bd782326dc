/*
 * Each engine implements all four getters; indexes passed to getItemAtIndex refer to the same list
 * getSize counts.
 */
package com.baidu.webkit.sdk;

/**
 * A copy of a view's back/forward list, made by each engine.
 */
public abstract class BWebBackForwardList {
    public abstract int getCurrentIndex();

    public abstract BWebHistoryItem getCurrentItem();

    public abstract BWebHistoryItem getItemAtIndex(int index);

    public abstract int getSize();
}
