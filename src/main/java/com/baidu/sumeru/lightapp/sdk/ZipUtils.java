/*
 * Extracts the entries of a zip file on disk into a destination directory, recreating
 * subdirectories and skipping any entry whose resolved path falls outside that directory. Read and
 * write IOExceptions propagate to the caller. Close errors are swallowed in the finally blocks.
 */
package com.baidu.sumeru.lightapp.sdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static void unzip(String inputZip, String destinDirectory) throws IOException {
        ZipInputStream inZip = null;
        BufferedOutputStream outStream = null;
        try {
            inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(inputZip)));
            ZipEntry zipEntry = null;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // Entry names come straight from the archive, so a name such as "../x" resolves
                // outside destinDirectory. The check below compares canonical paths with a
                // trailing separator. For example, with destination "/a/b", an entry resolving to
                // "/a/b2/x" is rejected even though it starts with "/a/b".
                File file = new File(destinDirectory + File.separator + szName);
                // skip entries that would be written outside the destination directory
                if (!file.getCanonicalPath().startsWith(
                        new File(destinDirectory).getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Directory entries only need mkdirs. File entries also create their parents
                // below, because an archive need not list a directory entry before the files
                // inside it.
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // getParent() is not null here, because the path always begins with
                // destinDirectory plus a separator.
                File parentDir = new File(file.getParent());
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                // FileOutputStream truncates an existing file, so a file entry overwrites whatever
                // was at that path.
                outStream = new BufferedOutputStream(new FileOutputStream(file), 4096);
                byte[] readBuffer = new byte[4096];
                int n = 0;
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this loop copies exactly one entry.
                while ((n = inZip.read(readBuffer, 0, 4096)) != -1) {
                    outStream.write(readBuffer, 0, n);
                }
                outStream.flush();
                try {
                    outStream.close();
                    // Nulled so that the finally block does not close the same stream a second
                    // time.
                    outStream = null;
                } catch (Throwable e) {
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                    outStream = null;
                } catch (Throwable e) {
                }
            }
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (Throwable e) {
                }
            }
        }
    }
}
