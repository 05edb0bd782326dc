/*
 * Gathers stored statistics into a gzipped, Base64 payload and uploads it, deciding when to send
 * from record counts, time since the last send and network type. One instance per process holds
 * the application context and a StatisticProcessor. buildPostContent reads app records from
 * DBManager, turns each into JSON through the processor, then compresses and encodes the result.
 * sendStatisticData builds that payload, claims the sending flag and starts a StatisticUploader.
 * The uploader's handleDataResponse stores the send time, clears stored records, applies the
 * server's reply and releases the flag; until then, a new upload is refused.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.sumeru.nuwa.utils.NetworkCheck;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticPoster {

    /**
     * 12 h = 43,200,000 ms, the off-wifi age limit used by the deprecated count-based checks.
     */
    public final static int DEFAULT_STATISTICS_TIMEOUT = 12 * 60 * 60 * 1000;

    public final static int DEFAULT_LBS_TIMEOUT = 9000000;

    /**
     * Age limits used by isTimeToSend since the last send: 8 h = 28,800,000 ms off wifi, and 1 h =
     * 3,600,000 ms on wifi.
     */
    public final static int RUNTIME_STATISTICS_TIMEOUT_WITHOUT_WIFI = 8 * 60 * 60 * 1000;

    public final static int RUNTIME_STATISTICS_TIMEOUT_WITH_WIFI = 1 * 60 * 60 * 1000;

    private final static boolean debugMode = StatisticConstants.GLOBAL_POSTER_DEBUG;

    /**
     * Count-based sending needs more than 200 records (at least 200 in shouldSendOnWifi). In the
     * deprecated checks, more than 250 forces a send off wifi.
     */
    private final static int minInfoCountToSend = 200;

    private final static int forceSendInfoCount = 250;

    private final static String sdkVersion = "0.9";

    private Context context = null;

    private StatisticProcessor processor = null;

    /**
     * Upload-in-progress flag, set in sendStatisticData and cleared in handleDataResponse; it is
     * also the lock object for those updates.
     */
    private Boolean sending = false;

    /**
     * Set when a 201 reply carries config_type 1.
     */
    private boolean needsRefresh = false;

    private static volatile StatisticPoster instance = null;

    private StatisticPoster(Context ctx) {
        // Keeps only the application context, so the singleton does not hold on to a shorter-lived
        // context passed in.
        context = ctx.getApplicationContext();
        processor = StatisticProcessor.getInstance(ctx);
        needsRefresh = false;
    }

    /**
     * get current instance.
     *
     * @param ctx
     * @return StatisticPoster instance
     */
    public synchronized static StatisticPoster getInstance(Context ctx) {
        // The method is synchronized on the class, so concurrent first calls create one instance.
        // Later calls ignore ctx and return that first instance.
        if (instance == null) {
            instance = new StatisticPoster(ctx);
        }
        return instance;
    }

    public static String msAK = "";

    /**
     * Written over the first two bytes of the gzip output in buildPostContent, in place of the
     * standard gzip magic bytes, before Base64 encoding.
     */
    public final static byte GZIP_HEAD_1 = 0x75;

    public final static byte GZIP_HEAD_2 = 0x7b;

    public final String buildPostContent() {
        JSONObject statJson = new JSONObject();
        try {
            statJson.put("version", sdkVersion);
            // Common fields are added only when the generated string is non-empty. It must parse
            // as a JSON object, or the JSONException skips the rest of this try block.
            String pubstat = StatUtils.generatePubStatistics(context);
            if (!TextUtils.isEmpty(pubstat)) {
                JSONObject js = new JSONObject(pubstat);
                statJson.put("common", js);
            }
            List<AppInfo> appInfos = DBManager.getAppInfo(context);
            // With no app records the result is the empty string, which sendStatisticData treats
            // as nothing to send.
            if (appInfos.size() == 0) {
                return "";
            }
            JSONArray infos = new JSONArray();
            Iterator<AppInfo> itr = appInfos.iterator();
            while (itr.hasNext()) {
                AppInfo appInfo = itr.next();
                JSONObject to = processor.generateUEStatistics(appInfo);
                // Apps for which the processor returns null are left out of master_info.
                if (to != null) {
                    infos.put(to);
                }
            }
            statJson.put("master_info", infos);
        } catch (JSONException e) {
        } catch (OutOfMemoryError e) {
            // Running out of memory drops all stored behavior records and returns null. A
            // JSONException instead falls through, and the partly built JSON is still compressed.
            DBManager.clearBehaviorInfo(context);
            return null;
        }
        byte[] statGzEncode = null;
        String ret = "";

        try {
            statGzEncode = Gzip.compress(statJson.toString());
            // The result is a JSON object with version, optional common and master_info keys,
            // gzipped with its first two bytes replaced. It is then Base64-encoded with DEFAULT
            // flags, which insert line breaks.
            statGzEncode[0] = GZIP_HEAD_1;
            statGzEncode[1] = GZIP_HEAD_2;
        } catch (IOException e) {

        }
        // Null here means compress threw an IOException.
        if (statGzEncode == null) {
            return null;
        }
        ret = Base64.encodeToString(statGzEncode, Base64.DEFAULT);
        return ret;
    }

    public void checkSendStatisticData() {
        // Sends only when sending is enabled, shouldSendOnWifi agrees and a network is connected.
        // The database reads and payload build run on the caller's thread.
        if (!StatisticSettings.getStatisticSendDisabled(context) && shouldSendOnWifi()
                && StatUtils.isNetworkConnected(context)) {
            sendStatisticData();
        }
    }

    @Deprecated
    /**
     * 是否进行自动发送统计信息，需要同时满足三个条件：
     * 1、统计时间开关处于打开状态
     * 2、记录的统计信息条数大于最少发送的信息数量(200条)
     * 3、网络可用
     *
     * 后续发送数据的条件满足3、4、5中任何一个即可发送数据：
     * 3、当前网络处于WIFI连接状态
     * 4、当前时间到上次统计发送时间超过上次服务器返回的最新限定的时间
     * 5、当前统计信息的条数大于限定的最大条数(250条)
     */
    public void sendStatisticDataNoCheck() {
        // The check runs on a new thread named PushCheckSend. An OutOfMemoryError from starting
        // that thread is swallowed, and nothing is sent.
        if (!StatisticSettings.getStatisticSendDisabled(context)) {
            Runnable r = new Runnable(){
                public void run(){
                    boolean shouldSend = false;
                    if(!StatisticSettings.getStatisticSendDisabled(context)){
                        // The timed check comes first. Otherwise it needs more than 200 records
                        // and a network, plus either wifi, a last send over 12 h ago, or more than
                        // 250 records. For example, 230 records off wifi with the last send 2 h
                        // ago means no send, while 260 records means a send.
                        if(isTimeToSend()){
                            shouldSend = true;
                        } else {
                            int counts = DBManager.getInfoCounts(context);
                            if (counts > minInfoCountToSend) {
                                if (NetworkCheck.isNetworkAvailable(context)) {
                                    if (StatUtils.isWifiConnected(context)) {
                                        shouldSend = true;
                                    } else if (System.currentTimeMillis() - StatisticSettings.getLastSendStatisticTime(context) > DEFAULT_STATISTICS_TIMEOUT) {
                                        shouldSend = true;
                                    } else if (counts > forceSendInfoCount) {
                                        shouldSend = true;
                                    }
                                }
                            }
                        }
                    }
                    if(shouldSend){
                        sendStatisticData();
                    }
                }
            };
            try {
                new Thread(r, "PushCheckSend").start();
            } catch (OutOfMemoryError oom) {
            }
        }
    }

    private boolean isTimeToSend() {
        // Time-based sending applies only when one of the stored app records belongs to this app's
        // own package.
        List<AppInfo> appInfos = DBManager.getAppInfo(context);
        if (appInfos.size() == 0) {
            return false;
        }
        Iterator<AppInfo> itr = appInfos.iterator();
        boolean masterExists = false;
        while (itr.hasNext()) {
            AppInfo appInfo = itr.next();
            String ownerpkg = appInfo.getPackageName();
            if (ownerpkg.equals(context.getPackageName())) {
                masterExists = true;
                break;
            }
        }

        if (masterExists) {
            long currentTime = System.currentTimeMillis();
            long lastSendTime = StatisticSettings
                    .getLastSendStatisticTime(context);
            // A zero last send time means none has been stored yet. It is set to now, so the first
            // check only starts the clock and returns false.
            if (lastSendTime == 0) {
                StatisticSettings.setLastSendStatisticTime(context);
                lastSendTime = StatisticSettings
                        .getLastSendStatisticTime(context);
            }
            // The clock is started before the network is checked, so the first call starts it even
            // when offline.
            if (!NetworkCheck.isNetworkAvailable(context)) {
                return false;
            }
            // For example, with the last send 2 h ago the result is true on wifi (over 1 h) and
            // false off wifi (under 8 h).
            if (NetworkCheck.isWifi(context)) {
                if (currentTime - lastSendTime > RUNTIME_STATISTICS_TIMEOUT_WITH_WIFI) {
                    return true;
                }
            } else {
                if (currentTime - lastSendTime > RUNTIME_STATISTICS_TIMEOUT_WITHOUT_WIFI) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 是否进行自动发送统计信息，需要同时满足三个条件：
     * 1、统计时间开关处于打开状态
     * 2、记录的统计信息条数大于最少发送的信息数量(200条)
     * 3、网络可用
     *
     * 后续发送数据的条件满足3、4、5中任何一个即可发送数据：
     * 3、当前网络处于WIFI连接状态
     * 4、当前时间到上次统计发送时间超过上次服务器返回的最新限定的时间
     * 5、当前统计信息的条数大于限定的最大条数(250条)
     *
     * @return
     */
    @Deprecated
    private boolean shouldSendWithCount() {
        // Makes the same decision as the thread body in sendStatisticDataNoCheck, but on the
        // caller's thread.
        boolean shouldSend = false;
        if (!StatisticSettings.getStatisticSendDisabled(context)){
          if(isTimeToSend()){
             shouldSend= true;
          } else {
            int counts = DBManager.getInfoCounts(context);
            if (counts > minInfoCountToSend) {
                if (NetworkCheck.isNetworkAvailable(context)) {
                    if (StatUtils.isWifiConnected(context)) {
                        shouldSend = true;
                    } else if (System.currentTimeMillis()
                            - StatisticSettings
                            .getLastSendStatisticTime(context) > DEFAULT_STATISTICS_TIMEOUT) {
                        shouldSend = true;
                    } else if (counts > forceSendInfoCount) {
                        shouldSend = true;
                    }
                }
            }
          }
        }
        return shouldSend;
    }

    private boolean shouldSendOnWifi() {
        boolean shouldSend = false;
        if (!StatisticSettings.getStatisticSendDisabled(context)){
            if(isTimeToSend()){
                shouldSend= true;
             } else {
                 int counts = DBManager.getInfoCounts(context);
                 // Uses >= where the deprecated checks use >, so exactly 200 records on wifi is
                 // enough here. Off wifi, only the timed check can lead to a send.
                 if (counts >= minInfoCountToSend) {
                     if (NetworkCheck.isNetworkAvailable(context)) {
                         if (StatUtils.isWifiConnected(context)) {
                             shouldSend = true;
                         }
                     }
                 }
             }
        }
        return shouldSend;
    }

    public void sendStatisticData() {
        // The payload is built before the flag is checked, so a call made during an upload still
        // reads and compresses the records before returning.
        String s = buildPostContent();
        try {
            // Covers both the empty string for no records and null for a failed build.
            if (TextUtils.isEmpty(s)) {
                return;
            }
            // Claims the flag under its lock. A second caller sees true and returns, leaving the
            // release to handleDataResponse.
            synchronized(sending){
                if( !sending ){
                    sending = true;
                } else {
                    return;
                }
            }

            // Posts the payload and SDK version to the configured statistics server; the reply
            // comes back through handleDataResponse.
            new StatisticUploader(context,
                    StatisticConstants.ueStatisticServer, s, sdkVersion).start();


        } catch (OutOfMemoryError oom) {
        }
    }

    /**
     * Inner class, so its callback can reach this poster's context, the sending flag and the reply
     * handlers.
     */
    private final  class StatisticUploader extends UpdaterWorker {

        public StatisticUploader(final Context context,
                                 final CharSequence baseUrl, final String data, final String sdkVersion) {
            super(context, baseUrl, data, sdkVersion);
        }

        @Override
        public final void handleDataResponse(HttpResponse response) {
            // No response: the send failed, the records stay for the next try.
            if (response == null) {
                synchronized(sending){
                    sending = false;
                }
                return;
            }
            // Any non-null response counts as delivered. The send time is stored and the records
            // are cleared before the status code is looked at, so a 403 or any other status also
            // discards them.
            StatisticSettings.setLastSendStatisticTime(StatisticPoster.this.context);
            DBManager.clearBehaviorInfo(StatisticPoster.this.context);
            try {
                InputStream respContent = null;
                HttpEntity entity = response.getEntity();
                // A null entity throws here and is caught by the last catch, after the records
                // have already been cleared.
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    String contentEnc = contentEncoding.getValue().toLowerCase();
                    if (contentEnc.indexOf("gzip") != -1) {
                        respContent = new GZIPInputStream(entity.getContent());
                    }
                }
                if (respContent == null) {
                    respContent = entity.getContent();
                }
                // On 200 the body is read to the end and ignored, 201 carries server
                // configuration, and 403 carries an error. Bodies with other codes are not read.
                if (response.getStatusLine().getStatusCode() == 200) {
                    readStream(respContent);

                } else if(response.getStatusLine().getStatusCode() == 201){
                    handleConfigResponse(respContent);
                } else if(response.getStatusLine().getStatusCode() == 403) {
                    handleErrorResponse(respContent);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after the try block on every path, including after caught exceptions, so
            // later sends are not blocked.
            synchronized(sending){
                sending = false;
            }
        }
    }

    /**
     * Works like the stream choice in handleDataResponse: it returns a gzip reader for gzip
     * content and the raw body otherwise.
     */
    private static InputStream getResponseStream(HttpResponse response) throws IOException{
        InputStream responseContent = null;
        HttpEntity entity = response.getEntity();
        Header contentEncoding = entity.getContentEncoding();
        if (contentEncoding != null) {
            String contentEnc = contentEncoding.getValue().toLowerCase();
            if (contentEnc.indexOf("gzip") != -1) {
                responseContent = new GZIPInputStream(entity.getContent());
            }
        }
        if(responseContent == null){
            responseContent = entity.getContent();
        }
        return responseContent;
    }

    /**
     * Unlike getResponseStream, this returns null when the content is not gzip-encoded.
     */
    private static InputStream getEntityStream(HttpEntity entity) throws IOException{
        InputStream responseContent = null;
        Header contentEncoding = entity.getContentEncoding();
        if (contentEncoding != null) {
            String contentEnc = contentEncoding.getValue().toLowerCase();
            if (contentEnc.indexOf("gzip") != -1) {
                responseContent = new GZIPInputStream(entity.getContent());
            }
        }
        return responseContent;
    }



    /**
     * Reads the whole stream into a string through StatUtils.
     */
    private static String readStream(InputStream in) {
        return StatUtils.convertStreamToString(in);
    }

    /*
     * applies the server's config and returns the raw response
     */
    private String handleConfigResponse(InputStream in) {
        // An empty body skips parsing and is returned as it is.
        String content = StatUtils.convertStreamToString(in);
        boolean isValid = true;
        if (TextUtils.isEmpty(content)) {
            isValid = false;
        }
        try {
            if (isValid) {
                JSONObject responseJson = new JSONObject(content);
                // config_type and interval must both be present as ints, or the JSONException
                // leaves every setting unchanged. For example, config_type 0 with interval 3600
                // stores 3600 as the timeout. An interval of 0 or less changes nothing for types 0
                // and 2.
                int configType = responseJson.getInt("config_type");
                int configInterval = responseJson.getInt("interval");
                if (configType == 0) {
                    if (configInterval > 0) {
                        StatisticSettings.setStatisticTimeout(context,
                                configInterval);
                    }
                } else if (configType == 1) {
                    needsRefresh = true;
                } else if (configType == 2) {
                    if (configInterval > 0) {
                        StatisticSettings.setStatisticSendDisabled(context,
                                true);
                    }
                }
            }
        } catch (JSONException e) {

        }
        return content;
    }

    private String handleErrorResponse(InputStream in) {
        String content = StatUtils.convertStreamToString(in);
        boolean isValid = true;
        if (TextUtils.isEmpty(content)) {
            isValid = false;
        }
        try {
            if (isValid) {
                JSONObject responseJson = new JSONObject(content);
                // error_code and error_msg must both be present; if either is missing, nothing is
                // changed.
                int errCode = responseJson.getInt("error_code");
                String errMsg = responseJson.getString("error_msg");
                // For FORBIDEN_ACCESS (50009), the send-disabled setting is written as false.
                if (errCode == StatisticConstants.FORBIDEN_ACCESS) {
                    StatisticSettings.setStatisticSendDisabled(context, false);
                }
            }
        } catch (JSONException e) {
        }
        return content;
    }
}
