package com.baidu.lappgui.tasks;

import android.content.res.Resources;

import com.baidu.lappgui.util.Utility;

import java.io.InputStream;

public class LoadDrawableTask extends LoadTask {

    @Override
    public void run() {
        mListener.onStart();

        InputStream inputStream = null;
        try {
            String name = Scheme.DRAWABLE.crop(mUrl);
            Resources resources = mContext.getResources();
            // getIdentifier returns 0 for an unknown name. openRawResource(0) then throws
            // Resources.NotFoundException, which the catch below turns into onError.
            int id = resources.getIdentifier(name, "drawable",
                    mContext.getPackageName());
            inputStream = resources.openRawResource(id);
            mListener.onDealStream(inputStream);
        } catch (Exception e) {
            mListener.onError();
        } finally {
            Utility.closeSafely(inputStream);
        }

        mListener.onFinish();
    }
}
