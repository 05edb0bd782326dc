package com.baidu.cards.sdk;

/**
 * Result listener for SDK calls: onSuccess gets an action code and a payload, and onFailure gets
 * an action code, an error number and a message.
 */
public interface ILightPayCallback {
    public void onSuccess(int action, Object data);

    public void onFailure(int action, int errorNo, String errorMsg);
}
