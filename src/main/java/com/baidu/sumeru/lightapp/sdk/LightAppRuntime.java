/*
 * Holds the one-time runtime initialisation state for the process and starts light app screens.
 * initialize either reports that setup already succeeded, attaches the caller to a helper that is
 * still initialising, or creates a new helper. A new helper first gets an internal listener that
 * sets sInitialized on success, then the caller's listener. Launching builds an intent for
 * LightAppPlayerActivity that carries the host activity class name, the current toolbar flag and
 * the URL.
 */
package com.baidu.sumeru.lightapp.sdk;

import android.content.Context;
import android.content.Intent;

import com.baidu.lightapp.internel.LightAppRuntimeEnvironment;
import com.baidu.lightapp.internel.LightAppRuntimeHelper;
import com.baidu.sumeru.lightapp.activity.LightAppPlayerActivity;

/**
 * Entry of the light app runtime for the host app: initialize once (on the main thread), then
 * launch light apps by URL.
 */
public class LightAppRuntime {

    /** Progress and result of the runtime initialisation. */
    public interface LoadListener {
        void onProgress(int progress);

        void onFinished(boolean success, String errorMessage);
    }

    /** Where the runtime came from: bundled in the host (LOCAL) or downloaded (REMOTE). */
    public enum LoadType {
        LOCAL, REMOTE
    }

    private static final String HOST_ACTIVITY_IMPL = "com.baidu.lappgui.LappHostActivity";

    /**
     * The helper of the init running or last run. A finished init that failed leaves its helper
     * (its key check thread has run), so the next initialize starts a fresh one.
     */
    private static LightAppRuntimeHelper sHelper = null;
    /**
     * Set only from the helper's success callback, so after a failed init it stays false and
     * initialize can be called again.
     */
    private static boolean sInitialized = false;

    public static synchronized void initialize(Context context, LoadListener listener) {
        // Once initialised, every further call is answered with failure and the
        // already-initialized message, never with success.
        if (sInitialized) {
            if (listener != null) {
                listener.onFinished(false, SdkGlobalConstants.ERROR_MESSAGE_ALREADY_INITIALIZED);
            }
            return;
        }
        // While an init is running, late callers join the same helper instead of starting a second
        // one.
        if (sHelper != null && sHelper.isInitializing()) {
            sHelper.addListenerToList(listener);
            return;
        }
        sHelper = new LightAppRuntimeHelper(context.getApplicationContext());
        // The runtime's own listener is added before the caller's, and it marks the runtime
        // initialised only when the result is a success.
        sHelper.addListenerToList(new LoadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinished(boolean success, String errorMessage) {
                if (success) {
                    sInitialized = true;
                }
            }
        });
        sHelper.addListenerToList(listener);
        sHelper.initInternel(context, false);
    }

    public static void hideToolbar(boolean hide) {
        // Only launches made after this call are affected, because launchLightApp copies the flag
        // into each intent it builds.
        SdkGlobalConstants.ENABLE_HIDE_TOOLBAR = hide;
    }

    public static void launchLightApp(Context context, String url) {
        Intent intent = new Intent(context, LightAppPlayerActivity.class);
        intent.putExtra("_runtime_act_impl", HOST_ACTIVITY_IMPL);
        intent.putExtra(SdkGlobalConstants.EXTRA_TOOLBAR_HIDE_FLAG, SdkGlobalConstants.ENABLE_HIDE_TOOLBAR);
        intent.putExtra("_lightapp_url", url);
        // NEW_TASK lets the launch work from a context that is not an activity, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isRuntimeAvailable(Context context) {
        return LightAppRuntimeEnvironment.isRuntimeAvailable(context);
    }
}
