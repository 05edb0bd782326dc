/*
 * Runs one HTTP request per call on the shared pool of AsyncTaskAssistant and reports the outcome
 * to the handler on the main thread. requestAsync checks the network and queues the job. request
 * builds and sends it, then collects the status, headers and parsed body, and ends by posting
 * them. post moves onResult to the main looper. Each outcome reaches a non-null handler through
 * post, including no network, a rejected job and a thrown exception.
 */
package com.baidu.lappgui.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lappgui.util.AsyncTaskAssistant;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a request on the shared pool, parses the body with the given parser and hands the result
 * to the handler on the main thread. Without a network the handler gets NO_NETWORK at once.
 */
public class HttpRequester<R> {
    private static final String TAG = "HttpRequester";

    private final Context mContext;
    /**
     * Bound to the main looper, so results arrive on the UI thread whatever thread called
     * requestAsync.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public HttpRequester(Context context) {
        mContext = context;
    }

    public void requestAsync(final HttpRequestInfo request, final List<ParamPair<String>> params,
            final IResponseParser<InputStream, R> parser, final IResponseHandler<R> handler) {
        if (!Utility.isNetworkConnected(mContext)) {
            post(handler, request, IResponseHandler.NO_NETWORK, null, null);
            return;
        }
        // init creates the pool if needed. Without a pool, executeOnThreadPool returns false,
        // which would report NO_NETWORK for every call.
        AsyncTaskAssistant.init();
        boolean started = AsyncTaskAssistant.executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                request(request, params, parser, handler);
            }
        });
        // A rejected job is reported with the same NO_NETWORK status as a missing network, so the
        // handler cannot tell the two apart.
        if (!started) {
            post(handler, request, IResponseHandler.NO_NETWORK, null, null);
        }
    }

    private void request(HttpRequestInfo request, List<ParamPair<String>> params,
            IResponseParser<InputStream, R> parser, IResponseHandler<R> handler) {
        // The status stays NO_NETWORK if sending fails before a response arrives, and headers and
        // data then stay null too. If parsing throws, the real status and headers are still
        // posted, with null data.
        int status = IResponseHandler.NO_NETWORK;
        List<ParamPair<String>> headers = null;
        R data = null;
        ProxyHttpClient client = Utility.createHttpClient(mContext);
        InputStream is = null;
        try {
            HttpUriRequest httpRequest;
            if (request.getMethod() == HttpRequestInfo.METHOD_POST) {
                HttpPost post = new HttpPost(request.getUrl());
                // Params are sent only with POST, as a utf-8 form body; a GET uses the url as it
                // is.
                if (params != null) {
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    for (ParamPair<String> p : params) {
                        pairs.add(new BasicNameValuePair(p.getName(), p.getValue()));
                    }
                    post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
                }
                httpRequest = post;
            } else {
                httpRequest = new HttpGet(request.getUrl());
            }
            HttpResponse response = client.executeSafely(httpRequest);
            status = response.getStatusLine().getStatusCode();
            headers = new ArrayList<ParamPair<String>>();
            for (Header h : response.getAllHeaders()) {
                headers.add(new ParamPair<String>(h.getName(), h.getValue()));
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                is = entity.getContent();
                // The parser runs on the worker thread and must read everything it needs before
                // returning, since the stream is closed in finally.
                if (parser != null) {
                    data = parser.parseResponse(is);
                }
            }
        } catch (Exception e) {
            GuiLog.w(TAG, "request failed: " + request.getUrl() + " " + e);
        } finally {
            Utility.closeSafely(is);
            client.close();
        }
        post(handler, request, status, headers, data);
    }

    private void post(final IResponseHandler<R> handler, final HttpRequestInfo request, final int status,
            final List<ParamPair<String>> headers, final R data) {
        // Without a handler the result is dropped.
        if (handler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(request, status, headers, data);
            }
        });
    }
}
