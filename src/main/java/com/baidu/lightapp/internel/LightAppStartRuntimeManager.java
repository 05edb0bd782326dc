/*
 * Always answers that there is no other runtime to start a light app in, so callers keep using
 * this one.
 */
package com.baidu.lightapp.internel;

import android.content.Context;
import android.content.Intent;

/**
 * Looks for another installed runtime to start a light app in. This host runs the static scheme
 * with its own runtime compiled in, so no other runtime is chosen.
 */
public class LightAppStartRuntimeManager {

    public LightAppStartRuntimeManager(Context context) {
    }

    public Intent findIntentOnPerfectRuntime(Intent in, boolean includeSelf) {
        // Always null, whatever the arguments.
        return null;
    }
}
