/*
 * Finds and prepares the files a Zeus engine uses on disk: the engine package's resources, its APK
 * path and its lib path, plus a zeus/libs directory under the app's files directory. That
 * directory holds ver.dat, which stores a version name and a version code joined by a separator
 * byte. createVerFile writes the file, and readDataFromVerFile reads it through another package's
 * context. getAvailableZeusEngine uses the reader for every other package that answers the share
 * intent and fills a CompatZeusEngineGroup with the parsed pairs. The ver.dat methods are
 * synchronized on the class, so writing, reading and removing the file never interleave.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import com.baidu.webkit.sdk.BWebKitFactory;
import com.baidu.webkit.sdk.internal.FileUtils;
import com.baidu.webkit.sdk.internal.LogUtils;
import com.baidu.webkit.sdk.internal.VersionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

public class UtilsZeus {
    private static final String TAG = "UtilsZeus";

    private static final String DEX_FILE_SUBFIX = ".dex";
    private static final byte VER_TYPE_SEPARATOR = 45; //-

    // Get Resources which we can get string, layout through this
    public static Resources getResources(Context context) {
        Resources res = null;
        try {
            // Any failure, including an engine package that is not installed, is caught, so the
            // caller gets null instead of an exception.
            res = context.getPackageManager().getResourcesForApplication(
                    ZeusConstants.getEnginePkgName());
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
        return res;
    }

    // Get apk source path path of zeus engine, public for external
    public static String getZeusEngineApkPath(Context context, String thirdPkgName) {
        ApplicationInfo ai = getZeusEngineAppInfo(context, thirdPkgName);
        if (ai != null) {
            return ai.sourceDir;
        }

        return null;
    }

    private static ApplicationInfo getZeusEngineAppInfo(Context context, String thirdPkgName) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if(pm == null) {
                LogUtils.e(TAG, "[W]getPackageManager return NULL");
                return null;
            }

            try {
                ApplicationInfo appInfo = null;
                // A null thirdPkgName looks up the calling app's own package; otherwise the named
                // package is looked up.
                if (null == thirdPkgName) {
                    appInfo = pm.getApplicationInfo(context.getPackageName(),
                            0);
                } else {
                    appInfo = pm.getApplicationInfo(thirdPkgName, 0);
                }

                return appInfo;
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is not installed is logged and falls through to the null return.
                LogUtils.e(TAG, "[W]PackageManager.NameNotFoundException Exception");
            }
        }

        return null;
    }

    // Create directory for download lib
    public static boolean createDownloadLibPath(Context context) {
        // offset is the length of the app data directory, for example /data/data/pkg. The loop
        // below stops at the first path that is no longer longer than this.
        String realPath = getDataPath(context);
        int offset = realPath.length();
        boolean ret = false;
        String filePath = getDownloadLibPath(context);
        // Create directory
        File fileEx = new File(filePath);
        File file = fileEx;
        // mkdirs returns false when the directory already exists. In that case the permission step
        // is skipped and the method returns false.
        ret = file.mkdirs();

        // With files directory /data/data/pkg/files, the loop handles .../files/zeus/libs, then
        // .../files/zeus, then .../files. It stops at /data/data/pkg, because that path's length
        // equals offset.
        if (ret && VersionUtils.getCurrentVersion() >= 9) {
            // Make every directory below the data directory executable for all
            for (; file.getAbsolutePath().length() > offset; file = file.getParentFile()) {
                // The first failure returns false at once, and directories changed before it keep
                // their new permission.
                ret = FileUtils.setExecutable(file, true, false);
                if (!ret) {
                    return false;
                }
            }
            if (ret) {
                // Only the leaf libs directory is made readable. Its parents get only the
                // executable bit.
                FileUtils.setReadable(fileEx, true, false);
            }
        }

        return ret;
    }

    // Get real path of data directory
    private static String getDataPath(Context context) {
        File file = context.getFilesDir();
        if (file != null) {
        	return file.getParent();
        }else {
        	// When getFilesDir returns null, the conventional data path is built from the package
        	// name.
        	return "/data/data/" + context.getPackageName() + "/";
        }
    }

    public static String getDownloadLibPathForPkg(Context context, String pkgName) {
    	try {
			// CONTEXT_IGNORE_SECURITY allows a context to be created for another package. Any
			// failure, such as a missing package, gives null.
			Context c = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
			if (c != null) {
				return getDownloadLibPath(c);
			}
		} catch (Throwable t) {
		}
		return null;
    }

    // Get path of download lib
    public static String getDownloadLibPath(Context context) {
        String str = getFilesPath(context);
        // The result ends with a slash, so callers append file names directly, for example
        // .../files/zeus/libs/ver.dat.
        return str != null ? str + "/zeus/libs/" : null;
    }

    // Get real path of files directory
    private static String getFilesPath(Context context) {
        File file = context.getFilesDir();
        if (file != null) {
        	return file.getAbsolutePath();
        }else {
        	return "/data/data/" + context.getPackageName() + "/files/";
        }
    }

    // Get path of lib dir in zeus engine
    public static String getPrebuiltLibPath(Context context, String thirdPkgName) {
    	try {
	        ApplicationInfo ai = getZeusEngineAppInfo(context, thirdPkgName);
	        if (ai != null) {
	        	// The lib folder under the package's data directory. Any exception is logged and
	        	// gives null.
	        	return ai.dataDir + "/lib/";
	        }else {
	        	LogUtils.e(TAG, "[W]getZeusEngineAppInfo is NULL");
	        }
    	}catch(Exception t) {
    		LogUtils.e(TAG, "[W]Exception t happened, t = " + t.toString());
    	}

        return null;
    }

    public static String getDexOptPath(Context context) {
        // Optimized dex output goes to the same directory as the downloaded libs.
        return getDownloadLibPath(context);
    }

    public static void removeDexOptFile(Context ctx) {
        // The last four characters, the length of ".dex", are replaced. So
        // ".../zeus/libs/com.baidu.zeus.jar" becomes ".../zeus/libs/com.baidu.zeus.dex", which is
        // the file deleted.
        String dex = getDexOptPath(ctx) + "com.baidu.zeus.jar";
        FileUtils.remove(dex.substring(0, dex.length() - DEX_FILE_SUBFIX.length()) + DEX_FILE_SUBFIX);
    }

    // Create ver.dat with data in it
    public static synchronized void createVerFile(Context context, String verName, String verCode) {
        FileOutputStream os = null;
        String verFile = getVerFilePath(context);
        boolean bSuc = false;

        try {
            if (verFile != null) {
               // Writes the name, the separator byte and then the code, with no newline. For
               // example, "1.0" and "42" give the contents 1.0-42. Opening the stream truncates
               // any earlier contents.
               os = new FileOutputStream(verFile);
               os.write(verName.getBytes(), 0, verName.length());
               os.write(UtilsZeus.VER_TYPE_SEPARATOR);
               os.write(verCode.getBytes(), 0, verCode.length());
               FileUtils.setReadable(new File(verFile), true, false);
           }
           // bSuc becomes true only after every write succeeds. Any throwable leaves it false,
           // which triggers removal of the version file below.
           bSuc = true;
       } catch (Throwable t) {
       } finally {
           // Close stream anyway
           if (os != null) {
               try {
                   os.close();
               } catch (Throwable t) {
               }
           }
       }

        if (!bSuc) {
            // Create file failed. Get ready for retry by removing version file.
            removeVerFile(context);
        }
    }

    // Get path of ver.dat
    public static String getVerFilePath(Context context) {
        String str = getDownloadLibPath(context);
        return (str != null) ? str + "ver.dat" : null;
    }

    // Remove ver.dat
    public static synchronized void removeVerFile(Context context) {
        String verFile = getVerFilePath(context);
        if (verFile != null) {
            File file = new File(verFile);
            // The result of delete is ignored, so a file that is already missing is not treated as
            // an error.
            file.delete();
        }
    }

    public static synchronized String readDataFromVerFile(Context context, String thirdPkgName) {
        String data = null;
        FileInputStream is = null;

        try {
            // The path is resolved in the other package's context, so that package's files
            // directory is read, not the caller's.
            Context c = context.createPackageContext(thirdPkgName, Context.CONTEXT_IGNORE_SECURITY);
            String verFile = getVerFilePath(c);

            if (verFile != null) {
                File file = new File(verFile);
                // File.length gives 0 for an empty or missing file. That case skips reading and
                // returns null.
                int len = (int) file.length();
                if (len > 0) {
                    is = new FileInputStream(verFile);
                    byte[] buffer = new byte[len];

                    is.read(buffer);

                    // The bytes are decoded with the platform default charset.
                    data = new String(buffer);
                }
            }
        } catch (Throwable t) {
        } finally {
            // Close stream anyway
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {
                }
            }
        }

        // null means either no readable ver.dat or a failure that was caught and swallowed.
        return data;
    }

    // Collect zeus engines shared by other packages
    public static CompatZeusEngineGroup getAvailableZeusEngine(Context context) {
        CompatZeusEngineGroup group = new CompatZeusEngineGroup();
        String verData = null;
        Intent intent = new Intent("com.baidu.webkit.sdk.intent.action.share");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category for the share
        // action. Each match is a candidate package that shares an engine.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (infos != null) {
            Iterator<ResolveInfo> it = infos.iterator();

            while (it.hasNext()) {
                ResolveInfo info = it.next();
                // Filter own package
                if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                    // read version from ver.dat for each package
                    verData = readDataFromVerFile(context, info.activityInfo.packageName);
                    if (verData != null) {
                        // The first separator splits the data, so "1.0-42" gives name "1.0" and
                        // code "42". A separator at position 0 means an empty name, and -1 means
                        // no separator; both fail the check below and are skipped.
                        int separatorPos = verData.indexOf(UtilsZeus.VER_TYPE_SEPARATOR);
                        if (separatorPos > 0) {
                            String verName = verData.substring(0, separatorPos);
                            String verCode = verData.substring(separatorPos + 1);

                            // valid data found
                            if (verName != null && verCode != null) {
                                group.addNew(context, verName, verCode, info);
                            }
                        }
                    }
                }
            }
        }
        return group;
    }

    public static boolean privateZeusEngineLoaded(Context context) {
        // True only when the current engine is Zeus and the calling app is itself the engine
        // package.
        return BWebKitFactory.getCurEngine() == BWebKitFactory.ENGINE_ZEUS &&
                context.getPackageName().equals(ZeusConstants.getEnginePkgName());
    }
}
