/*
 * Extracts a package archive into a directory through one shared instance. By default it refuses
 * to touch a directory that already holds files, and it reports every failure as false.
 */
package com.baidu.webkit.sdk.internal;

import android.content.Context;

import java.io.File;

/**
 * Unpacks engine packages. The extraction itself is the runtime's own
 * {@link com.baidu.sumeru.lightapp.sdk.ZipUtils#unzip}, which overwrites existing files.
 */
public class ZipUtils {
    private static ZipUtils sInstance = null;

    public static synchronized ZipUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ZipUtils();
        }
        return sInstance;
    }

    /**
     * @param overwrite false leaves an existing, non-empty target directory as it is
     */
    public boolean unZip(Context context, String zipFile, String destDir, boolean overwrite) {
        File dir = new File(destDir);
        String[] present = dir.list();
        // dir.list() is null when destDir does not exist or is not a directory, so a missing
        // target is always unpacked; only a non-empty listing with overwrite false stops here.
        if (!overwrite && present != null && present.length > 0) {
            return false;
        }
        if (!FileUtils.tryMkDirs(destDir)) {
            return false;
        }
        try {
            com.baidu.sumeru.lightapp.sdk.ZipUtils.unzip(zipFile, destDir);
            return true;
        } catch (Throwable t) {
            LogUtils.dumpException(t);
            return false;
        }
    }
}
