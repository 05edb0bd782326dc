package com.baidu.lappgui.net;

import java.util.List;

/**
 * This interface for dealing with the web service response.
 * 
 * DO NOT implement this interface with {@link View}, {@link Activity} and any resource bases on view and activity, or
 * you will get confused when device rotated.
 * 
 * @param <R> The class containing your parsed response data.
 */
public interface IResponseHandler<R> {
    /**
     * Status code passed to onResult when no network is available; like other negative codes it
     * marks an error.
     */
    public static final int NO_NETWORK = -1;

    /**
     * The execution result.
     * 
     * @param requestInfo the request received the result. It's useful when one handler is shared among multiple
     *            requests.
     * 
     * @param statusCode the status of the response, a negative value means run into error.
     * 
     * @param headers the headers of the response.
     * 
     * @param data the returned parsed object.
     */
    void onResult(HttpRequestInfo requestInfo, int statusCode, List<ParamPair<String>> headers, R data);
}
