/*
 * Holds no state of its own; it only groups the adapter that answers the engine's feature
 * permission prompts.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BFeaturePermissions;

/**
 * Holds the adapter that answers the engine's feature permission prompts.
 */
public class FeaturePermissionsProxy {

    /**
     * Hands the app's answer to a feature permission prompt on to the engine callback.
     */
    static class CallbackZeusWrapper implements BFeaturePermissions.BCallback {
        private final FeaturePermissions.Callback mCallback;

        CallbackZeusWrapper(FeaturePermissions.Callback callback) {
            mCallback = callback;
        }

        @Override
        public void invoke(String origin, String feature, boolean allow, boolean retain) {
            // Origin, feature, allow and retain go to the engine unchanged; the wrapped callback
            // is not null-checked.
            mCallback.invoke(origin, feature, allow, retain);
        }
    }
}
