/*
 * Wraps managed-dialog calls with a finishing check and catches the IllegalArgumentException that
 * dismissDialog throws for an id never shown; the error is logged, not rethrown.
 */
package com.baidu.cards.util;

import android.app.Activity;

/**
 * Shows and dismisses managed dialogs, doing nothing once the activity is finishing.
 */
public final class GlobalUtil {

    public static void safeShowDialog(Activity activity, int id) {
        // A null or finishing activity skips the call silently.
        if (activity != null && !activity.isFinishing()) {
            try {
                activity.showDialog(id);
            } catch (IllegalArgumentException e) {
                LogUtil.e("GlobalUtil", "safeShowDialog", e);
            }
        }
    }

    public static void safeDismissDialog(Activity activity, int id) {
        if (activity != null && !activity.isFinishing()) {
            try {
                activity.dismissDialog(id);
            } catch (IllegalArgumentException e) {
                LogUtil.e("GlobalUtil", "safeDismissDialog", e);
            }
        }
    }
}
