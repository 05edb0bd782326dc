/*
 * Asks a backend which plugins need installing or updating, on a small thread pool, and reports
 * the answer to a PluginService. newUpdate either reports error 6001 straight away when there is
 * no network, or queues an UpdateTask. The task posts a form-encoded request that carries device
 * details, the installed plugin versions and an MD5 signature over those same fields. It then
 * fills the install list and the update list from the JSON reply. It ends by calling
 * notifyUpdateAvailable with both lists, or notifyUpdateResult with an error code taken from the
 * server or from the kind of exception.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.text.TextUtils;

import com.baidu.lightapp.internel.util.MD5Util;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.RuntimeFramework;
import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新组件类，唯一
 */
public class PluginUpdater {
    private static final String TAG = PluginUpdater.class.getSimpleName();

    private static PluginUpdater sInstance = null;

    private static final int CORE_POOL_SIZE = 2;

    private static final int MAX_POOL_SIZE = 4;

    /**
     * The executor is given this value in seconds, so idle threads above the core size live for
     * 100000 seconds.
     */
    protected static final int THREAD_POOL_KEEP_ALIVE_TIME = 100 * 1000;

    public static final int NETWORK_TIME_OUT = 10000;

    private static final int QUEUE_CAPACITY = 10;

    /**
     * Static, so every PluginUpdater's executor shares this single ten-slot queue.
     */
    protected static ArrayBlockingQueue<Runnable> mBlockingDeque =
            new ArrayBlockingQueue<Runnable>(QUEUE_CAPACITY);

    private PluginService mService = null;
    private ExecutorService mExecutor = null;

    /**
     * 更新任务线程
     */
    private final class UpdateTask implements Runnable{

        private String mHostAppid;
        private String mHostVersionCode;

        /**
         * Filled by processUpdateList and passed to the service as they stand once the request
         * succeeds.
         */
        private ArrayList<PluginData> needInstallList = new ArrayList<PluginData>();
        private ArrayList<PluginData> needUpdateList = new ArrayList<PluginData>();

        /**
         * Stays -1 until a failure path sets it; on failure it is what notifyUpdateResult
         * receives.
         */
        private int mErrorCode = -1;

        public UpdateTask(String hostAppid, String version) {
            mHostAppid = hostAppid;
            mHostVersionCode = version;
            LogUtils.d(TAG, "PluginUpdater runnable" + " hostAppid: %s, hostVersionCode: %s", mHostAppid, mHostVersionCode);
        }

        /**
         * Always returns false, so the failure paths can set the code and the result in one
         * assignment.
         */
        private final boolean setErrorCode(int code){
            mErrorCode = code;
            return false;
        }

        /**
         * Runs once per task on a pool thread, and always ends with exactly one of the two service
         * callbacks.
         */
        @Override
        public final void run() {
            String url = GlobalConstants.PLUGIN_URL_BASE;

            List<BasicNameValuePair> queryParams = new ArrayList<BasicNameValuePair>();
            queryParams.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
            queryParams.add(new BasicNameValuePair("arch", PluginServiceUtils.getCPUArch()));
            queryParams.add(new BasicNameValuePair("arch_feature", PluginServiceUtils.getCPUArchFeature()));
            queryParams.add(new BasicNameValuePair("cuid", PluginServiceUtils.getCUID()));
            // The optional fields are sent only when they are non-empty; buildSignature and
            // getPluginListJson skip the same fields under the same conditions, so the signature
            // matches the form.
            if (!TextUtils.isEmpty(mHostAppid)) {
                queryParams.add(new BasicNameValuePair("host_appid", mHostAppid));
            }
            queryParams.add(new BasicNameValuePair("method", "info"));
            String pluginListStr = getPluginListJson();
            if (pluginListStr != null && pluginListStr.length() != 0) {
                queryParams.add(new BasicNameValuePair("plugin_list", pluginListStr));
            }
            if (!TextUtils.isEmpty(mHostVersionCode)) {
                queryParams.add(new BasicNameValuePair("runtime_version", mHostVersionCode));
            }
            queryParams.add(new BasicNameValuePair("sig", buildSignature()));

            boolean result = true;
            HttpPost req = new HttpPost(url);

            LogUtils.d(TAG, "queryString " + url + queryParams.toString());
            try {
                // Request
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, NETWORK_TIME_OUT);
                HttpConnectionParams.setSoTimeout(httpParams, NETWORK_TIME_OUT);
                HttpClient client = new DefaultHttpClient(httpParams);
                // The parameters go in the POST body, encoded as UTF-8 form data, not in the URL.
                req.setEntity(new UrlEncodedFormEntity(queryParams, "UTF-8"));

                HttpResponse response = client.execute(req);
                String json = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(json);

                // A reply that contains error_code is treated as a failure, and the server's own
                // code is passed on unchanged.
                if (obj.has("error_code")) {
                    int error_code = obj.getInt("error_code");
                    String error_msg = obj.getString("error_msg");
                    LogUtils.e(TAG, "get plugin update info failed " + error_code + " : "
                            + error_msg);
                    result = setErrorCode(error_code);
                } else {
                    LogUtils.d(TAG, "start process json responses");
                    result = processResponse(obj);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The order of the checks matters: the host, protocol and timeout exceptions are
                // all IOExceptions, so the general IOException branch must come last or it would
                // take their codes. Any exception outside these types leaves result true.
                if (e instanceof UnknownHostException || e instanceof ClientProtocolException) {
                    result = setErrorCode(6001);
                } else if(e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException){
                    result = setErrorCode(6002);
                } else if (e instanceof JSONException) {
                    result = setErrorCode(6000);
                } else if (e instanceof IOException) {
                    result = setErrorCode(6000);
                }
            }

            // A successful reply with empty levels still goes to notifyUpdateAvailable, with empty
            // lists.
            if (!result) {
                LogUtils.e(TAG, "getUpdateResults failed");
                mService.notifyUpdateResult(mHostAppid, mHostVersionCode, mErrorCode);
            } else {
                LogUtils.d(TAG, "successfully update");
                mService.notifyUpdateAvailable(mHostAppid, mHostVersionCode, needInstallList, needUpdateList);
            }
        }

        @Override
        protected final void finalize() throws Throwable {
            System.out.println("PluginUpdater  finalize" + " runnable: " + this);
            super.finalize();
        }

        /**
         * Request for update information from backend. Then it will call the
         * processResponse to parse the response.
         */
        private void requestUpdateInfo() {
            String url = GlobalConstants.PLUGIN_URL_BASE;

            List<BasicNameValuePair> queryParams = new ArrayList<BasicNameValuePair>();
            queryParams.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
            queryParams.add(new BasicNameValuePair("arch", PluginServiceUtils.getCPUArch()));
            queryParams.add(new BasicNameValuePair("arch_feature", PluginServiceUtils.getCPUArchFeature()));
            queryParams.add(new BasicNameValuePair("cuid", PluginServiceUtils.getCUID()));
            if (!TextUtils.isEmpty(mHostAppid)) {
                queryParams.add(new BasicNameValuePair("host_appid", mHostAppid));
            }
            queryParams.add(new BasicNameValuePair("method", "info"));
            String pluginListStr = getPluginListJson();
            if (pluginListStr != null && pluginListStr.length() != 0) {
                queryParams.add(new BasicNameValuePair("plugin_list", pluginListStr));
            }
            if (!TextUtils.isEmpty(mHostVersionCode)) {
                queryParams.add(new BasicNameValuePair("runtime_version", mHostVersionCode));
            }
            queryParams.add(new BasicNameValuePair("sig", buildSignature()));

            boolean result = true;
            HttpPost req = new HttpPost(url);

            LogUtils.d(TAG, "queryString " + url + queryParams.toString());
            try {
                // Request
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, NETWORK_TIME_OUT);
                HttpConnectionParams.setSoTimeout(httpParams, NETWORK_TIME_OUT);
                HttpClient client = new DefaultHttpClient(httpParams);
                req.setEntity(new UrlEncodedFormEntity(queryParams, "UTF-8"));

                HttpResponse response = client.execute(req);
                String json = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(json);

                if (obj.has("error_code")) {
                    int error_code = obj.getInt("error_code");
                    String error_msg = obj.getString("error_msg");
                    LogUtils.e(TAG, "get plugin update info failed " + error_code + " : "
                            + error_msg);
                    result = setErrorCode(error_code);
                } else {
                    LogUtils.d(TAG, "start process json responses");
                    result = processResponse(obj);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof UnknownHostException || e instanceof ClientProtocolException) {
                    result = setErrorCode(6001);
                } else if(e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException){
                    result = setErrorCode(6002);
                } else if (e instanceof JSONException) {
                    result = setErrorCode(6000);
                } else if (e instanceof IOException) {
                    result = setErrorCode(6000);
                }
            }

            if (!result) {
                LogUtils.e(TAG, "getUpdateResults failed");
                mService.notifyUpdateResult(mHostAppid, mHostVersionCode, mErrorCode);
            } else {
                LogUtils.d(TAG, "successfully update");
                mService.notifyUpdateAvailable(mHostAppid, mHostVersionCode, needInstallList, needUpdateList);
            }
        }

        /**
         * Parse the response and set all the needUpdateList and needInstallList
         * according to the backend data.
         *
         * @param obj Response
         * @return true if processed successfully.
         */
        private boolean processResponse(JSONObject obj) {
            boolean result = true;
            try {
                JSONObject resparmsObj = obj.getJSONObject("response_params");
                JSONObject needUpdateObj = resparmsObj.getJSONObject("need_update");
                JSONObject needInstallObj = resparmsObj.getJSONObject("need_install");
                // need_install is processed first; if it fails, need_update is never read, and
                // needUpdateList keeps its earlier contents.
                if (!processUpdateList(PluginRegistry.RegistryType.NeedInstall, needInstallObj)) { //先处理需要安装列表
                    result = false;
                } else if(!processUpdateList(PluginRegistry.RegistryType.NeedUpdate, needUpdateObj)) { //后处理需要更新列表
                    result = false;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                result = setErrorCode(6000);
            }

            if (!result) {
                LogUtils.e(TAG, "process json response failed");
            }
            return result;
        }

        /**
         * process the update list. When process the NeedInstall list, plugin
         * will be set to UNINSTALLED and update download will be set to false.
         * When process the NeedUpdate list, plugin will be set to NEEDUPDATE and
         * update download will be set to true.
         *
         * @param type: NeedUpdate or NeedInstall
         * @param updateListJson The content.
         * @return true if process successfully.
         */
        private boolean processUpdateList(PluginRegistry.RegistryType type, JSONObject updateListJson) {
            boolean result = true;
            boolean isUpdated = false;
            if(updateListJson != null) {
                ArrayList<PluginData> list;
                PluginData.STATUS status;
                if (type == PluginRegistry.RegistryType.NeedInstall) {
                    // Clearing first means repeated processing replaces entries instead of adding
                    // duplicates.
                    needInstallList.clear();
                    list = needInstallList;
                    status = PluginData.STATUS.UNINSTALLED;
                    isUpdated = false;
                } else if (type == PluginRegistry.RegistryType.NeedUpdate) {
                    needUpdateList.clear();
                    list = needUpdateList;
                    status = PluginData.STATUS.NEEDUPDATE;
                    isUpdated = true;
                } else {
                    return result;
                }
                for (int level = 1; level <= 3; level++) {
                    String levelKey = "level_" + level;
                    try {
                        // getJSONArray throws if a level key is missing, so all three levels are
                        // required.
                        JSONArray levelArray = updateListJson.getJSONArray(levelKey);
                        if (levelArray != null) {
                            int listLength = levelArray.length();
                            //init all currently required plugin info
                            for (int i = 0; i < listLength; i++) {
                                JSONObject itemJson = (JSONObject) levelArray.get(i);
                                String pluginFullName = itemJson.getString("plugin_name");
                                // Cuts from the last ".plg" onward; for example "video.plg"
                                // becomes "video", and a name without ".plg" is kept as it is.
                                int posPlg = pluginFullName.lastIndexOf(".plg");
                                if(posPlg != -1) {
                                    pluginFullName = pluginFullName.substring(0, posPlg);
                                }
                                String version = itemJson.getString("version");
                                String title = itemJson.getString("display_name");
                                String desc = itemJson.getString("describtion");
                                String url = itemJson.getString("url");
                                String versionCode = itemJson.getString("runtime_version");
                                String iconurl = itemJson.getString("icon_url");
                                // The icon download is started before the rest of the item is
                                // read, so an item that later fails on "size" has already
                                // requested its icon.
                                new IconDownloader().downloadIcon(pluginFullName.replace(".plg", ""), iconurl);
                                int size = itemJson.getInt("size");

                                PluginData.Builder builder = new PluginData.Builder(pluginFullName, version, title);
                                builder.setDescription(desc).setUrl(url).setIsUpdateDownload(isUpdated).setSize(size)
                                        .setLevel(level).setStatus(status).setVersionCode(versionCode)
                                        .setIconPath(PluginServiceUtils.getIconPath(pluginFullName));
                                list.add(builder.create());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = setErrorCode(6000);
                        // Stops at the first bad level; entries added from earlier levels stay in
                        // the list.
                        break;
                    }
                }
            }
            if (!result) {
                LogUtils.e(TAG, "processUpdateInfo failed");
            }

            return result;
        }

        /**
         * Generate sig param. The value should be MD5 encoded. It is made up of
         * the parameters of request and the signing key.
         *
         * @return MD5 encoded value of the parameters.
         */
        private String buildSignature() {
            StringBuffer buffer = new StringBuffer();
            RuntimeFramework.getHostPackageName();
            buffer.append("appid=").append("YOUR_APP_ID").append("&arch=")
                    .append(PluginServiceUtils.getCPUArch()).append("&arch_feature=")
                    .append(PluginServiceUtils.getCPUArchFeature()).append("&cuid=")
                    .append(PluginServiceUtils.getCUID()).append("&");
            if (!TextUtils.isEmpty(mHostAppid)) {
                buffer.append("host_appid=").append(mHostAppid).append("&");
            }
            buffer.append("method=info");
            String pluginListStr = getPluginListJson();
            if (pluginListStr != null && pluginListStr.length() != 0) {
                buffer.append("&plugin_list=").append(pluginListStr);
            }
            if (!TextUtils.isEmpty(mHostVersionCode)) {
                buffer.append("&runtime_version=").append(mHostVersionCode);
            }
            buffer.append("YOUR_SIG_KEY");

            String tmp = buffer.toString();
            try {
                // If UTF-8 encoding throws, the unencoded string is hashed instead.
                tmp = URLEncoder.encode(tmp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.w(TAG, "urlencode query parameters exception: " + e.toString());
            }
            return MD5Util.toMd5(tmp.getBytes(), true).toLowerCase();
        }

        /**
         * Get a list of plugin names and versions in JSON format for a specified
         * host
         *
         * @return A list of plugin names and versions in JSON format.
         */
        private String getPluginListJson() {
            String ret = "";
            Map<String,String> pluginVersionMaps = PluginRegistry.getAllInstalledPluginVersion(mHostVersionCode);
            if(pluginVersionMaps != null && pluginVersionMaps.size() != 0) {
                StringBuffer sb = new StringBuffer();
                Object[] pluginName = pluginVersionMaps.keySet().toArray();
                if(pluginName == null) {
                    return ret;
                }
                sb.append("[");
                // The flag adds a comma before every entry except the first; for example, {a:1,
                // b:2} gives
                // [{"version":"1","plugin_name":"a.plg"},{"version":"2","plugin_name":"b.plg"}],
                // in the map's own key order.
                boolean isFirst = true;
                for (int i = 0; i < pluginName.length; i++) {
                    String name = (String) pluginName[i];
                    if (!isFirst) {
                        sb.append(",");
                        isFirst = true;
                    }
                    sb.append("{\"version\":").append("\"")
                            .append(pluginVersionMaps.get(name)).append("\"").append(",");
                    sb.append("\"plugin_name\":").append("\"")
                            .append(name + ".plg").append("\"}");
                    isFirst = false;
                }
                sb.append("]");
                ret = sb.toString();
            }
            return ret;
        }
    }

    /**
     * Creates the single instance on the first call with a non-null service. Later calls ignore
     * their argument, and a call with null before any instance exists returns null.
     */
    public static synchronized PluginUpdater getInstance(PluginService service) {
        if (sInstance == null && service != null) {
            sInstance = new PluginUpdater(service);
        }
        return sInstance;
    }

    public PluginUpdater(PluginService service) {
        mService = service;
        // Two threads run first, then up to ten tasks wait in the shared queue, then up to two
        // more threads start; the next task is rejected with a runtime exception.
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, THREAD_POOL_KEEP_ALIVE_TIME, TimeUnit.SECONDS, mBlockingDeque);
    }

    // 开始worker，如果队列满了，则抛运行时异常
    public void newUpdate(String hostAppid, String version) {
        // With no network, no task is queued and the service gets code 6001 at once, the same code
        // used for unknown-host and protocol errors.
        boolean isNetWorkConnected = PluginServiceUtils.isNetworkAvailable();
        if (!isNetWorkConnected) {
            LogUtils.d(TAG, "netwok is not available");
            mService.notifyUpdateResult(hostAppid, version, 6001);
        } else {
            LogUtils.d(TAG, "start a new update");
            mExecutor.execute(new UpdateTask(hostAppid, version));
        }
    }
}
