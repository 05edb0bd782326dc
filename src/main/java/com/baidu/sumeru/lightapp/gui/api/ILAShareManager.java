/*
 * share takes its parameters as one string and reports the outcome through ShareCallback.
 */
package com.baidu.sumeru.lightapp.gui.api;

/**
 * Sharing through the GUI.
 */
public interface ILAShareManager {

    interface ShareCallback {
        void onSuccess();

        void onError(int errorCode, String msg);
    }

    /** false when the share could not start */
    boolean share(ShareCallback callback, String parameters);
}
