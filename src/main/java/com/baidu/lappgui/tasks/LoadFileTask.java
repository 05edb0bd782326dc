package com.baidu.lappgui.tasks;

import com.baidu.lappgui.util.Utility;

import java.io.FileInputStream;
import java.io.InputStream;

public class LoadFileTask extends LoadTask {

    @Override
    public void run() {
        mListener.onStart();

        InputStream inputStream = null;
        try {
            String path = Scheme.FILE.crop(mUrl);
            inputStream = new FileInputStream(path);
            mListener.onDealStream(inputStream);
        } catch (Exception e) {
            mListener.onError();
        } finally {
            Utility.closeSafely(inputStream);
        }

        // Called on failure as well as success.
        mListener.onFinish();
    }
}
