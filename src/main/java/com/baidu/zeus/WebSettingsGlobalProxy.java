/*
 * All setting state lives in ZeusSettings. Every getter reads it at the moment of the call, and
 * every setter writes into it without keeping a copy, so any number of instances see the same
 * values.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BWebSettings;
import com.baidu.webkit.sdk.internal.IWebSettingsGlobalBridge;

/**
 * A stateless bridge that forwards each process-wide setting to the matching static member of the
 * engine's ZeusSettings. Only the image quality is converted, from the generic enum to the
 * engine's.
 */
public class WebSettingsGlobalProxy implements IWebSettingsGlobalBridge {

    @Override
    public void setAppId(String appId) {
        // Only written here; this class has no matching getter.
        ZeusSettings.setAppId(appId);
    }

    @Override
    public void setCuid(String cuid) {
        ZeusSettings.setCuid(cuid);
    }

    @Override
    public String getCuid() {
        return ZeusSettings.getCuid();
    }

    @Override
    public boolean getEnableEngineStat() {
        return ZeusSettings.getEnableEngineStat();
    }

    @Override
    public boolean shouldAccessNetworkOverSpdy(String url) {
        // The url is passed on unchanged, and ZeusSettings alone produces the answer for that
        // address.
        return ZeusSettings.shouldAccessNetworkOverSpdy(url);
    }

    @Override
    public void setImgQuality(BWebSettings.BImgQuality quality) {
        // The mapping by WebSettingsProxy.ImgQualityProxy.toZeus runs on every call, so the
        // generic enum value itself is not what ZeusSettings receives.
        ZeusSettings.setImgQuality(WebSettingsProxy.ImgQualityProxy.toZeus(quality));
    }

    @Override
    public void setSendEngineUsageInfoEnabled(boolean enabled) {
        ZeusSettings.setSendEngineUsageInfoEnabled(enabled);
    }

    @Override
    public String getCloudHost() {
        return ZeusSettings.getCloudHost();
    }

    @Override
    public String getQuicHost() {
        return ZeusSettings.getQuicHost();
    }

    @Override
    public int getHttpCode() {
        // The int comes straight from ZeusSettings, with no mapping or range check here.
        return ZeusSettings.getHttpCode();
    }

    @Override
    public boolean getEnableSpdy() {
        // Reads ZeusSettings each time, so after setEnableSpdy(true) this reflects whatever
        // ZeusSettings then holds, not a value cached here.
        return ZeusSettings.getEnableSpdy();
    }

    @Override
    public boolean getQuicEnabled() {
        return ZeusSettings.getQuicEnabled();
    }

    @Override
    public boolean getSendRequestEnabled() {
        return ZeusSettings.getSendRequestEnabled();
    }

    @Override
    public boolean getSpdyCompressEnabled() {
        return ZeusSettings.getSpdyCompressEnabled();
    }

    @Override
    public boolean getSysProxyEnabled() {
        return ZeusSettings.getSysProxyEnabled();
    }

    @Override
    public void setEnableSpdy(boolean enabled) {
        ZeusSettings.setEnableSpdy(enabled);
    }

    @Override
    public void setMainLinkDirectEnabled(boolean enabled) {
        ZeusSettings.setMainLinkDirectEnabled(enabled);
    }

    @Override
    public void setOnePacketEnabled(boolean enabled) {
        ZeusSettings.setOnePacketEnabled(enabled);
    }

    @Override
    public void setSessionHeaderEnabled(boolean enabled) {
        ZeusSettings.setSessionHeaderEnabled(enabled);
    }

    @Override
    public void setSpdyCompressEnabled(boolean enabled) {
        ZeusSettings.setSpdyCompressEnabled(enabled);
    }

    @Override
    public void setSpdyEncryptionEnabled(boolean enabled) {
        // As with the other setters, the boolean reaches ZeusSettings unchanged, and this class
        // has no getter for it.
        ZeusSettings.setSpdyEncryptionEnabled(enabled);
    }

    @Override
    public void setWebessenseEnabled(boolean enabled) {
        ZeusSettings.setWebessenseEnabled(enabled);
    }
}
