package com.baidu.webkit.sdk;

/**
 * The current engine's table of MIME types and file extensions.
 */
public abstract class BMimeTypeMap {
}
