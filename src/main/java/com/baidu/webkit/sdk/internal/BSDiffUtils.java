/*
 * Rebuilds a new file from an old file and a bsdiff patch, entirely in memory. patch reads both
 * files whole, checks the 32-byte header, opens the control, diff and extra blocks as three bzip2
 * streams through the reflective bzip2 helper, then applies control triples until the output
 * buffer is full. offtin decodes every length, both in the header and in the triples. Any
 * exception is caught and logged, and newFile is deleted.
 */
package com.baidu.webkit.sdk.internal;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

/**
 * Applies a bsdiff ("BSDIFF40") patch. The three blocks of such a patch are bzip2 streams; their
 * decoder is commons-compress's BZip2CompressorInputStream, looked up at run time. Without it
 * every patch fails.
 */
public class BSDiffUtils {
    private static final String TAG = "BSDiffUtils";
    private static final String BZIP2_CLASS =
            "org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream";
    /**
     * Eight magic bytes followed by three offtin numbers: control block length, diff block length
     * and new file size.
     */
    private static final int HEADER_SIZE = 32;

    /**
     * @return 0 when newFile was written, 1 when the patch is empty (the file is dropped from
     *         the engine: delete the old one), -1 on failure
     */
    public static int patch(String oldFile, String newFile, String patchFile) {
        try {
            byte[] patch = readAll(patchFile);
            // Checked before the old file is read, so an empty patch succeeds even when oldFile
            // does not exist.
            if (patch.length == 0) {
                return 1;
            }
            byte[] old = readAll(oldFile);
            if (patch.length < HEADER_SIZE || !new String(patch, 0, 8, "US-ASCII").equals("BSDIFF40")) {
                return -1;
            }
            long ctrlLen = offtin(patch, 8);
            long diffLen = offtin(patch, 16);
            long newSize = offtin(patch, 24);
            // The check keeps all three blocks inside the patch; the extra block takes whatever
            // follows. For a 100-byte patch with ctrlLen 20 and diffLen 30, diff starts at 52,
            // extra at 82, and extra is 18 bytes long.
            if (ctrlLen < 0 || diffLen < 0 || newSize < 0
                    || HEADER_SIZE + ctrlLen + diffLen > patch.length) {
                return -1;
            }
            int diffStart = (int) (HEADER_SIZE + ctrlLen);
            int extraStart = (int) (diffStart + diffLen);
            DataInputStream ctrl = new DataInputStream(bzip2(patch, HEADER_SIZE, (int) ctrlLen));
            DataInputStream diff = new DataInputStream(bzip2(patch, diffStart, (int) diffLen));
            DataInputStream extra = new DataInputStream(
                    bzip2(patch, extraStart, patch.length - extraStart));

            byte[] out = new byte[(int) newSize];
            byte[] ctrlBuf = new byte[24];
            int newPos = 0;
            int oldPos = 0;
            // Each triple: add bytes from diff are added to old bytes from oldPos, copy bytes from
            // extra are taken verbatim, then oldPos moves by seek, which may be negative.
            while (newPos < newSize) {
                ctrl.readFully(ctrlBuf);
                long add = offtin(ctrlBuf, 0);
                long copy = offtin(ctrlBuf, 8);
                long seek = offtin(ctrlBuf, 16);
                // add and copy must not be negative, and together they must not run past newSize.
                if (add < 0 || copy < 0 || newPos + add + copy > newSize) {
                    return -1;
                }
                diff.readFully(out, newPos, (int) add);
                // Byte addition wraps modulo 256; where oldPos + i falls outside the old file, the
                // diff byte stays as it is.
                for (int i = 0; i < add; i++) {
                    if (oldPos + i >= 0 && oldPos + i < old.length) {
                        out[newPos + i] += old[oldPos + i];
                    }
                }
                newPos += add;
                oldPos += add;
                extra.readFully(out, newPos, (int) copy);
                newPos += copy;
                oldPos += seek;
            }
            // Opened only after out is complete; the catch still deletes newFile if the write
            // fails.
            FileOutputStream os = new FileOutputStream(newFile);
            try {
                os.write(out);
            } finally {
                os.close();
            }
            return 0;
        } catch (Throwable t) {
            LogUtils.e(TAG, "patch " + oldFile + " failed: " + t);
            new File(newFile).delete();
            return -1;
        }
    }

    private static InputStream bzip2(byte[] data, int offset, int len) throws Exception {
        // Looked up on every call; if the class is absent this throws, and patch returns -1.
        Class<?> cls = Class.forName(BZIP2_CLASS);
        Constructor<?> ctor = cls.getConstructor(InputStream.class);
        return (InputStream) ctor.newInstance(new ByteArrayInputStream(data, offset, len));
    }

    /** bsdiff's 8-byte sign-and-magnitude little-endian number. */
    private static long offtin(byte[] buf, int offset) {
        // Bytes 05 01 00 00 00 00 00 00 give 0x0105 = 261; the same bytes with 0x80 as the last
        // byte give -261.
        long y = buf[offset + 7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (buf[offset + i] & 0xff);
        }
        return (buf[offset + 7] & 0x80) != 0 ? -y : y;
    }

    private static byte[] readAll(String path) throws IOException {
        File file = new File(path);
        // Sized from the file length at this moment; readFully throws if the file turns out
        // shorter.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }
}
