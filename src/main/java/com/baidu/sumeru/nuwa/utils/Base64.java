/*
 * Converts bytes to Base64 text and back. Encoding turns each 3-byte group into four symbols from
 * ALPHABET, adds a newline after every 76 symbols and pads the tail with '='. Decoding skips
 * whitespace, gathers 6 bits per symbol, emits 3 bytes per four symbols and adds 1 or 2 final
 * bytes for padded input.
 */
package com.baidu.sumeru.nuwa.utils;

import java.io.UnsupportedEncodingException;

public final class Base64 {
    private static final byte[] ALPHABET = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};

    private Base64() {
    }

    public static byte[] decode(byte[] in) {
        return decode(in, in.length);
    }

    /**
     * Decodes the first len bytes of in. Returns null on any symbol outside the accepted set, and
     * an empty array when len is under 4.
     */
    public static byte[] decode(byte[] in, int len) {
        // An upper bound taken from the raw length; whitespace and padding only shorten the real
        // output, which is trimmed at the end.
        int evenlen = len / 4 * 3;
        byte[] out;
        if (evenlen == 0) {
            out = new byte[0];
            return out;
        } else {
            out = new byte[evenlen];
            int padding = 0;

            // strip trailing padding and whitespace, counting the '=' characters
            while (in[len - 1] == 61 || in[len - 1] == 10 || in[len - 1] == 13 || in[len - 1] == 32 || in[len - 1] == 9) {
                if (in[len - 1] == 61) {
                    ++padding;
                }

                --len;
            }

            int bits = 0;
            int quadruplet = 0;
            int outOffset = 0;

            for (int inIndex = 0; inIndex < len; ++inIndex) {
                if (in[inIndex] == 10 || in[inIndex] == 13 || in[inIndex] == 32 || in[inIndex] == 9) {
                    continue;
                }

                byte data;
                // Maps each symbol to its 6-bit value, 0 to 63, by character range.
                if (in[inIndex] >= 65 && in[inIndex] <= 90) {
                    data = (byte) (in[inIndex] - 65);
                } else if (in[inIndex] >= 97 && in[inIndex] <= 122) {
                    data = (byte) (in[inIndex] - 97 + 26);
                } else if (in[inIndex] >= 48 && in[inIndex] <= 57) {
                    data = (byte) (in[inIndex] - 48 + 52);
                } else if (in[inIndex] == 43) {
                    data = 62;
                } else {
                    if (in[inIndex] != 47) {
                        return null;
                    }

                    data = 63;
                }

                // bits keeps growing, but only its low 24 bits are read, so older symbols shifted
                // past them do no harm.
                bits = bits << 6 | data;
                // Every fourth symbol completes a 24-bit group, which is split into three bytes
                // from high to low.
                if (quadruplet % 4 == 3) {
                    out[outOffset++] = (byte) ((bits & 16711680) >> 16);
                    out[outOffset++] = (byte) ((bits & '\uff00') >> 8);
                    out[outOffset++] = (byte) (bits & 255);
                }

                ++quadruplet;
            }

            // Shifting 6 bits per '=' aligns the leftover symbols as if the group were full. Two
            // '=' leave one byte and one '=' leaves two, so 8 characters ending in '==' give 3 + 1
            // = 4 bytes.
            if (padding > 0) {
                bits <<= 6 * padding;
                out[outOffset++] = (byte) ((bits & 16711680) >> 16);
                if (padding == 1) {
                    out[outOffset++] = (byte) ((bits & '\uff00') >> 8);
                }
            }

            byte[] trimmed = new byte[outOffset];
            System.arraycopy(out, 0, trimmed, 0, outOffset);
            return trimmed;
        }
    }

    /**
     * cs names the charset of the returned String; an unknown name throws
     * UnsupportedEncodingException.
     */
    public static String encode(byte[] in, String cs) throws UnsupportedEncodingException {
        int newlinesWritten = 0;
        // Buffer size: four symbols per three bytes, plus room for newlines and the padded tail.
        // For example, 57 bytes give 76 + 3 + 1 = 80 slots, of which 77 are used, since a newline
        // follows the 76th symbol.
        int outlen = in.length * 4 / 3;
        int lines = outlen / 76;
        outlen += 3 + lines;
        byte[] out = new byte[outlen];
        int fullGroupsLength = in.length - in.length % 3;
        int indexDestine = 0;

        for (int indexSource = 0; indexSource < fullGroupsLength; indexSource += 3) {
            out[indexDestine++] = ALPHABET[(in[indexSource] & 255) >> 2];
            out[indexDestine++] = ALPHABET[(in[indexSource] & 3) << 4 | (in[indexSource + 1] & 255) >> 4];
            out[indexDestine++] = ALPHABET[(in[indexSource + 1] & 15) << 2 | (in[indexSource + 2] & 255) >> 6];
            out[indexDestine++] = ALPHABET[in[indexSource + 2] & 63];
            // newlinesWritten counts newlines already written so they are left out of the 76-character
            // line count.
            if ((indexDestine - newlinesWritten) % 76 == 0 && indexDestine != 0) {
                out[indexDestine++] = 10;
                ++newlinesWritten;
            }
        }

        // One leftover byte yields two symbols and '=='; two leftover bytes yield three symbols
        // and '='.
        switch (in.length % 3) {
            case 0:
                break;
            case 1:
                out[indexDestine++] = ALPHABET[(in[fullGroupsLength] & 255) >> 2];
                out[indexDestine++] = ALPHABET[(in[fullGroupsLength] & 3) << 4];
                out[indexDestine++] = 61;
                out[indexDestine++] = 61;
                break;
            case 2:
                out[indexDestine++] = ALPHABET[(in[fullGroupsLength] & 255) >> 2];
                out[indexDestine++] = ALPHABET[(in[fullGroupsLength] & 3) << 4 | (in[fullGroupsLength + 1] & 255) >> 4];
                out[indexDestine++] = ALPHABET[(in[fullGroupsLength + 1] & 15) << 2];
                out[indexDestine++] = 61;
        }

        return new String(out, 0, indexDestine, cs);
    }
}
