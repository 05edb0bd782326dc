/*
 * Downloads an icon over HTTP to a local file and returns that file's path, waiting a bounded
 * time. downloadIcon runs fetchIcon on a one-off single-thread executor and blocks on its Future.
 * fetchIcon streams the response into a temporary file under the icon directory, then replaceFile
 * renames that file over the final icon path, so an existing icon changes only after a complete
 * copy.
 */
package com.baidu.sumeru.lightapp.plugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class IconDownloader{


	private final static String iconExtension = ".jpg";
	private final static int bufferSize = 2048;
	private static final String TAG = IconDownloader.class.getSimpleName();
	private final static int timeoutMillis = 1000; //此后台线程等待完成的最长时间，以毫秒为单位。

	private static final String iconDirPath = PluginServiceUtils.getPluginIconDirPath();

	public String downloadIcon(final String iconId, final String url) {
		// A fresh executor per call; shutting it down right after submit lets its thread end when
		// the task finishes without cancelling the task.
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<String> future = executor.submit(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return fetchIcon(iconId, url);
			}
		});
		executor.shutdown();

		String iconPath = "";
		try{
			// Interruption, a failed task or a timeout all yield an empty string. The task is not
			// cancelled on timeout, so a late download can still replace the icon file afterwards.
			iconPath = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
		}catch(InterruptedException ie){
			ie.printStackTrace();
			iconPath = "";
		}catch(ExecutionException ex){
			ex.printStackTrace();
			iconPath = "";
		}catch(TimeoutException te){
			te.printStackTrace();
			iconPath = "";
		}

		return iconPath;
	}


	/**
	 * Returns the final icon path in every case; on any exception it returns before replaceFile,
	 * leaving the existing file as it was.
	 */
	private static String fetchIcon(String iconId, String url){
		HttpURLConnection urlConnection= null;
		BufferedInputStream in = null;
		OutputStream out = null;

		String iconPath = PluginServiceUtils.getIconPath(iconId);
		String alternateIconPath = "";

		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream());

			File file = new File(iconDirPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			alternateIconPath = PluginServiceUtils.getIconTempPath(iconId);
			out = new FileOutputStream(alternateIconPath);

			byte[] data = new byte[bufferSize];
			int size = 0;
			while ((size = in.read(data)) > 0)
				out.write(data, 0, size);

		}
		catch (Exception e) {
			e.printStackTrace();
			return iconPath;
		}
		finally {
			try{
				if (out != null)
					out.close();
			}catch(Throwable t){}

			try{
				if (in != null)
					in.close();
			}catch(Throwable t){}

			try{
				if (urlConnection!= null)
					urlConnection.disconnect();
			}catch(Throwable t){}
		}

		replaceFile(alternateIconPath, iconPath);

		return iconPath;
	}


	/**
	 * Deletes the target first because File.renameTo can fail when the destination exists;
	 * fetchIcon ignores the returned boolean.
	 */
	private static boolean replaceFile(String oldFileName, String fileName){
		File oldFile = new File(oldFileName);
		File file = new File(fileName);
		if (file.exists())
			file.delete();

		return oldFile.renameTo(file);
	}
}
