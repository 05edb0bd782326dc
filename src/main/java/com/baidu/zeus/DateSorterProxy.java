/*
 * Subclasses the engine's DateSorter so it can be handed out as the bridge type; all behaviour is
 * the engine's.
 */
package com.baidu.zeus;

import android.content.Context;

import com.baidu.webkit.sdk.internal.IDateSorterBridge;

/**
 * The engine's DateSorter, which sorts history dates into day bins.
 */
public class DateSorterProxy extends DateSorter implements IDateSorterBridge {
    public DateSorterProxy(Context context) {
        super(context);
    }
}
