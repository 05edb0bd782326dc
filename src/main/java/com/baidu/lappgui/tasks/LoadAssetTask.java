package com.baidu.lappgui.tasks;

import android.content.res.AssetManager;

import com.baidu.lappgui.util.Utility;

import java.io.InputStream;

public class LoadAssetTask extends LoadTask {

    @Override
    public void run() {
        mListener.onStart();

        InputStream inputStream = null;
        try {
            String crop = Scheme.ASSETS.crop(mUrl);
            AssetManager assetMgr = mContext.getAssets();
            inputStream = assetMgr.open(crop);
            mListener.onDealStream(inputStream);
        } catch (Exception e) {
            mListener.onError();
        } finally {
            Utility.closeSafely(inputStream);
        }

        // onFinish runs after onError too, so listeners get it on every path.
        mListener.onFinish();
    }
}
