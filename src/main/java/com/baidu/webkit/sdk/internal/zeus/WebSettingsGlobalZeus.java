/*
 * Gives the SDK static access to the separate engine's process-wide settings through one bridge
 * object obtained from the proxy factory. Every public member first calls getWebSettingsGlobal,
 * then either forwards to the bridge or falls back: getters answer false, 0 or null, and setters
 * drop the value. The bridge is created on first need, kept in a static field and reused until
 * reset clears it; the next call then asks the factory again. Nothing but that reference is stored
 * here, so values set while another engine is current are not remembered.
 */
package com.baidu.webkit.sdk.internal.zeus;

import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.BWebSettings;
import com.baidu.webkit.sdk.internal.IProxyFactoryBridge;
import com.baidu.webkit.sdk.internal.IWebSettingsGlobalBridge;

/**
 * The separate engine's process-wide settings. They exist only while that engine is the current
 * one; on any other engine the getters answer their defaults (false, 0, null) and the setters do
 * nothing.
 */
public class WebSettingsGlobalZeus {
    /**
     * Shared by every member; null before the first successful lookup, after reset, and whenever
     * the factory gave nothing.
     */
    private static IWebSettingsGlobalBridge sWebSettingsGlobal = null;

    /**
     * Package-private, so only code in this package can force the bridge to be rebuilt; the next
     * getter or setter then creates a new one from the current factory.
     */
    static void reset() {
        sWebSettingsGlobal = null;
    }

    private static IWebSettingsGlobalBridge getWebSettingsGlobal() {
        // The engine check comes before the cache, so while another engine is current a cached
        // bridge is hidden but not cleared, and it is used again if this engine becomes current
        // again.
        if (BWebKitFactory.getCurEngine() != BWebKitFactory.ENGINE_ZEUS) {
            return null;
        }
        if (sWebSettingsGlobal == null) {
            IProxyFactoryBridge factory = BWebKitFactory.getProxyFactory();
            // With no factory yet the field stays null and the caller gets its default; because
            // the null test runs on every call, a later call retries once a factory exists.
            if (factory != null) {
                sWebSettingsGlobal = factory.createWebSettingsGlobalProxy();
            }
        }
        return sWebSettingsGlobal;
    }

    public static String getCloudHost() {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        return settings != null ? settings.getCloudHost() : null;
    }

    public static String getQuicHost() {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        return settings != null ? settings.getQuicHost() : null;
    }

    public static int getHttpCode() {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        // For example, on any other engine getHttpCode answers 0, getCloudHost null and
        // getEnableSpdy false, and callers cannot tell these apart from real engine values.
        return settings != null ? settings.getHttpCode() : 0;
    }

    public static boolean getEnableEngineStat() {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        return settings != null ? settings.getEnableEngineStat() : false;
    }

    public static boolean getEnableSpdy() {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        return settings != null ? settings.getEnableSpdy() : false;
    }

    public static boolean getQuicEnabled() {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        return settings != null ? settings.getQuicEnabled() : false;
    }

    public static boolean getSendRequestEnabled() {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        return settings != null ? settings.getSendRequestEnabled() : false;
    }

    public static boolean getSpdyCompressEnabled() {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        return settings != null ? settings.getSpdyCompressEnabled() : false;
    }

    public static boolean getSysProxyEnabled() {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        return settings != null ? settings.getSysProxyEnabled() : false;
    }

    public static String getCuid() {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        return settings != null ? settings.getCuid() : null;
    }

    public static boolean shouldAccessNetworkOverSpdy(String url) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        // The && short-circuits, so the url reaches the bridge only when one exists; otherwise the
        // answer is false.
        return settings != null && settings.shouldAccessNetworkOverSpdy(url);
    }

    public static void setEnableSpdy(boolean enabled) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        // A setter called before this engine is current is lost, not queued, so settings must be
        // applied after the engine switch.
        if (settings != null) {
            settings.setEnableSpdy(enabled);
        }
    }

    public static void setMainLinkDirectEnabled(boolean enabled) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        if (settings != null) {
            settings.setMainLinkDirectEnabled(enabled);
        }
    }

    public static void setOnePacketEnabled(boolean enabled) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        if (settings != null) {
            settings.setOnePacketEnabled(enabled);
        }
    }

    public static void setSessionHeaderEnabled(boolean enabled) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        if (settings != null) {
            settings.setSessionHeaderEnabled(enabled);
        }
    }

    public static void setSpdyCompressEnabled(boolean enabled) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        if (settings != null) {
            settings.setSpdyCompressEnabled(enabled);
        }
    }

    public static void setSpdyEncryptionEnabled(boolean enabled) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        if (settings != null) {
            settings.setSpdyEncryptionEnabled(enabled);
        }
    }

    public static void setWebessenseEnabled(boolean enabled) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        if (settings != null) {
            settings.setWebessenseEnabled(enabled);
        }
    }

    public static void setSendEngineUsageInfoEnabled(boolean enabled) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        if (settings != null) {
            settings.setSendEngineUsageInfoEnabled(enabled);
        }
    }

    public static void setAppId(String appId) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        if (settings != null) {
            settings.setAppId(appId);
        }
    }

    public static void setCuid(String cuid) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        if (settings != null) {
            settings.setCuid(cuid);
        }
    }

    public static void setImgQuality(BWebSettings.BImgQuality quality) {
        IWebSettingsGlobalBridge settings = getWebSettingsGlobal();
        if (settings != null) {
            settings.setImgQuality(quality);
        }
    }
}
