/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebBackForwardList. That
 * engine is an outside renderer downloaded and loaded at run time; it never installs here, so the
 * app stays on the original engine and no code runs this. A plain list of history items with a
 * current index; clone() copies it.
 */
package com.baidu.zeus;

import java.util.ArrayList;
import java.util.List;

public class WebBackForwardList implements Cloneable {
    /**
     * Nothing in this stub ever adds an item or moves the index, so getSize always gives 0,
     * getCurrentIndex gives -1, and getCurrentItem and getItemAtIndex give null. The engine's own
     * list, by contrast, grows as pages are visited.
     */
    private List<WebHistoryItem> mItems = new ArrayList<WebHistoryItem>();
    private int mCurrentIndex = -1;

    public synchronized int getCurrentIndex() {
        return mCurrentIndex;
    }

    public synchronized WebHistoryItem getCurrentItem() {
        return getItemAtIndex(mCurrentIndex);
    }

    public synchronized WebHistoryItem getItemAtIndex(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    public synchronized int getSize() {
        return mItems.size();
    }

    @Override
    public synchronized WebBackForwardList clone() {
        WebBackForwardList copy = new WebBackForwardList();
        copy.mItems.addAll(mItems);
        copy.mCurrentIndex = mCurrentIndex;
        return copy;
    }
}
