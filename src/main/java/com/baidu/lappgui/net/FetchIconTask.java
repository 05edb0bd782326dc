/*
 * Downloads a light app's icon on a background thread and stores the bytes on its LightAppInfo.
 * execute() checks connectivity and hands this Runnable to a shared thread pool. run() then calls
 * onPreFetch, requests the XL thumbnail URL, and on HTTP 200 reads the body into a byte array. It
 * then sets that array as the icon data and calls onPostFetch. A failed read, a protocol or I/O
 * error, or any status other than 200 leaves the array null, so null is what gets stored.
 */
package com.baidu.lappgui.net;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.lappgui.util.AsyncTaskAssistant;
import com.baidu.lappgui.util.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class FetchIconTask implements Runnable {
    private static final String TAG = FetchIconTask.class.getSimpleName();

    private static final boolean DEBUG = false;

    protected Context mContext;

    protected LightAppInfo mSiteInfo;

    protected TaskListener mListener;

    public interface TaskListener {
        /**
         * This method will be called before starting fetching operation.
         * 
         * @param site the target.
         */
        void onPreFetch(LightAppInfo site);

        /**
         * This method will be called on fetching finished whatsoever.
         * 
         * @param site the target.
         */
        void onPostFetch(LightAppInfo site);
    }

    /**
     * Keeps only the application context, so a task held across a background download does not
     * hold on to an Activity. Throws IllegalArgumentException when the site or the listener is
     * null.
     */
    public FetchIconTask(Context context, LightAppInfo site, TaskListener listener) {
        mContext = context.getApplicationContext();

        if (listener == null || site == null) {
            throw new IllegalArgumentException("FetchIconTask: "
                    + "Null parameter! Make sure all params are valid.");
        }

        mSiteInfo = site;
        mListener = listener;
    }

    @Override
    public void run() {
        // Background priority keeps the download from competing with the UI thread for CPU time.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        mListener.onPreFetch(mSiteInfo);

        String url = mSiteInfo.getThumbnails_XL();

        // With no URL the listener still gets onPostFetch, but setIconData is never called, so any
        // icon data the site already holds is kept.
        if (TextUtils.isEmpty(url)) {
            mListener.onPostFetch(mSiteInfo);
            return;
        }

        byte[] byteArray = null;
        com.baidu.android.common.net.ProxyHttpClient httpClient = Utility.createHttpClient(mContext);
        HttpGet request = new HttpGet(Utility.fixUrl(url));

        HttpEntity entity = null;
        InputStream is = null;
        try {
            HttpResponse response = httpClient.executeSafely(request);
            if (response != null && null != response.getStatusLine()) {
                int status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    entity = response.getEntity();
                    if (entity != null) {
                        try {
                            is = entity.getContent();
                            byteArray = Utility.getByteFromInputStream(is);
                        } catch (Exception ex) {
                            // the icon data stays null on a read failure
                        } finally {
                            Utility.closeSafely(is);
                            is = null;
                            // Draining the entity releases the connection, even when the read
                            // above threw partway through.
                            entity.consumeContent();
                            entity = null;
                        }
                    }
                }
            }

        } catch (ClientProtocolException e) {
            // the icon data stays null on a request failure
        } catch (IOException e) {
            // the icon data stays null on a request failure

        } finally {
            // Runs on every exit from the try, including after the caught exceptions, so the
            // client is not leaked.
            httpClient.close();
        }

        mSiteInfo.setIconData(byteArray);
        mListener.onPostFetch(mSiteInfo);
    }

    /**
     * Returns false without queuing anything when there is no network; neither listener callback
     * then fires. Otherwise it returns whatever the thread pool reports for the submission.
     */
    public boolean execute() {
        boolean isSucceed = false;
        boolean checkNetWork = ConnectManager.isNetworkConnected(mContext);
        if (checkNetWork) {
            AsyncTaskAssistant.init();
            isSucceed = AsyncTaskAssistant.executeOnThreadPool(this);
        }
        return isSucceed;
    }
}
