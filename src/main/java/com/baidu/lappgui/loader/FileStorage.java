/*
 * Keeps downloaded data on external storage as one file per key and hands those files back later.
 * The constructor creates the directory and applies the clean strategy once. addToFileCache writes
 * each entry through a temporary file, and getFromFileCache only checks whether the final file
 * exists, so a reader sees an entry only after its whole stream has been copied.
 */
package com.baidu.lappgui.loader;

import android.content.Context;
import android.os.Environment;

import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Disk cache: one file per key (named by the key's hash) in a directory under external storage.
 * The clean strategy, if any, names the files to delete when the storage is opened.
 */
public class FileStorage {
    private static final String TAG = "FileStorage";

    public interface IFileStorageCleanStrategy {
        List<File> getDeleteList(File dir);
    }

    private final File mDir;

    /**
     * Files are deleted only here, so the strategy sees the directory as it is when the storage is
     * opened; a null strategy or a null list deletes nothing.
     */
    public FileStorage(Context context, String dirName, IFileStorageCleanStrategy strategy) {
        mDir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        if (strategy != null) {
            List<File> toDelete = strategy.getDeleteList(mDir);
            if (toDelete != null) {
                for (File f : toDelete) {
                    f.delete();
                }
            }
        }
    }

    /**
     * A null key maps to the file named 0, and any other key to its decimal hashCode, which may be
     * negative, e.g. -1234.
     */
    private File fileOf(String key) {
        return new File(mDir, String.valueOf(key == null ? 0 : key.hashCode()));
    }

    /**
     * The cached file of key, or null when there is none.
     */
    public File getFromFileCache(String key) {
        File f = fileOf(key);
        return f.exists() ? f : null;
    }

    /**
     * The stream is read to its end but not closed, because the caller owns it. On an IOException
     * the partial .tmp file is deleted and the cache is left as it was.
     */
    public void addToFileCache(String key, InputStream is) {
        File f = fileOf(key);
        File tmp = new File(mDir, f.getName() + ".tmp");
        OutputStream out = null;
        boolean ok = false;
        try {
            // The directory is created again in case it was removed after construction.
            if (!mDir.exists()) {
                mDir.mkdirs();
            }
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            ok = true;
        } catch (IOException e) {
            GuiLog.w(TAG, "addToFileCache failed: " + e);
        } finally {
            Utility.closeSafely(out);
        }
        if (ok) {
            tmp.renameTo(f);
        } else {
            tmp.delete();
        }
    }
}
