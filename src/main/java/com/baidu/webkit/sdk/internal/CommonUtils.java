/*
 * Turns dotted version strings into numbers through split, which every version method shares. A
 * string that is not exactly four dot-separated integers, each in 0..999, gives null there, and so
 * 0 or false here. versionStrToNum and getMinorVerCode pack the parts in base 1000;
 * isSdkMatchKernel compares the parts directly. read2BytesNum is a separate byte helper.
 */
package com.baidu.webkit.sdk.internal;

/**
 * Arithmetic on "a.b.c.d" version strings and on the engine update answer.
 */
public class CommonUtils {
    private static final int VERSION_PARTS = 4;
    /**
     * split limits each part to 0..999, so packed numbers sort in the same order as the versions.
     */
    private static final long PART_BASE = 1000L;

    /**
     * "6.0.2.175" becomes 6000002175: each part takes three decimal places. A null or malformed
     * string gives 0.
     */
    public static long versionStrToNum(String version) {
        long[] parts = split(version);
        if (parts == null) {
            return 0;
        }
        long ret = 0;
        for (long part : parts) {
            ret = ret * PART_BASE + part;
        }
        return ret;
    }

    /** The framework line of a version code: its first two parts, e.g. "11.1.0.0" gives 11001. */
    public static long getMinorVerCode(String verCode) {
        long[] parts = split(verCode);
        return parts == null ? 0 : parts[0] * PART_BASE + parts[1];
    }

    /**
     * The engine's framework code matches the SDK's when both have the same major part and the
     * engine's minor part is not older than the SDK's.
     */
    public static boolean isSdkMatchKernel(String sdkVerCode, String kernelVerCode) {
        long[] sdk = split(sdkVerCode);
        long[] kernel = split(kernelVerCode);
        if (sdk == null || kernel == null) {
            return false;
        }
        return sdk[0] == kernel[0] && kernel[1] >= sdk[1];
    }

    /** Big-endian unsigned 16-bit number at index. */
    public static int read2BytesNum(byte[] data, int index) {
        // The & 0xff stops sign extension: bytes 0x01 0x2C give 300. index + 1 must be inside
        // data.
        return ((data[index] & 0xff) << 8) | (data[index + 1] & 0xff);
    }

    private static long[] split(String version) {
        if (version == null) {
            return null;
        }
        // "6.0.2" and "6.0.2.175.1" fail the count check; "6..2.1" gives an empty part, which
        // fails to parse and yields null.
        String[] items = version.trim().split("\\.");
        if (items.length != VERSION_PARTS) {
            return null;
        }
        long[] ret = new long[VERSION_PARTS];
        try {
            for (int i = 0; i < VERSION_PARTS; i++) {
                ret[i] = Long.parseLong(items[i]);
                if (ret[i] < 0 || ret[i] >= PART_BASE) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return ret;
    }
}
