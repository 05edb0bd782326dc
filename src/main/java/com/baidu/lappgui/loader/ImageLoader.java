/*
 * Loads bitmaps for URLs through three tiers: an in-memory LRU cache checked at once on the
 * calling thread, then a file cache on disk, then an HTTP GET whose body is written to the file
 * cache before it is decoded. Both getBitmap overloads try the memory cache first and otherwise
 * start a DownloadTask. Its doInBackground does the disk and network work and stores the result in
 * memory, and its onPostExecute hands the result to a listener or an ImageView on the main thread.
 * Decoding reads each file twice: once for bounds to pick a power-of-two sample size, then for
 * pixels. A single shared instance is kept, built from the first context passed in.
 */
package com.baidu.lappgui.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.LruBitmapCache;
import com.baidu.lappgui.util.Utility;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 图片加载类 
 */
public class ImageLoader {
    /**
     * Memory cache keyed by URL, shared by every DownloadTask this loader starts and read
     * synchronously by both getBitmap overloads.
     */
    private LruBitmapCache mCache;
    private static ImageLoader sInstance = null;
    private FileStorage mFileStorage;
    private Context mContext;

    private static final String LOG_TAG = "ImageLoader";
    private static final String DIR_NAME = "baidu/searchbox/img_cache";
    /**
     * Ten days in milliseconds: 10 * 24 * 60 * 60 * 1000 = 864,000,000.
     */
    private static final long FILE_MAX_LIFE = 10 * 24 * 60 * 60 * 1000L;
    private static final int BUFFER_SIZE = 64 * 1024;

    private ImageLoader(Context context) {
        mContext = context;
        mCache = new LruBitmapCache(context);
        
        // The clean strategy lists files in the storage directory last modified more than
        // FILE_MAX_LIFE ago, and returns null rather than an empty list when the directory is
        // missing or is not a directory.
        mFileStorage = new FileStorage(context, DIR_NAME, new FileStorage.IFileStorageCleanStrategy() {
            public List<File> getDeleteList(File fileStorage) {
                List<File> toDelete = null;
                if (fileStorage.exists() && fileStorage.isDirectory()) {
                    toDelete = new LinkedList<File>();
                    File[] files = fileStorage.listFiles();
                    long time = System.currentTimeMillis() - FILE_MAX_LIFE;
                    for (File file : files) {
                        final long lastModified = file.lastModified();
                        // Example: a file modified eleven days ago has lastModified below now
                        // minus ten days, so it is listed; one modified nine days ago is kept.
                        if (lastModified < time) {
                            toDelete.add(file);
                        }
                    }
                }
                return toDelete;
            }
        });
    }
    
    /**
     * 获取图片加载器实例
     * @param Context context 上下文
     * @return ImageLoader 图片加载器实例
     */
    public synchronized static ImageLoader getInstance(Context context) {
        // Later calls ignore their context argument, so the first context passed is held for the
        // life of the process.
        if (sInstance == null) {
            sInstance = new ImageLoader(context);
        }
        return sInstance;
    }

    /**
     * Receives the bitmap of a getBitmap(url, listener, tag, onlyCache) request on the main thread.
     */
    public interface OnGetBitmapListener {
        void onGetBitmap(String url, Object tag, Bitmap bitmap);
        /**
         * Called when the task ends with a null bitmap: an onlyCache miss, a non-200 response, a
         * network error or a failed decode.
         */
        void onError(String url, Object tag);
    }

    /**
     * Gets the bitmap of url for the listener: from the memory cache at once, else from the disk
     * cache or (unless onlyCache) the network.
     */
    public void getBitmap(String url, OnGetBitmapListener listener, Object tag, boolean onlyCache) {
        // On a memory hit the listener is called synchronously, before getBitmap returns, on the
        // caller's thread.
        Bitmap b = mCache.get(url);
        if (b != null) {
            listener.onGetBitmap(url, tag, b);
        } else {
            // With onlyCache true the task stops after the disk lookup and never opens a
            // connection.
            DownloadTask task = new DownloadTask(url, listener, tag, onlyCache);
            task.execute();
        }
    }

    /**
     * 请求获取相应图片
     * @param String url 图片地址
     * @param ImageView iv 图片显示控件
     * @reutrn void
     */
    public void getBitmap(String url, ImageView iv) {
        // The url argument is used only for this lookup and the log; the task reads its URL from
        // iv.getTag(), so the caller must set the view's tag to the same String URL first.
        Bitmap b = mCache.get(url);
        if (b != null) {
            iv.setImageBitmap(b);
        } else {
            GuiLog.d(LOG_TAG, "download url=" + url);
            DownloadTask task = new DownloadTask(iv);
            task.execute();
        }
    }

    /**
     * inJustDecodeBounds makes the first decode read only the width and height, without allocating
     * pixels.
     */
    private int evaluateScale(File fileStorage, int maxSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFileToPopulateOptions(fileStorage, options);
        return calculateScale(maxSize, options.outWidth, options.outHeight);
    }

    /**
     * Errors are swallowed; if the bounds cannot be read, the sizes stay zero or below, and
     * calculateScale then returns 1 for a positive maxSize.
     */
    private void decodeFileToPopulateOptions(File fileStorage, BitmapFactory.Options options) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileStorage);
            BitmapFactory.decodeStream(fis, null, options);
            closeSilently(fis);
        } catch (Throwable t) {
        } finally {
            closeSilently(fis);
        }
    }

    private void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Doubles the scale while halving both sides still keeps each at least sample, so neither
     * decoded side drops below sample unless it already started below it. Example: 400x300 with
     * sample 80 gives 200x150 at scale 2, then stops because 150 / 2 = 75 < 80.
     */
    private int calculateScale(int sample, int width, int height) {
        int scale = 1;
        int tempWidth = width, tempHeight = height;
        while (true) {
            if ((tempWidth / 2 < sample) || (tempHeight / 2 < sample)) {
                break;
            }
            tempWidth /= 2;
            tempHeight /= 2;
            scale *= 2;
        }
        
        return scale;
    }

    /**
     * Any Throwable, including running out of memory, yields null; inSampleSize shrinks each side
     * by the scale from evaluateScale.
     */
    private Bitmap decodeFile(File fileStorage, int maxSize) {
        Bitmap ret = null;
        FileInputStream fis = null;
        try {
            int scale = evaluateScale(fileStorage, maxSize);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            options.inTempStorage = new byte[64*1024];
            options.inPurgeable = true;
            fis = new FileInputStream(fileStorage);
            ret = BitmapFactory.decodeStream(fis, null, options);
        } catch (Throwable t) {
        } finally {
            closeSilently(fis);
        }

        return ret;
    }

    /**
     * Runs in one of two modes: listener mode when built with a listener, or view mode when built
     * from an ImageView; the execute parameters are not used.
     */
    private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView iv;
        private String url;
        private OnGetBitmapListener listener;
        private Object tag;
        private boolean onlyCache;

        public DownloadTask(String url, OnGetBitmapListener listener, Object tag, boolean onlyCache) {
            this.url = url;
            this.listener = listener;
            this.tag = tag;
            this.onlyCache = onlyCache;
        }

        public DownloadTask(ImageView iv) {
            this.iv = iv;
            // The URL is captured from the tag when the task is built; a tag that is not a String
            // throws here on the caller's thread.
            this.url = (String) iv.getTag();
        }
        
        /**
         * Returns true only when both the URL and view are set and the view's tag now holds a
         * different URL, as when a reused list row has been bound to another image.
         */
        private boolean hasImageViewUrlChanged() {
            if (url != null && iv != null) {
                String currentUrl = (String) iv.getTag();
                return !url.equals(currentUrl);
            }
            return false;
        }
        
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap result = null;
            if (isCancelled()) {
                return result;
            }
            
            try {
                // A disk hit returns without touching the network, even when decoding yields null.
                File fileStorage = mFileStorage.getFromFileCache(url);
                if (fileStorage != null && fileStorage.exists()) {
                    result = decodeFile(fileStorage, 80);
                    mCache.put(url, result);
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (onlyCache) {
                return result;
            }

            // A new client is made for each task and closed in the outer finally on every path,
            // early returns included.
            ProxyHttpClient client = Utility.createHttpClient(mContext);
            try {
                HttpGet get = null;
                try {
                    get = new HttpGet(url);
                    HttpResponse response = client.executeSafely(get);
                    final int statusCode = response.getStatusLine().getStatusCode();
                    // Returning here skips the memory-cache put at the end, so a later request for
                    // this URL tries the network again.
                    if (statusCode != HttpStatus.SC_OK) {
                        GuiLog.w(LOG_TAG,"Error " + statusCode +" while retrieving bitmap from " + url);
                        return result;
                    }
                    
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream inputStream = null;
                        try {
                            inputStream = entity.getContent();
                            // The body is saved to the file cache first and read back from disk,
                            // so downloaded images are decoded with the same 80-pixel sampling as
                            // disk hits.
                            mFileStorage.addToFileCache(url, inputStream);
                            File fileStorage = mFileStorage.getFromFileCache(url);
                            
                            if (fileStorage != null && fileStorage.exists()) {
                                result = decodeFile(fileStorage, 80);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Utility.closeSafely(inputStream);
                            // Consuming the entity releases the connection even if saving or
                            // decoding failed.
                            entity.consumeContent();
                        }
                    }
                } catch (IOException e) {
                    // Each catch aborts the request so the connection is not reused half-read.
                    if (get != null) {
                        get.abort();
                    }
                    GuiLog.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
                } catch (IllegalStateException e) {
                    if (get != null) {
                        get.abort();
                    }
                    GuiLog.w(LOG_TAG, "Incorrect URL: " + url);
                } catch (Exception e) {
                    if (get != null) {
                        get.abort();
                    }
                    GuiLog.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
                }
            } finally {
                if (client != null) {
                    client.close();
                }
            }
            
            // Reached after a successful download or a caught failure, so result may be null here.
            mCache.put(url, result);
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // In listener mode exactly one callback fires, chosen by whether the bitmap is null.
            if (listener != null) {
                if (bitmap != null) {
                    listener.onGetBitmap(url, tag, bitmap);
                } else {
                    listener.onError(url, tag);
                }
                return;
            }
            // In view mode a null result is dropped with no callback.
            if (bitmap != null) {
                if (isCancelled()) {
                    bitmap.recycle();
                } else if (!hasImageViewUrlChanged()) {
                    iv.setImageBitmap(bitmap);
                }
            }
        }
    }
}
