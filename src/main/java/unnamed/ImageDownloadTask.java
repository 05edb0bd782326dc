/*
 * Downloads one image URL into a cache file on a pool thread, then decodes the file and hands the
 * drawable to the listener. Request or status failures end with no callback. A failed write
 * deletes the partial file so that ImageLoader downloads it again next time. The listener runs on
 * whichever thread runs this task.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class ImageDownloadTask implements Runnable {

	private String url;

	private File file;

	private Context context;

	private ImageView imageView;

	private ImageLoadListener listener;

	public ImageDownloadTask(Context context, String url, File file,
			ImageView imageView, ImageLoadListener listener) {
		this.context = context;
		this.url = url;
		this.file = file;
		this.imageView = imageView;
		this.listener = listener;
	}

	public final void run() {
		// 设置timeout为20秒
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpResponse httpResponse;
		try {
			HttpGet reqHttpGet = new HttpGet(url);
			httpResponse = httpClient.execute(reqHttpGet);
		} catch (Exception e) {
			// A failed request ends the task with no listener call, so the view keeps whatever it
			// already shows.
			e.printStackTrace();
			return;
		}

		HttpEntity entity = httpResponse.getEntity();

		if ((HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode())
				&& (entity != null)) {
			InputStream inputStream = null;
			FileOutputStream fos = null;
			try {
				inputStream = entity.getContent();
				// The copy works in 8 KB chunks, and l is the count actually read, so the last
				// partial chunk is written at its exact length.
				byte[] buf = new byte[8192];

				fos = new FileOutputStream(file);
				int l;
				while ((l = inputStream.read(buf, 0, 8192)) != -1) {
					fos.write(buf, 0, l);
				}
			} catch (final IllegalStateException e) {
				e.printStackTrace();
				return;
			} catch (final IOException e) {
				e.printStackTrace();
				// Deleting matters because ImageLoader treats any existing file at this path as a
				// cached image.
				file.delete();
				return;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}

			// decode only after the file has been fully written and closed
			Drawable drawable = ImageLoader.loadBitmapDrawable(context, file);
			// A failed decode gives null and no callback, so the listener only ever receives a
			// real drawable.
			if (listener != null) {
				if (drawable != null) {
					// The view is passed back as given; ImageLoader tagged it with the URL, so a
					// listener can compare getTag with the URL before applying the image.
					listener.onImageLoaded(imageView, drawable);
				}
			}
		}
	}
}
