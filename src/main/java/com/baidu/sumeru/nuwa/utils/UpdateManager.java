/*
 * Entry point of a library update: subclasses call queryUpdate and get the outcome through the
 * three abstract callbacks. queryUpdate can first require a connected Wi-Fi network. It then
 * hashes the current copy of the library in the app's private push_lib directory and passes the
 * name, hash and this manager to UpdateClient.requestUpdate, along with push_update as a directory
 * name. The static debugMode and rsaEnabled flags are shared by the whole process and are also
 * read by UpdateHelper.
 */
package com.baidu.sumeru.nuwa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;

/**
 * Library update checker
 * 
 */
public abstract class UpdateManager {
    private static final String dexDirName = "push_dex";
    private static final String libDirName = "push_lib";
    private static final String updateDirName = "push_update";
    private static final String logTag = UpdateManager.class.getSimpleName();
    /**
     * When on, UpdateHelper logs request URLs and both request and response bodies.
     */
    static boolean debugMode = false;
    /**
     * When false, UpdateHelper.verifyLib accepts any library without decrypting or hashing
     * anything.
     */
    static boolean rsaEnabled = true;

    public static void enableDebugMode(boolean enable) {

        debugMode = enable;
    }

    public static void enableRSA(boolean enable) {
        rsaEnabled = enable;
    }

    public final void queryUpdate(Context ctx,
                                  String libName,
                                  String appKey,
                                  String secretKey,
                                  boolean wifi) {
        // Delegates with a null net argument.
        queryUpdate(ctx, libName, appKey, secretKey, wifi, null);
    }

    public final void queryUpdate(Context ctx,
                                  String libName,
                                  String appKey,
                                  String secretKey,
                                  boolean wifi,
                                  String net) {
        // If wifi is true and Wi-Fi is not connected, the update stops here; it is logged only in
        // debug mode, and no callback is called.
        if (wifi) {
            ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                // WIFI network is connected
            } else {
                if (debugMode) {
                    Log.d(logTag, "Wifi is not connected, update stop");
                }
                return;
            }
        }

        File libFile = new File(ctx.getDir(libDirName, Context.MODE_PRIVATE).getAbsolutePath()
                + "/" + libName);
        // md5 returns null when the library file does not exist yet, and that null is sent as the
        // current hash.
        String md5sum = UpdateHelper.md5(libFile);

        if (debugMode) {
            Log.d(logTag, "Query lib name: " + libFile.getAbsolutePath() + " md5: " + md5sum);
        }
        UpdateClient.getInstance(ctx, appKey, updateDirName, secretKey, net).requestUpdate(libName, md5sum, this);
    }

    protected abstract void onUpdateSucceed(String libName, String libPath);

    protected abstract void onUpdateNotFound(String libName);

    protected abstract void onUpdateFail(String libName);
}
