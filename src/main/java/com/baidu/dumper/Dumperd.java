/*
 * Finds crash dump files ending in .bdmp and processes each one on a background thread. Each file
 * is read and RSA-encrypted with a fixed public key. The ciphertext is then gzipped, a copy is
 * written to external storage, and the result is sent by HTTP POST. A file is deleted only after
 * its upload gets a 2xx response. uploadCrashLog scans a directory and reports whether a worker
 * was started, while process handles one path and then kills the current process. The helpers
 * return null or false on failure instead of throwing, and each stage stops the chain when the one
 * before it returned null.
 */
package com.baidu.dumper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Dumperd {

	private static final int BUFF_SIZE = 1024 /* 1k */* 4 /* 4k */;
	/**
	 * Public RSA key parts that doEncrypt turns into a key on every call; only the public half is
	 * present, so this class can encrypt but not decrypt.
	 */
	private static final BigInteger modulus = new BigInteger(
			"126308386667406853"
					+ "439117679735762967804936094012743055285563904541028142720131974611"
					+ "871825795907748380648922309648672370556155234487562503748224182637"
					+ "318721297503966941431161661032458608540071220344958828985715683055"
					+ "216844263227959355067039519243686554978141189662480604442889926562"
					+ "273220614461023867322000341");
	private static final BigInteger exponent = new BigInteger("65537");
	private static final boolean SAVE_FILE_TO_SDCARD = true;

	/**
	 * Selects dump files by their .bdmp suffix for uploadCrashLog.
	 */
	private static final FilenameFilter dumperSelector = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(".bdmp");
		}
	};

	/**
	 * Always reports the file as ready for upload.
	 * 
	 * @param file
	 * @return
	 */
	private static boolean doDumpStack(String file) {
		// Every file therefore takes the upload path in MyRunner; the else branch that removes a
		// file without sending it runs only if this returns false.
		return true;
	}

	/**
	 * RSA加密
	 * 
	 * @param source
	 * @return
	 */
	private static byte[] doEncrypt(byte[] source) {
		// Stays null when source is null or any key or cipher step throws, which MyRunner treats
		// as a reason to skip the file and keep it.
		byte[] data = null;

		try {
			if (source != null) {
				RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus,
						exponent);
				KeyFactory kf = KeyFactory.getInstance("RSA");
				PublicKey publicKey = kf.generatePublic(keySpec);

				RSAEncrypter encrypt = new RSAEncrypter(publicKey);

				data = encrypt.encrypt(source);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	private static byte[] doCompress(byte[] data) {
		byte[] output = null;

		if (data == null) {
			return output;
		}

		// The whole input is copied through a 4 KB buffer into the gzip stream; gos must be closed
		// before toByteArray so the gzip trailer lands in baos.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = null;
		GZIPOutputStream gos = null;
		byte[] buffer = new byte[BUFF_SIZE];
		int count = -1;

		try {
			is = new ByteArrayInputStream(data);
			gos = new GZIPOutputStream(baos);

			while ((count = is.read(buffer)) != -1) {
				gos.write(buffer, 0, count);
			}

			is.close();
			gos.close();
			output = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (is != null) {
					is.close();
				}
				if (gos != null) {
					gos.close();
				}
			} catch (Exception e2) {
			}
		}

		// Writes the latest compressed result to a fixed path, overwriting the one from the
		// previous call; failures here are swallowed and do not change the returned bytes.
		if (SAVE_FILE_TO_SDCARD) {
			FileOutputStream fos = null;
			try {
				File file = new File("/sdcard/baidu/zeus/");
				if (!file.exists()) {
					file.mkdirs();
				}
				fos = new FileOutputStream(
						"/sdcard/baidu/zeus/crash.bdmp.gzip");
				fos.write(output, 0, output.length);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e2) {
				}
			}
		}

		return output;
	}

	/**
	 * Returns true only for a 2xx status; null or empty inputs, any I/O error or any other status
	 * return false, which leaves the local file in place.
	 */
	private static boolean doUpload(byte[] data, String name) {
		boolean ret = true;

		if (data == null || name == null || name.isEmpty()) {
			return false;
		}

		InputStream is = null;
		OutputStream os = null;
		byte[] buffer = new byte[BUFF_SIZE];
		int count = -1;
		try {

			URL url = new URL("http://crashlog.example/kw?type=engine");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "application/x-gzip");
			con.setRequestProperty("Content-Length", "" + data.length);
			con.setRequestProperty("Content-Disposition",
					"attchment;filename=" + name);
			// Fixed-length streaming sends the body without buffering it, and exactly data.length
			// bytes must then be written.
			con.setFixedLengthStreamingMode(data.length);

			con.connect();

			is = new ByteArrayInputStream(data);
			os = con.getOutputStream();

			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}

			is.close();
			os.flush();
			os.close();
			// Reading the response code completes the request; for example, 201 counts as success,
			// while 304 or 500 do not.
			int code = con.getResponseCode();
			if (code < 200 || code >= 300) {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e2) {
			}
			ret = false;
		}

		return ret;
	}

	/**
	 * Handles a single file and kills the current process after the loop, whatever the upload
	 * result.
	 */
	private static void process(String path) {
		new Thread(new MyRunner(path, true)).start();
	}

	/**
	 * file name = [file].bdmp
	 * 
	 * @param path
	 * @return this true if success to start process.
	 */
	public static boolean uploadCrashLog(String path) {
		// Returns false if the directory had to be created or holds no .bdmp files. Otherwise the
		// upload runs on a new thread, and true only means that thread started, not that uploads
		// succeeded.
		boolean ret = false;

		File pathLogs = new File(path);
		if (!pathLogs.exists()) {
			pathLogs.mkdirs();
			ret = false;
		} else {
			File[] files = pathLogs.listFiles(dumperSelector);
			if (files == null || files.length == 0) {
				ret = false;
			} else {
				new Thread(new MyRunner(files, false)).start();
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Deletes only an existing regular file; directories and missing paths are left alone, and the
	 * delete result is ignored.
	 */
	private static void remove(String path) {
		File file = new File(path);
		if (file.isFile()) {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	static class RSAEncrypter {
		private static final int MAX_ENCRYPT_BLOCK = 117;
		PublicKey key = null;

		public RSAEncrypter(PublicKey key) {
			this.key = key;
		}

		public byte[] encrypt(byte[] bytes) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, this.key);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int remainding = bytes.length;
				int offset = 0, len = 0;
				// Each chunk is encrypted as its own RSA block; 117 is 11 less than a 128-byte
				// block, leaving room for PKCS#1 v1.5 padding. For 300 input bytes the chunks are
				// 117, 117 and 66, giving three cipher blocks joined in order, and empty input
				// yields an empty array.
				while (remainding > 0) {
					if (remainding >= MAX_ENCRYPT_BLOCK) {
						len = MAX_ENCRYPT_BLOCK;
					} else {
						len = remainding;
					}
					byte[] outbuf = cipher.doFinal(bytes, offset, len);
					out.write(outbuf);
					offset += len;
					remainding -= len;
				}
				return out.toByteArray();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any cipher failure returns null rather than partial output.
			return null;
		}
	}

	static class MyRunner implements Runnable {
		String[] files = null;
		/**
		 * When true, run ends by killing the current process; only process sets it.
		 */
		boolean exitOnFinish = false;

		MyRunner(String path, boolean exit) {
			files = new String[] { path };
			exitOnFinish = exit;
		}

		MyRunner(File[] pathes, boolean exit) {
			files = new String[pathes.length];
			for (int i = 0; i < pathes.length; ++i) {
				files[i] = pathes[i].getPath();
			}
			exitOnFinish = exit;
		}

		@Override
		public void run() {
			for (String file : files) {
				if (doDumpStack(file)) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						// The buffer is sized from available(), and the loop keeps reading into it
						// at the advancing offset while the stream still reports bytes.
						int offset = 0, size = fis.available();
						byte[] content = new byte[size];
						do {
							offset += fis.read(content, offset, size);
							size = fis.available();
						} while (size > 0);
						content = doEncrypt(content);
						if (content != null) {
							content = doCompress(content);
							// The upload name is the text after the last '/' plus .gzip, so
							// /logs/a.bdmp becomes a.bdmp.gzip; the source file is removed only
							// after a successful upload.
							if (content != null
									&& doUpload(content,
											file.substring(file
													.lastIndexOf('/') + 1)
													+ ".gzip")) {
								remove(file);
							}
						}
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
						try {
							if (fis != null) {
								fis.close();
							}
						} catch (Exception e2) {

						}
					}
				} else {
					remove(file);
				}
			}
			if (exitOnFinish) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
}
