/*
 * Stand-in for the push service SDK's light-app listener (outside SDK): the callbacks of
 * PushLightapp, error code 0 meaning success.
 */
package com.baidu.android.pushservice;

public interface IPushLightappListener {
    void initialComplete(PushLightapp push);

    void onSubscribeResult(int errorCode, String errorMsg);

    void onUnsubscribeResult(int errorCode, String errorMsg);

    void onUnbindLightResult(int errorCode, String errorMsg);
}
