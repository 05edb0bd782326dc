/*
 * Keeps two separate maps so each direction is a single hash lookup. Every method is synchronized,
 * so the table can be filled and read from different threads.
 */
package com.baidu.webkit.sdk.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Two-way table between engine (webkit) codes and the SDK's generic codes. When one code is
 * added twice, the first pair added wins in that direction.
 */
public class IntegerMappingDatas {
    private final Map<Integer, Integer> mToGeneric = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> mToWebkit = new HashMap<Integer, Integer>();

    public synchronized void addMapping(int webkitData, int genericData) {
        // Calling addMapping(1, 10) and then addMapping(2, 10) stores 1->10 and 2->10 toward
        // generic, but only 10->1 toward webkit, because 10 is already there.
        if (!mToGeneric.containsKey(webkitData)) {
            mToGeneric.put(webkitData, genericData);
        }
        if (!mToWebkit.containsKey(genericData)) {
            mToWebkit.put(genericData, webkitData);
        }
    }

    public synchronized int convertToGenericData(int webkitData, int defaultData) {
        Integer ret = mToGeneric.get(webkitData);
        // A code never added returns defaultData. After the pairs above, convertToGenericData(3,
        // -1) gives -1.
        return ret != null ? ret : defaultData;
    }

    public synchronized int convertToWebkitData(int genericData, int defaultData) {
        Integer ret = mToWebkit.get(genericData);
        return ret != null ? ret : defaultData;
    }
}
