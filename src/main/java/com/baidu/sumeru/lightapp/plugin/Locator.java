/*
 * Builds filesystem paths for plugin files: workshop folders holding the APK, manifest, js, so and
 * data entries, a private folder, and a dex output folder, each keyed by plugin name and a version
 * folder name. Paths are rooted at pluginRootDir, which init sets once, or at a per-package
 * workshop folder for built-in plugins. When a Meta has no version, the newest compatible
 * "version-versionCode" folder is chosen by scanning the plugin's folder, checking each code with
 * PluginGuard and comparing four-part versions. joinPath glues all pieces with single slashes.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.content.Context;
import android.util.Pair;

import com.baidu.sumeru.lightapp.GlobalConstants;

import java.io.File;

public class Locator {
	private static String pluginRootDir = null;
	/**
	 * A null version means unresolved, and the path getters then pick the newest compatible
	 * folder. hashCode, equals and compareTo dereference version, so they need it set.
	 */
	public static class Meta implements java.lang.Comparable<Meta> {
		private String name = null;
		private String version = null;
		public Meta(String name) {
			this.name = name;
			this.version = 
					findCompatibleVersion(
							joinPath(resolveBaseDir(name), name),
							GlobalConstants.VERSION_CODE_PLG
					);
		}
		public Meta(String name, String version) {
			this.name = name;
			this.version = version;
		}
		public String getName() {
			return name;
		}
		public String getVersion() {
			return version;
		}
		/**
		 * Only the two-argument constructor can produce false, since the one-argument form always
		 * sets a version.
		 */
		public boolean isPrecise() {
			if(null == version)
				return false;
			return true;
		}
		
		@Override
		public int hashCode() {
			return name.hashCode() + version.hashCode();
		}
		
		@Override
		public boolean equals(Object o) {
			if(this != o) {
				if(o instanceof Meta == false)
					return false;
				Meta m = (Meta)o;
				if(!(this.name.equals(m.name) && this.version.equals(m.version)))
					return false;
			}
			return true;
		}
		
		@Override
		public int compareTo(Meta another) {
			return this.version.compareTo(another.version);
		}
	}

	public static Meta getFreshMeta(String pluginName) {
		return new Meta(
				pluginName,
				findCompatibleVersion(
						joinPath(resolveBaseDir(pluginName), pluginName),
						GlobalConstants.VERSION_CODE_PLG));
	}
	
	public static String getFreshVersion(String pluginName) {
		return findCompatibleVersion(
				joinPath(resolveBaseDir(pluginName), pluginName),
				GlobalConstants.VERSION_CODE_PLG);
	}

	// ===================================== workshop start
	// =====================================
	private static String getWorkshopRoot(String lightToolsPackageName) {
		return buildWorkshopDir(lightToolsPackageName);
	}
	
	/**
	 * Built-in plugins live under the built-in client package's workshop; all others under
	 * pluginRootDir, which is null until init runs and is then skipped by joinPath.
	 */
	private static String resolveBaseDir(String pluginName) {
		return PluginClient.isBuiltinPlugin(pluginName) ?
				buildWorkshopDir(GlobalConstants.getBuiltinPkgNameInClient()) :
				pluginRootDir;
	}

	private static String buildWorkshopDir(String baseRoot) {
		return joinPath(
				GlobalConstants.RUNTIME_ROOT_PATH,
				baseRoot,
				"workshop/plugins");
	}
	
	/**
	 * Only the first call has effect. A versioned client config gives
	 * RUNTIME_ROOT_PATH/version-<versionName>/workshop/plugins; otherwise the app package name
	 * takes the place of the version part.
	 */
	public static void init(Context context) {
		if(null == pluginRootDir) {
			PluginClient.ClientConfig config = PluginServiceUtils.resolveServiceInfo(context);
			String baseRoot = (null != config && config.isVersioned) ? "version-"
					+ config.versionInfo.versionName : context.getPackageName();
			pluginRootDir = joinPath(GlobalConstants.RUNTIME_ROOT_PATH, baseRoot ,"workshop/plugins");
		}
	}

	public static String getNuwaJsFilePath() {
		return joinPath(
				pluginRootDir, 
				GlobalConstants.NUWAJS_FILE_NAME);
	}
	
	// ===================================== workshop apk
	// =====================================
	public static String getWorkshopPath(Meta meta) {
		// Creates the plugin's name folder as a side effect of computing the path.
		ensureDir(joinPath(resolveBaseDir(meta.name), meta.name));
		
		if(meta.version == null) {
			return buildWorkshopPathByName(meta.name);
		}
		return joinPath(resolveBaseDir(meta.name), meta.name, meta.version, "/");
	}
	
	public static String getWorkshopPath(Meta meta, String lightToolsPackageName){
		// Same as the one-argument form, but rooted at the workshop of the given package rather
		// than resolveBaseDir.
		ensureDir(joinPath(buildWorkshopDir(lightToolsPackageName), meta.name));
		
		if(meta.version == null) {
			return buildFreshWorkshopPath(meta.name, lightToolsPackageName);
		}
		return joinPath(buildWorkshopDir(lightToolsPackageName), meta.name, meta.version, "/");
	}

	private static String buildWorkshopPathByName(String name) {
		String path = resolveBaseDir(name);
		System.out.println("getFreshWorkshopPath  pluginName: " + name
				+ ", path: " + path);
		String version = findCompatibleVersion(
				joinPath(path, name),
				GlobalConstants.VERSION_CODE_PLG);
		path = joinPath(path, name, version, "/");
		return path;
	}

	private static String buildFreshWorkshopPath(String pluginName, String lightToolsPackageName) {
		String path = buildWorkshopDir(lightToolsPackageName);
		System.out.println("getFreshWorkshopPath  pluginName: " + pluginName
				+ ", path: " + path);
		String version = findCompatibleVersion(
				joinPath(path, pluginName),
				GlobalConstants.VERSION_CODE_PLG);
		path = joinPath(path, pluginName, version, "/");
		return path;
	}

	private static String getApkPath(String name, String version) {
		return getApkPath(new Meta(name, version));
	}

	public static String getApkPath(Meta meta) {
		return joinPath(getWorkshopPath(meta), meta.name + ".apk");
	}

	// ===================================== workshop manifest
	// =====================================
	public static String getManifestPath(Meta meta) {
		return joinPath(getWorkshopPath(meta), "manifest.xml");
	}

	// ===================================== workshop js
	// =====================================
	public static String getJsDirPath(Meta meta) {
		return joinPath(getWorkshopPath(meta), "js/");
	}

	// ===================================== workshop ws so
	// =====================================
	public static String getWsNativeLibDirPath(Meta meta) {
		return joinPath(getWorkshopPath(meta), "so/");
	}

	// ===================================== workshop data
	// =====================================
	public static String getDataDirPath(Meta meta) {
		// TODO can't guarantee absolute existing
		return joinPath(getWorkshopPath(meta), "data/");
	}

	// ===================================== workshop end
	// =====================================

	// ===================================== private start
	// =====================================

	private static String privateDir;

	/**
	 * Stores the private root and creates it; getPrivateDirPath and buildPrivateWorkshopPath read
	 * it.
	 */
	public static void setPrivateDir(String privateDir) {
		Locator.privateDir = privateDir;
		ensureDir(privateDir);
	}

	// ===================================== private plugin dir
	// =====================================

	public static String getPrivateDirPath(Meta meta) {
		if(meta.version == null) {
			return buildPrivateWorkshopPath(meta.name);
		}
		return joinPath(privateDir, meta.name, meta.version, "/");
	}

	public static String getNativeLibDirPath(Meta meta) {
		return joinPath(getPrivateDirPath(meta), "so/");
	}
	
	public static String getOdexFilePath(Context context, Meta meta) {
		// Uses meta.version as is; a null version is skipped by joinPath, leaving the dex folder
		// plus the name.
		return joinPath(
				context.getDir("dex", 0).toString(),
				meta.name, meta.version, "/");
	}
	// ===================================== private private and so
	// =====================================

	private static String buildPrivateWorkshopPath(String name) {
		// The version is resolved under privateDir on its own, so private and workshop paths can
		// resolve to different versions.
		return joinPath(privateDir, name, findCompatibleVersion(joinPath(privateDir, name),
				GlobalConstants.VERSION_CODE_PLG), "/");
	}

	// 返回的格式为:4.1.6.2-1.0.0.0
	private static String findCompatibleVersion(String pluginIdPath,String pluginVersionCode) {
		String maxNeedVersion = "0.0.0.0";
		String needVersion = "0.0.0.0" + "-" + "0.0.0.0";
		File pluginIdPathFile = new File(pluginIdPath);
		if (pluginIdPathFile.exists()) {
			File[] files = pluginIdPathFile.listFiles();
			// listFiles gives no fixed order, so among equal versions the first one listed is
			// kept.
			int length = files.length;
			for (int i = 0; i < length; i++) {
				File tempFile = files[i];
				String versionStr = tempFile.getName();
				Pair<String, String> nameVersionPair = splitNameVersion(versionStr);
				if (nameVersionPair != null) {
					String version = nameVersionPair.first;

					String newCurrentVersionCode = nameVersionPair.second;
					boolean result = PluginGuard.getInstance()
							.checkPluginVersionCodeCompatibility(
									pluginVersionCode,
									newCurrentVersionCode);
					if (result == true) {
						int compareResult = compareVersions(version,
								maxNeedVersion);
						if (compareResult > 0) {
							needVersion = versionStr;
							maxNeedVersion = version;
						}
					}
				}
			}
		}
		return needVersion;
	}

	/**
	 * Splits on every "-" and keeps only the first two pieces; a name without "-" returns null and
	 * is skipped by the caller.
	 */
	private static Pair<String, String> splitNameVersion(String pluginCompletePath) {
		if (pluginCompletePath.indexOf("-") == -1)
			return null;
		String[] values = pluginCompletePath.split("-");
		return new Pair<String, String>(values[0], values[1]);
	}

	/**
	 * Compares four dot-separated numeric fields from left to right. If either side lacks four
	 * fields the result is 0. A parse failure leaves that field, and any not yet parsed, at 0.
	 */
	private static int compareVersions(String version1, String version2) {
		int i;
		int result = 0;

		String[] strVer1 = version1.split("\\.", 4);
		String[] strVer2 = version2.split("\\.", 4);

		if (strVer1.length == 4 && strVer2.length == 4) {
			for (i = 0; i < 4; i++) {
				long ver1 = 0;
				long ver2 = 0;
				try {
					ver1 = Long.parseLong(strVer1[i]);
					ver2 = Long.parseLong(strVer2[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (ver1 > ver2) {
					result = 1;
					break;
				} else if (ver1 < ver2) {
					result = -1;
					break;
				}
			}
		} else {
			result = 0;
		}

		return result;
	}

	/**
	 * Returns dir whether or not creation succeeded.
	 */
	private static String ensureDir(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	// file path join
	private static String joinPath(String... paths) {
		// Starts with "/", strips one leading slash from each piece, skips nulls, adds "/" after
		// any non-empty piece lacking one, then drops the final character. E.g. ("/a/", "b", null,
		// "/") gives "/a/b"; with no non-empty pieces the result is "".
		StringBuilder builder = new StringBuilder();
		builder.append('/');
		for (String path : paths) {
			if (path == null)
				continue;
			if (path != null && path.length() > 0 && '/' == path.charAt(0))
				path = path.substring(1);
			builder.append(path);
			if (path.length() > 0 && '/' != path.charAt(path.length() - 1))
				builder.append('/');
		}
		if (builder.length() > 0)
			builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}
}
