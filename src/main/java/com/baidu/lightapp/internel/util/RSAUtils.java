/*
 * Accepts a bundle file only if its MD5 matches a value sealed in a flag file. check reads the
 * flag file as Base64 text, and decryptWithPublicKey RSA-decrypts it with the Base64 X.509 key
 * given as mainKey and keeps the plaintext from its first brace. verifyMd5 then compares that
 * JSON's "md5" field with the hex digest md5Hex computes over the bundle. Missing files, a bad
 * key, failed decryption or bad JSON all end as false, never as an exception.
 */
package com.baidu.lightapp.internel.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RSAUtils {

    /**
     * Used as the JSON key that holds the expected digest; md5Hex names the digest algorithm
     * separately.
     */
    private static final String ALGORITHM_MD5 = "md5";
    private static final String ALGORITHM_RSA = "RSA";
    private static final String CHARSET_UTF8 = "UTF8";
    private static final String KEY_FLAG = "flag";

    public static boolean check(File bundleFile, File flagFile, String mainKey) {
        if (!bundleFile.exists()) {
            return false;
        }

        if (!flagFile.exists()) {
            return false;
        }

        if (mainKey == null || mainKey.length() == 0) {
            return false;
        }

        // Key parsing, decryption and the substring in extractJson can all throw; the catch below
        // turns any of that into false.
        try {
            String jsonString = "";
            byte[] flagFileData = readFileBytes(flagFile);
            // An unreadable flag file leaves jsonString empty, which verifyMd5 cannot parse, so
            // the result is false.
            if (flagFileData != null) {
                jsonString = decryptWithPublicKey(flagFileData, mainKey.getBytes());
            }

            String fileName = bundleFile.getName();
            boolean isValid = verifyMd5(bundleFile, jsonString);
            return isValid;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads the whole file into memory in 1000-byte chunks; returns null for a null file or on any
     * IOException, including a file that cannot be opened.
     */
    private static byte[] readFileBytes(File file) {
        byte[] dataBytes = null;
        if (file != null) {
            FileInputStream inStream = null;
            ByteArrayOutputStream outByteBuffer = null;
            try {
                inStream = new FileInputStream(file);
                outByteBuffer = new ByteArrayOutputStream(1000);
                byte[] buffer = new byte[1000];
                int readLen = 0;
                while ((readLen = inStream.read(buffer)) != -1) {
                    outByteBuffer.write(buffer, 0, readLen);
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (outByteBuffer != null) {
                    outByteBuffer.close();
                }
                dataBytes = outByteBuffer.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (Exception e2) {
                    }
                }
                if (outByteBuffer != null) {
                    try {
                        outByteBuffer.close();
                    } catch (Exception e3) {
                    }
                }
            }
        }
        return dataBytes;
    }

    /**
     * The first argument is the Base64 ciphertext from the flag file and the second the Base64
     * X.509 public key. Returns an empty string when a decode yields null; malformed input throws
     * instead.
     */
    private static String decryptWithPublicKey(byte[] keyBytes, byte[] publicKey) throws Exception {
        KeyFactory keyFactory;
        byte[] base64DecodeKey = Base64.decode(publicKey, 0);
        Cipher cipher = null;
        if (base64DecodeKey != null) {
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(base64DecodeKey);
            keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
            // Requesting "RSA" alone leaves the mode and padding to the provider's defaults.
            cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            // 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generatePublic(x509EncodedKeySpec));
        }
        String decryptedText = "";
        byte[] base64DecodeKeyBytes = Base64.decode(keyBytes, 0);
        if (!(base64DecodeKeyBytes == null || cipher == null)) {
            decryptedText = extractJson(new String(cipher.doFinal(base64DecodeKeyBytes), CHARSET_UTF8));
        }
        return decryptedText;
    }

    /**
     * Drops everything before the first '{', so "xx{"md5":"ab"}" becomes "{"md5":"ab"}". With no
     * brace, indexOf gives -1 and substring throws, which check reports as false.
     */
    private static String extractJson(String src) {
        return src.substring(src.indexOf("{"));
    }

    /**
     * True only when the first JSON value is an object whose "md5" string equals md5Hex(file)
     * exactly, case included. A non-object value (ClassCastException), an empty or malformed
     * string or a missing key (JSONException), and a null digest all give false.
     */
    private static boolean verifyMd5(File file, String json) {
        JSONTokener jsonTokener = new JSONTokener(json);
        boolean md5Valid = false;

        try {
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String computedMd5 = md5Hex(file);
            String expectedMd5 = jsonObject.getString(ALGORITHM_MD5);
            if (computedMd5 == null || !computedMd5.equals(expectedMd5)) {
                md5Valid = false;
            } else {
                md5Valid = true;
            }
        } catch (JSONException e) {
        } catch (RuntimeException r) {
        }
        return md5Valid;
    }

    /**
     * Streams the file through MD5 in 8192-byte blocks and formats the digest with
     * MD5Util.toHexString; returns null if the file cannot be opened or read.
     */
    private static String md5Hex(File file) {
        String result = null;
        FileInputStream fis = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);

            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                digester.update(buffer, 0, len);
            }

            byte[] digest = digester.digest();
            char[] md5Chars = MD5Util.toHexString(digest, "", false);
            result = new String(md5Chars);
            return result;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
