/*
 * Forwards the engine's static lookup of a file extension from a URL.
 */
package com.baidu.webkit.sdk.internal;

/**
 * The separate engine's static MimeTypeMap members.
 */
public interface IMimeTypeMapGlobalBridge {
    String getFileExtensionFromUrlStatic(String url);
}
