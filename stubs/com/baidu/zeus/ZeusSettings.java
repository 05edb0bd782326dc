/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.ZeusSettings. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. A plain holder of the engine's process-wide
 * settings: setters store, getters read back; what only the engine's cloud configuration would set
 * keeps its off/empty default. Only https URLs go over SPDY, and only while it is on.
 */
package com.baidu.zeus;

/**
 * All state is static and every method locks the class, so one set of values serves the whole
 * process. The values given to setAppId, setImgQuality, setSendEngineUsageInfoEnabled,
 * setMainLinkDirectEnabled, setOnePacketEnabled, setSessionHeaderEnabled, setSpdyEncryptionEnabled
 * and setWebessenseEnabled are stored but never read back by this code.
 */
public class ZeusSettings {
    public enum RemoveAdLevel { DISABLE, LOW_LEVEL, HIGH_LEVEL }

    public enum ImgQuality { NO_COMPRESS, LOW_COMPRESS, MEDIUM_COMPRESS, HIGHT_COMPRESS }

    private static String sAppId = null;
    private static String sCuid = null;
    private static boolean sEnableEngineStat = false;
    private static boolean sPFLogEnabled = false;
    private static ImgQuality sImgQuality = ImgQuality.NO_COMPRESS;
    private static boolean sSendEngineUsageInfoEnabled = false;
    private static String sCloudHost = null;
    private static String sQuicHost = null;
    private static int sHttpCode = 0;
    private static boolean sEnableSpdy = false;
    private static boolean sQuicEnabled = false;
    private static boolean sSendRequestEnabled = false;
    private static boolean sSpdyCompressEnabled = false;
    private static boolean sSysProxyEnabled = false;
    private static boolean sMainLinkDirectEnabled = false;
    private static boolean sOnePacketEnabled = false;
    private static boolean sSessionHeaderEnabled = false;
    private static boolean sSpdyEncryptionEnabled = false;
    private static boolean sWebessenseEnabled = false;

    public static synchronized void setAppId(String value) {
        sAppId = value;
    }

    public static synchronized void setCuid(String value) {
        sCuid = value;
    }

    public static synchronized String getCuid() {
        return sCuid;
    }

    public static synchronized boolean getEnableEngineStat() {
        return sEnableEngineStat;
    }

    public static synchronized boolean getPFLogEnabled() {
        return sPFLogEnabled;
    }

    public static synchronized void setImgQuality(ImgQuality value) {
        sImgQuality = value;
    }

    public static synchronized void setSendEngineUsageInfoEnabled(boolean value) {
        sSendEngineUsageInfoEnabled = value;
    }

    public static synchronized String getCloudHost() {
        return sCloudHost;
    }

    public static synchronized String getQuicHost() {
        return sQuicHost;
    }

    public static synchronized int getHttpCode() {
        return sHttpCode;
    }

    public static synchronized void setEnableSpdy(boolean value) {
        sEnableSpdy = value;
    }

    public static synchronized boolean getEnableSpdy() {
        return sEnableSpdy;
    }

    public static synchronized boolean getQuicEnabled() {
        return sQuicEnabled;
    }

    public static synchronized boolean getSendRequestEnabled() {
        return sSendRequestEnabled;
    }

    public static synchronized void setSpdyCompressEnabled(boolean value) {
        sSpdyCompressEnabled = value;
    }

    public static synchronized boolean getSpdyCompressEnabled() {
        return sSpdyCompressEnabled;
    }

    public static synchronized boolean getSysProxyEnabled() {
        return sSysProxyEnabled;
    }

    public static synchronized void setMainLinkDirectEnabled(boolean value) {
        sMainLinkDirectEnabled = value;
    }

    public static synchronized void setOnePacketEnabled(boolean value) {
        sOnePacketEnabled = value;
    }

    public static synchronized void setSessionHeaderEnabled(boolean value) {
        sSessionHeaderEnabled = value;
    }

    public static synchronized void setSpdyEncryptionEnabled(boolean value) {
        sSpdyEncryptionEnabled = value;
    }

    public static synchronized void setWebessenseEnabled(boolean value) {
        sWebessenseEnabled = value;
    }

    public static synchronized boolean shouldAccessNetworkOverSpdy(String url) {
        return sEnableSpdy && url != null && url.startsWith("https://");
    }
}
