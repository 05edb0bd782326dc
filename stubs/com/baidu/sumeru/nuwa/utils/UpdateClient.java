/*
 * Stand-in for the developer-cloud update server client (outside SDK). The update server cannot
 * be reached, so every request ends in UpdateManager.onUpdateFail; nothing is downloaded and the
 * update's signature check is never passed.
 */
package com.baidu.sumeru.nuwa.utils;

import android.content.Context;

public class UpdateClient {

    public static UpdateClient getInstance(Context context, String appKey, String updateDirName,
            String secretKey, String net) {
        return new UpdateClient();
    }

    public void requestUpdate(String libName, String md5, UpdateManager callback) {
        callback.onUpdateFail(libName);
    }
}
