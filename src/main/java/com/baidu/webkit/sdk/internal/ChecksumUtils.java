/*
 * Computes a CRC-32 over a whole file in 8 KB chunks, returns 0 on any failure, and always closes
 * the stream.
 */
package com.baidu.webkit.sdk.internal;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checksum of a downloaded file, kept in and compared with the local download meta file.
 */
public class ChecksumUtils {

    /** CRC-32 of the file's bytes; 0 when it cannot be read. */
    public static long getChecksum(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            CRC32 crc = new CRC32();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                crc.update(buf, 0, n);
            }
            return crc.getValue();
        } catch (Throwable t) {
            // A caller cannot tell this 0 from a file whose CRC-32 really is 0.
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                }
            }
        }
    }
}
