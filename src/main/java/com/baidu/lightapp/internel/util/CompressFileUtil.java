/*
 * Extracts a zip archive into a directory by handing both paths unchanged to ZipUtils.unzip.
 */
package com.baidu.lightapp.internel.util;

import com.baidu.sumeru.lightapp.sdk.ZipUtils;

import java.io.IOException;

/**
 * Zip extraction for the runtime download.
 */
public class CompressFileUtil {

    public static void unzip(String zip, String destDir) throws IOException {
        ZipUtils.unzip(zip, destDir);
    }
}
