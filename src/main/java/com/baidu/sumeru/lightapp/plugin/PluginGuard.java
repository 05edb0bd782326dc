/*
 * Verifies that plugin files on disk match digests recorded in a companion key file, whose content
 * is RSA-decrypted with a built-in public key. check covers a single packaged plugin: it finds the
 * sibling ".key" file, decrypts it into a JSON object with "md5" and "flag" entries, and compares
 * those with the MD5 of the file's bytes and of its name. The runtime methods cover an unpacked
 * plugin directory that Locator resolves from the plugin id. There the key file decrypts to a map
 * from relative file name to digest, parsed once per directory into keyCache. Each runtime check
 * first confirms that every listed file still exists, then compares the requested file's digest.
 * Failures surface as CheckFailedException with a CheckFailedReason; a separate pair of methods
 * compares dotted version codes.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.text.TextUtils;

import com.baidu.lightapp.internel.util.MD5Util;
import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.nuwa.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.CRC32;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Callers reach the class only through getInstance, because the constructor is private, so every
 * caller shares one keyCache.
 */
public class PluginGuard {
    /**
     * Declared as an inner, non-static class, so it needs an enclosing PluginGuard; inside this
     * class the implicit this supplies it.
     */
    public class CheckFailedException extends Exception {
        // 检查失败原因
        private CheckFailedReason reason;

        /**
         * The message-only constructor always records ILLEGAL_SIGN as the reason.
         */
        public CheckFailedException(String msg) {
            super(msg);
            this.reason = CheckFailedReason.ILLEGAL_SIGN;
        }

        /**
         * Every reason-based failure carries the same FAILED_MESSAGE text, so callers must read
         * getReason to tell the cases apart.
         */
        public CheckFailedException(CheckFailedReason reason) {
            super(FAILED_MESSAGE);
            LogUtils.e(TAG, "check failed!reason=" + reason);
            this.reason = reason;
        }

        public CheckFailedReason getReason() {
            return this.reason;
        }
    }

    // 检查失败原因
    public static enum CheckFailedReason {
        /**
         * ILLEGAL_SIGN covers decryption errors and digest or name mismatches. KEY_NOT_FOUND is
         * for a key that cannot be obtained. FILE_NOT_FOUND covers a missing plugin file, a
         * missing key file, a missing directory, or a directory that fails the integrity check.
         */
        ILLEGAL_SIGN, KEY_NOT_FOUND, FILE_NOT_FOUND
    }

    /**
     * Appended to the plugin file's base name in check, and to the plugin id in the runtime
     * methods, to locate the key file.
     */
    private static final String KEY_SUFFIX = ".key";
    private final static boolean VERIFY_ENABLED = true;
    // 验证失败信息
    public static String FAILED_MESSAGE = "Plugin Open Error";
    private static final boolean VERIFY_DISABLED = false;
    private final static String CACHE_SUFFIX = "_cache";
    /**
     * Both names refer to entries in the decrypted key JSON. In the single-file form, "md5" and
     * "flag" both hold digests. In the directory form only "flag" is read, and its value is itself
     * a JSON string.
     */
    private final static String MD5_KEY = "md5";
    private final static String FLAG_KEY = "flag";
    private static final String RSA_ALGORITHM = "RSA";
    /**
     * The key file is decrypted with a public key, so it must have been produced with the matching
     * private key under the same PKCS#1 padding.
     */
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String CHARSET_NAME = "UTF8";
    /**
     * The Base64-decoded ciphertext is cut into chunks of this many bytes, and each chunk is
     * decrypted on its own.
     */
    private static final int BLOCK_SIZE = 128;

    /**
     * Maps a workshop directory path to its file-name-to-digest map. Whichever runtime method
     * first sees the directory fills the entry. Nothing shown removes entries, so a key file that
     * changes later is not reread for the life of the instance.
     */
    private HashMap<String, HashMap<String, String>> keyCache = new HashMap<String, HashMap<String, String>>();
    private final static String TAG = PluginGuard.class.getSimpleName();
    private static final byte[] SEED = "a".getBytes();
    private static final int SEED_LENGTH = SEED.length;

    private static PluginGuard instance;

    /**
     * Builds an MD5 digest of the five size and timestamp values, concatenated as decimal strings.
     * For example, ts=1, appsize=20, dexsize=3, assetsize=4 and libsize=5 hash the text "120345".
     */
    private final class Fingerprint {
        public String digest;

        private Fingerprint(long ts, long appsize, long dexsize, long assetsize,
                long libsize) {

            this.digest = MD5Util
                    .toMd5(((String.valueOf(ts) + String.valueOf(appsize)
                            + String.valueOf(dexsize) + String
                                .valueOf(assetsize)) + String.valueOf(libsize))
                            .getBytes(), false);
        }

        /**
         * Takes the digest text directly from the bytes, decoded with the platform default
         * charset.
         */
        private Fingerprint(byte[] buffer) {
            this.digest = new String(buffer);
        }

        /**
         * Equality depends only on the digest string. A null digest or a null argument is never
         * equal, and the argument is cast to Fingerprint without a type test.
         */
        @Override
        public final boolean equals(Object obj) {
            if (this.digest == null || obj == null)
                return false;
            Fingerprint target = (Fingerprint) obj;
            return this.digest.equals(target.digest);
        }

    }

    private PluginGuard() {
    }

    /**
     * The second null test, made under the class lock, keeps two threads that both saw null in
     * getInstance from each creating an instance.
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new PluginGuard();
        }
    }

    public static PluginGuard getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    /**
     * 
     * @param pluginPath
     *            插件路径
     * @throws CheckFailedException
     *             检查失败
     */
    public void check(String pluginPath) throws CheckFailedException {
        long startTime = System.currentTimeMillis();
        LogUtils.d(TAG, "check path=" + pluginPath);
        File f = new File(pluginPath);
        String fileName = f.getName();
        // The key file is expected in the same directory as the plugin file.
        String prefix = f.getParent() + File.separator;
        String baseName = fileName;
        // Drops the text from the last dot onward. For example, "/sdcard/p/demo.apk" leads to the
        // key "/sdcard/p/demo.key", and a name without a dot is kept whole.
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i >= 0 && i < fileName.length()) {
                baseName = fileName.substring(0, i);
            }
        }
        String keyFileName = prefix + baseName + KEY_SUFFIX;
        File fKey = new File(keyFileName);
        boolean fexist = f.exists();
        boolean fkeyexist = (fKey != null && fKey.exists());
        // Both files must exist before any decryption is attempted.
        if (fexist == false || fkeyexist == false) {
            throw new CheckFailedException(
                    CheckFailedReason.FILE_NOT_FOUND);
        }
        String key = new String(getPublicKeyBytes());
        if (key == null) {
            throw new CheckFailedException(
                    CheckFailedReason.KEY_NOT_FOUND);
        }
        String keyContent = null;
        // The catch covers every Exception, so a null read result and any decryption error both
        // end as ILLEGAL_SIGN, including the KEY_NOT_FOUND thrown inside the try.
        try {
            byte[] fileContent = readFileBytes(fKey);
            if (fileContent == null) {
                throw new CheckFailedException(
                        CheckFailedReason.KEY_NOT_FOUND);
            }
            keyContent = decryptRsa(fileContent, key.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CheckFailedException(
                    CheckFailedReason.ILLEGAL_SIGN);
        }
        // Passes only when the key JSON matches both the file's content digest and the digest of
        // its name. Copying a plugin to a different file name therefore fails, even when its bytes
        // are unchanged.
        if (!matchSignature(f, fileName, keyContent)) {
            throw new CheckFailedException(
                    CheckFailedReason.ILLEGAL_SIGN);
        }
        long endTime = System.currentTimeMillis();
        LogUtils.d(TAG, "check signature resume " + (endTime - startTime)
                + "ms");
    }

    /**
     * 运行时进行校验
     */
    public void runtimeCheck(String path, String pluginId)
            throws CheckFailedException {
        long startTime = System.currentTimeMillis();
        LogUtils.d(TAG, "checked file: " + path);
        // The workshop directory of the plugin id is both the root that file names are made
        // relative to and the place where the "<pluginId>.key" file is found.
        String cacheDirPath = Locator
                .getWorkshopPath(new Locator.Meta(pluginId));
        // Runs before the file itself is looked at: every file listed in the key map must still be
        // present under the directory, or the call fails.
        boolean isValid = checkDirIntegrity(pluginId, cacheDirPath);
        if (!isValid) {
            LogUtils.e(TAG, "plg dir integrity destroyed.");
            throw new CheckFailedException(
                    CheckFailedReason.FILE_NOT_FOUND);
        }
        File f = new File(path);
        boolean fexist = f.exists();
        boolean isDir = f.isDirectory();
        if (isDir || !fexist) {
            LogUtils.e(TAG, "file error!");
            throw new CheckFailedException(
                    CheckFailedReason.FILE_NOT_FOUND);
        }
        String keyFileName = cacheDirPath + File.separator + pluginId
                + ".key";
        File fKey = new File(keyFileName);
        boolean fkeyexist = (fKey != null && fKey.exists());
        if (fexist == false || fkeyexist == false) {
            throw new CheckFailedException(
                    CheckFailedReason.FILE_NOT_FOUND);
        }
        // checkDirIntegrity normally fills this entry already; this load covers a cache entry that
        // is still missing.
        if (!keyCache.containsKey(cacheDirPath)) {
            HashMap<String, String> sigMap = loadKeyMap(pluginId, cacheDirPath);
            keyCache.put(cacheDirPath, sigMap);
        }
        HashMap<String, String> nameMap = keyCache.get(cacheDirPath);
        // The path must begin with cacheDirPath plus one separator. For example, cacheDirPath
        // "/w/p1" and path "/w/p1/lib/a.so" give "lib/a.so", which is the form the key map uses.
        String filename = path.substring(cacheDirPath.length() + 1);
        String digest = nameMap.get(filename);
        String curDigest = computeMd5(f);
        // A file that is not listed in the map yields a null expected digest, and an unreadable
        // file yields a null current digest. Either way the comparison fails, so unlisted or
        // unreadable files end as ILLEGAL_SIGN.
        boolean sigsame = (curDigest == null || !curDigest.equals(digest)) ? false
                : true;
        if (!sigsame) {
            throw new CheckFailedException(
                    CheckFailedReason.ILLEGAL_SIGN);
        }
        long endTime = System.currentTimeMillis();
        LogUtils.d(TAG, "runtime check signature took "
                + (endTime - startTime) + "ms, file is " + path);
    }

    /**
     * Checks a whole subdirectory of the workshop. Each regular file found is passed through
     * runtimeCheck, and the first file that fails stops the walk with its exception.
     */
    public void runtimeCheckDir(String path, String pluginId)
            throws CheckFailedException {
        LogUtils.d(TAG, "begin check dir: " + path);
        String cacheDirPath = Locator
                .getWorkshopPath(new Locator.Meta(pluginId));
        boolean isValid = checkDirIntegrity(pluginId, cacheDirPath);
        if (!isValid) {
            LogUtils.e(TAG, "plg dir integrity destroyed.");
            throw new CheckFailedException(
                    CheckFailedReason.FILE_NOT_FOUND);
        }
        File f = new File(path);
        boolean fexist = f.exists();
        boolean isDir = f.isDirectory();
        if (isDir && fexist) {
            long startTime = System.currentTimeMillis();
            ArrayList<File> alfs = new ArrayList<File>();
            collectFiles(f, alfs);
            String curFilePath = null;
            // An existing but empty directory counts as missing content.
            if (alfs.size() == 0) {
                throw new CheckFailedException(
                        CheckFailedReason.FILE_NOT_FOUND);
            } else {
                for (File ff : alfs) {
                    curFilePath = ff.getAbsolutePath();
                    runtimeCheck(curFilePath, pluginId);
                }
            }
            long endTime = System.currentTimeMillis();
            LogUtils.d(TAG, "runtime check dir took " + (endTime - startTime)
                    + "ms, dir is " + path);
        } else {
            LogUtils.e(TAG, "dir not exist!");
            // A path that is absent or not a directory is an error only when the key map lists
            // something under that relative name. Otherwise the plugin has no such content and the
            // method returns without a check.
            boolean isBuiltIn = isPluginBuiltin(path, pluginId);
            if (isBuiltIn) {
                throw new CheckFailedException(
                        CheckFailedReason.FILE_NOT_FOUND);
            } else {
                LogUtils.d(TAG, pluginId + " is without lib file, skip verificatoin!");
            }
        }
    }

    /**
     * Depth-first walk that collects only non-directories. Their order follows listFiles, which
     * sets no order.
     */
    private void collectFiles(File f, ArrayList<File> files) {
        if (f.isDirectory() == false) {
            files.add(f);
        } else {
            File[] subFiles = f.listFiles();
            for (File ff : subFiles) {
                collectFiles(ff, files);
            }

        }
    }

    /**
     * Repeats the steps of check, without the timing log.
     */
    private void verifyFileSignature(String pluginPath)
            throws CheckFailedException {
        LogUtils.d(TAG, "check path=" + pluginPath);
        File f = new File(pluginPath);
        String fileName = f.getName();
        String prefix = f.getParent() + File.separator;
        String baseName = fileName;
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i >= 0 && i < fileName.length()) {
                baseName = fileName.substring(0, i);
            }
        }
        String keyFileName = prefix + baseName + KEY_SUFFIX;
        File fKey = new File(keyFileName);
        boolean fexist = f.exists();
        boolean fkeyexist = (fKey != null && fKey.exists());
        if (fexist == false || fkeyexist == false) {
            throw new CheckFailedException(
                    CheckFailedReason.FILE_NOT_FOUND);
        }
        String key = new String(getPublicKeyBytes());
        if (key == null) {
            throw new CheckFailedException(
                    CheckFailedReason.KEY_NOT_FOUND);
        }
        String keyContent = null;
        try {
            byte[] fileContent = readFileBytes(fKey);
            if (fileContent == null) {
                throw new CheckFailedException(
                        CheckFailedReason.KEY_NOT_FOUND);
            }
            keyContent = decryptRsa(fileContent, key.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CheckFailedException(
                    CheckFailedReason.ILLEGAL_SIGN);
        }
        if (!matchSignature(f, fileName, keyContent)) {
            throw new CheckFailedException(
                    CheckFailedReason.ILLEGAL_SIGN);
        }
    }

    /**
     * Returns true only when both the "md5" entry equals the file's hex MD5 and the "flag" entry
     * equals MD5Util's digest of the name. A top-level value that is not an object, a missing
     * entry, or any JSON or runtime error yields false.
     */
    private static boolean matchSignature(File f, String pluginName,
            String keyContent) {
        boolean response = false;
        JSONTokener jt = new JSONTokener(keyContent);
        JSONObject keyJson = null;
        try {
            keyJson = (JSONObject) jt.nextValue();
            String md5 = computeMd5(f);
            if (md5 != null && md5.equals(keyJson.getString(MD5_KEY))) {
                String cMd5OfPlgName = MD5Util.toMd5(pluginName.getBytes(),
                        false);
                String flag = keyJson.getString(FLAG_KEY);
                if (cMd5OfPlgName.equals(flag)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (java.lang.RuntimeException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Repeats the steps of runtimeCheck, without the timing log.
     */
    private void verifyRuntimeFile(String path, String pluginId)
            throws CheckFailedException {
        LogUtils.d(TAG, "checked file: " + path);
        String cacheDirPath = Locator
                .getWorkshopPath(new Locator.Meta(pluginId));
        boolean isValid = checkDirIntegrity(pluginId, cacheDirPath);
        if (!isValid) {
            LogUtils.e(TAG, "plg dir integrity destroyed.");
            throw new CheckFailedException(
                    CheckFailedReason.FILE_NOT_FOUND);
        }
        File f = new File(path);
        boolean fexist = f.exists();
        boolean isDir = f.isDirectory();
        if (isDir || !fexist) {
            LogUtils.e(TAG, "file error!");
            throw new CheckFailedException(
                    CheckFailedReason.FILE_NOT_FOUND);
        }
        String keyFileName = cacheDirPath + File.separator + pluginId
                + KEY_SUFFIX;
        File fKey = new File(keyFileName);
        boolean fkeyexist = (fKey != null && fKey.exists());
        if (fexist == false || fkeyexist == false) {
            throw new CheckFailedException(
                    CheckFailedReason.FILE_NOT_FOUND);
        }
        if (!keyCache.containsKey(cacheDirPath)) {
            HashMap<String, String> sigMap = loadKeyMap(pluginId, cacheDirPath);
            keyCache.put(cacheDirPath, sigMap);
        }
        HashMap<String, String> nameMap = keyCache.get(cacheDirPath);
        String filename = path.substring(cacheDirPath.length() + 1);
        String digest = nameMap.get(filename);
        String curDigest = computeMd5(f);
        boolean sigsame = (curDigest == null || !curDigest.equals(digest)) ? false
                : true;
        if (!sigsame) {
            throw new CheckFailedException(
                    CheckFailedReason.ILLEGAL_SIGN);
        }
    }

    /**
     * Decrypts "<pluginId>.key" in the directory and builds the name-to-digest map. A read or
     * decryption failure throws ILLEGAL_SIGN, and the decrypted text is logged at debug level.
     */
    private HashMap<String, String> loadKeyMap(String pluginId,
            String cacheDirPath) throws CheckFailedException {
        String keyFileName = cacheDirPath + File.separator + pluginId
                + KEY_SUFFIX;
        String key = new String(getPublicKeyBytes());
        if (key == null) {
            throw new CheckFailedException(
                    CheckFailedReason.KEY_NOT_FOUND);
        }
        String keyContent = null;
        try {
            byte[] fileContent = readFileBytes(new File(keyFileName));
            if (fileContent == null) {
                throw new CheckFailedException(
                        CheckFailedReason.KEY_NOT_FOUND);
            }
            keyContent = decryptRsa(fileContent, key.getBytes());
            LogUtils.d(TAG, pluginId + " key file content: " + keyContent);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CheckFailedException(
                    CheckFailedReason.ILLEGAL_SIGN);
        }
        HashMap<String, String> nameMap = new HashMap<String, String>();
        JSONTokener jt = new JSONTokener(keyContent);
        JSONObject keyJson = null;
        try {
            keyJson = (JSONObject) jt.nextValue();
            Iterator<String> it = keyJson.keys();
            String entryKey = null;
            while (it.hasNext()) {
                entryKey = it.next();
                // Only the "flag" entry is used; other top-level keys are skipped. Its string
                // value is parsed again as an object, for example
                // {"flag":"{\"lib/a.so\":\"<hex>\"}"} gives lib/a.so mapped to <hex>.
                if (entryKey.equals(FLAG_KEY)) {
                    String flagValue = (String) keyJson.get(entryKey);
                    JSONTokener flagTokener = new JSONTokener(flagValue);
                    JSONObject flagJson = (JSONObject) flagTokener.nextValue();
                    Iterator<String> flagIt = flagJson.keys();
                    String fileName = null;
                    while (flagIt.hasNext()) {
                        fileName = flagIt.next();
                        String fileDigest = (String) flagJson.get(fileName);
                        nameMap.put(fileName, fileDigest);
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed, so the method returns whatever entries were added
            // before the failure, possibly none. An empty map passes checkDirIntegrity, because
            // containsAll of an empty set is true, but every digest lookup in the runtime checks
            // then returns null.
            e.printStackTrace();
        } catch (java.lang.RuntimeException e) {
            e.printStackTrace();
        }
        return nameMap;
    }

    /**
     * Tells whether the key map lists any file under the given path, treating the relative name as
     * a prefix. For example, "lib" is true when a key such as "lib/armeabi/a.so" exists. The path
     * must be at least as long as the workshop path plus one character, or substring throws.
     */
    public boolean isPluginBuiltin(String path, String pluginId)
            throws CheckFailedException {
        String cacheDirPath = Locator
                .getWorkshopPath(new Locator.Meta(pluginId));
        if (!keyCache.containsKey(cacheDirPath)) {
            HashMap<String, String> nameMap = loadKeyMap(pluginId, cacheDirPath);
            keyCache.put(cacheDirPath, nameMap);
        }

        HashMap<String, String> nameMap = keyCache.get(cacheDirPath);
        String filename = path.substring(cacheDirPath.length() + 1);
        LogUtils.d(TAG, "isPluginBuiltin check path: " + filename);
        boolean ret = false;
        for (String nameKey : nameMap.keySet()) {
            if (nameKey.startsWith(filename)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns false when the key map cannot be loaded, because the catch turns every exception
     * into false. It also returns false when the directory is missing or lacks any listed file.
     * Extra files that are not in the map do not affect the result.
     */
    private boolean checkDirIntegrity(String pluginId, String dirPath) {
        if (!keyCache.containsKey(dirPath)) {
            try {
                HashMap<String, String> sigMap = loadKeyMap(pluginId, dirPath);
                keyCache.put(dirPath, sigMap);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

        }
        HashMap<String, String> validNames = keyCache.get(dirPath);
        Set<String> validNameSet = validNames.keySet();
        ArrayList<File> alfs = new ArrayList<File>();
        String filePath = null;
        String filename = null;
        String digest = null;
        boolean dirExists = false;
        boolean dirIntegrity = false;
        HashMap<String, String> inDirNames = new HashMap<String, String>();
        File f = new File(dirPath);
        dirExists = f.exists();
        boolean isDir = f.isDirectory();
        if (isDir && dirExists) {
            collectFiles(f, alfs);
            for (File ff : alfs) {
                filePath = ff.getAbsolutePath();
                // Turns an absolute path into the relative form used as a key-map key. This
                // matches only when the collected absolute paths begin with dirPath exactly.
                filename = filePath.substring(dirPath.length() + 1);
                // Only the key set of inDirNames is compared, so the value stored here is a
                // placeholder.
                digest = "";
                inDirNames.put(filename, digest);
            }
            Set<String> inDirNameSet = inDirNames.keySet();
            dirIntegrity = inDirNameSet.containsAll(validNameSet);
        } else {
            dirIntegrity = false;
        }
        return dirIntegrity;
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and returns lowercase-style hex text from
     * MD5Util, joined with no separator. It returns null on a missing file, a read error or a
     * missing algorithm, and callers treat null as a mismatch. The stream is closed in every case.
     */
    private static String computeMd5(File f) {
        InputStream is = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            is = new FileInputStream(f);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                digester.update(buffer, 0, read);
            }
            byte[] md5 = digester.digest();
            String strMd5 = new String(MD5Util.toHexString(md5, "", false));
            return strMd5;
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the Base64 text of the built-in public key as bytes; decryptRsa Base64-decodes it
     * into an X.509 key spec.
     */
    private static byte[] getPublicKeyBytes() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG6n43uiXM56vvTPMflTO15DV61GGH2PPdCjQbx/CqhdJHl0Z+kqNxAqwlGe7Z+pmcGBExvMclu97483GD/Yrd1Xl2gUIfuiel/BC7+kgKBQhLWQ9yt1MG7K9E/sAjtYupz1VNYD4/ihmyfdLVzQ4MipULO3m+LpWwej7gtaZe/wIDAQAB"
                .getBytes();
    }

    /**
     * The key file's bytes are Base64 text. Each chunk is decrypted with the public key, and the
     * plaintext pieces are joined and read as UTF-8. Callers catch whatever this throws and report
     * ILLEGAL_SIGN.
     */
    private static String decryptRsa(byte[] content, byte[] keyByte)
            throws Exception {
        byte[] pubDecodeByte = null;
        pubDecodeByte = Base64.decode(keyByte);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(pubDecodeByte);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        PublicKey pubKey = keyFactory.generatePublic(x509);
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        byte[] dst = null;
        byte[] enBytes = Base64.decode(content);
        int inputLen = enBytes.length;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // Walks the decoded ciphertext one block at a time. For example, 256 decoded bytes
            // give two doFinal calls, at offsets 0 and 128, each with length 128. The final call
            // takes only the remainder.
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > BLOCK_SIZE) {
                    cache = cipher.doFinal(Base64.decode(content), offSet,
                            BLOCK_SIZE);
                } else {
                    cache = cipher.doFinal(Base64.decode(content), offSet,
                            inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * BLOCK_SIZE;
            }
            dst = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            out.close();
        }
        return new String(dst, CHARSET_NAME);
    }

    /**
     * Reads the whole file into memory in 1000-byte steps. It returns null for a null file or any
     * IOException, missing file included, and ignores errors on close.
     */
    private static byte[] readFileBytes(File file) {
        byte[] bt = null;
        if (file != null) {
            InputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new FileInputStream(file);
                out = new ByteArrayOutputStream(1000);
                byte[] b = new byte[1000];
                int n;
                while ((n = in.read(b)) != -1) {
                    out.write(b, 0, n);
                }
                bt = out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Throwable e) {
                    }
                }
            }

        }
        return bt;
    }

    /**
     * Removes everything from the last dot onward. For example, "x.tar.gz" becomes "x.tar", ".key"
     * becomes the empty string, and a name with no dot is returned unchanged.
     */
    private static String stripExtension(String name) {
        String finalName = name;
        if (finalName != null && finalName.length() > 0) {
            int i = finalName.lastIndexOf('.');
            if (i >= 0 && i < finalName.length()) {
                finalName = finalName.substring(0, i);
            }
        }

        return finalName;
    }

    // 计算crc
    private static long computeCrc(long ts, long appsize, long dexsize) {
        // CRC32.update(int) uses only the low eight bits of its argument. For example, a sum of
        // 300 is hashed as the single byte 44, since 300 mod 256 = 44.
        long sum = ts + appsize + dexsize;
        CRC32 c32 = new CRC32();
        c32.update((int) sum);
        return c32.getValue();
    }

    public boolean checkCompatibility(String clientVersionCode, String pluginId) {
        // The plugin's version code is read from the manifest that Locator resolves for the plugin
        // id.
        PluginLocalParser parser = new PluginLocalParser(pluginId, Locator.getManifestPath(new Locator.Meta(pluginId)));
        String pluginVersionCode = parser.getPluginVersionCode();
        LogUtils.e(TAG, "checkCompatibility, rt version code: " + clientVersionCode + ", plg version code: " + pluginVersionCode);
        return checkPluginVersionCodeCompatibility(clientVersionCode, pluginVersionCode);
    }

    /**
     * Accepts a plugin when the first dot-separated numbers are equal and the client's second
     * number is no larger than the plugin's. For example, client "2.3.1" and plugin "2.5" pass,
     * since 2 == 2 and 3 <= 5, while "3.0" and "2.9" fail. An empty or null input on either side
     * returns false.
     */
    public boolean checkPluginVersionCodeCompatibility(String clientVC, String pluginVC) {
        boolean result = false; // default refuse to load plugin
        // safely returning false
        if (!TextUtils.isEmpty(clientVC)
                && !TextUtils.isEmpty(pluginVC)) {
            long codes[] = new long[4];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = 0;
            }
            // Parsing stops at the first bad or missing part. Values set before that point keep
            // what was parsed, and the rest stay 0. For example, client "2" with plugin "2.4" sets
            // codes[0] to 2 and then fails on sdkSplits[1], so 2 == 0 is false and the plugin is
            // refused.
            try {
                String sdkSplits[] = clientVC.split("\\.", 4);
                String docSplits[] = pluginVC.split("\\.", 4);
                codes[0] = Long.parseLong(sdkSplits[0]);
                codes[1] = Long.parseLong(sdkSplits[1]);
                codes[2] = Long.parseLong(docSplits[0]);
                codes[3] = Long.parseLong(docSplits[1]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (codes[0] == codes[2] && codes[1] <= codes[3]) {
                result = true;
            }
            LogUtils.e(TAG, "framework checkCompatibility result: " + result);
        }
        return result;
    }
}
