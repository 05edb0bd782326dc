/*
 * Installs a downloaded plugin package. It finds a file in the download directory named after the
 * plugin plus a dash and takes the version from that file name. It unzips the package into a .new_
 * directory under the store directory and checks the unpacked .plg file with PluginGuard. It then
 * renames that directory to the final versioned directory. process returns the version on success,
 * or null when no file matches, the name yields no version, or unzipping or the check fails.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.text.TextUtils;

import com.baidu.sumeru.lightapp.sdk.LogUtils;
import com.baidu.sumeru.lightapp.sdk.ZipUtils;

import java.io.File;
import java.io.IOException;

public class PluginPreprocessor {

	private static PluginPreprocessor instance = null;

	private PluginPreprocessor() {
	}

	/**
	 * Creates the single instance lazily, locking on the class so that concurrent first calls
	 * build only one.
	 */
	public static PluginPreprocessor getInstance() {
		if (null == instance) {
			synchronized (PluginPreprocessor.class) {
				if (null == instance) {
					instance = new PluginPreprocessor();
				}
			}
		}
		return instance;
	}

	private Object lock = new Object();

	// pluginName 需要解压 校验 并安装插件
	// 返回插件版本号
	public String process(String pluginName) {
		String ret = null;

		String pgkDirPath = PluginServiceUtils.getPluginDownloadDirPath();
		File pgkDir = new File(pgkDirPath);
		if (!pgkDir.exists() || !pgkDir.isDirectory()) {
			return ret;
		}

		String[] pkgFileList = pgkDir.list();
		if (pkgFileList == null) {
			return ret;
		}

		for (int index = 0; index < pkgFileList.length; ++index) {
			String pluginFileName = pkgFileList[index];
			// Prefix match on the raw directory listing. The first listed file that starts with
			// pluginName followed by "-" is used, and the listing order is not sorted here.
			if (pluginFileName.startsWith(pluginName + "-")) {
				// For "maps-1.2.zip" the version is "1.2". An empty or missing version ends the
				// whole call with null instead of trying other files.
				String version = PluginPreprocessor.extractVersion(pluginFileName);
				if (TextUtils.isEmpty(version)) {
					return ret;
				}

				String pluginSrcFullPath = pgkDirPath + "/" + pluginFileName;
				String pluginTmpUnzipDir = PluginPreprocessor
						.getTempUnzipDirPath(pluginName, version);
				String pluginRtUnzipDir = PluginPreprocessor.getPluginDirPath(
						pluginName, version);

				try {
					ZipUtils.unzip(pluginSrcFullPath, pluginTmpUnzipDir);

					String pluginTmpFullPath = PluginPreprocessor.getTempPluginFilePath(pluginName, version);
					// The check runs on the temporary copy, so a failing package throws
					// CheckFailedException before the versioned directory is touched, and process
					// returns null.
					PluginGuard.getInstance().check(pluginTmpFullPath);

					String pluginRtFullPath = PluginPreprocessor
							.getPluginFilePath(pluginName, version);

					File tmpUnzipDir = new File(pluginTmpUnzipDir);
					File rtUnzipDir = new File(pluginRtUnzipDir);
					if (rtUnzipDir.exists()) {
						rtUnzipDir.delete();
					}

					tmpUnzipDir.renameTo(rtUnzipDir);

					ret = version;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (PluginGuard.CheckFailedException e) {
					e.printStackTrace();
				}

				// only the first matching package is handled
				return ret;
			}
		}

		return ret;

	}

	/**
	 * Takes the text between the first '-' and the last '.', so "maps-1.2.zip" gives "1.2". It
	 * logs and returns null when either character is missing.
	 */
	private static String extractVersion(String pluginFileName) {
		String version = null;
		int start = pluginFileName.indexOf("-");
		int end = pluginFileName.lastIndexOf(".");
		if (start == -1 || end == -1) {
			LogUtils.e("bad plgFileName %s", pluginFileName);
		} else {
			version = pluginFileName.substring(start + 1, end);
		}
		return version;
	}

	/**
	 * For maps and 1.2 this is <store>/maps/.new_1.2, beside the final <store>/maps/1.2 built by
	 * getPluginDirPath.
	 */
	private static String getTempUnzipDirPath(String pluginName,
			String pluginVersion) {
		return PluginServiceUtils.getPluginStoreDirPath() + "/" + pluginName
				+ "/.new_" + pluginVersion;
	}

	private static String getPluginDirPath(String pluginName,
			String pluginVersion) {
		return PluginServiceUtils.getPluginStoreDirPath() + "/" + pluginName
				+ "/" + pluginVersion;
	}

	private static String getTempPluginFilePath(String pluginName,
			String pluginVersion) {
		return PluginPreprocessor.getTempUnzipDirPath(pluginName, pluginVersion)
				+ "/" + pluginName + ".plg";
	}

	private static String getPluginFilePath(String pluginName,
			String pluginVersion) {
		return PluginPreprocessor.getPluginDirPath(pluginName, pluginVersion)
				+ "/" + pluginName + ".plg";
	}
}
