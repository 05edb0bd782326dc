/*
 * Wraps java.io.File operations so they answer booleans. Failing calls record a message in one
 * shared static slot, which getFileRwErrorDetailAndReset hands out once and then clears. remove
 * and cleanDir call each other to delete whole trees. Some failures record nothing: a null path in
 * cleanDir or remove, and the setReadable and setExecutable calls.
 */
package com.baidu.webkit.sdk.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the engine layer. Failures answer false; the last read/write failure is kept
 * for getFileRwErrorDetailAndReset().
 */
public class FileUtils {

    /**
     * Only the latest message is kept; each recorded failure overwrites the previous one.
     */
    private static String sFileRwErrorDetail = null;

    /**
     * Returns null when nothing was recorded since the last call.
     */
    public static synchronized String getFileRwErrorDetailAndReset() {
        String ret = sFileRwErrorDetail;
        sFileRwErrorDetail = null;
        return ret;
    }

    private static void setError(String detail) {
        sFileRwErrorDetail = detail;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean tryMkDirs(String path) {
        if (path == null) {
            setError("mkdirs: path null");
            return false;
        }
        File dir = new File(path);
        // An existing directory counts as success; a regular file at path makes mkdirs fail, and
        // that is recorded.
        if (dir.isDirectory() || dir.mkdirs()) {
            return true;
        }
        setError("mkdirs failed: " + path);
        return false;
    }

    /** Removes what a directory holds and keeps the directory itself. */
    public static boolean cleanDir(String path) {
        if (path == null) {
            return false;
        }
        boolean ret = true;
        // listFiles gives null when path is not a directory or cannot be listed, which counts as
        // success.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                // &= lets the loop go on after a failure, so the rest is still removed, but the
                // result becomes false.
                ret &= remove(child);
            }
        }
        return ret;
    }

    /** Removes a file, or a directory with everything in it. A missing path counts as removed. */
    public static boolean remove(String path) {
        return path != null && remove(new File(path));
    }

    private static boolean remove(File file) {
        // A directory is emptied first because delete only removes empty ones; a child that stays
        // behind makes the delete below fail.
        if (file.isDirectory()) {
            cleanDir(file.getPath());
        }
        // The exists check makes a path that is already gone count as removed.
        if (file.exists() && !file.delete()) {
            setError("delete failed: " + file.getPath());
            return false;
        }
        return true;
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing dst is truncated; a failure part way can leave dst partly written.
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Throwable t) {
            setError("copy " + src + " -> " + dst + ": " + t);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean createNewFile(String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is not checked; if it fails, createNewFile throws and the
                // catch records it.
                parent.mkdirs();
            }
            // An existing file counts as success and is left untouched.
            return file.exists() || file.createNewFile();
        } catch (Throwable t) {
            setError("create " + path + ": " + t);
            return false;
        }
    }

    public static boolean setReadable(File file, boolean readable, boolean ownerOnly) {
        return file.setReadable(readable, ownerOnly);
    }

    public static boolean setExecutable(File file, boolean executable, boolean ownerOnly) {
        return file.setExecutable(executable, ownerOnly);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable t) {
            }
        }
    }
}
