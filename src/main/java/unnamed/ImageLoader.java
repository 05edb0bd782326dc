/*
 * Loads images for views through a file cache in the app's cache directory. load serves a cached
 * file synchronously on the caller's thread. On a cache miss it queues an ImageDownloadTask on a
 * shared pool, which writes the file and then decodes it with loadBitmapDrawable. Both paths
 * report through the same ImageLoadListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy;
import java.util.concurrent.TimeUnit;

public final class ImageLoader {

	private static ThreadPoolExecutor executor;

	static {
		final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
		// The pool has a core of 5 threads, a maximum of 10 and a keep-alive of 3 s. With an
		// unbounded queue it does not grow past the 5 core threads, and CallerRunsPolicy applies
		// only if the executor rejects a task.
		executor = new ThreadPoolExecutor(5, 10, 3000, TimeUnit.MILLISECONDS, queue);

		executor.setRejectedExecutionHandler(new CallerRunsPolicy());
	}

	public static void load(Context context, ImageView imageView, String url,
			String fileName, ImageLoadListener listener) {
		// The tag records the latest URL requested for this view.
		imageView.setTag(url);

		File outputFile = null;
		if (TextUtils.isEmpty(fileName)) {
			// Without a file name the part after the last "/" is used; for example,
			// ".../img/a.png" is cached as "a.png".
			String newFileName = url.substring(url.lastIndexOf("/") + 1);
			outputFile = new File(context.getCacheDir(), "/" + newFileName);
		} else {
			outputFile = new File(context.getCacheDir(), "/" + fileName);
		}

		// A cache hit is decoded on the caller's thread, and when there is no listener nothing is
		// decoded at all.
		if (outputFile.exists() && outputFile.isFile()) {
			if (listener != null) {
				Drawable drawable = loadBitmapDrawable(context, outputFile);
				if (drawable != null) {
					listener.onImageLoaded(imageView, drawable);
				}
			}
		} else {
			executor.execute(new ImageDownloadTask(context, url, outputFile,
					imageView, listener));
		}
	}

	static Drawable loadBitmapDrawable(Context context, File file) {
		FileInputStream fis = null;
		try {
			BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution.
			bitmapOpts.inSampleSize = 1;

			fis = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(fis, null, bitmapOpts);
			// decodeStream returns null for data it cannot decode, and callers treat that as no
			// image.
			if (null != bitmap) {
				Drawable drawable = new BitmapDrawable(context.getResources(),
						bitmap);
				return drawable;
			}
		} catch (FileNotFoundException e) {
			Log.e("ImageCache", "", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.e("ImageCache", "", e);
				}
			}
		}

		return null;
	}
}
