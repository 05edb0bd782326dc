/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebKitVersion. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. The version of the engine build: this plain
 * one is no build, so it reports version 0.0.0.0, which the SDK's version check
 * (WebKitVersionZeus.isFrameAndKernelMatch) refuses.
 */
package com.baidu.zeus;

public class WebKitVersion {
    public static final String VERSION_NAME = "0.0.0.0";
    public static final String VERSION_CODE = "0.0.0.0";
}
