/*
 * Controls a native crash dumper through a lazily created singleton held in NativeDumperHolder.
 * Each guarded operation first checks that it runs in the same process that initialized the class,
 * so a forked child cannot install, uninstall, change the log path or record addresses.
 * recordLibraryBaseAddr scans the process memory map and stores each tracked library's start
 * address as a native option keyed by the library name.
 */
package com.baidu.dumper;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class Dumper {

	/**
	 * Names of the libraries whose load addresses are recorded; the static block chooses the last
	 * name's suffix from the API level.
	 */
	private static final List<String> LIBRARIES = new ArrayList<String>(4);
	/**
	 * Process id captured at class initialization; checkProcess compares it with the current id.
	 */
	private static final int PPID = android.os.Process.myPid();

	private boolean isInstall;

	static {
		String sdkVersion = "";

		// Maps the API level to a suffix; e.g. level 19 gives "44" and the name
		// libZeusPlatformImpl44.so. Levels not listed keep the initial value of sdkVersion.
		switch (Build.VERSION.SDK_INT) {
		case Build.VERSION_CODES.GINGERBREAD: /* 9 */
		case Build.VERSION_CODES.GINGERBREAD_MR1: /* 10 */
			sdkVersion = "23";
			break;
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH: /* 14 */
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1: /* 15 */
			sdkVersion = "40";
			break;
		case Build.VERSION_CODES.JELLY_BEAN: /* 16 */
			sdkVersion = "41";
			break;
		case Build.VERSION_CODES.JELLY_BEAN_MR1: /* 17 */
			sdkVersion = "42";
			break;
		case Build.VERSION_CODES.JELLY_BEAN_MR2: /* 18 */
			sdkVersion = "43";
			break;
		case Build.VERSION_CODES.KITKAT: /* 19 */
			sdkVersion = "44";
			break;
		}

		LIBRARIES.add("libzeus.so");
		LIBRARIES.add("libZeusPlatform.so");
		LIBRARIES.add("libbaidujni.so");
		LIBRARIES.add("libZeusPlatformImpl" + sdkVersion + ".so");
	}

	private static boolean checkProcess() {
		return PPID == android.os.Process.myPid();
	}

	public static Dumper getInstance() {
		return NativeDumperHolder.mInstance;
	}

	private Dumper() {
		isInstall = false;
	}

	public boolean install() {
		if (!checkProcess()) {
			return false;
		}
		nativeInstall();
		// Install counts as successful only if the pid still matches after the native call, and
		// uninstall calls native code only after such a success.
		isInstall = checkProcess();
		return isInstall;
	}

	public void uninstall() {
		if (checkProcess()) {
			if (isInstall) {
				nativeUninstall();
			}
		}
	}

	public void setRequireLogPath(String path) {
		if (checkProcess()) {
			File mPath = new File(path);
			// The native path is set only if the directory already exists or could be created.
			if (!mPath.exists()) {
				if (mPath.mkdirs()) {
					nativeSetRequireLogPath(path);
				}
			} else {
				nativeSetRequireLogPath(path);
			}
		}
	}

	@SuppressWarnings("resource")
	public void recordLibraryBaseAddr() {
		if (checkProcess()) {
			StringBuilder procFile = new StringBuilder("proc/");
			procFile.append(android.os.Process.myPid()).append("/maps");

			BufferedReader proc = null;
			// Works on a copy so that each matched name can be removed. This keeps only the first
			// mapping per library and ends the scan once all are found.
			List<String> libraries = new ArrayList<String>(Dumper.LIBRARIES);

			try {
				proc = new BufferedReader(new FileReader(procFile.toString()));
				String line = null;

				while ((line = proc.readLine()) != null) {
					if (libraries.isEmpty()) {
						break;
					}
					for (int i = 0; i < libraries.size(); ++i) {
						if (line.endsWith(libraries.get(i))) {
							// Each maps line starts with "start-end", so the text before the first
							// '-' is the start address; e.g. "4000a000-4010c000 r-xp ...
							// libzeus.so" stores "4000a000" under "libzeus.so".
							String value = line.split("-")[0];
							addOption(libraries.get(i), value);
							libraries.remove(i);
							break;
						}
					}
				}

				proc.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (proc != null) {
						proc.close();
					}
				} catch (Exception e2) {
				}
			}
		}
	}

	private native void crash();

	private native void nativeInstall();

	private native void nativeUninstall();

	private native void nativeSetRequireLogPath(String path);

	public native void setRequireLogName(String name);

	public native void setRequireHostUrl(String url);

	public native boolean addOption(String key, String value);

	public native boolean remOption(String key);

	public native String getOption(String key);

	public native void clearOptions();

	private static class NativeDumperHolder {
		static final Dumper mInstance = new Dumper();
	}

}
