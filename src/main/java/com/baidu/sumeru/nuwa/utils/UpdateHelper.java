/*
 * Static helpers for the library update flow: HTTP GET and POST with 10 second timeouts, a
 * resumable file download, unpacking a .jar and a .key from an update zip, and an MD5 check of a
 * library. The check compares the library's MD5 with an md5 field recovered from the RSA-encrypted
 * key file, and UpdateManager.rsaEnabled decides whether it runs at all. UpdateManager.debugMode
 * decides whether URLs and bodies are logged. Most failures collapse into null or false; only
 * downloadFile throws IOException to its caller.
 */
package com.baidu.sumeru.nuwa.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class UpdateHelper {

	private static final String logTag = UpdateHelper.class.getSimpleName();

    /**
     * Returns the UTF-8 body only on status 200. Any other status or any exception yields null, so
     * callers cannot tell a network error from a non-200 reply.
     */
    private static String httpGet(String url) {

        // setup and execute HTTP Get
        HttpGet post = new HttpGet(url);
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            // Connect and read timeouts are both 10,000 ms; httpPost uses the same values.
            client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10 * 1000);
            client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10 * 1000);
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } catch (Exception e) {

        }

        return null;
    }
    /**
     * @param token application token used for basic authorization
     * @param url post request url
     * @param post JSON request body
     * @return response body on HTTP 200, otherwise null
     */
    static String httpPost(String token, String url, String post) {

        if (UpdateManager.debugMode) {
            Log.d(logTag, "post url: " + url + " post data: " + post);
        }

        // setup and execute HTTP Post
        HttpPost postRequest = new HttpPost(url);
        HttpClient client = null;
        // The Authorization header is Basic over Base64 of "Application:" plus token, and the body
        // is sent as JSON. The response body is returned only for status 200, otherwise null.
        try {
            // add data to HTTP packet
            postRequest.setHeader("Authorization", "Basic " + Base64.encode(("Application:" + token).getBytes(), "UTF-8"));
            postRequest.setHeader("Content-Type", "application/json");
            postRequest.setEntity(new StringEntity(post));

            client = new DefaultHttpClient();
            client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10 * 1000);
            client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10 * 1000);
            HttpResponse response = client.execute(postRequest);
            // The body is read before the status is checked, so debug mode can log it for failed
            // replies too.
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (UpdateManager.debugMode) {
                Log.d(logTag, "Http response code: " + response.getStatusLine().getStatusCode()
                        + " response data: " + result);
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                // Success
                return result;
            }
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } catch (Exception e) {

        }

        if (UpdateManager.debugMode) {
            Log.d(logTag, "Http post fail");
        }
        return null;
    }

    /**
     * Writes every entry ending in .jar or .key to libPath with its extension replaced; for
     * example, libPath "dir/lib.so" gives "dir/lib.jar" and "dir/lib.key". Several .jar entries
     * overwrite the same file, and the last one enumerated remains. Returns true even when neither
     * kind of entry exists, and false only on a zip or I/O error.
     */
    static boolean unzipLib(String zipFilePath, String libPath) {
        String libPathNoExt = stripExtension(libPath);
        try {
            ZipFile zip = new ZipFile(new File(zipFilePath));
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().endsWith(".jar")) {
                    InputStream is = zip.getInputStream(entry);
                    // copyStream closes both the entry stream and the output file after each copy.
                    copyStream(is, new FileOutputStream(new File(libPathNoExt + ".jar")));
                } else if (entry.getName().endsWith(".key")) {
                    InputStream is = zip.getInputStream(entry);
                    copyStream(is, new FileOutputStream(new File(libPathNoExt + ".key")));
                }
            }
            return true;
        } catch (ZipException e) {

        } catch (IOException e) {

        }

        return false;
    }

    /**
     * With rsaEnabled off it accepts at once. Otherwise it reads keyFile as text, decrypts it with
     * rsaPublicKey and parses the result as JSON. It accepts only when the "md5" value equals the
     * lowercase hex MD5 of truckFile. A missing truckFile makes md5 return null, so the check
     * fails.
     */
    static boolean verifyLib(File keyFile, File truckFile, String rsaPublicKey) {

        // Skip verify
        if (!UpdateManager.rsaEnabled) {
            return true;
        }

        try {
            File file = keyFile;
            String content = "";
            try {
                FileInputStream inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = null;

                inputStreamReader = new InputStreamReader(inputStream);

                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;

                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with CRLF. If the file cannot be read, content stays
                    // empty or partial and the decryption step below rejects it.
                    content += line + "\r\n";
                }
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            }
            String keyData = "";
            try {
                // decryptRsa returns null on any failure, and new JSONObject(null) throws. So
                // every decryption failure, like a missing md5 key, lands in this catch and
                // returns false.
                JSONObject json = new JSONObject(decryptRsa(rsaPublicKey, content));
                keyData = json.getString("md5");
            } catch (Exception e) {
                if (UpdateManager.debugMode) {
                    Log.d(logTag, "Decrypt error");
                }
                return false;
            }
            String md5sum = md5(truckFile);
            if (keyData != null && keyData.equals(md5sum)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            if (UpdateManager.debugMode) {
                Log.d(logTag, "Check lib fail: " + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks and returns 32 lowercase hex characters.
     * Returns null when the path is not an existing regular file or reading fails; UpdateManager
     * sends that null as the hash of a missing library.
     */
    static String md5(File file) {
        if (file.isFile() && file.exists()) {
            byte[] buffer = new byte[1024];
            int len;
            String result = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                byte[] bytes = digest.digest();
                result = toHex(bytes).toLowerCase();
            } catch (Exception e) {
                return null;
            }
            return result;
        }

        return null;
    }

    /**
     * Buffers either stream if needed, copies in 512-byte chunks and flushes. The finally block
     * closes both streams even when the copy fails, so callers must not reuse them.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {

        if (!(input instanceof BufferedInputStream)) {
            input = new BufferedInputStream(input);
        }
        if (!(output instanceof BufferedOutputStream)) {
            output = new BufferedOutputStream(output);
        }

        try {
            byte[] buffer = new byte[512];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Drops the last extension only when the final dot comes after the final slash and is not the
     * first character. For example, "dir/lib.so" becomes "dir/lib", while "dir.v2/lib", ".hidden"
     * and "lib" stay unchanged.
     */
    static String stripExtension(String libPath) {
        String libPathNoExt = libPath;
        if (libPathNoExt.lastIndexOf("/") <= libPathNoExt.lastIndexOf(".")
                && libPathNoExt.lastIndexOf(".") > 0
                && libPathNoExt.lastIndexOf(".") < libPathNoExt.length()) {
            libPathNoExt = libPathNoExt.substring(0, libPathNoExt.lastIndexOf("."));
        }

        return libPathNoExt;
    }

    /**
     * Downloads a file, resuming from the size of an existing partial file.
     */
    static void downloadFile(String fileURL, String fileName) throws IOException {
        // The resume offset comes from available() on a fresh stream over the existing file; the
        // first connection only supplies Content-Length to compare with it.
        File tempfile = new File(fileName);
        long downloaded = 0;
        long fileSize;
        if (tempfile.exists()) {
            downloaded = new FileInputStream(tempfile).available();
        }
        BufferedInputStream in = null;
        RandomAccessFile raf = null;
        byte[] b = new byte[8 * 1024];

        HttpURLConnection conn = (HttpURLConnection) new URL(fileURL).openConnection();
        conn.setRequestProperty("User-Agent",
                "curl/7.19.7 (universal-apple-darwin10.0) libcurl/7.19.7 OpenSSL/0.9.8l zlib/1.2.3");
        conn.connect();
        fileSize = conn.getContentLength();

        // Equal sizes end the call without reading a body. For example, a 5000-byte partial file
        // against a Content-Length of 12000 reconnects with Range "bytes=5000-12000" and writes
        // from offset 5000.
        if (fileSize == downloaded) {
            // File was already downloaded
            conn.disconnect();
            return;
        } else if (downloaded > 0) {
            // Resume the download
            conn.disconnect();
            conn = (HttpURLConnection) new URL(fileURL).openConnection();
            conn.setRequestProperty("User-Agent",
                    "curl/7.19.7 (universal-apple-darwin10.0) libcurl/7.19.7 OpenSSL/0.9.8l zlib/1.2.3");
            conn.setRequestProperty("Range", "bytes=" + downloaded + "-" + fileSize);
        }

        // When nothing was downloaded yet, this is the original, already connected connection, so
        // this call has no further effect and the full body is read.
        conn.connect();

        in = new BufferedInputStream(conn.getInputStream());

        raf = new RandomAccessFile(fileName, "rw");
        // The response is written from the existing length onward, so the partial data stays in
        // place only if the server honours the Range header.
        raf.seek(downloaded);

        while (true) {
            long read = in.read(b);
            if (read == -1) {
                break;
            }
            raf.write(b, 0, (int) read);
        }

        raf.close();
        in.close();

        conn.disconnect();
    }

    /**
     * Emits two lowercase hex digits per byte with a leading zero pad; for example, byte 0x0A
     * gives "0a" and byte -1 gives "ff".
     */
    private static String toHex(byte[] buffer) {
        String s = "";
        String byteHex = "";
        for (int ix = 0; ix < buffer.length; ++ix) {
            int unsignedByte = buffer[ix] & 0x000000FF;
            byteHex = Integer.toHexString(unsignedByte);
            if (byteHex.length() == 1) {
                s += "0" + byteHex;
            } else {
                s += byteHex;
            }
        }
        return s;
    }

    /**
     * Decodes a Base64 X.509 public key and Base64 ciphertext, decrypts with RSA/ECB/PKCS1Padding
     * in a single doFinal, and reads the plaintext as UTF-8. Any exception returns null instead of
     * propagating.
     */
    private static String decryptRsa(String rsaPublicKey, String encodedString) {
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(Base64.decode(rsaPublicKey.getBytes()));
        KeyFactory keyFactory;
        String message;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            PublicKey generatedPublicKey = keyFactory.generatePublic(pubKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, generatedPublicKey);
            byte[] byteContent = Base64.decode(encodedString.getBytes());
            byte[] descryptString = cipher.doFinal(byteContent);
            message = new String(descryptString, "UTF8");
            return message;
        } catch (NoSuchAlgorithmException e) {

        } catch (InvalidKeySpecException e) {

        } catch (NoSuchPaddingException e) {

        } catch (InvalidKeyException e) {

        } catch (IllegalBlockSizeException e) {

        } catch (BadPaddingException e) {

        } catch (UnsupportedEncodingException e) {

        } catch (Exception e) {

        }

        return null;
    }

    /**
     * A null argument is ignored and IOException is swallowed; other exceptions still propagate.
     */
    private static void closeQuietly(Closeable closable) {

        try {
            if (closable != null) {
                closable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }
}
