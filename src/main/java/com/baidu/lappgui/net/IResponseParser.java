package com.baidu.lappgui.net;

/**
 * This interface describes a parser to parse your returned string into specified data format.
 * 
 * @param <T> The raw data type, it can be String, byte[], InputStream, JSONObject...
 * @param <R> The processed data type.
 */
public interface IResponseParser<T, R> {
    /**
     * Process the returned raw data to specified data type, you can design the return type by yourself, post the class
     * you want as parameter {@link R}.
     * 
     * @param data the raw data response from server
     * 
     * @return the processed data, specify it with {@link R}
     */
    R parseResponse(T data);
}
