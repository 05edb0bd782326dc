/*
 * Gets a plugin package, checks it and unpacks it, and reports progress and outcome to a listener.
 * run() takes one of four paths: stop, reuse a stored package that passes the check, copy from a
 * local debug path, or ask the plugin service for a URL and size and then stream the file over
 * HTTP with range resume. Network bytes arrive through the inner listener's callbacks, which write
 * to mDownloadOutputStream and compare the byte count with mPluginFileSize. When the counts match,
 * they unzip, check and install the package. Pause, cancel and stop are plain flags set by other
 * calls and polled by run and the callbacks; the first error code recorded is the one onFail
 * reports.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.os.StatFs;
import android.text.TextUtils;

import com.baidu.lightapp.internel.util.MD5Util;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.sdk.ZipUtils;
import com.baidu.sumeru.nuwa.utils.FileUtils;
import com.baidu.webkit.sdk.internal.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * @ClassName: PluginDownloaderTask
 * 
 * @Description: 插件下载线程，实现插件的下载，写文件等操作
 * 
 */
public class PluginDownloaderTask implements Runnable {
    private static final String TAG = PluginDownloaderTask.class.getSimpleName();
    // 需要插件分析提供的插件错误码，插件不存在
    private static final int ERROR_CODE_PLUGIN_NOT_FOUND = 30313;
 // 获取插件URL网络请求的超时时长：3s
    public static final int DOWNLOAD_NETWORK_TIME_OUT = 3 * 1000;
    
    /**
     * Read size for the local copy loop in copyFromSdcard: 4096 bytes per read.
     */
    protected static final int FILE_READ_BUFFER_SIZE = 1024 * 4;
    
    //插件的大小，单位:字节
    protected int mPluginFileSize = 0;
    /**
     * Sent as host_appid in the service query and part of every store and workshop path; the
     * constructor fills it from the listener's url field.
     */
    private String mHostAppid = "";
    protected String mPluginFileName = "";
    protected String mPluginVersion = "";
    /**
     * Sent as runtime_version in the service query, and only when non-empty.
     */
    private String mHostRuntimeVersion = "";
    /**
     * Passed to the unzip and workshop-path helpers; a successful service response replaces it
     * with its runtime_version.
     */
    protected String mPluginVersionCode = "";
    /**
     * Download URL from the service response; stays empty until fetchBcsInfo parses a response
     * without error_code.
     */
    protected String mPluginBCSURL = "";
    /**
     * Level handed to onSuccess; -1 until downloadType 3 or the service response sets it.
     */
    protected int mLevel = -1;
    /**
     * Path handed to onSuccess; set by resolvePaths or copyFromSdcard, so one of them must run
     * before notifyPluginReady.
     */
    protected String mPluginStoreFilePath = "";
    //插件是否通过本地存储下载
    protected boolean mWhetherDownloadLocalStorage = false;
    /**
     * Gets the start, progress, finish, pause, version-switch, success and failure callbacks; the
     * constructor reads its fields without a null check, so it must be non-null.
     */
    protected PluginDownloader.PluginDownloadListener mDownloaderListener = null;
    
    /**
     * Opened by onResponseCode and written by onReceivedData; closeDownloadStream sets it to null
     * so the next response opens a new stream.
     */
    protected FileOutputStream mDownloadOutputStream = null;
    /**
     * Temporary archive the HTTP body is written into; it is unzipped and deleted once the byte
     * count reaches the full size.
     */
    protected String mDownloadFilePath = "";
    
    //已下载的插件的大小（包括这次开始下载之前已经下载完的）
    protected int mPluginDownloadedSize = 0;
    //这次下载开始之前已经下载完的插件的大小
    protected int mLastDownloadedSize = 0;
    /**
     * Set only when the server answers 206 to a range request, which makes openDownloadFile append
     * instead of truncate.
     */
    protected boolean mContinousDownload = false;
    //取消下载标志
    protected boolean mCancelDownload = false;
    /**
     * Set by stopDownloading; read only in run before any work and in fetchBcsInfo after a version
     * switch.
     */
    private boolean mStopped = false;
    
    /**
     * While set, onReceivedData refuses each chunk, and a short transfer is reported through
     * reportPause instead of onFail.
     */
    protected boolean mPauseDownload = false;
    //记录下载开始的时间(毫秒)
    protected long mDownloadStartTime = 0;
    //错误码
    protected int mErrCode = 1000;
    
    /**
     * Makes fetchBcsInfo send its request at most once per task; every later call returns true
     * without a new request, whatever the first result was.
     */
    private boolean mBcsInfoFetched = false;
    
    public PluginDownloaderTask(
            PluginDownloader.PluginDownloadListener listener) {
        this.mDownloaderListener = listener;
        
        this.mPluginFileName = listener.pluginName;
        this.mHostAppid = listener.url;
        this.mHostRuntimeVersion = listener.pluginId;
        this.mPluginVersionCode = listener.pluginId;
        // A null version becomes "" so the length and isEmpty checks later never meet null.
        if (listener.version != null) {
            this.mPluginVersion = listener.version;
        } else {
            this.mPluginVersion = "";
        }
        
        LogUtils.d(TAG, "create PluginDownloaderTask Name: %s, Version: %s, hostVersionCode: %s, hostAppid: %s, Type: %d",
                this.mPluginFileName, this.mPluginVersion, this.mHostRuntimeVersion, this.mHostAppid, listener.downloadType);
        if (listener.downloadType == 3) {
        	mLevel = 1;
        	mPluginVersion = "1.0.0.1";
        }
        
        if (listener.downloadType == 1
                || listener.downloadType == 2){
            this.mWhetherDownloadLocalStorage = false;
        } else {
            this.mWhetherDownloadLocalStorage = PluginServiceUtils.whetherDownloadFromLocalStorage(this.mPluginFileName);
        }
    }

    /**
     * Takes the steps in a fixed order: report start, settle the version (from the preprocessor or
     * the service), then stop, reuse, local copy or network download. Success is signalled through
     * notifyPluginReady, failure through reportResult.
     */
    @Override
    public void run() {
       
        // Start is reported only when a source can be reached: the local copy path, or an
        // available network.
        if (mDownloaderListener != null && (mWhetherDownloadLocalStorage || PluginServiceUtils.isNetworkAvailable())) {
           mDownloaderListener.reportStart(mPluginFileName, mPluginVersion);
        }

        // With the outsourcing flag on, the preprocessor supplies the version; an empty result is
        // reported as a failure and the files are cleaned.
        if (GlobalConstants.ENABLE_DOWNLOAD_OUTSOUCE) {
	        String version = PluginPreprocessor.getInstance().process(mPluginFileName);
	        if (TextUtils.isEmpty(version)) {
	            reportResult(true);
	            return;
	        }
	        mPluginVersion = version;
        } else {
	        // Type 3 never queries the service. Any other network task with no known version
	        // queries it first, so that version, URL and size exist before the stored-package
	        // check.
	        if (this.mDownloaderListener.downloadType != 3) {
			if (!mWhetherDownloadLocalStorage && TextUtils.isEmpty(mPluginVersion)) {
				// 获取url地址.
				if (!fetchBcsInfo()) {
					LogUtils.d(TAG, "getPluginBCSInfo failed  " + this.mPluginFileName);
					reportResult(false);
					return;
				}
			}
        	}
        }
        // Checked only after the version step, so a stop during the service query still takes
        // effect here.
        if (mStopped) {
            LogUtils.d(TAG, "stop downloading plugin %s and task: %s ", mPluginFileName, this);
        } else if (isPluginAvailableNow()) {
                // A stored package that passes PluginGuard is reused. Progress is reported as
                // already full: a 52000-byte file gives onProgress(52000, 52000, 0). Finish
                // follows, then the package is unpacked again.
                String pluginVersion = mPluginVersion;
                LogUtils.d(TAG, mPluginFileName + " :plugin file exist and complete, no need to download");
                
                //回调进度和下载完成
                int FILE_SIZE = (int) new File(PluginServiceUtils.getPluginStorePath(mPluginFileName, pluginVersion, mHostAppid)).length();
                
                this.mDownloaderListener.onProgress(FILE_SIZE, FILE_SIZE, 0);
                this.mDownloaderListener.reportFinish(mPluginFileName, pluginVersion);
                
                LogUtils.d(TAG, "plugin do not exist in workshop or is not valid, unzip again");

                try {
                    // unzipPluginFile returns the version it installed; an empty result is
                    // recorded as 3000 and the files are cleaned.
                    pluginVersion = PluginServiceUtils.unzipPluginFile(mPluginFileName, pluginVersion, mPluginVersionCode, mHostAppid);
                    if (TextUtils.isEmpty(pluginVersion)) {
                        setErrState(3000);
                        reportResult(true);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "unzip plugin file failed: " + mPluginFileName);
                    reportResult(true);
                    return;
                }

                // Paths must be resolved here because notifyPluginReady passes
                // mPluginStoreFilePath to onSuccess.
                resolvePaths();
                notifyPluginReady(pluginVersion, mLevel);
        } else if (mWhetherDownloadLocalStorage) {
            LogUtils.d(TAG, "copy from sdcard:  " + mPluginFileName);
            boolean bSuccess = copyFromSdcard();
            if (bSuccess) {
                notifyPluginReady(mPluginVersion, mLevel);
            } else {
                reportResult(true);
            }
        } else {
            // downloadFile also returns true when the transfer was paused or cancelled, so only a
            // real failure reaches reportResult. Success is signalled from onReceivedData, not
            // here.
            boolean bSuccess = downloadFile();
            if (!bSuccess) {
                reportResult(true);
            }
        }
    }

    /**
     * Gets the URL and size from fetchBcsInfo (cached after the first call) and resolves paths. It
     * then lets HttpUtils stream the body into the DownloadNetListener callbacks, which write the
     * file and finish the install. If fetchBcsInfo fails, it returns false without opening a
     * connection.
     */
    private boolean downloadFile() {

        boolean bRet = false;
        if (fetchBcsInfo()) {
            // 判断是否支持断点续传
            resolvePaths();

            // http.download() runs the listener callbacks and returns whether the transfer as a
            // whole succeeded.
            HttpUtils http = new HttpUtils(PluginServiceUtils.getServiceContex(), mPluginBCSURL, new DownloadNetListener());// 新建一个http连接

            String filePathStr = PluginServiceUtils.getPluginDownloadPath(mPluginFileName, mPluginVersion);

            File file = new File(filePathStr);

            // A leftover partial file triggers a resume request. For example, a 1024-byte file
            // sends "RANGE: bytes=1024-", and onResponseCode decides from 200 or 206 whether the
            // server honoured it.
            if (file.exists()) {
                mLastDownloadedSize = (int) file.length();
                http.addHeader("RANGE", "bytes=" + mLastDownloadedSize + "-");
                LogUtils.d(TAG, "get continus download file path: " + file.getAbsolutePath() + " and last download size is: " + file.length());
            }

            // onReceivedData measures its speed from this start time.
            mDownloadStartTime = System.currentTimeMillis();
            bRet = http.download();

            // Pause and cancel count as success so run does not call reportResult, which would
            // delete files and send onFail.
            if (bRet || mCancelDownload || mPauseDownload) {
                return true;
            }

        }
        if (!bRet) {
            LogUtils.e(TAG, "download plugin failed: " + mPluginFileName);
        }
        return bRet;
    }

    private boolean copyFromSdcard() {
        boolean bRet = true;

        String standByPath = PluginServiceUtils.getDebugPluginPath(mPluginFileName);
        File standBy = new File(standByPath);
        final String version = mPluginVersion.length() == 0 ? "1.0.0.1" : mPluginVersion;

        if (!standBy.exists()) {
            setErrState(3005);
            bRet = false;
            LogUtils.e(TAG, "source plugin file not exist: " + standByPath);
            LogUtils.e(TAG, "copy plugin from sdcard failed: " + mPluginFileName);
            return bRet;
        }
        // The source must be strictly smaller than free space; a file exactly as large as free
        // space fails with 3001.
        if (standBy.length() >= getAvailableStorage()) {
            setErrState(3001);
            bRet = false;
            LogUtils.e(TAG, "copy plugin from sdcard failed: " + mPluginFileName);
            return bRet;
        }
        setPluginFileSize((int) standBy.length());

        File dirPlugin = new File(PluginServiceUtils.getPluginStoreDirPath(mPluginFileName, version, mHostAppid));
        // The directory's existence is confirmed with isDirectory after mkdirs, so creation fails
        // only when no directory is there afterwards.
        if (!dirPlugin.exists()) {
            dirPlugin.mkdirs();
            if (!dirPlugin.isDirectory()) {
                setErrState(3006);
                bRet = false;
                LogUtils.e(TAG, "create dst folder failed !!!!");
                LogUtils.e(TAG, "copy plugin from sdcard failed: " + mPluginFileName);
                return bRet;
            }
        }

        File dstPlugin = new File(PluginServiceUtils.getPluginStorePath(mPluginFileName, version, mHostAppid));
        // Recorded here because notifyPluginReady, called by run on success, passes this path to
        // onSuccess.
        mPluginStoreFilePath = dstPlugin.getPath();

        InputStream in = null;
        OutputStream out = null;
        // Destination is opened without append, so any older file at the store path is truncated.
        try {
            in = new FileInputStream(standBy);
            out = new FileOutputStream(dstPlugin);

            // Transfer bytes from in to out
            byte[] buf = new byte[FILE_READ_BUFFER_SIZE];
            int len;
            int totalLen = 0;
            mDownloadStartTime = System.currentTimeMillis();
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);

                totalLen += len;
                // Speed is in bytes per second: 8192 bytes after 2000 ms gives 8192 / 2000 * 1000
                // = 4096.
                int timeElapse = (int) (System.currentTimeMillis() - mDownloadStartTime);
                float speedKBS = totalLen / (float) timeElapse * 1000;

                if (mDownloaderListener != null) {
                    LogUtils.d(TAG, "Download Progress " + mPluginFileName + ":  " + totalLen + " / " + mPluginFileSize + ", speed (B/S) " + speedKBS);
                    this.mDownloaderListener.onProgress(totalLen, mPluginFileSize, speedKBS);
                }
            }
            // Closed before the check and unzip so all bytes are on disk; closing it again in
            // finally has no further effect.
            out.close();
            if (mDownloaderListener != null) {
                mDownloaderListener.reportFinish(mPluginFileName, mPluginVersion);
            }

            //校验拷贝后的插件文件
            PluginGuard.getInstance().check(dstPlugin.getPath());

            //解压缩文件
            String pluginVersion = PluginServiceUtils.unzipPluginFile(mPluginFileName, version, mPluginVersionCode, mHostAppid);
            // The unzip uses the defaulted local version, but the returned version is what
            // replaces mPluginVersion for onSuccess.
            if (!TextUtils.isEmpty(pluginVersion)) {
                mPluginVersion = pluginVersion;
            } else {
                setErrState(3000);
                bRet = false;
            }

        } catch (FileNotFoundException e) {
            // A missing source or a destination that cannot be opened maps to 3005, other I/O to
            // 3000, and a failed PluginGuard check to 3004.
            e.printStackTrace();
            setErrState(3005);
            bRet = false;
        } catch (IOException e) {
            e.printStackTrace();
            setErrState(3000);
            bRet = false;
        } catch (PluginGuard.CheckFailedException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "plugin check failed: " + mPluginFileName);
            setErrState(3004);
            bRet = false;
        } finally {
            // Each stream is closed in its own try so a failure closing the input cannot skip
            // closing the output.
            try {
                if (in != null) {
                    in.close();
                }

            } catch (Throwable e) {
                // ignore
            }

            try {
                if (out != null) {
                    out.close();
                }

            } catch (Throwable e) {
                // ignore
            }
        }

        if (!bRet) {
            LogUtils.e(TAG, "copy plugin from sdcard failed: " + mPluginFileName);
        }
        return bRet;
    }
    
    /**
     * Only sets a flag. run checks it before any work, and fetchBcsInfo checks it after a version
     * switch; the download callbacks never read it, so an active transfer goes on.
     */
    public void stopDownloading() {
        this.mStopped = true;
    }

    /**
     * @Method: cancelDownload
     * @Description:取消下载
     * @Throws
     */
    public void cancelDownload() {
        // Cancel is set first and pause is then cleared, so isDownloadPaused is false afterwards.
        // The next onReceivedData refuses data, and onConnShutdown deletes the partial file and
        // directories.
        this.mCancelDownload = true;
        if (mPauseDownload == true) {
            this.resumeDownload();
        }
    }

    /**
     * 
     * @Method: pauseDownload
     * @Description:暂停下载
     * @Throws
     */
    public void pauseDownload() {
        // Takes effect at the next onReceivedData, which returns false; onConnShutdown then calls
        // reportPause and leaves the partial file in place for a later range resume.
        this.mPauseDownload = true;
    }

    /**
     * 
     * @Method: isDownloadPaused
     * @Description:是否是暂停状态
     * @Return: boolean
     * @Throws
     */
    public boolean isDownloadPaused() {
        return this.mPauseDownload;
    }

    /**
     * 
     * @Method: resumeDownload
     * @Description:恢复下载
     * @Throws
     */
    public void resumeDownload() {
        // Only clears the flag; a transfer that already ended because of the pause is not
        // restarted here.
        this.mPauseDownload = false;
    }

    /**
     * 
     * @Method: isPluginAvailableNow
     * @Description:验证下载解压后的插件的合法性
     * @Throws
     */
    protected boolean isPluginAvailableNow() {
        // Returns true only when the version is non-empty and PluginGuard.check on the store path
        // does not throw; an empty version returns false without touching the check.
        boolean bRet = false;
        String pluginVersion = mPluginVersion;

        if (pluginVersion != null && pluginVersion.length() != 0) {

            String pluginName = mPluginFileName;
            String path = PluginServiceUtils.getPluginStorePath(pluginName, pluginVersion, mHostAppid);
            String standByPath = path;
            File standBy = new File(standByPath);

            try {
                PluginGuard.getInstance().check(standByPath);
                bRet = true;
            } catch (PluginGuard.CheckFailedException e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    //下载时设置文件的大小，单位:字节
    protected void setPluginFileSize(int size) {
        mPluginFileSize = size;
    }

    
    /**
     * @Method: setErrState
     * @Description: 设置套件下载线程的错误码，一旦设置了之后，后面不能修改
     * @Throws
     */
    protected final boolean setErrState(int errCode) {
        // The first code recorded wins: 3002 followed by 3000 leaves 3002. 1000 means no error
        // yet. It always returns false so callers can write bRet = setErrState(...).
        if (mErrCode == 1000) {
            mErrCode = errCode;
        }

        return false;
    }

    /**
     * 
     * @Method: openDownloadFile
     * @Description: 打开下载使用的文件
     * @Return: boolean
     * @Throws
     */
    private boolean openDownloadFile(boolean bAppend) {
        // bAppend true keeps the bytes of a resumed file; false truncates, so a full 200 response
        // overwrites any stale partial file.
        boolean bRet = true;
        try {
            mDownloadOutputStream = new FileOutputStream(mDownloadFilePath, bAppend);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            setErrState(3000);
            bRet = false;
        }

        if (!bRet || mDownloadOutputStream == null) {
            LogUtils.e(TAG, "fail to create plugin file:  " + mDownloadFilePath);
            bRet = false;
        } else {
            LogUtils.d(TAG, "create plugin file successfully:  " + mDownloadFilePath);
        }
        return bRet;
    }

    /**
     * Queries the plugin service for URL, version, level, runtime version and size, and stores
     * them in the fields. It succeeds only when the size fits in free storage. Each failure
     * records an error code, and the result of the single attempt is cached through
     * mBcsInfoFetched.
     */
    private boolean fetchBcsInfo() {
        if (mBcsInfoFetched) {
            return true;
        }
        boolean bRet = false;
        final String parameterString = buildQueryString();
        if (parameterString == null) {
            LogUtils.e(TAG, "parameterString is NULL !!!");
            return bRet;
        }
        // buildQueryString returns null only when UTF-8 encoding is unsupported.
        final String queryString = GlobalConstants.PLUGIN_URL_BASE + "?" + parameterString;
        LogUtils.d(TAG, "queryString is " + queryString);

        HttpGet httpGet = null;
        String queryStringGet = queryString;

        // The pipe is percent-encoded because HttpGet builds a java.net.URI, which rejects a raw
        // '|'.
        if (queryStringGet.contains("|")) {
            queryStringGet = queryStringGet.replace("|", "%7C");
            LogUtils.d(TAG, "formated queryString  " + queryStringGet);
        }
        httpGet = new HttpGet(queryStringGet);

        try {
            final HttpParams httpParams = new BasicHttpParams();
            // Connect and read timeouts are both DOWNLOAD_NETWORK_TIME_OUT, 3000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParams, DOWNLOAD_NETWORK_TIME_OUT); // 设置链接超时时间
            HttpConnectionParams.setSoTimeout(httpParams, DOWNLOAD_NETWORK_TIME_OUT);
            final HttpClient httpClient = new DefaultHttpClient(httpParams);
            final HttpResponse response = httpClient.execute(httpGet);
            final String result = EntityUtils.toString(response.getEntity());

            JSONObject jsonRoot = new JSONObject(result);
            // An error_code in the body is a failure: ERROR_CODE_PLUGIN_NOT_FOUND maps to 3003,
            // any other code to 3000, and bRet stays false.
            if (jsonRoot.has("error_code")) {
                int errorCode = jsonRoot.getInt("error_code");
                String errorMsg = jsonRoot.getString("error_msg");
                LogUtils.e(TAG, "getPluginBCSInfo failed " + errorCode + " : " + errorMsg);

                if (errorCode == ERROR_CODE_PLUGIN_NOT_FOUND) {
                    setErrState(3003);
                } else {
                    setErrState(3000);
                }

            } else {
                JSONObject jsonObj = jsonRoot.getJSONObject("response_params");
                mPluginBCSURL = (String) jsonObj.get("url");

                // When the service returns a different version from the one requested, the
                // listener gets switchVersion. A task stopped by then returns true at once,
                // without reading the size or setting mPluginFileSize.
                String pluginVersionOld = mPluginVersion;
                mPluginVersion = jsonObj.getString("version");
                mLevel = jsonObj.getInt("level");
                mPluginVersionCode = jsonObj.getString("runtime_version");
                
                if (mPluginVersion != null && !mPluginVersion.equals(pluginVersionOld)) { //如果上一步获取的版本号和这步不相同，则更正
                    LogUtils.d(TAG, "oldPluginVersion: %s changed to mPluginVersion: %s after getPluginBCS. Correct this: %s!", 
                            pluginVersionOld, mPluginVersion, this);
                    mDownloaderListener.switchVersion(pluginVersionOld, mPluginVersion);
                    if (mStopped) {
                        return true;
                    }
                }

                // The size arrives as a string; text that is not a number throws
                // NumberFormatException, which the catch below records as 3000.
                String fileSizeStr = (String) jsonObj.get("size");
                int fileSize = Integer.valueOf(fileSizeStr);
                // Here a size equal to free storage is accepted; only a larger one fails with
                // 3001.
                if (fileSize > getAvailableStorage()) {
                    setErrState(3001);
                    LogUtils.e(TAG, mPluginFileName + "'s size is too large: " + fileSizeStr);
                } else {
                    setPluginFileSize(Integer.valueOf(fileSize));
                    LogUtils.d(TAG, "download Url is " + mPluginBCSURL + "\n file size is " + fileSizeStr + "\n version is " + mPluginVersion + "\n level is " + mLevel);
                    bRet = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Connection-level failures (timeout, unknown host, refused connection) map to 3002;
            // JSON, parsing and other failures map to 3000.
            if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof HttpHostConnectException) {
                setErrState(3002);
            } else {
                setErrState(3000);
            }
        }

        if (bRet == false) {
            LogUtils.e(TAG, "getPluginBCSInfo failed " + mPluginFileName);
        }
        // Set on failure as well, so a failed query is never retried by this task.
        mBcsInfoFetched = true;
        return bRet;
    }

    /**
     * Builds the parameters in a fixed order: appid, arch, arch_feature, cuid, optional
     * host_appid, method, plugin_name with ".plg" appended, then optional runtime_version and
     * version. The whole text plus a fixed suffix is URL-encoded and hashed with MD5 into a
     * lowercase sig. Because sig covers this exact text, adding, dropping or reordering a
     * parameter changes the signature.
     */
    private String buildQueryString() {
        StringBuffer queryParameter = new StringBuffer();
        queryParameter.append("appid=").append("YOUR_APP_ID")
                .append("&").append("arch=").append(PluginServiceUtils.getCPUArch()) //cpu架构
                .append("&").append("arch_feature=").append(PluginServiceUtils.getCPUArchFeature()) //cpu架构特性
                .append("&").append("cuid=").append(PluginServiceUtils.getCUID())
                .append("&");
        
        // Empty optional values are left out entirely, not sent as empty parameters.
        if (!TextUtils.isEmpty(mHostAppid)) {
            queryParameter.append("host_appid=").append(mHostAppid).append("&");
        }
        
        queryParameter.append("method=").append("download") //下载方法
                .append("&").append("plugin_name=").append(mPluginFileName + ".plg");//插件名称
        
        if (!TextUtils.isEmpty(mHostRuntimeVersion)) {
            queryParameter.append("&").append("runtime_version=")
                    .append(mHostRuntimeVersion);
        }
     
        if (mPluginVersion != null && mPluginVersion.length() != 0) {
            queryParameter.append("&").append("version=").append(mPluginVersion);//套件版本
        }
        final String rawStringForSign = queryParameter.toString() + "YOUR_SECRET_KEY";
        try {
            String encodedString = URLEncoder.encode(rawStringForSign, "UTF-8");
            final String signString = MD5Util.toMd5(encodedString.getBytes(), true).toLowerCase();
            queryParameter.append("&").append("sig=").append(signString);
            return queryParameter.toString();
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "urlencode query parameters exception: " + e.toString());
            return null;
        }
    }

    /**
     * Both paths depend on mPluginVersion, so this must run after fetchBcsInfo or unzipPluginFile
     * may have replaced the version.
     */
    private void resolvePaths() {
        mDownloadFilePath = PluginServiceUtils.getPluginDownloadPath(mPluginFileName, mPluginVersion);
        mPluginStoreFilePath = PluginServiceUtils.getPluginStorePath(mPluginFileName, mPluginVersion, mHostAppid);
    }
    
    /**
     * onSuccess is skipped once cancel is set, even if the install finished.
     */
    final void notifyPluginReady(String version, int level) {
        if (mDownloaderListener != null && !mCancelDownload) {
            mDownloaderListener.onSuccess(mPluginStoreFilePath, version, level);
        }
    }
    
    
    /**
     * 上报下载失败的结果
     * @param returnResult 是否清理此次下载的文件
     */
    private void reportResult(boolean returnResult) {
        // Cleanup runs whenever true is passed, even when pause or cancel then suppresses onFail.
        if (returnResult) {
            cleanDownloadFiles(mPluginFileName, mPluginVersion, mPluginVersionCode, mHostAppid);
        }
        // A failure with no recorded code is reported as 3000, so onFail never receives 1000.
        if (mDownloaderListener != null && !mPauseDownload && !mCancelDownload) {
            if (mErrCode == 1000) {
                setErrState(3000);
            }

            mDownloaderListener.onFail(mErrCode);
        }

    }
    

    /**
     * 获取机器可用的存储空间
     * @return 机器可用的存储空间
     */
    private static long getAvailableStorage() {
        // Free space on the file system holding the plugin root, in bytes.
        String rootPath = PluginServiceUtils.getRootPath(); //插件的根目录
        StatFs stat = new StatFs(rootPath);
        // Held as long so the multiplication is done in 64 bits: 250000 blocks * 4096 bytes =
        // 1024000000 bytes.
        long availableBlocks = stat.getAvailableBlocks();
        long size = availableBlocks * stat.getBlockSize();   //可用block的个数乘每个block的大小
        LogUtils.d(TAG, "available storage size for download: " + Long.valueOf(size).toString());
        return size;
    }
    
    /**
     * @param fileName 文件名,相当于插件ID
     * @param version 版本号
     * @param runtimeVersion runtime版本
     * @description 删除插件名称为fileName和版本为version的插件的put目录，解压临时目录和相关的contexts目录
     */
    private static boolean cleanDownloadFiles(String fileName, String version, String runtimeVersion, String hostAppid) {
        // Deletes the temporary store, store, unzip temp and workshop directories for one name and
        // version. Paths that do not exist are skipped. A failed delete makes the result false but
        // does not stop the remaining deletes.
        boolean ret = true;
        String tempStorePath = PluginServiceUtils.getPluginStoreDirTempPath(fileName, version, hostAppid); //临时put目录
        String storePath = PluginServiceUtils.getPluginStoreDirPath(fileName, version, hostAppid); //正常put目录
        String unzipTempPath = PluginServiceUtils.getPluginWorkshopTempDirPath(fileName, version, hostAppid); //解压临时目录
        String workshopPath = PluginServiceUtils.getPluginWorkshopPath(fileName, version, runtimeVersion, hostAppid); //解压缩后临时的contexts目录

        ArrayList<String> deletePathArray = new ArrayList<String>();
        deletePathArray.add(tempStorePath);
        deletePathArray.add(storePath);
        deletePathArray.add(unzipTempPath);
        deletePathArray.add(workshopPath);

        LogUtils.d(TAG, "cleanDownloadFiles  storeDir: " + storePath + ", workshopPath: " + workshopPath);
        
        for (String pathForDelete : deletePathArray) { //删除这四个目录
            File file = new File(pathForDelete);
            if (file.exists()) {
                if (!FileUtils.deleteDirectory(pathForDelete)) {
                    LogUtils.w(TAG, "file delete failed : " + pathForDelete);
                    ret = false;
                }
             }
        }

        return ret;
    }
    
    /**
     * Receives the HttpUtils callbacks for one transfer. onResponseCode must come before
     * onReceivedData, because only it opens mDownloadOutputStream. It shares the byte counts,
     * flags and error code with the outer task.
     */
    private final class DownloadNetListener implements HttpUtils.OnNetListener {
        
        @Override
        public final boolean onConnStart() {
            return true;
        }
        
        /**
         * Acts only when fewer bytes than the expected size arrived.
         */
        @Override
        public final boolean onConnShutdown() {
            //如果服务器未返回所要求的数据
            if (mPluginDownloadedSize < mPluginFileSize) {  
                // Cancel and pause return true; an unexpected drop records 3002 and returns false,
                // leaving the partial file in place for a later resume.
                boolean errorSavePoint = true;
                LogUtils.d(TAG, "download error: downloaded only " + mPluginDownloadedSize + " of " + mPluginFileSize + " byte");
                
                closeDownloadStream();

                // 手动停止下载
                if (mCancelDownload && mDownloaderListener != null) {
                    // Cancel removes the partial archive as well as the store and workshop
                    // directories for this version.
                    String filePathStr = PluginServiceUtils.getPluginDownloadPath(mPluginFileName, mPluginVersion);
                    File f = new File(filePathStr);
                    if (f.exists()) {
                        f.delete();
                    }

                    PluginDownloaderTask.cleanDownloadFiles(mPluginFileName, mPluginVersion, mPluginVersionCode, mHostAppid);

                    // 手动暂停下载
                } else if (mPauseDownload && mDownloaderListener != null) {
                    // The partial file is kept, so the next downloadFile sends a RANGE header from
                    // its length.
                    mDownloaderListener.reportPause();
                } else { // 意外退出，如网络原因
                    setErrState(3002);
                    LogUtils.d(TAG, "write download metadata file");
                    errorSavePoint = false;
                }

                return errorSavePoint;
            }
            return true;
        }

        @Override
        public final boolean onReceivedData(byte[] data, int offset, int count) {
            boolean bRet = false;
         // 手动停止下载直接返回
            if (mCancelDownload) {
                // Returning false refuses the chunk, which ends the transfer; the pause branch
                // below does the same.
                bRet = false;
                return bRet;//fail to download
             // 手动暂停下载直接返回
            } else if (mPauseDownload) {
                bRet = false;
                LogUtils.d(TAG, "write download metadata file in onReceiveData");
                return bRet;//fail to download
            }

            bRet = true;
            // Time is captured before the write; the speed below uses it.
            long downloadcurrenttime = System.currentTimeMillis();

            try {
                mDownloadOutputStream.write(data, offset, count);
            } catch (IOException e) {
                bRet = setErrState(3000);
                LogUtils.e(TAG, "write to plugin file exception: " + e.toString());
            }

            if (bRet) {
                // The count already includes bytes resumed in onResponseCode, so it is compared
                // with the full size: 1024 resumed plus 3072 received gives 4096 of 4096, which
                // completes.
                mPluginDownloadedSize += count;

                final int downloadbacktime = (int) (downloadcurrenttime - mDownloadStartTime);
                // Bytes per second over the whole count: 4096 bytes at 2000 ms gives 2048.
                final float downloadSpeed = mPluginDownloadedSize / (float) downloadbacktime * 1000;//单位是B/s
                if (mDownloaderListener != null) {
                    LogUtils.d(TAG, "Download Progress " + mPluginFileName + ": " + 
                            mPluginDownloadedSize + "/" + mPluginFileSize + ", speed (B/s): " + downloadSpeed);
                    
                    mDownloaderListener.onProgress(mPluginDownloadedSize, mPluginFileSize, downloadSpeed);
                }

                // download finished
                if (mPluginDownloadedSize == mPluginFileSize) {
                    // Completion order: unpack the archive into a cleared temp directory and close
                    // the stream, delete the archive, check the extracted package, mark it
                    // complete, then unzip it into the workshop.
                    try {
                        if (mDownloaderListener != null) {
                            mDownloaderListener.reportFinish(mPluginFileName, mPluginVersion);
                        }
                        
                        // The temp folder is emptied first so files from an earlier attempt cannot
                        // mix with this unpack.
                        String folder = PluginServiceUtils.getPluginStoreDirTempPath(mPluginFileName, mPluginVersion, mHostAppid) + "/";
                        FileUtils.deleteDirectory(folder);
                        ZipUtils.unzip(mDownloadFilePath, folder);
                        closeDownloadStream();

                        // 解压后删除压缩包
                        File deletefile = new File(mDownloadFilePath);
                        if (!deletefile.delete()) {
                            LogUtils.w(TAG, "fail to delete file:  " + mDownloadFilePath);
                        }

                        final String tmpPluginFilePath = PluginServiceUtils.getPluginStoreTempPath(mPluginFileName, mPluginVersion, mHostAppid);

                        //校验临时目录中的插件文件
                        final PluginGuard pluginGuard = PluginGuard.getInstance();
                        // A failed check throws CheckFailedException, recorded as 3004, and
                        // setPluginComplete is never reached.
                        pluginGuard.check(tmpPluginFilePath);

                        PluginServiceUtils.setPluginComplete(mPluginFileName, mPluginVersion, mHostAppid);
                        
                        String pluginVersionNew = PluginServiceUtils.unzipPluginFile(mPluginFileName, mPluginVersion, mPluginVersionCode, mHostAppid);                        
                        if (!TextUtils.isEmpty(pluginVersionNew)) {
                            mPluginVersion = pluginVersionNew;
                        } else {
                            bRet = setErrState(3000);
                        }
                        
                    } catch (IOException e) {
                        bRet = setErrState(3000);
                        LogUtils.e(TAG, "unzip plugin data zip failed: " + mPluginFileName + "\n" + e.toString());
                    } catch (PluginGuard.CheckFailedException e) {
                        bRet = setErrState(3004);
                        LogUtils.e(TAG, "plugin check failed: " + mPluginFileName);
                        e.printStackTrace();
                    }

                    //已经下载完毕了
                    if (bRet) {
                        notifyPluginReady(mPluginVersion, mLevel);
                    }
                } else if (mPluginDownloadedSize > mPluginFileSize) {
                    // Receiving more bytes than expected is a failure; the archive is deleted so
                    // the next attempt does not resume from a file that is too long.
                    bRet = setErrState(3000);
                    LogUtils.e(TAG, "received more data " + mPluginDownloadedSize + " than responsed: " + mPluginFileSize);

                    // Close the down stream.
                    closeDownloadStream();

                    // 接收的文件超过大小，删除该文件
                    File deletefile = new File(mDownloadFilePath);
                    if (!deletefile.delete()) {
                        LogUtils.w(TAG, "fail to delete file:  " + mDownloadFilePath);
                    }
                }
            }
            if (!bRet) {
                LogUtils.e(TAG, "error occured in receiving data for " + mPluginFileName);
            }
            return bRet;
        }

        @Override
        public final boolean onReceivedHeaders(Map<String, List<String>> headers) {
            return true;
        }

        /**
         * Accepts 200 and 206 and opens the output file; any other code, including 416, returns
         * false and ends the transfer.
         */
        @Override
        public final boolean onResponseCode(int responseCode) {
            boolean bRet = true;
            if (responseCode == 200 || responseCode == 206) {

                // Any stream left from an earlier response is closed before a new one is opened.
                closeDownloadStream();

                // Resume needs both a partial file and a 206 reply. A 200 reply to a range request
                // leaves mContinousDownload false, so the file is truncated and the count starts
                // at zero.
                if (mLastDownloadedSize > 0) {
                	if (responseCode == 206) {
	                    // 可以续传
	                    mPluginDownloadedSize = mLastDownloadedSize;
	                    mContinousDownload = true;
	                    LogUtils.d(TAG, "support continuous download");
                	}
                }
                // A failure to open is recorded as 3000 in openDownloadFile, and returning false
                // ends the transfer.
                bRet = openDownloadFile(mContinousDownload);

            } else {
            	if (responseCode == 416) {
            		LogUtils.e(TAG, "[Status code: 416] Failed but has recovered. Please try again.");
            	} else {
            		LogUtils.e(TAG, "Status code: " + responseCode + " returned from server");
            	}
                bRet = false;
            }

            return bRet;
        }
        
        /**
         * Setting the stream to null after closing makes a second call a no-op; close errors are
         * logged but not recorded as an error code.
         */
        private void closeDownloadStream() {
            // Close the down stream.
            if (mDownloadOutputStream != null) {
                try {
                    mDownloadOutputStream.close();

                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.w(TAG, "close file failed: " + mDownloadOutputStream.toString());
                }

                mDownloadOutputStream = null;
            }
        }
    }
}
