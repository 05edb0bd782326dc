/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.DateSorter. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. A plain sorter of dates into the engine's history
 * day groups; the app only creates it.
 */
package com.baidu.zeus;

import android.content.Context;

public class DateSorter {
    public DateSorter(Context context) {
    }
}
