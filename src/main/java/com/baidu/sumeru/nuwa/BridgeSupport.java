/*
 * Static checks on the running device and app, with no state of their own.
 */
package com.baidu.sumeru.nuwa;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * Decides how JS reaches native: through JavascriptInterface objects, or through prompt() where
 * the object bridge cannot be trusted (the 2.3 emulator, whose manufacturer reads "unknown").
 */
final class BridgeSupport {

    private BridgeSupport() {
    }

    static boolean isBridgeSupported(Context context) {
        // Falls back only when both hold: release "2.3.7" from a named maker, or "4.4" with maker
        // "unknown", keeps the object bridge.
        return !(Build.VERSION.RELEASE.startsWith("2.3") && "unknown".equals(Build.MANUFACTURER));
    }

    static boolean isDebugEnabled(Context context) {
        // A null context answers false instead of throwing; otherwise only the manifest's
        // debuggable flag bit counts.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
