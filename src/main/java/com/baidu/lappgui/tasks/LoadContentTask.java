/*
 * Opens a URI through the ContentResolver and hands the stream to the listener. Any exception
 * gives onError, and onFinish follows once the stream is closed, whatever the outcome.
 */
package com.baidu.lappgui.tasks;

import android.content.ContentResolver;
import android.net.Uri;

import com.baidu.lappgui.util.Utility;

import java.io.InputStream;

public class LoadContentTask extends LoadTask {

    @Override
    public void run() {
        // The listener is called without a null check, so init must have been given a listener.
        mListener.onStart();

        InputStream inputStream = null;
        try {
            Uri uri = Uri.parse(mUrl);
            ContentResolver cr = mContext.getContentResolver();

            inputStream = cr.openInputStream(uri);
            mListener.onDealStream(inputStream);
        } catch (Exception e) {
            mListener.onError();
        } finally {
            Utility.closeSafely(inputStream);
        }

        mListener.onFinish();
    }

}
