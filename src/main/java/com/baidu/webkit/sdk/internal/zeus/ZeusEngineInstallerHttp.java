/*
 * Downloads an engine archive over HTTP and resumes partial downloads across runs. init() reads
 * the installed engine's version and restores the persisted meta file. downloadZeus() then calls
 * query(), whose QueryCallback parses a length-prefixed response into the server version name,
 * version code and archive URL. Only when that version is newer does downloadFile() fetch the
 * archive through FileDownloadCallback. Both callbacks write into this instance's fields (version
 * strings, byte counters, completion flag), so init must run before query, and query before
 * downloadFile. Every download connection ends by writing a key=value meta file beside the
 * archive, which restoreDownloadMetaFile reads on the next run to decide whether to resume with a
 * Range request.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;
import android.os.Environment;

import com.baidu.webkit.sdk.BEngineManager;
import com.baidu.webkit.sdk.internal.ChecksumUtils;
import com.baidu.webkit.sdk.internal.CommonUtils;
import com.baidu.webkit.sdk.internal.FileUtils;
import com.baidu.webkit.sdk.internal.HttpUtils;
import com.baidu.webkit.sdk.internal.LogUtils;
import com.baidu.webkit.sdk.internal.RequestWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Installer whose state spans one run: resume information is loaded in init and refreshed by the
 * callbacks, and the shared counters are read by both the download logic and the meta-file writer.
 */
class ZeusEngineInstallerHttp extends AbsZeusEngineInstaller {
    /**
     * Keys of the meta file, each stored on its own line as key=value; the reader matches lines by
     * these prefixes.
     */
    private static final String ITEM_NAME_VERSION_NAME = "ver-name";
    private static final String ITEM_NAME_VERSION_CODE = "ver-code";
    private static final String ITEM_NAME_COMPLETED = "completed";
    private static final String ITEM_NAME_TOTAL = "total";
    private static final String ITEM_NAME_CHECKSUM = "checksum";

    /**
     * Values stored under the completed key; on reading, any value other than 1 counts as not
     * completed.
     */
    private static final int ITEM_VALUE_COMPLETED_FALSE = 0;
    private static final int ITEM_VALUE_COMPLETED_TRUE = 1;

    private static final String TAG = "ZeusEngineInstaller";
    
    private static final String ZEUS_ZIP_FILE = "zeus.zip";
    private static final String ZEUS_META_FILE = "meta.data";
    private static final String SDK_CODE = "j2";
    public static final String SCHEMA_HTTP = "http://";
    public static final int TYPE_AUTO = 1;
    public static final int TYPE_MANUAL = 2;
    public static final int TYPE_INSTALL_KERNEL = 3;

    /**
     * Connect timeout in milliseconds, applied only to the query connection.
     */
    private static final int CONNECTION_TIMEOUT = 3000;

    /**
     * Derived from the engine OS id in initZeusCode; null when the id is outside 1 to 16, and sent
     * as-is into the query URL.
     */
    private String mZeusCode;
    private String mZeusFile;
    private String mMetaFile;
    private Context mContext;
    private BEngineManager.OnEngineListener mListener;
    private boolean mZeusInstalled = false;
    private String mServerZeusVerName;
    private String mServerZeusVerCode;
    private String mZeusUpdateUrl;
    private String mUpdateUrl = null;
    /**
     * Numeric form of the installed engine version, or 0 when no engine is installed or its
     * version name is null, so any server version compared against it counts as newer.
     */
    private long mZeusCurVersionName;
    private Map<String, String> mHeaders = null;
    /**
     * Expected full archive size; for a resumed 206 response it includes the bytes already on
     * disk.
     */
    private int mTotal = 0;
    /**
     * Bytes counted during this connection, plus the resumed offset once the server answers 206.
     */
    private int mDownloaded = 0;
    /**
     * Length of the archive already on disk when init ran, used as the Range start.
     */
    private int mAlreadyDownloaded = 0;
    private boolean mContinueDownloadSupported = false;
    /**
     * Numeric version of the partially or fully downloaded archive recorded in the meta file;
     * compared with the server version to decide whether to resume.
     */
    private long mLastDownloadVersionName = 0;
    private boolean mDownloadCompleted = false;
    
    /**
     * Both file paths are fixed here, so a later change in external storage state does not move
     * this instance's files.
     */
    public ZeusEngineInstallerHttp(Context context, String url, EngineManagerZeus zeusManager, BEngineManager.OnEngineListener listener, boolean autoRemoveDownloadFiles, Map<String, String> headers) {
        super(context, zeusManager, listener, autoRemoveDownloadFiles);
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        mUpdateUrl = url;
        mListener = listener;
        mHeaders = headers;
        initZeusFile();
    }

    @Override
    protected boolean init() {
        // Loads the engine only to learn whether it is installed and to read its version; the
        // engine is destroyed again once the version has been read.
        mZeusInstalled = WebKitInitZeus.initWebKit(mContext, false);
        initZeusCode();
        initZeusCurVersion();
        if (mZeusInstalled) {
            WebKitInitZeus.destroyWebKit(mContext);
        }
        // Per-run counters are cleared before the meta file is read, so values from an earlier run
        // on this instance cannot carry over.
        mDownloaded = 0;
        mAlreadyDownloaded = 0;
        mContinueDownloadSupported = false;
        mDownloadCompleted = false;
        // Null when there is no meta file or the stored version or checksum no longer match; the
        // counters then keep the cleared values.
        BEngineManager.BDownloadMetaData metaData = restoreDownloadMetaFile(mContext);
        if (metaData != null) {
            mLastDownloadVersionName = CommonUtils.versionStrToNum(metaData.getVerName());
            mDownloadCompleted = metaData.isDownloadCompleted();
            mAlreadyDownloaded = metaData.getDataDownloaded();
        }
        return true;
    }
    
    /**
     * Maps OS ids 1 to 16 to "ze" followed by the id, for example 7 becomes "ze7"; any other id
     * leaves the code null.
     */
    private void initZeusCode() {
        int sdkVersion = WebKitInitZeus.getZeusOSID();
        switch (sdkVersion) {
            case 1:
                mZeusCode = "ze1";
                break;
            case 2:
                mZeusCode = "ze2";
                break;
            case 3:
                mZeusCode = "ze3";
                break;
            case 4:
                mZeusCode = "ze4";
                break;
            case 5:
                mZeusCode = "ze5";
                break;
            case 6:
                mZeusCode = "ze6";
                break;
            case 7:
                mZeusCode = "ze7";
                break;
            case 8:
                mZeusCode = "ze8";
                break;
            case 9:
                mZeusCode = "ze9";
                break;
            case 10:
                mZeusCode = "ze10";
                break;
            case 11:
                mZeusCode = "ze11";
                break;
            case 12:
                mZeusCode = "ze12";
                break;
            case 13:
                mZeusCode = "ze13";
                break;
            case 14:
                mZeusCode = "ze14";
                break;
            case 15:
                mZeusCode = "ze15";
                break;
            case 16:
                mZeusCode = "ze16";
                break;
            default:
                mZeusCode = null;
        }
    }
    
    private void initZeusCurVersion() {
        mZeusCurVersionName = 0;
        if (mZeusInstalled) {
            String zeusVersionName = WebKitVersionZeus.getVersionName(mContext);
            if (zeusVersionName != null) {
                mZeusCurVersionName = CommonUtils.versionStrToNum(zeusVersionName);
            }
        }
    }
    
    private void initZeusFile() {
        mZeusFile = getZeusFilePath(mContext);
        mMetaFile = getMetaFilePath(mContext);
    }

    public static String getZeusFilePath(Context context) {
        String zeusDownloadDir = getDownloadDir(context);
        return zeusDownloadDir + ZEUS_ZIP_FILE;
    }

    private static String getMetaFilePath(Context context) {
        String zeusDownloadDir = getDownloadDir(context);
        return zeusDownloadDir + ZEUS_META_FILE;
    }

    /**
     * Uses a package-specific folder on external storage when it is mounted, otherwise the app's
     * internal files directory. Both paths end in "/zeus/", so file names are appended directly,
     * for example the internal files directory plus "/zeus/zeus.zip".
     */
    private static String getDownloadDir(Context context) {
        String zeusDownloadDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            zeusDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu/zeus/" + context.getPackageName();
        } else {
            zeusDownloadDir = context.getFilesDir().getAbsolutePath();
        }
        return zeusDownloadDir + "/zeus/";
    }
    
    @Override
    protected String getLocalZeusFile() {
        return mZeusFile;
    }

    /**
     * Clears the in-memory resume state as well as the files, so later checks treat the next
     * download as a fresh start.
     */
    @Override
    protected void removeTmpFile() {
        resetMetaData();
        FileUtils.remove(mMetaFile);
        FileUtils.remove(mZeusFile);
    }

    private void resetMetaData() {
        mLastDownloadVersionName = 0;
        mDownloadCompleted = false;
        mAlreadyDownloaded = 0;
    }
    
    /**
     * Succeeds when a new archive was fetched, and also when an earlier download is already
     * complete. Example: the server is unreachable but the restored meta file said completed=1, so
     * the result is true and the archive on disk can still be used.
     */
    @Override
    protected boolean downloadZeus() {
        boolean ret = false;
        BEngineManager.UpdateInfo update;
        update = query();
        if (update != null) {
            ret = downloadFile();
        }
        if (!ret && mDownloadCompleted) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * Blocks on the HTTP request. As a side effect it fills mServerZeusVerName, mServerZeusVerCode
     * and mZeusUpdateUrl, which downloadFile and saveDownloadMetaFile rely on. Returns null unless
     * the server offers a newer version with a URL.
     */
    @Override
    protected BEngineManager.UpdateInfo query() {
        String url = mUpdateUrl;
        url = RequestWriter.addVersion(url, mZeusCode, SDK_CODE);
        QueryCallback query = new QueryCallback();
        HttpUtils httpUtils = new HttpUtils(mContext, url, query);
        httpUtils.setConnTimeOut(CONNECTION_TIMEOUT);
        httpUtils.download();
        return query.getUpdateInfo();
    }
    
    /**
     * Same version as last time: skip if complete, send a Range from the bytes on disk if partial,
     * or else start an empty file. Different version: wipe both files and start over. Example:
     * 4096 bytes of the same version on disk gives the header "bytes=4096-".
     */
    private boolean downloadFile() {
        boolean ret = true;
        HttpUtils httpUtils = new HttpUtils(mContext, mZeusUpdateUrl, new FileDownloadCallback());
        long ver = CommonUtils.versionStrToNum(mServerZeusVerName);
        if (ver == mLastDownloadVersionName) {
            if (mDownloadCompleted) {
                LogUtils.d(TAG, "=== already downloaded, ver = " + ver);
                return true;
            }
            if (mAlreadyDownloaded > 0) {
                httpUtils.addHeader("RANGE", "bytes=" + mAlreadyDownloaded + "-");
            } else {
                ret = FileUtils.createNewFile(mZeusFile);
            }
        } else {
            removeTmpFile();
            ret = FileUtils.createNewFile(mZeusFile);
        }
        if (ret) {
            ret = httpUtils.download();
        }
        return ret;
    }
    
    /**
     * Buffers the whole query response in memory and parses it only when the connection shuts
     * down.
     */
    private class QueryCallback implements HttpUtils.OnNetListener {
        private ByteArrayOutputStream mBos = null;
        private BEngineManager.UpdateInfo mUpdate = null;

        @Override
        public boolean onResponseCode(int responseCode) {
            boolean ret = false;
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    closeStream();
                    try {
                        mBos = new ByteArrayOutputStream();
                        ret = true;
                    } catch (Throwable e) {
                    }
                    break;
                default:
                    LogUtils.e(TAG, "Status code: " + responseCode + " returned from server when getting the url of zeus engine");
                    break;
            }
            return ret;
        }

        @Override
        public boolean onReceivedHeaders(Map<String, List<String>> headers) {
            boolean ret = false;
            if (headers == null) {
                LogUtils.e(TAG, "Response header is empty when getting the url of zeus engine");
            } else {
                Iterator<String> iter = headers.keySet().iterator();
                for (; iter.hasNext();) {
                    String headKey = iter.next();
                    if (headKey != null && HttpUtils.isHeaderEqueal(headKey, "Cookie")) {
                        for (String headValue : headers.get(headKey)) {
                            if (headValue != null) {
                                String[] values = headValue.split(";");
                                for (String value : values) {
                                    if (value.equalsIgnoreCase("Server=flyflow")) {
                                        ret = true;
                                        return ret;
                                    }
                                }
                            }
                        }
                    }
                }
                LogUtils.e(TAG, "Response header is invalid.");
            }
            return ret;
        }

        @Override
        public boolean onReceivedData(byte[] data, int offset, int len) {
            boolean ret = false;
            try {
                mBos.write(data, 0, len);
                ret = true;
            } catch (Throwable e) {
            }
            return ret;
        }

        @Override
        public boolean onConnStart() {
            return true;
        }

        /**
         * Parses only when a 200 body was buffered; any exception while parsing, such as a length
         * running past the data, makes the result false.
         */
        @Override
        public boolean onConnShutdown() {
            boolean ret = false;
            if (mBos != null) {
                try {
                    byte[] data = mBos.toByteArray();
                    ret = extract(data);
                } catch (Throwable e) {
                }
            }
            closeStream();
            return ret;
        }

        public BEngineManager.UpdateInfo getUpdateInfo() {
            return mUpdate;
        }

        private void closeStream() {
            if (mBos != null) {
                try {
                    mBos.close();
                } catch (Exception e) {}
                mBos = null;
            }
        }

        /**
         * Response layout is three fields, each a two-byte length followed by that many bytes:
         * version name, version code, then URL. Example: a length of 5 followed by five bytes
         * yields a five-character name and moves index from 0 to 7. The URL is read only when the
         * name is non-empty, the name and code pass isFrameAndKernelMatch, and the name is
         * numerically newer than the installed version.
         */
        private boolean extract(byte[] data) {
            int index = 0;
            boolean hasNewVer = false;
            int dataLen = CommonUtils.read2BytesNum(data, index);
            index += 2;
            mServerZeusVerName = new String(data, index, dataLen);
            index += dataLen;
            if (mServerZeusVerName.isEmpty()) {
                setInstallResult(9);
            } else {
                dataLen = CommonUtils.read2BytesNum(data, index);
                index += 2;
                mServerZeusVerCode = new String(data, index, dataLen);
                index += dataLen;
                if (WebKitVersionZeus.isFrameAndKernelMatch(mServerZeusVerCode, mServerZeusVerName, true)) {//param check
                    long verName = CommonUtils.versionStrToNum(mServerZeusVerName);
                    if (mZeusCurVersionName < verName) {
                        hasNewVer = true;
                        int urlLen = CommonUtils.read2BytesNum(data, index);
                        index += 2;
                        String url = new String(data, index, urlLen);
                        index += urlLen;
                        mZeusUpdateUrl = url;
                    } else {
                        // 已经是最新的版本
                        setInstallResult(1);
                    }
                } else {
                    setInstallResult(9);
                }
            }
            // mUpdate is set only when a newer version and its URL were both found; every other
            // outcome leaves getUpdateInfo returning null.
            boolean ret = false;
            if (!hasNewVer) {
                LogUtils.d(TAG, "No new version available.");
            } else if (mZeusUpdateUrl == null) {
                LogUtils.e(TAG, "Failed to parse the url of zeus engine");
            } else {
                mUpdate = new BEngineManager.UpdateInfo(mServerZeusVerName, null);
                ret = true;
            }
            return ret;
        }
    }
    
    /**
     * Streams the archive body into mZeusFile in append mode so that a resumed download continues
     * after the bytes already on disk.
     */
    private class FileDownloadCallback implements HttpUtils.OnNetListener {
        private FileOutputStream mFileOutputStream = null;
        
        @Override
        public boolean onResponseCode(int responseCode) {
            boolean ret = false;
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    closeFileStream();
                    if (mAlreadyDownloaded > 0) {
                        if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                            mDownloaded += mAlreadyDownloaded;
                            mContinueDownloadSupported = true;
                        } else {
                            removeTmpFile();
                            FileUtils.createNewFile(mZeusFile);
                        }
                    }
                    try {
                        mFileOutputStream = new FileOutputStream(mZeusFile, true);
                        ret = true;
                    } catch (Throwable e) {
                    }
                    break;
                case 416:
                    removeTmpFile();
                    LogUtils.e(TAG, "[Status code: 416] Failed but has recovered. Please try again.");
                    break;
                default:
                    LogUtils.e(TAG, "Status code: " + responseCode + " returned from server when getting data of zeus engine");
                    break;
            }
            return ret;
        }

        @Override
        public boolean onReceivedHeaders(Map<String, List<String>> headers) {
            boolean ret = false;
            if (headers == null) {
                LogUtils.e(TAG, "Response header is empty when getting data of zeus engine");
            } else {
                Iterator<String> iter = headers.keySet().iterator();
                for (; iter.hasNext();) {
                    String headKey = iter.next();
                    if (headKey != null && HttpUtils.isHeaderEqueal(headKey, "Content-Length")) {
                        for (String headValue : headers.get(headKey)) {
                            if (headValue != null) {
                                mTotal = Integer.parseInt(headValue);
                                if (mTotal > 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
                if (mTotal > 0) {
                    if (mContinueDownloadSupported) {
                        mTotal += mAlreadyDownloaded;
                    }
                    ret = true;
                }
            }
            return ret;
        }

        @Override
        public boolean onReceivedData(byte[] data, int offset, int len) {
            boolean ret = false;
            try {
                mFileOutputStream.write(data, offset, len);
                mDownloaded += len;
                mDownloadCompleted = false;
                if (mDownloaded == mTotal) {
                    mDownloadCompleted = true;
                }
                if (mListener != null) {
                    int result = mListener.onDownload(mTotal, mDownloaded);
                    if (2 == result) {
                        setInstallResult(3);
                        return ret;
                    } else if (1 == result) {
                        setInstallResult(2);
                        return ret;
                    }
                }
                ret = true;
            } catch (Throwable e) {
            }
            return ret;
        }

        @Override
        public boolean onConnStart() {
            return true;
        }

        @Override
        public boolean onConnShutdown() {
            saveDownloadMetaFile();
            closeFileStream();
            return true;
        }

        private void closeFileStream() {
            if (mFileOutputStream != null) {
                try {
                    mFileOutputStream.close();
                } catch (Throwable e) {
                }
                mFileOutputStream = null;
            }
        }
    }
    
    /**
     * Reads each line by key prefix; the value starts one character after the key, past the '='.
     * Any read or parse error deletes both the meta file and the archive. Metadata is returned
     * only if the version pair passes isFrameAndKernelMatch and the stored checksum equals the
     * archive's current checksum. The downloaded count comes from the archive's actual length, not
     * from the meta file.
     */
    public static BEngineManager.BDownloadMetaData restoreDownloadMetaFile(Context context) {
        String ver_name = null;
        String ver_code = null;
        boolean download_completed = false;
        long checksum = 0;
        int data_size = 0;
        int data_downloaded = 0;
        BEngineManager.BDownloadMetaData metaData = null;
        String metaFile = getMetaFilePath(context);
        String zeusFile = getZeusFilePath(context);
        File fileVer = new File(metaFile);
        if (fileVer.exists()) {
            LineNumberReader reader = null;
            try {
                reader = new LineNumberReader(new FileReader(metaFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(ITEM_NAME_VERSION_NAME)) {
                        ver_name = line.substring(ITEM_NAME_VERSION_NAME.length() + 1);
                    } else if (line.startsWith(ITEM_NAME_VERSION_CODE)) {
                        ver_code = line.substring(ITEM_NAME_VERSION_CODE.length() + 1);
                    } else if (line.startsWith(ITEM_NAME_COMPLETED)) {
                        int value = Integer.parseInt(line.substring(ITEM_NAME_COMPLETED.length() + 1));
                        if (value == ITEM_VALUE_COMPLETED_TRUE) {
                            download_completed = true;
                        } else {
                            download_completed = false;
                        }
                    } else if (line.startsWith(ITEM_NAME_TOTAL)) {
                        data_size = Integer.parseInt(line.substring(ITEM_NAME_TOTAL.length() + 1));
                    } else if (line.startsWith(ITEM_NAME_CHECKSUM)) {
                        checksum = Long.parseLong(line.substring(ITEM_NAME_CHECKSUM.length() + 1));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                FileUtils.remove(metaFile);
                FileUtils.remove(zeusFile);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Throwable e) {
                    }
                }
            }
            
            if (WebKitVersionZeus.isFrameAndKernelMatch(ver_code, ver_name, true) &&
                checksum == ChecksumUtils.getChecksum(zeusFile)) {
                data_downloaded = getDownloadDataLen(zeusFile);
                metaData = new BEngineManager.BDownloadMetaData(ver_name, ver_code, download_completed, data_size, data_downloaded, checksum);
            }
        }
        return metaData;
    }
    
    /**
     * Returns 0 when the archive is absent; the file length is narrowed to int.
     */
    private static int getDownloadDataLen(String zeusFile) {
        int bytesSoFar = 0;
        File file = new File(zeusFile);
        if (file.exists()) {
            bytesSoFar = (int) file.length();
        }
        return bytesSoFar;
    }
    
    /**
     * The old meta file is always deleted first. If the query did not set both version strings,
     * nothing new is written, so the next init finds no resume state. Output looks like
     * ver-name=<name>, ver-code=<code>, completed=0, total=10096, checksum=<n>, with lines
     * separated by CRLF.
     */
    private void saveDownloadMetaFile() {
        File fileVer = new File(mMetaFile);
        if (fileVer.exists()) {
            fileVer.delete();
        }
        if (mServerZeusVerName == null || mServerZeusVerCode == null) {
            return;
        }
        FileOutputStream os = null;
        StringBuilder sb = new StringBuilder();
        try {
            fileVer.createNewFile();
            os = new FileOutputStream(mMetaFile);
            sb.append(ITEM_NAME_VERSION_NAME).append("=").append(mServerZeusVerName).append("\r\n");
            sb.append(ITEM_NAME_VERSION_CODE).append("=").append(mServerZeusVerCode).append("\r\n");
            sb.append(ITEM_NAME_COMPLETED).append("=").append(mDownloadCompleted ? ITEM_VALUE_COMPLETED_TRUE : ITEM_VALUE_COMPLETED_FALSE);
            // The total is written only for an unfinished download whose expected size exceeds the
            // bytes counted.
            if (!mDownloadCompleted && mTotal > mDownloaded) {
                sb.append("\r\n");
                sb.append(ITEM_NAME_TOTAL).append("=").append(mTotal);
            }
            sb.append("\r\n").append(ITEM_NAME_CHECKSUM).append("=").append(ChecksumUtils.getChecksum(mZeusFile));
            byte[] data = sb.toString().getBytes();
            os.write(data, 0, data.length);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable e) {
                }
            }
        }
    }
}
