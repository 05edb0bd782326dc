/*
 * A mutable code and message pair whose accessors lock the instance, so set(code, message) changes
 * both under one lock and a getter never sees half a write.
 */
package com.baidu.webkit.sdk;

/**
 * Why an engine could not be loaded: a code (0 for none) and a detail message.
 */
public class BLoadErrorCode {
    private int mCode;
    private String mMessage;

    public BLoadErrorCode(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    /** An error code that holds no error yet; msg names what it is about. */
    public static BLoadErrorCode none(String msg) {
        return new BLoadErrorCode(0, msg);
    }

    public synchronized void set(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    /**
     * A null other leaves this unchanged; otherwise this takes other's code and message.
     */
    public synchronized void set(BLoadErrorCode other) {
        if (other != null) {
            set(other.getCode(), other.getMessage());
        }
    }

    /** Back to no error. */
    public synchronized void unset(String msg) {
        set(0, msg);
    }

    public synchronized int getCode() {
        return mCode;
    }

    public synchronized String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // Example: code 0 and message "load" print as "0: load".
        return getCode() + ": " + getMessage();
    }
}
