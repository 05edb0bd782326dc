/*
 * Subclasses the platform DateSorter only to add the SDK bridge interface; all sorting is the
 * platform's own.
 */
package com.baidu.webkit.sdk.internal.original;

import android.content.Context;
import android.webkit.DateSorter;

import com.baidu.webkit.sdk.internal.IDateSorterBridge;

/**
 * The platform DateSorter, which sorts history dates into day bins.
 */
public class DateSorterOrig extends DateSorter implements IDateSorterBridge {

    public DateSorterOrig(Context context) {
        super(context);
    }
}
