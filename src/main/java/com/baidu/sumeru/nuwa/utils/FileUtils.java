/*
 * Copies files and directory trees, reads text from files and app assets, writes an asset out to a
 * file, deletes a directory tree and compares two directory trees by structure. All members are
 * static and keep no state between calls. createDirAndCopyTo walks the source recursively and
 * hands each regular file to copyFile. deleteDirectory works without recursion, using an explicit
 * stack. Most methods print I/O errors and return normally instead of throwing them.
 */
package com.baidu.sumeru.nuwa.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

/**
 * Utility methods related to the file systems. I.e. Create directories and
 * copies files
 */
public class FileUtils {

	/** 创建目录，将各种文件（注意是所有文件也就是说包括目录以及文件夹）copy到新的目录里面去 */
	static public void createDirAndCopyTo(String srcPath, String desPath) {
		try {
			File srcFile = new File(srcPath);

			// A missing source does nothing. A destination that exists as a regular file also
			// returns silently.
			if (srcFile.exists()) {
				//如果这个目录不存在则创建这个目录
				File desFile = new File(desPath);
				if (!desFile.exists()) {
					desFile.mkdirs();
				} else if (!desFile.isDirectory()) {
					return;
				}

				//如果是文件直接进行文件的拷贝，否则递归拷贝目录下的内容
				if (srcFile.isFile()) {
					// A file lands inside desPath under its own name, e.g. /s/a.txt with desPath
					// /d becomes /d/a.txt.
					copyFile(srcPath, desPath + "/" + srcFile.getName());
				} else {
					// Each child is copied into desPath/dirName, so the source directory is
					// recreated under desPath: /s/b holding c.txt with desPath /d yields
					// /d/b/c.txt. An empty source directory gets no copy, because listFiles
					// returns no children and no recursive call creates it.
					String dirName = srcFile.getName();
					File[] files = srcFile.listFiles();
					for (File temp : files) {
						createDirAndCopyTo((temp.getAbsolutePath()), desPath
								+ "/" + dirName);
					}
				}
			}
		} catch (Exception e) {
			// A failure in one child is caught inside that child's own recursive call, so its
			// siblings are still copied.
			e.printStackTrace();
		}
	}

	/** copy文件 */
	private static void copyFile(String filePath, String objectFilePath)
			throws IOException {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int byteread = 0;
			byte[] buffer = new byte[1024];
			inStream = new FileInputStream(filePath); //读入原文件

			fs = new FileOutputStream(objectFilePath);
			// Copies in 1 KB chunks until read returns -1 at end of stream. Any existing target is
			// overwritten.
			while ((byteread = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, byteread);
			}
			fs.flush();
		} catch (IOException e) {
			// Rethrown so the caller's catch reports it. The finally block still closes both
			// streams, output first, and ignores errors from close.
			throw e;
		} finally {
			try {
				if (fs != null) {
					fs.close();
					fs = null;
				}
			} catch (Throwable e) {
			}

			try {
				if (inStream != null) {
					inStream.close();
					inStream = null;
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Return the file name without extension.
	 * @return filename without ext.
	 */
	public static String getFileNameNoExt(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			//Use lastIndexOf in order to handle filenames with two or more dots like .tar.gz.
			int dot = filename.lastIndexOf('.');
			// Uses the last dot, so "a.tar.gz" gives "a.tar" and ".rc" gives "". A name without a
			// dot, an empty name and null are returned as given.
			if ((dot > -1) && (dot < (filename.length())))
				return filename.substring(0, dot);
		}

		return filename;
	}

	/**
	 * Read the text file from the file system
	 * 
	 * @param fileName
	 * @return String The text content of the file
	 */
	public static String readFile(String fileName) {
		return readFile(new File(fileName));
	}

	/**
	 * Read the text file from the file
	 * 
	 * @param file
	 *            source file
	 * @return String The text content of the file
	 */
	public static String readFile(File file) {
		String content = null;
		// Returns null for a missing path or a directory.
		if (file.exists() && file.isFile()) {
			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new FileReader(file));
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					// Line breaks are normalised to "\n", and a "\n" follows every line, including
					// the last. The file is decoded with the platform default charset.
					stringBuffer.append(line + "\n");
				}
			} catch (IOException ioe) {
				// After a read error the text read so far is still returned.
				ioe.printStackTrace();
			} finally {
				try {
					if (bufferedReader != null)
						bufferedReader.close();
				} catch (Throwable e) {
				}
			}

			content = stringBuffer.toString();
		}
		return content;
	}

	/**
	 * Copy asset file to the file system
	 * 
	 * @param context
	 *            application context
	 * @param assetFileName
	 *            asset file name
	 * @param desFile
	 *            the destination file
	 * 
	 */
	@SuppressLint("NewApi")
	public static void dumpAsset(Context context, String assetFileName,
			File desFile) {
		FileOutputStream out = null;
		InputStream in = null;
		try {
			File dir = desFile.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// In the first place, should set the file as writable,
			//otherwise, no permission to write the content
			if (Build.VERSION.SDK_INT > 8) {
				desFile.setWritable(true);
			}

			in = context.getAssets().open(assetFileName);
			// Truncates or creates desFile, then copies the asset in 1 KB chunks.
			out = new FileOutputStream(desFile);

			int byteread = 0;
			byte[] buffer = new byte[1024];

			while ((byteread = in.read(buffer)) > 0) {
				out.write(buffer, 0, byteread);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Throwable e) {
			}

			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * Get asset file contents
	 *
	 * @param context
	 *            application context
	 * @param fileName
	 *            asset file name
	 *
	 */
	public static String getFromAssets(Context context, String fileName) {
		StringBuffer sb = new StringBuffer();
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			// On any failure, including a missing asset, the text gathered so far is returned,
			// possibly "".
			isr = new InputStreamReader(context.getAssets().open(fileName));
			br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				// Lines are joined with no separator, so "a\nb" comes back as "ab".
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null)
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return sb.toString();
	}

	/** 删除目录下面所有文件 */
	public synchronized static boolean deleteDirectory(String sPath) {
		Stack<String> dirs = new Stack<String>();
		if (sPath != null) {
			dirs.push(sPath);
		} else {
			return false;
		}

		while (dirs.size() > 0) {
			String dir = dirs.pop();
			File f = new File(dir);
			if (f.isDirectory()) {
				String[] temp = f.list();
				if (temp != null && temp.length > 0) {
					// A non-empty directory is pushed back beneath its children, so it is popped
					// again only after they are gone. For /d holding f, the pops run /d, then
					// /d/f, which is deleted, then /d, which is now empty and is deleted.
					dirs.push(dir);
					String base_dir = dir + "/";
					for (String child : f.list()) {
						dirs.push(base_dir + child);
					}
				} else {
					//先重命名成一个不常用的名字再删除
					File tmpDir = new File(f.getAbsolutePath()
							+ System.currentTimeMillis());
					// The rename target is the absolute path with the current millis appended,
					// e.g. /d/f becomes /d/f123. If the rename fails, deleting that name fails and
					// the method returns false. A path that does not exist also fails this way.
					f.renameTo(tmpDir);
					if (!tmpDir.delete()) {
						return false;
					}
				}
			} else {
				File tmpDir = new File(f.getAbsolutePath()
						+ System.currentTimeMillis());
				f.renameTo(tmpDir);
				if (!tmpDir.delete()) {
					return false;
				}
			}
		}

		return true;
	}

	public static boolean compareDir(File fileA, File fileB) {
		if (fileA == null || fileB == null || !fileA.isDirectory()
				|| !fileB.isDirectory()) {
			return false;
		}

		File fileAChildren[] = fileA.listFiles();
		File fileBChildren[] = fileB.listFiles();

		// Children are matched by their position in the listFiles order, not looked up by name.
		if (fileAChildren.length != fileBChildren.length) {
			return false;
		}

		int i = 0;
		for (int length = fileAChildren.length; i < length; i++) {
			// A pair matches when the names are equal and both are files, or both are directories
			// whose subtrees match recursively. File contents and sizes are never compared.
			if (fileAChildren[i].getName().equals(
					fileBChildren[i].getName())
					&& ((fileAChildren[i].isFile() && fileBChildren[i].isFile())
					|| (fileAChildren[i].isDirectory()
							&& fileBChildren[i].isDirectory() && compareDir(
							fileAChildren[i], fileBChildren[i])))) {
				continue;
			}

			break;
		}

		// Reaching the end means every pair matched, so two empty directories compare equal.
		return i == fileAChildren.length;
	}

	private static String getFileName(String filePath) {
		//去掉路径最后的 "/"
		if (filePath.endsWith("/")) {
			filePath = filePath.substring(0, filePath.length() - 1);
		}

		// "/a/b/" gives "b". A path with no "/" is returned whole.
		return filePath.substring(filePath.lastIndexOf("/") + 1);
	}

	private static String getParentDir(String filePath) {
		//去掉路径最后的 "/"
		if (filePath.endsWith("/")) {
			filePath = filePath.substring(0, filePath.length() - 1);
		}

		// Keeps the trailing slash: "/a/b/" gives "/a/". A path with no "/" gives "".
		return filePath.substring(0, filePath.lastIndexOf("/") + 1);
	}

	private static String getSwapFileName(String filePath) {
		// Wraps the whole string it is given, so "x" gives ".x.swp" and "dir/x" gives
		// ".dir/x.swp".
		return "." + filePath + ".swp";
	}
}
