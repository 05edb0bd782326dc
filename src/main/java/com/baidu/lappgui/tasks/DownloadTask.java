/*
 * Fetches the task's URL with an HTTP GET and hands the response body stream to the listener
 * stored by LoadTask.init. Every listener call is null-checked, so a task without a listener still
 * runs the request. A 200 response with a body gives onStart, onDealStream, then onFinish. A
 * non-200 status or any exception gives onError instead. The stream, the entity and the client are
 * all released in finally blocks, so the listener must finish reading inside onDealStream.
 */
package com.baidu.lappgui.tasks;

import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class DownloadTask extends LoadTask {

    public static final String LOG_TAG = "DownloadTask";

    @Override
    public void run() {
        if (mListener != null) {
            mListener.onStart();
        }
        ProxyHttpClient client = Utility.createHttpClient(mContext);
        HttpGet getRequest = null;
        try {
            getRequest = new HttpGet(mUrl);
            HttpResponse response = client.executeSafely(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 counts as a failure, even another 2xx code such as 204;
            // the outer finally still closes the client.
            if (statusCode != HttpStatus.SC_OK) {
                GuiLog.w(LOG_TAG, "Error " + statusCode
                        + " while retrieving bitmap from " + mUrl);
                if (mListener != null) {
                    mListener.onError();
                }
                return;
            }

            HttpEntity entity = response.getEntity();
            // With no body the method returns without calling onFinish or onError, though the
            // outer finally still closes the client.
            if (entity == null) {
                return;
            }

            InputStream inputStream = null;
            try {
                inputStream = entity.getContent();
                if (mListener != null) {
                    mListener.onDealStream(inputStream);
                    mListener.onFinish();
                }
            } catch (Exception e) {
                // An exception thrown by onDealStream lands here, so onFinish, which follows it in
                // the same try, is skipped.
                if (mListener != null) {
                    mListener.onError();
                }
                e.printStackTrace();
            } finally {
                // The stream is closed and the entity consumed even if the listener threw, and
                // this happens before the client is closed.
                Utility.closeSafely(inputStream);
                // consumeContent can throw IOException, which reaches the outer IOException
                // handler and calls onError a second time.
                entity.consumeContent();
            }
        } catch (IOException e) {
            if (mListener != null) {
                mListener.onError();
            }
            // The request is aborted before the outer finally closes the client.
            if (getRequest != null) {
                getRequest.abort();
            }
            GuiLog.w(LOG_TAG, "I/O error while retrieving bitmap from " + mUrl, e);
        } catch (IllegalStateException e) {
            if (mListener != null) {
                mListener.onError();
            }
            if (getRequest != null) {
                getRequest.abort();
            }
            GuiLog.w(LOG_TAG, "Incorrect URL: " + mUrl);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError();
            }
            if (getRequest != null) {
                getRequest.abort();
            }
            GuiLog.w(LOG_TAG, "Error while retrieving bitmap from " + mUrl, e);
        } finally {
            // Every path leaves through here, the early returns included, so the client from
            // createHttpClient is always closed.
            if (client != null) {
                client.close();
            }
        }
    }
}
