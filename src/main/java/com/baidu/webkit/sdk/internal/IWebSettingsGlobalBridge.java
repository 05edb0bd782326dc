/*
 * Carries settings that apply to the whole engine rather than to one view. They cover app and
 * client identity, statistics and usage reporting switches, and image quality. They also cover
 * network transport choices such as SPDY, QUIC, compression, encryption, one-packet and
 * direct-link modes, and system proxy use.
 */
package com.baidu.webkit.sdk.internal;

import com.baidu.webkit.sdk.BWebSettings;

/**
 * The separate engine's process-wide settings (its static WebSettings members).
 */
public interface IWebSettingsGlobalBridge {
    void setAppId(String appId);

    void setCuid(String cuid);

    String getCuid();

    boolean getEnableEngineStat();

    /**
     * Unlike the plain getters, this one gives an answer per URL.
     */
    boolean shouldAccessNetworkOverSpdy(String url);

    /**
     * The quality is passed as the SDK's BWebSettings.BImgQuality type, not as an engine value.
     */
    void setImgQuality(BWebSettings.BImgQuality quality);

    void setSendEngineUsageInfoEnabled(boolean enabled);

    String getCloudHost();

    String getQuicHost();

    int getHttpCode();

    boolean getEnableSpdy();

    boolean getQuicEnabled();

    boolean getSendRequestEnabled();

    boolean getSpdyCompressEnabled();

    boolean getSysProxyEnabled();

    void setEnableSpdy(boolean enabled);

    void setMainLinkDirectEnabled(boolean enabled);

    void setOnePacketEnabled(boolean enabled);

    void setSessionHeaderEnabled(boolean enabled);

    void setSpdyCompressEnabled(boolean enabled);

    void setSpdyEncryptionEnabled(boolean enabled);

    void setWebessenseEnabled(boolean enabled);
}
