/*
 * Extracts a jar and its paired key file from the app's assets into a private directory, verifies
 * the pair against a configured RSA public key, and can chain the jar into the app's class loader.
 * Callers must call setKey before any dumpFile or loadLib call; the static flags set by the enable
 * methods apply to every later call. dumpFile only extracts and verifies, staging fresh copies as
 * .tmp files. loadLib first applies a staged update, then verifies or re-extracts the pair, then
 * builds a class loader and links it in. Verification lives in checkLib, which RSA-decrypts the
 * installed key and the bundled key into JSON and compares their flag, their timestamp and the
 * jar's MD5.
 */
package com.baidu.android.silentloader;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.baidu.sumeru.nuwa.utils.Base64;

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
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * 
 * 动态库管理器类，提供一系列的静态方法完成动态库的释放、校验和装载工作。
 * 
 */
public class SilentManager {

    /**
     * Suffix added to the assets folder name to name the private directory that holds extracted
     * jars and keys; for folder "plugins" the directory is requested as getDir("plugins_lib", 0).
     */
    static final String JAR_PATH = "_lib";
    /**
     * Suffix for the private directory that loadLib passes to SilentClassloader.loadFile as its
     * second argument.
     */
    static final String DEX_PATH = "_dex";
    /**
     * Suffix for the directory where loadLib looks for a staged jar/key pair to move into the _lib
     * directory before verification.
     */
    static final String UPDATE_PATH = "_update";
    private static final String TAG = SilentManager.class.getSimpleName();
    /**
     * Shared by every call. dumpFile and loadLib throw a RuntimeException while it is still null,
     * and checkLib passes it to decrypt.
     */
    private static String rsaPublicKey = null;
    /**
     * Controls the Log.d and most Log.e output. The signature-failure message in dumpFile is
     * logged even when this is off.
     */
    static boolean isDebugMode = false;
    /**
     * When false, checkLib returns true at once, so any existing jar/key pair is accepted without
     * either file being read.
     */
    private static boolean enableRSA = true;

    // 运行时检查key文件，若无修改key文件，可以关闭
    private static boolean isCheckRuntimeKey = true;

    /**
     * 是否检查key文件，若无更新key文件，可以设置为false
     * 
     * @param enable
     */
    public static void enableCheckRuntimeKey(boolean enable) {
        // Read only by dumpFile. When false, dumpFile neither copies the key asset nor runs
        // checkLib on the fresh copy, but it still checks an existing pair first.
        isCheckRuntimeKey = enable;
    }

    /**
     * 是否打开调试模式，打开后会打印一些日志
     * 
     * @param enable
     */
    public static void enableDebugMode(boolean enable) {
        isDebugMode = enable;
    }

    /**
     * 是否启用rsa校验
     * 
     * @param enable
     */
    public static void enableRSA(boolean enable) {
        enableRSA = enable;
    }

    /**
     * 设置公钥，用于RSA验签
     * 
     * @param key
     */
    public static void setKey(String key) {
        // decrypt Base64-decodes this string and wraps it in an X509EncodedKeySpec, so it must be
        // the Base64 form of an X.509-encoded RSA public key.
        rsaPublicKey = key;
    }

    /**
     * 获得公钥
     * 
     * @return public key set by {@link #setKey(String)}
     */
    public static String getKey() {
        return rsaPublicKey;
    }

    /**
     * 获取dump文件路径
     * 
     * @param context
     * @param assetJarFolder
     *            动态库在assets下存放的目录，如果assets目录直接是lib/，则传""或null
     * @param jarName
     *            动态库名称，此jar库对应一个同名的key文件
     * @return dump文件路径。即使文件不存在也会返回该路径
     */
    public static String getDumpPath(Context context, String assetJarFolder,
            String jarName) {
        // 拼接出库的实际路径
        String libPath = context.getDir(assetJarFolder + JAR_PATH, 0)
                .getAbsolutePath() + "/" + jarName;
        // Builds the same path that dumpFile uses when checkPath is empty, without checking
        // whether the file exists; getDir creates the directory if it is missing.
        File libFile = new File(libPath);
        String libAbsPath = libFile.getAbsolutePath();
        return libAbsPath;
    }

    /**
     * 对指定动态库，进行加载前的文件校验、释放工作。
     * 
     * @param context
     * @param assetJarFolder
     *            动态库在assets下存放的目录，如果assets目录直接是lib/，则传""或null
     * @param jarName
     *            动态库名称，此jar库对应一个同名的key文件
     * @param checkPath
     *            输出目录，为空则使用内部目录
     * @return {@link #dumpFile(Context, String, String, String, AssetFile)}
     */
    public static String dumpFile(Context context, String assetJarFolder,
            String jarName, String checkPath) {
        // Passes null as the result holder, so the caller learns the outcome only from whether the
        // returned path is null.
        return dumpFile(context, assetJarFolder, jarName, checkPath, null);
    }

    /**
     * 对指定动态库，进行加载前的文件校验、释放工作。
     * 
     * @param context
     * @param assetJarFolder
     *            动态库在assets下存放的目录，如果assets目录直接是lib/，则传""或null
     * @param jarName
     *            动态库名称，此jar库对应一个同名的key文件
     * @param checkPath
     *            输出目录，为空则使用内部目录
     * @param assetFile
     *            用于返回结果状态，可以为null
     * @return 已经存在的或释放到内部目录的完整转述库名称，若为null则表示释放失败
     */
    @SuppressLint("NewApi")
    public static String dumpFile(Context context, String assetJarFolder,
            String jarName, String checkPath, AssetFile assetFile) {
        // Checked first, so a missing key fails before any directory is created or any file is
        // copied.
        if (rsaPublicKey == null) {
            throw new RuntimeException("public key must init first!");
        }
        if (jarName == null) {
            throw new RuntimeException("File Name Must Not Null!");
        }
        Date beginDate = new Date();
        // A null folder becomes "", so the asset is opened as "/" plus the name and the internal
        // directory is getDir("_lib", 0).
        if (assetJarFolder == null) {
            assetJarFolder = "";
        }
        // For "core.jar" the key is "core.key"; trimExtension describes names that have no usable
        // extension.
        String keyName = trimExtension(jarName) + ".key";
        // 拼接出库的实际路径
        File libFile = null;
        File keyFile = null;
        // A non-empty checkPath replaces the internal directory. If mkdirs cannot create it,
        // FileOutputStream later throws an IOException, which is reported as result 2.
        if (checkPath != null && checkPath.length() != 0) {
            File folder = new File(checkPath);
            folder.mkdirs();

            libFile = new File(folder.getAbsolutePath() + "/" + jarName);
            keyFile = new File(folder.getAbsolutePath() + "/" + keyName);
        } else {

            libFile = new File(context
                    .getDir(assetJarFolder + JAR_PATH, 0).getAbsolutePath()
                    + "/" + jarName);
            keyFile = new File(context
                    .getDir(assetJarFolder + JAR_PATH, 0).getAbsolutePath()
                    + "/" + keyName);
        }

        // The && order means checkLib runs only when both files exist, so a missing file goes
        // straight to re-extraction without any RSA work.
        if (libFile.exists()
                && keyFile.exists()
                && checkLib(context, keyFile,
                        libFile, rsaPublicKey,
                        assetJarFolder, jarName)) {
            // 如果已存在
            if (isDebugMode) {
                Log.d(TAG, jarName + " file check ok");
            }
            // Result 0 means the existing pair passed verification and nothing was copied.
            if (assetFile != null) {
                assetFile.setDumpResult(0);
            }
        } else {
            // 库不存在或校验RSA失败，需要重新拷贝
            if (isDebugMode) {
                Log.d(TAG, assetJarFolder + "/" + jarName
                        + " Need copy lib from asset");
            }

            if (isDebugMode) {
                Log.d(TAG,
                        "begin copy " + jarName + " from asset, already cost: "
                                + (new Date().getTime() - beginDate.getTime()));
            }
            try {
                // 先将asset拷贝到临时文件，然后校验成功后，替换
                File libTmpFile = new File(libFile.getAbsolutePath() + ".tmp");
                File keyTmpFile = new File(keyFile.getAbsolutePath() + ".tmp");

                // copyStream closes both streams itself, even when it throws. An IOException from
                // opening a missing asset lands in the catch below.
                copyStream(context.getAssets().open(
                        assetJarFolder + "/" + jarName), new FileOutputStream(
                        libTmpFile));
                if (isCheckRuntimeKey) {
                    copyStream(context.getAssets()
                            .open(assetJarFolder + "/" + keyName),
                            new FileOutputStream(keyTmpFile));
                }

                // 校验
                if (isCheckRuntimeKey && false == checkLib(context, keyTmpFile,
                        libTmpFile, rsaPublicKey, assetJarFolder,
                        jarName)) {
                    Log.e(TAG, "Attention please!  the dumped file " + jarName
                            + "'s sign is illeage");
                    // Result 3 is set only here, for a staged copy that failed verification; both
                    // temp files are removed and null is returned.
                    if (assetFile != null) {
                        assetFile.setDumpResult(3);
                    }
                    libTmpFile.delete();
                    if (isCheckRuntimeKey) {
                        keyTmpFile.delete();
                    }
                    return null;
                }

                // 替换动态库和key文件
                if (libFile.exists()) {
                    libFile.delete();
                }
                if (keyFile.exists()) {
                    keyFile.delete();
                }

                libTmpFile.renameTo(libFile);
                if (isCheckRuntimeKey) {
                    keyTmpFile.renameTo(keyFile);
                }
                // Result 1 means a fresh copy from assets was installed.
                if (assetFile != null) {
                    assetFile.setDumpResult(1);
                }
            } catch (IOException e) {
                if (isDebugMode) {
                    Log.e(TAG, jarName + " Copy from asset fail! "
                            + e.getMessage());
                }
                // Result 2 marks an I/O failure while copying from assets.
                if (assetFile != null) {
                    assetFile.setDumpResult(2);
                }
                return null;
            }

        }

        // File.setReadable(boolean, boolean) exists from API 9, hence the SDK check. Passing false
        // as ownerOnly makes the files readable by every user.
        if (Build.VERSION.SDK_INT > 8) {
            libFile.setReadable(true, false);
            keyFile.setReadable(true, false);
        }
        if (isDebugMode) {
            Log.e(TAG,
                    "dump " + jarName + " ok, cost: "
                            + (new Date().getTime() - beginDate.getTime()));
        }
        // Returns the path in the chosen directory, whether the file was already valid or freshly
        // installed.
        return libFile.getAbsolutePath();
    }

    /**
     * 从assets下加载指定动态库。首先会从内部目录查找，若有则直接加载并校验RSA，若文件不存在或RSA校验失败则从assets中拷贝至内部目录并加载。
     * <p>
     * <br>
     * <b>注意：</b> assets下的动态库必须和key文件配对使用。
     * 
     * @param context
     * @param assetJarFolder
     *            动态库在assets下存放的目录，如果assets目录直接是lib/，则传""或null
     * @param jarName
     *            动态库名称，此jar库对应一个同名的key文件
     * @param assetFile
     *            用于返回结果状态，可以为null
     * @return <b>绝对路径</b>，返回释放到内部目录的完整动态库路径，系统不保证jar的内容在所以版本上一定能够运行。<br>
     *         若为null则表示执行失败。
     */
    public static String loadLib(Context context, String assetJarFolder,
            String jarName, AssetFile assetFile, boolean isHead) {
        // Uses "/data/data/<package>/lib" as the native library path, for example
        // /data/data/com.example.app/lib.
        return loadLib(context, assetJarFolder, jarName, "/data/data/"
                + context.getPackageName() + "/lib", assetFile, isHead);
    }

    /**
     * 从assets下加载指定动态库。首先会从内部目录查找，若有则直接加载并校验RSA，若文件不存在或RSA校验失败则从assets中拷贝至内部目录并加载。
     * <p>
     * <br>
     * <b>注意：</b> assets下的动态库必须和key文件配对使用。
     * 
     * @param context
     * @param assetJarFolder
     *            动态库在assets下存放的目录，如果assets目录直接是lib/，则传""或null
     * @param jarName
     *            动态库名称，此jar库对应一个同名的key文件
     * @return <b>绝对路径</b>，返回释放到内部目录的完整动态库路径，系统不保证jar的内容在所以版本上一定能够运行。<br>
     *         若为null则表示执行失败。
     */
    public static String loadLib(Context context, String assetJarFolder,
            String jarName, boolean isHead) {
        // Uses the same default native path and passes no result holder.
        return loadLib(context, assetJarFolder, jarName, "/data/data/"
                + context.getPackageName() + "/lib", null, isHead);
    }

    /**
     * 从assets下加载指定动态库。首先会从内部目录查找，若有则直接加载并校验RSA，若文件不存在或RSA校验失败则从assets中拷贝至内部目录并加载。
     * <p>
     * <br>
     * <b>注意：</b> assets下的动态库必须和key文件配对使用。
     * 
     * @param context
     * @param assetJarFolder
     *            动态库在assets下存放的目录，如果assets目录直接是lib/，则传""或null
     * @param jarName
     *            动态库名称，此jar库对应一个同名的key文件
     * @param libPath
     *            so的加载路径，用于so加载的依赖目录
     * @param assetFile
     *            用于返回结果状态，可以为null
     * @return <b>绝对路径</b>，返回释放到内部目录的完整动态库路径，系统不保证jar的内容在所以版本上一定能够运行。<br>
     *         若为null则表示执行失败。
     */
    public static String loadLib(Context context, String assetJarFolder,
            String jarName, String libPath, AssetFile assetFile, boolean isHead) {
        // The update directory is derived from the assets folder; for "plugins" it is
        // getDir("plugins_update", 0).
        String updatePath = context.getDir(assetJarFolder + UPDATE_PATH, 0)
                .getAbsolutePath();
        return loadLib(context, assetJarFolder, jarName, libPath, updatePath,
                assetFile, isHead);
    }

    /**
     * 从assets下加载指定动态库。首先会从内部目录查找，若有则直接加载并校验RSA，若文件不存在或RSA校验失败则从assets中拷贝至内部目录并加载。
     * <p>
     * <br>
     * <b>注意：</b> assets下的动态库必须和key文件配对使用。
     * 
     * @param context
     * @param assetJarFolder
     *            动态库在assets下存放的目录，如果assets目录直接是lib/，则传""或null
     * @param jarName
     *            动态库名称，此jar库对应一个同名的key文件
     * @param libPath
     *            so加载路径
     * @param updatePath
     *            升级更新路径
     * @param assetFile
     *            用于返回结果状态，可以为null
     * @return <b>绝对路径</b>，返回释放到内部目录的完整动态库路径，系统不保证jar的内容在所以版本上一定能够运行。<br>
     *         若为null则表示执行失败。
     */
    @SuppressLint("NewApi")
    private static String loadLib(Context context, String assetJarFolder,
            String jarName, String libPath, String updatePath,
            AssetFile assetFile, boolean isHead) {
        // Same preconditions as dumpFile: throws a RuntimeException if setKey was never called or
        // jarName is null.
        if (rsaPublicKey == null) {
            throw new RuntimeException("public key must init first!");
        }
        if (jarName == null) {
            throw new RuntimeException("Lib Name Must Not Null!");
        }
        Date beginDate = new Date();
        if (assetJarFolder == null) {
            assetJarFolder = "";
        }
        // 拼接出库的实际路径
        File libFile = new File(
                context.getDir(assetJarFolder + JAR_PATH, 0).getAbsolutePath()
                        + "/" + jarName);
        String keyName = trimExtension(jarName) + ".key";
        File keyFile = new File(
                context.getDir(assetJarFolder + JAR_PATH, 0).getAbsolutePath()
                        + "/" + keyName);

        // ====== 处理更新 =======
        if (updatePath != null) {
            // 说明更新过
            File updateLibFile = new File(updatePath + "/" + jarName);
            File updateKeyFile = new File(updatePath + "/" + keyName);
            if (updateLibFile.exists() && updateKeyFile.exists()) {
                // 是本进程
                int pid = android.os.Process.myPid();
                ActivityManager mActivityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppInfoList = mActivityManager
                        .getRunningAppProcesses();
                // A null process list skips the update.
                if (runningAppInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppInfoList) {
                        if (appProcess.pid == pid
                                && appProcess.processName
                                        .endsWith(context.getPackageName())) {
                            if (isDebugMode) {
                                Log.d(TAG, "Found update");
                            }
                            // The staged files replace those in the _lib directory, then go
                            // through the same checkLib verification as any installed pair below.
                            updateLibFile.renameTo(libFile);
                            updateKeyFile.renameTo(new File(
                                    context.getDir(assetJarFolder + JAR_PATH,
                                            0).getAbsolutePath()
                                            + "/" + keyName));
                        }
                    }
                }
            }
        }
        // ====== 更新结束 =======

        // 校验内部目录中的库，失败则从asset拷贝至内部目录
        if (libFile.exists()
                && keyFile.exists()
                && checkLib(context, keyFile, libFile, rsaPublicKey,
                        assetJarFolder, jarName)) {
            // 如果已存在
            if (assetFile != null) {
                assetFile.setDumpResult(0);
            }
            if (isDebugMode) {
                Log.d(TAG, "Lib file check ok");
            }
        } else {
            // 库不存在或校验RSA失败，需要重新拷贝
            if (isDebugMode) {
                Log.d(TAG, "Need copy lib from asset");
            }
            // Unlike dumpFile, this path writes straight over the _lib files and reports result 1
            // without running checkLib on the new copy.
            try {
                copyStream(context.getAssets().open(
                        assetJarFolder + "/" + jarName), new FileOutputStream(
                        libFile));
                copyStream(
                        context.getAssets().open(
                                assetJarFolder + "/" + keyName),
                        new FileOutputStream(new File(context.getDir(
                                assetJarFolder + JAR_PATH, 0).getAbsolutePath()
                                + "/" + keyName)));
                if (assetFile != null) {
                    assetFile.setDumpResult(1);
                }
            } catch (IOException e) {
                if (isDebugMode) {
                    Log.e(TAG, "Copy from asset fail!");
                }
                if (assetFile != null) {
                    assetFile.setDumpResult(2);
                }
                return null;
            }

        }

        // Same world-readable step as in dumpFile, done before the loader opens the file.
        if (Build.VERSION.SDK_INT > 8) {
            libFile.setReadable(true, false);
            keyFile.setReadable(true, false);
        }

        // 使用自定义loader加载
        ClassLoader tLoader = SilentClassloader.loadFile(
                libFile.getAbsolutePath(),
                context.getDir(assetJarFolder + DEX_PATH, 0)
                        .getAbsolutePath(), libPath, context);
        // The loader is built from the jar path, the _dex directory and libPath. A null loader
        // makes loadLib return null, and assetFile keeps the 0 or 1 already set.
        if (null == tLoader) {
            if (isDebugMode) {
                Log.e(TAG, "Create classloader fail");
            }
            return null;
        }

        // isHead chooses between SilentClassloader.insertHead and insertEnd with the app's own
        // class loader. A false return gives null even though the files are in place.
        boolean rst;
        // 链入当前classloader
        if (isHead) {
            rst = SilentClassloader.insertHead(tLoader,
                    context.getClassLoader());
        } else {
            rst = SilentClassloader.insertEnd(tLoader, context.getClassLoader());
        }
        if (rst) {
            if (isDebugMode) {
                Log.d(TAG, "Load lib ok, cost "
                        + (new Date().getTime() - beginDate.getTime()) + "ms");
            }
            // Returns the absolute jar path, which is the same whichever branch supplied the
            // files.
            return libFile.getAbsolutePath();
        } else {
            if (isDebugMode) {
                Log.e(TAG, "Insert classloader fail");
            }
            return null;
        }
    }

    /**
     * 检验文件签名，综合MD5校验和RSA校验
     * 
     * @param context
     * @param keyFile
     *            key文件
     * @param libFile
     *            动态库文件
     * @param key
     *            公钥
     * @param assetJarFolder
     * @param jarName
     * @return 校验结果，true表示成功
     */
    private static boolean checkLib(Context context, File keyFile, File libFile,
            String key, String assetJarFolder, String jarName) {
        // Starts as false, so every early exit, caught exception or unmatched field reports
        // failure.
        boolean rst = false;
        // With RSA disabled the files are not read at all, so any existing jar/key pair passes.
        if (!enableRSA) {
            return true;
        }
        Date beginDate = new Date();
        if (isDebugMode) {
            Log.d(TAG, jarName + ": begin checklib");
        }

        try {
            // 读取库文件的key
            FileInputStream fis = null;
            String cipherText = "";
            try {
                fis = new FileInputStream(keyFile);
                // available() is taken as the whole file size, and a single read fills the buffer.
                // A read failure only prints a stack trace, leaves cipherText empty and continues
                // into decrypt.
                int fileSize = fis.available();
                byte[] lin = new byte[fileSize];
                fis.read(lin);
                cipherText = EncodingUtils.getString(lin, "UTF-8");

                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (isDebugMode) {
                Log.d(TAG, jarName + ": read key cost "
                        + (new Date().getTime() - beginDate.getTime()) + "ms");
                Log.d(TAG, jarName + " decrypt text: " + cipherText);
            }
            // The installed key decrypts to a JSON object whose "flag", "timestamp" and "md5"
            // fields are read below. A null or non-JSON result makes the constructor throw, which
            // the outer catch turns into false.
            JSONObject jarKeyjson = new JSONObject(decrypt(key, cipherText));
            if (isDebugMode) {
                Log.d(TAG, jarName + ": decrypt key cost "
                        + (new Date().getTime() - beginDate.getTime()) + "ms");
            }

            // 尝试比对apk中的key
            JSONObject apkjson;
            InputStream assetKeyStream = null;
            try {
                // The bundled key is read again from assets on every check, so the installed pair
                // is always judged against the copy shipped in the APK.
                assetKeyStream = context.getAssets().open(
                        assetJarFolder + "/" + trimExtension(jarName) + ".key");
                InputStreamReader inputStreamReader = new InputStreamReader(
                        assetKeyStream);
                BufferedReader reader = new BufferedReader(
                        inputStreamReader);
                String line;
                cipherText = "";
                while ((line = reader.readLine()) != null) {
                    // Each line, the last included, is followed by "\r\n". An unreadable asset
                    // leaves cipherText empty.
                    cipherText += line + "\r\n";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (assetKeyStream != null) {
                    try {
                        assetKeyStream.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (isDebugMode) {
                Log.d(TAG, jarName + ": read asset key cost "
                        + (new Date().getTime() - beginDate.getTime()) + "ms");
            }
            apkjson = new JSONObject(decrypt(key, cipherText));
            if (isDebugMode) {
                Log.d(TAG, jarName + ": decrypt asset key cost "
                        + (new Date().getTime() - beginDate.getTime()) + "ms");
            }

            // Differing flags reject the installed pair outright, without looking at the timestamp
            // or the MD5.
            if (apkjson.getString("flag").equals(jarKeyjson.getString("flag"))) {
                // flag相同比较时间戳
                if (apkjson.getLong("timestamp") > jarKeyjson
                        .getLong("timestamp")) {
                    // 时间戳小的无效
                    if (isDebugMode) {
                        Log.d(TAG, "APK newer than dex!");
                    }
                    rst = false;
                } else {
                    // 时间戳没问题，比对md5
                    String libmd5 = getFileMD5(libFile);

                    if (isDebugMode) {
                        Log.d(TAG, jarName + ": get md5 cost "
                                + (new Date().getTime() - beginDate.getTime())
                                + "ms");
                    }
                    if (isDebugMode) {
                        Log.d(TAG, "Lib MD5 : " + libmd5);
                    }
                    // The hash is compared with the installed key's md5 field, not the bundled
                    // one. getFileMD5 gives lowercase hex, or null on failure, and null never
                    // matches.
                    if (jarKeyjson.getString("md5").equals(libmd5)) {
                        if (isDebugMode) {
                            Log.d(TAG, "RSA check ok");
                        }
                        rst = true;
                    } else {
                        if (isDebugMode) {
                            Log.d(TAG, "RSA check fail");
                        }
                    }
                }
            } else {
                if (isDebugMode) {
                    Log.d(TAG, "Flag not equal!");
                }
                rst = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rst = false;
        }

        return rst;
    }

    /**
     * 得到指定文件的MD5值
     * 
     * @param file
     *            需要获得MD5值的文件
     * @return null失败，其他正常返回
     */
    private static String getFileMD5(File file) {
        // Directories and missing paths give null rather than an exception.
        if (!file.isFile() || !file.exists()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks, so a large jar is hashed without being loaded whole.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        // Produces 32 lowercase hex characters for MD5's 16 bytes, the same format the md5 field
        // is compared against.
        return byte2hex(digest.digest()).toLowerCase();
    }

    /**
     * Ignores an IOException on close, so the cleanup in copyStream never replaces an exception
     * already thrown.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Takes ownership of both streams: they are closed on return and on throw, so callers pass
     * fresh streams and must not use them afterwards.
     */
    private static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        // Wraps only streams that are not already buffered, so no second buffering layer is added.
        if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }

        if (!(out instanceof BufferedOutputStream)) {
            out = new BufferedOutputStream(out);
        }

        int len = 0;
        byte[] buffer = new byte[512];
        try {

            while (-1 != (len = in.read(buffer))) {
                out.write(buffer, 0, len);
            }

            // Flushes inside the try, so a write error from the buffered bytes still reaches the
            // caller before the streams are closed quietly.
            out.flush();
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    /**
     * 去除文件扩展名。
     * 
     * @param filename
     * @return 去除扩展名后的文件名
     */
    private static String trimExtension(String filename) {
        // For example, "core.jar" gives "core". "dir.v2/core" stays whole because the last "/"
        // comes after the last ".". ".key" (dot at 0) and "core" (no dot) are returned unchanged.
        int extensionPos = filename.lastIndexOf(".");
        int lastUnixPos = filename.lastIndexOf("/");
        if (lastUnixPos > extensionPos || extensionPos <= 0
                || extensionPos >= filename.length()) {
            return filename;
        } else {
            return filename.substring(0, extensionPos);
        }
    }

    private static String byte2hex(byte[] b) { // 二进制转字符串
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes 255 and "ff".
            // Single digits get a leading zero, so 10 becomes "0a".
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs;
    }

    /**
     * Decrypts with the public key. cipherText is Base64-decoded, run through an RSA Cipher in
     * DECRYPT_MODE and read as UTF-8; each exception is printed, and the method then returns null.
     */
    private static String decrypt(String pubKey, String cipherText) {
        PublicKey publicKey = null;
        X509EncodedKeySpec pubKeySpec = null;
        byte[] pubKeyByte = Base64.decode(pubKey.getBytes());
        // A key that fails to decode leaves pubKeySpec null when it reaches generatePublic.
        if (pubKeyByte != null) {
            pubKeySpec = new X509EncodedKeySpec(pubKeyByte);
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(pubKeySpec);
            // Cipher.getInstance receives the key factory's algorithm name, "RSA", so mode and
            // padding are left to the provider's default.
            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            String decryptString = "";
            byte[] cihertextByte = Base64.decode(cipherText.getBytes());
            // If the ciphertext does not decode, decryptString stays empty and "" is returned.
            if (cihertextByte != null) {
                byte[] resultBytes = cipher.doFinal(cihertextByte);
                decryptString = new String(resultBytes, "UTF8");

                if (isDebugMode) {
                    Log.d(TAG, "RSA decrypt:" + decryptString);
                }
            }

            // Everything before the first "{" is dropped, so "ab{...}" becomes "{...}" and the
            // caller gets text that starts at the JSON object. Text with no brace is returned
            // whole.
            int length = decryptString.indexOf("{");
            if (length == -1) {
                return decryptString;
            } else {
                return decryptString.substring(length);
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isDebugMode) {
            Log.d(TAG, "RSA decrypt fail");
        }
        return null;
    }
}
