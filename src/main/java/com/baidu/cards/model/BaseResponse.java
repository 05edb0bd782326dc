/*
 * Serializable base for server responses: ret holds the status code, where RET_OK (0) means
 * success, and msg holds the message text.
 */
package com.baidu.cards.model;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    
    private static final long serialVersionUID = -6618429029761678601L;
    
    public static final int RET_OK = 0;

    public static final String MSG_OK = "OK";

    
    public int ret;
    public String msg;
    
    @Override
    public String toString() {
        return "BaseResponse [ret=" + ret + ", msg=" + msg + "]";
    }
}
