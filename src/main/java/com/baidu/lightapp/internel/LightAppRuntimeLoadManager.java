/*
 * Checks for and installs updates to the light-app runtime, reporting the outcome through a
 * LoadListener. upgradeInternelImpl stores the listener and checks network and storage. It then
 * calls upgradeRuntimeOrDownload, which either swaps in an already-present update package or
 * starts a single DownloadRuntimeTask. That task asks the server for a package URL and version,
 * downloads the zip to a temporary file, renames it, and unzips it off the UI thread. The
 * manager's listener and downloadTask fields are shared with the task, which clears downloadTask
 * when it finishes so a later call can start a new download.
 */
package com.baidu.lightapp.internel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.lightapp.internel.util.CUIDUtils;
import com.baidu.lightapp.internel.util.CommonUtils;
import com.baidu.lightapp.internel.util.MD5Util;
import com.baidu.sumeru.lightapp.sdk.LightAppRuntime;
import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 针对baidulightapp sdk 运行环境的加载管理
 * 
 */
public class LightAppRuntimeLoadManager {
	/**
	 * Non-null only while a download task is running; upgradeRuntimeOrDownload starts a new task
	 * only when this is null.
	 */
	private DownloadRuntimeTask downloadTask;
	private Context context;
	/**
	 * Read by the running task at callback time, so a later upgrade call that replaces it also
	 * redirects the callbacks of a task already in progress.
	 */
	private LightAppRuntime.LoadListener listener;

	public LightAppRuntimeLoadManager(Context context) {
		this.context = context;
	}

	/**
	 * 检测runtime是否需要更新，如需要，自动下载新的runtime。
	 * 返回值指:检测到有runtime更新，并开始执行下载返回true。否则为false。
	 */
	protected boolean upgradeInternelImpl(LightAppRuntime.LoadListener listener) {
		// Stored before any checks so that every early failure below, and the task started later,
		// report to this listener.
		this.listener = listener;
		// With no runtime installed any network will do; with one installed, updates run only over
		// WIFI.
		if (LightAppRuntimeEnvironment.isRuntimeAvailable(context) ? false : true) {
			// 如果不存在轻应用运行环境,必须是网络连接正常的
			if (!CommonUtils.isNetworkConnected(context)) {
				LogUtils.e("LightAppSDK", "network not disconnect !");
				if (this.listener != null) {
					listener.onFinished(false, "error_message_network_disconnected");
				}
				return false;
			}
		} else {
			// 已存在轻应用运行环境时，只在WIFI连接下更新
			if (!CommonUtils.isWIFIConnected(context)) {
				LogUtils.e("LightAppSDK", "wifi not disconnect !");
				if (this.listener != null) {
					listener.onFinished(false, "error_message_wifi_disconnected");
				}
				return false;
			}
		}
		// Every failure path calls onFinished(false, ...) and returns false; only the
		// mounted-storage path can return true.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			LogUtils.e("LightAppSDK", "No sdcard detected");
			if (this.listener != null) {
				listener.onFinished(false, "error_message_no_sdcard");
			}
		} else {
			return upgradeRuntimeOrDownload();
		}
		return false;
	}

	/**
	 * 如果存在有效的runtime更新包就替换runtime，否则开启下载任务，从服务端获取url并比较版本后下载
	 * 
	 * @return 开启了下载或升级
	 */
	private boolean upgradeRuntimeOrDownload() {
		// Stays true only if a local update package was installed here, or if a new download task
		// was started below.
		boolean result = false;
		// do upgrade logic
		if (LightAppRuntimeEnvironment.isRuntimeUpdateAvailable(context)) {
			// 如果存在runtime的更新包，先尝试替换runtime
			LogUtils.e("LightAppSDK", "try to replace the runtime");
			// An invalid package is deleted rather than kept, so the next call falls through to a
			// fresh download.
			if (LightAppRuntimeEnvironment.isValidRuntimeFile(context)) {
				LogUtils.e("LightAppSDK", "OK to replace the runtime");
				// 删除老版本的 runtime 并拷贝更新包到runtime目录
				LightAppRuntimeEnvironment.deleteOldRuntimeFileInApkFolder(context);
				// Order matters: the old runtime is removed before the package is moved in, and
				// the leftover copy is deleted last.
				LightAppRuntimeEnvironment.moveRuntimeFileToExecutableFolder(context);
				LightAppRuntimeEnvironment.deleteRuntimeFileInNewApkFolder(context);
				result = true;

			} else {
				LogUtils.e("LightAppSDK", "Del the new runtime");
				LightAppRuntimeEnvironment.deleteRuntimeFileInNewApkFolder(context);
			}
		}
		if (result) { // 已更新，直接回调监听
			if (listener != null) {
				listener.onFinished(true, "no-error");
			}
		} else { // 下载runtime
			// If a task is already running, no second one is started and this returns false; the
			// running task still reports to the listener stored above.
			if (downloadTask == null) {
				downloadTask = new DownloadRuntimeTask();
				downloadTask.execute();
				result = true;
			}
		}

		return result;
	}

	/**
	 * The result codes are checked in doInBackground and mapped to message keys in onPostExecute;
	 * 0 means success and any value above 0 ends the work early.
	 */
	private final class DownloadRuntimeTask extends AsyncTask<Void, Integer, Integer> {
		// 返回结果
		private final int resultOk            = 0;
		private final int resultLocalNewer    = 1;
		private final int resultRequestFailed = 2;
		private final int resultCancelled     = 3;
		private final int resultDownloadError = 4;
		private final int resultUnzipError    = 5;
		
		private long startTime = 0;
		/**
		 * Checked between steps and on every read chunk in realDownload, and set by onCancelled.
		 */
		private boolean cancelled = false; 
		/**
		 * Filled in by shouldDownloadRuntime from the server response and consumed by
		 * downloadFile; it stays empty if the request failed.
		 */
		private String runtimeUrl = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Date now = new Date();
			startTime = now.getTime();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try{
				//取不到url返回
				// 1 尝试获取runtime的相关信息 
				int shouldUpdate = shouldDownloadRuntime();
				// shouldDownloadRuntime returns only resultOk, resultLocalNewer or
				// resultRequestFailed, so any positive value is a ready-made failure code.
				if (shouldUpdate > 0) {
					return shouldUpdate;
				}
				
				if (cancelled) {
					return resultCancelled;
				}
				
				// 2 下载runtime zip文件 
				boolean downloadOk = downloadFile();
				if (!downloadOk) {
					return resultDownloadError;
				}
				if (cancelled) {
					return resultCancelled;
				}
				
				// 3 解压runtime zip包
				Date now = new Date();
				long unzipStart = now.getTime();
				boolean unzipOk = LightAppRuntimeEnvironment.unzipRuntimeFile(context);
				if (!unzipOk) {
					return resultUnzipError;
				}
				LightAppRuntimeEnvironment.calculateUnzipAndCheckTime(unzipStart, context);
			} catch (Exception e) {
				LogUtils.d("LightAppSDK", e.getMessage());
				return resultDownloadError;
			}

			return resultOk;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			int p = progress[0];
			// Negative values come from realDownload when the content length is unknown (-1), and
			// are dropped here.
			if (p >= 0 && listener != null) {
				listener.onProgress(p);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			LogUtils.d("LightAppSDK", "onPostExecute is called, result=" + result);
			if (result == resultOk) {
				if (listener != null) {
					listener.onFinished(true, "no-error");
				}
			} else {
				// On any failure, update files are removed so a partial download or unzip is not
				// picked up later.
				LightAppRuntimeEnvironment.delRuntimeFiles(context, LightAppRuntimeEnvironment.UPDATE_FILE);
				if (listener != null) {
					String msg = "no-error";
					if (result == resultLocalNewer){
						msg = "error_message_runtime_apk_localversion_more_than_serverversion";
					} else if (result == resultRequestFailed){
						msg = "error_message_request_runtime_apk_from_server_failed";
					} else if (result == resultCancelled){
						msg = "error_message_cancel_update_task";
					} else if (result == resultDownloadError){
						msg = "error_message_runtime_apk_downloading_occur_error";
					} else if (result == resultUnzipError){
						msg = "error_message_runtime_zip_unziping_occur_error";
					}
					listener.onFinished(false, msg);
				}
			}
			// Cleared on both success and failure, so the next upgrade call can create a new task.
			downloadTask = null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelled = true;
			if (downloadTask != null) {
				downloadTask = null;
			}

			if (listener != null)
				listener.onFinished(false, "error_message_cancel_update_task");
		}

		/**
		 * @return 0指需要下载.=1指本地版本比服务端新.=2指请求服务端失败
		 */
		private int shouldDownloadRuntime() throws Exception {
			String url = "http://openapi.baidu.com/public/2.0/lapp/runtime?method=geturl&host_appid="
					+ context.getPackageName() + "&static_version=6.0.0.0";
			LogUtils.d("LightAppSDK", "DownloadRuntimeTask shouldDownloadRuntimeFile() requestUrl= "
					+ url);
			String cuid = CUIDUtils.getCUID(context);
			try {
				cuid = URLEncoder.encode(cuid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.e("LightAppSDK", "urlencode query parameters exception: " + e.toString());
			}
			// The CUID is sent only as a lowercase MD5 hex digest; if URL encoding fails, the raw
			// CUID is hashed instead.
			String signkey = MD5Util.toMd5(cuid.getBytes(), true).toLowerCase();
			url = url + "&cuid=" + signkey;
			
			// Tells the server whether the Zeus component is already present, presumably so the
			// returned package can match.
			if (LightAppRuntimeEnvironment.checkZeusExist()) {
				url += "&includingzeus=" + "true";
			} else {
				url += "&includingzeus=" + "false";
			}
			LogUtils.d("LightAppSDK", "requestUrl= " + url);

			// Only status 200 is accepted; any other status yields resultRequestFailed without
			// reading the body.
			HttpResponse response = CommonUtils.connect(url, null);
			int result = resultOk;
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// getJSONObject and getString throw if "response_params", "url" or
				// "dynamic_version" is missing, and doInBackground maps that to
				// resultDownloadError.
				JSONObject jsonObject = new JSONObject(EntityUtils.toString(response.getEntity()));
				jsonObject = jsonObject.getJSONObject("response_params");

				runtimeUrl = jsonObject.getString("url");
				LogUtils.d("LightAppSDK",
						"DownloadRuntimeTask shouldDownloadRuntimeFile() responseRuntimePkgUrl= "
								+ runtimeUrl);

				String runtimeApkVersionFromServer = jsonObject.getString("dynamic_version");

				String runtimeApkVersionFromLocal = LightAppRuntimeEnvironment
						.getRuntimeFrameworkVersionName(context);
				LogUtils.d("LightAppSDK",
						"DownloadRuntimeTask shouldDownloadRuntimeFile()   runtimeApkVersionFromServer= "
								+ runtimeApkVersionFromServer + " ,runtimeApkVersionFromLocal= "
								+ runtimeApkVersionFromLocal);

				// The version comparison is left to canDownload; when it refuses, the result is
				// resultLocalNewer and nothing is downloaded.
				if (!LightAppRuntimeEnvironment.canDownload(runtimeApkVersionFromLocal,
						runtimeApkVersionFromServer)) {
					result = resultLocalNewer;
				}
			} else {
				LogUtils.d("LightAppSDK",
						"DownloadRuntimeTask shouldDownloadRuntimeFile() response status code is error!");
				result = resultRequestFailed;
			}
			return result;
		}

		private boolean downloadFile() throws IOException {
			LogUtils.d("LightAppSDK",
					"DownloadRuntimeTask downloadFile() check download runtime.apk url is ok!");
			// An empty URL means no usable server answer, so this fails before making any request.
			if (TextUtils.isEmpty(runtimeUrl)) {
				return false;
			}
			HttpResponse response = CommonUtils.connect(runtimeUrl, null);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String realPath = LightAppRuntimeEnvironment.getRuntimeZipPath(context);
				File realFile = new File(realPath);

				String tmpPath = LightAppRuntimeEnvironment.getRuntimeZipTmpPath(context);
				File tmpFile = new File(tmpPath);
				// Both the final zip and the temp file are removed first, so stale data from an
				// earlier attempt cannot be appended to or unzipped.
				if (realFile.exists()) {
					realFile.delete();
				}
				if (tmpFile.exists()) {
					tmpFile.delete();
				}

				Date now = new Date();
				long downloadStart = now.getTime();
				if (!realDownload(response)) {
					LogUtils.d("LightAppSDK",
							"DownloadRuntimeTask downloadFile() real download is fail,bacause of cancel task");
					return false;
				}
				// 先下载到临时文件中，完成后重命名为正式文件
				LightAppRuntimeEnvironment.renameZipPath(context);
				// A cancel seen after the rename still counts as failure, and onPostExecute then
				// deletes the renamed files.
				if (cancelled) {
					LogUtils.d("LightAppSDK", "DownloadRuntimeTask downloadFile() cancel task,so exit work");
					return false;
				}else{
					LightAppRuntimeEnvironment.calculateDownloadTime(downloadStart, context);
				}
			} else {
				LogUtils.d("LightAppSDK", "DownloadRuntimeTask downloadFile() response status code is error!");
				return false;
			}
			return true;
		}

		/**
		 * Streams the body into the temp zip path and returns false on cancel or on a read/write
		 * error; errors from close in finally still propagate as IOException.
		 */
		private boolean realDownload(HttpResponse response) throws IllegalStateException, IOException {

			LogUtils.d("LightAppSDK", "DownloadRuntimeTask realDownload() begin real download runtime.apk file!");
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			int current = 0;
			long totalLength = entity.getContentLength();
			String tmpPath = LightAppRuntimeEnvironment.getRuntimeZipTmpPath(context);
			FileOutputStream fos = new FileOutputStream(tmpPath);
			byte buf[] = new byte[1024];
			int oldPercent = 0;
			int newPercent = 0;
			boolean result = true;
			try{
				do {
					int numread = is.read(buf);
					if (numread != -1) {
						if (cancelled) {
							result = false;
							break;// 已取消则停止下载
						}
						fos.write(buf, 0, numread);
						current += numread;
						// Float division gives a whole percent; for example, with a 2048-byte
						// length, after 1024 bytes this is 50. An unknown length of -1 makes it
						// negative.
						newPercent = (int) ((float) current / totalLength * 100);
						// Progress is published only when the whole percent changes, so there are
						// at most about one hundred UI updates per download.
						if (newPercent != oldPercent) {
							publishProgress(newPercent);
							oldPercent = newPercent;
						}
					} else {
						break;
					}
				} while (true);
				fos.flush();
			} catch (Exception e) {
				// 读写异常时返回失败
				LogUtils.d("LightAppSDK", "DownloadRuntimeTask realDownload() error: " + e.toString());
				result = false;
			} finally{
				if(is != null){
					is.close();
				}
				fos.close();
			}
			return result;
		}
	}

}
