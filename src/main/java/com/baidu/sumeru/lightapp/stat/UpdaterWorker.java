/*
 * Sends collected statistics to a server on its own thread and leaves handling of the response to
 * a subclass. run posts a URL-encoded form to the URL given at construction, with the stats text,
 * the pb version and the fixed os value "android". It then passes the response to
 * handleDataResponse. Any exception while sending or handling is swallowed, and the thread simply
 * ends.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;

import com.baidu.sumeru.nuwa.utils.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public abstract class UpdaterWorker extends Thread {

    private Context context = null;
    private final CharSequence url;
    private String statsData=null;
    private String pbVersion=null;

    public UpdaterWorker(Context context, CharSequence url,String statsData,String pbVersion) {
        super("Push_UpdateWorker");
        this.context = context;
        this.url = url;
        this.statsData=statsData;
        this.pbVersion=pbVersion;
    }

    @Override
    public void run() {
        // The URL is turned into text only when the thread runs, so a mutable CharSequence is read
        // in its state at that moment.
        final String url = this.url.toString();
        HttpPost post = new HttpPost(url);
        HttpResponse resp = null;
        try {
            post.addHeader("Content-Type", "application/x-www-form-urlencoded");
            post.setEntity(buildFormEntity());
            resp = HttpRequest.executeHttpRequest(post);
            handleDataResponse(resp);
        } catch (Exception ex) {
        }

    }


    private UrlEncodedFormEntity buildFormEntity() {
        List<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>();
        formList.add(new BasicNameValuePair("stats", statsData));
        formList.add(new BasicNameValuePair("pbVer", pbVersion));
        formList.add(new BasicNameValuePair("os", "android"));

        UrlEncodedFormEntity encodeEntity = null;
        try {
            encodeEntity = new UrlEncodedFormEntity(formList, "utf-8");
            encodeEntity.setContentType("application/json");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // Null when the UTF-8 encoding is rejected.
        return encodeEntity;
    }


    /**
     * Called on this worker thread with the server response; any exception it throws is swallowed
     * by run.
     */
    public abstract void handleDataResponse(HttpResponse response);

}
