/*
 * Collects device, CPU, screen, memory and network facts for statistics, and wraps stat events in
 * Runnables posted to StatisticThread, where each one writes through StatisticsInfoManager.
 * getCPUInfo reads /proc/cpuinfo and the cpu0 max-frequency file and passes the text to
 * parseCpuInfo; getCpuModel, getCpuFeature and the cached DeviceInfo build on that result.
 * initStat and forceUploadCrashInfo follow the same steps: record the host app, replay the
 * JSON-lines files in the private "stat" directory into the queued inserts, delete those files,
 * and ask StatisticPoster to send when a network is available. DeviceInfo is built once, and its
 * JSON is reused by generatePubStatistics and getDeviceParams.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.lightapp.internel.util.CUIDUtils;
import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.nuwa.utils.FrontiaImpl;
import com.baidu.sumeru.nuwa.utils.NetworkCheck;
import com.baidu.sumeru.nuwa.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatUtils {
	
	private static final String TAG = "StatUtils";
	private static final boolean ENABLE_LOG = true;
	/**
	 * Both log file names are resolved inside context.getDir("stat"); importToDb and the read
	 * helpers read them, and clearStatisticFiles deletes them.
	 */
	private static final String RUNTIME_TIME_FILE_NAME = "runtime_time.log";
	private static final String CRASH_INFO_FILE_NAME = "crash_info.log";
	private static final String CPU_MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	
	/**
	 * Weights for guessDeviceAbility, summing to 1.0 as set (0.5 + 0.2 + 0.2 + 0.1); they are
	 * public and not final, so any caller can change the scoring.
	 */
	public static double CPUTYPE_WEIGHT = 0.5;
	public static double CPUFREQ_WEIGHT = 0.2;
	public static double CPUCOUNT_WEIGHT = 0.2;
	public static double SCREEN_WEIGHT = 0.1;
	
	/**
	 * Result of parseCpuInfo plus readCpuMaxFreq. The type constants are distinct bits (1, 16,
	 * 256), so getCpuModel can test them with &, and the feature constants can be ORed together in
	 * mCPUFeature.
	 */
	public static class CPUInfo{
		
		public static final int CPU_TYPE_UNKNOWN = 0;
		public static final int CPU_TYPE_ARMV5TE = 1;
		public static final int CPU_TYPE_ARMV6 = 16;
		public static final int CPU_TYPE_ARMV7 = 256;
		
		public static final int CPU_FEATURE_UNKNOWS = 0;
		public static final int CPU_FEATURE_VFP = 1;
		public static final int CPU_FEATURE_VFPV3 = 16;
		public static final int CPU_FEATURE_NEON = 256;
		
		/**
		 * parseCpuInfo sets at most one type bit here, but mCPUFeature may hold several feature
		 * bits at once.
		 */
		public int mCPUType;
		public int mCPUFeature;
		
		public double mBogoMips;
		public int mCPUCount;
		/**
		 * Raw value from cpuinfo_max_freq, which the Linux cpufreq interface reports in kHz; 0
		 * when that file cannot be read.
		 */
		public long mCPUMaxFreq;
	} 

	/**
	 * Uses reflection over every declared field of Build and stores each field's name with the
	 * value's toString in a JSON object. Any exception, for example a null field value failing on
	 * toString, is caught, and the object keeps only the fields added before it.
	 */
	public static String getMobileInfo() {
		JSONObject obj = new JSONObject();
		try {
			Field[] fields = Build.class.getDeclaredFields();
			for(Field field : fields){
				// Makes non-public fields of Build readable as well.
				field.setAccessible(true);
				obj.put(field.getName(), field.get(null).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * On an x86 ABI this returns "Intel" without reading any file. Otherwise it returns the first
	 * read of /proc/cpuinfo, at most 1024 bytes, cut at the first zero char, and "" on
	 * IOException. getCpuType depends on that "Intel" marker.
	 */
	public static String getCpuString() {
		String result = "";
		String abi = Build.CPU_ABI;
        if(abi.equalsIgnoreCase("x86")){
        	result = "Intel";
        } else {
        	try {
        		byte[] bytes = new byte[1024];
        		new RandomAccessFile("/proc/cpuinfo", "r").read(bytes);
        		result = new String(bytes);
        		// The buffer starts zero-filled, so the first zero char marks where the read data
        		// ends.
        		int index = result.indexOf(0);
        		if (index != -1) {
        			result = result.substring(0, index);
        		}
        	} catch (IOException e) {
        		e.printStackTrace();
        		result = "";
        	}
        }
		return result;
	}
	
	/**
	 * Returns "<arch>_<feature>". The arch is the first match in the order ARMv5, ARMv6, ARMv7,
	 * Intel, and the feature is the first match in the order neon, vfpv3, " vfp". Because vfpv3 is
	 * tested before " vfp", text that holds "ARMv7" and " vfpv3" gives "armv7_vfpv3". The "Intel"
	 * string from getCpuString contains no flags, so an x86 device gives "x86_none". Text with
	 * none of the arch markers gives "unknown".
	 */
	public static String getCpuType(){
		String cpuString = getCpuString();
		if (cpuString.contains("ARMv5")) {
			return "armv5" + (cpuString.contains("neon") ? "_neon" : cpuString.contains("vfpv3") ? "_vfpv3" : (cpuString.contains(" vfp") ? "_vfp" : "_none"));
		} else if (cpuString.contains("ARMv6"))  {
			return "armv6" + (cpuString.contains("neon") ? "_neon" : cpuString.contains("vfpv3") ? "_vfpv3" : (cpuString.contains(" vfp") ? "_vfp" : "_none"));
		} else if (cpuString.contains("ARMv7"))  {
			return "armv7" + (cpuString.contains("neon") ? "_neon" : cpuString.contains("vfpv3") ? "_vfpv3" : (cpuString.contains(" vfp") ? "_vfp" : "_none"));
		} else if (cpuString.contains("Intel"))  {
			return "x86" + (cpuString.contains("neon") ? "_neon" : cpuString.contains("vfpv3") ? "_vfpv3" : (cpuString.contains(" vfp") ? "_vfp" : "_none"));
		}
		return "unknown";
	}
	
	/**
	 * When /proc/cpuinfo reads as empty or cannot be read, parseCpuInfo returns null for "", and
	 * a CPUInfo with the same defaults (unknown type and feature, count 1) is used instead.
	 */
	public static CPUInfo getCPUInfo(){
		String cpuInfo = "";
		
		try {
			byte[] bytes = new byte[1024];
			// This is the same single read of up to 1024 bytes that getCpuString makes, but here
			// it is done for every ABI, including x86.
			new RandomAccessFile("/proc/cpuinfo", "r").read(bytes);
			cpuInfo = new String(bytes);
			int index = cpuInfo.indexOf(0);
			if (index != -1) {
				cpuInfo = cpuInfo.substring(0, index);
			}
		} catch (IOException e) {
			cpuInfo = "";
			e.printStackTrace();
		}
		CPUInfo info =  parseCpuInfo(cpuInfo);
		if (info == null) {
			info = new CPUInfo();
			info.mCPUCount = 1;
		}
		
		// The max frequency is filled in for both the parsed result and the fallback.
		info.mCPUMaxFreq = readCpuMaxFreq();
		return info;
	}
	
	/**
	 * Parses the trimmed first line of the cpu0 max-frequency file as an int. It returns 0 when
	 * the file is missing, unreadable or empty. Only FileNotFoundException and IOException are
	 * caught, so a NumberFormatException from the parse reaches getCPUInfo's caller.
	 */
	private static int readCpuMaxFreq() {
		
		int result = 0;
		FileReader fr = null;	
		BufferedReader br = null;		
		try {
			fr = new FileReader(CPU_MAX_FREQ_PATH);
			br = new BufferedReader(fr);
			String text = br.readLine();
			if (text != null){
				result = Integer.parseInt(text.trim());
			}
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns null for null or "", so that getCPUInfo applies its own defaults. Otherwise it
	 * starts from unknown type, no features and one CPU. The type is the first match among ARMv5,
	 * ARMv6 and ARMv7. Each feature is ORed in separately: text with "neon" and " vfpv3" gets 256
	 * | 16 | 1 = 273, because " vfpv3" also contains " vfp".
	 */
	private static CPUInfo parseCpuInfo(String cpuInfo) {
		if (cpuInfo == null || "".equals(cpuInfo)){
			return null;
		}
		
		final CPUInfo info = new CPUInfo();
		info.mCPUType = CPUInfo.CPU_TYPE_UNKNOWN;
		info.mCPUFeature = CPUInfo.CPU_FEATURE_UNKNOWS;
		info.mCPUCount = 1;
		info.mBogoMips=0;
		
		if (cpuInfo.contains("ARMv5")) {
			info.mCPUType = CPUInfo.CPU_TYPE_ARMV5TE;
		} else if (cpuInfo.contains("ARMv6"))  {
			info.mCPUType = CPUInfo.CPU_TYPE_ARMV6;
		} else if (cpuInfo.contains("ARMv7"))  {
			info.mCPUType = CPUInfo.CPU_TYPE_ARMV7;
		}
		
		if (cpuInfo.contains("neon")) {
			info.mCPUFeature |= CPUInfo.CPU_FEATURE_NEON;
		}
		
		if (cpuInfo.contains("vfpv3")) {
			info.mCPUFeature |= CPUInfo.CPU_FEATURE_VFPV3;
		}
		
		if (cpuInfo.contains(" vfp")) {
			info.mCPUFeature |= CPUInfo.CPU_FEATURE_VFP;
		}

		// Per-line scan used for the core count; later "processor" lines overwrite earlier ones.
		final String cpuInfos[] = cpuInfo.split("\n");
		for (String string : cpuInfos) {
			if (string.startsWith("processor")) {
				// Each core has a "processor : N" line, so the count is the last N plus one. An
				// unparsable value falls back to a count of 1.
				int index = string.indexOf(": ");
				if (index >= 0) {
					string = string.substring(index + 2);
					try {
						// Integer.decode also accepts "0x"/"#" hex and leading-zero octal, so
						// "processor\t: 3" gives a count of 4.
						info.mCPUCount = Integer.decode(string) + 1;
					} catch (NumberFormatException e) {
						info.mCPUCount = 1;
					}
				}
			}else if (string.contains("BogoMIPS")) {
				int index = string.indexOf(": ");
				if (index >= 0) {
					string = string.substring(index + 2);
				}
			}
		}
		
		return info;
	}
	
	/**
	 * Returns a weighted sum of four scores. The CPU type scores 0.6 for ARMv7, 0.1 for ARMv5 or
	 * ARMv6, and 0.3 otherwise. Frequency is divided by 4,096,000, core count by 4 and screen
	 * width by 1280, with no clamping, so any part can exceed 1. Example: ARMv7, 1,024,000 kHz, 4
	 * cores, width 1280 gives 0.6*0.5 + 0.25*0.2 + 1*0.2 + 1*0.1 = 0.65.
	 */
	public static double guessDeviceAbility(CPUInfo cpuInfo, int screenWidth, int screenHeight){
		double cpuTypeScore = 0.3;
		switch (cpuInfo.mCPUType) {
		case CPUInfo.CPU_TYPE_ARMV5TE:
		case CPUInfo.CPU_TYPE_ARMV6: 			
			cpuTypeScore = 0.1;
			break;			
		case CPUInfo.CPU_TYPE_ARMV7:
			cpuTypeScore = 0.6;			
			break;
		}
		
		double cpuFreqScoure = (double)cpuInfo.mCPUMaxFreq/(1024*4*1000);
		double cpuCountScore = (double)cpuInfo.mCPUCount/4;
		// getScreenInfo's WIDTH entry is always the longer side, so passing it scores the long
		// edge whatever the rotation.
		double scrennScore = (double)screenWidth/1280;
			 
		return cpuTypeScore*CPUTYPE_WEIGHT + cpuFreqScoure*CPUFREQ_WEIGHT + cpuCountScore *CPUCOUNT_WEIGHT + scrennScore*SCREEN_WEIGHT;
	}
	


	/**
	 * Returns the 32-character lowercase hex MD5 of content's bytes in the platform default
	 * charset. It returns null when content is null or when MD5 is not available.
	 */
	public static String toMd5(String content){
		String result = null;
		if (content != null) {
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("MD5");
				md.reset();
				md.update(content.getBytes());
				byte[] digest = md.digest();

				result = bytesToHex(digest, "");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Pads each byte to two hex digits by adding a leading "0" when the high nibble is zero: 0x0a
	 * gives "0a" and 0xab gives "ab". The separator is appended after every byte, including the
	 * last.
	 */
	private static String bytesToHex(byte[] bytes, String seperator) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(( (b & 0xf0) > 0) ? Integer.toHexString(b & 0xff) : "0" + Integer.toHexString(b & 0xff)).append(seperator);
		}
		return sb.toString();
	}

	/**
	 * Joins all lines with their line breaks dropped, so "a\nb" becomes "ab". Returns null for a
	 * null stream, and lets an IOException from reading propagate to the caller.
	 */
	public static String getStringFromInput(final InputStream in)
			throws IOException {
		if (in == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line = br.readLine();
		while (line != null) {
			sb.append(line);
			line = br.readLine();
		}
		br.close();
		return sb.toString();
	}
	
	/**
	 * Same line joining as getStringFromInput, but a read IOException is only printed, and the
	 * text read so far is returned. The stream is closed in finally on both paths.
	 */
	public static String convertStreamToString(InputStream is) {
		if (is == null) {
			return null;
		}
		String line = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        try {
			while((line = rd.readLine()) != null) {
				 sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return sb.toString();
	}
	
    /**
     * Case-sensitive prefix test against four schemes; null gives false.
     */
    public static boolean isOnlineVideoPath(String path) {
    	
    	return path != null && (path.startsWith("bdhd://") || path.startsWith("http://") 
                || path.startsWith("https://") || path.startsWith("p2p://"));
    }
    
	/**
	 * Takes the second whitespace-separated field of the first line as kB and converts it to MB
	 * with integer division: 1610192 / 1024 gives 1572. Returns 0 when the file is empty and -1 on
	 * IOException.
	 */
	public static long getTotalMemory() {
	    String memInfoPath = "/proc/meminfo";
	    String firstLine;
	    String[] fields;
	    long totalMemory = 0;

	    try {
	        FileReader fileReader = new FileReader(memInfoPath);
	        BufferedReader reader = new BufferedReader(
	                fileReader, 8192);
	        firstLine = reader.readLine();

	        // 这里读文件的第一行，获取总内存信息，例如MemTotal:    1610192 kB
	        if (firstLine != null) {
	            fields = firstLine.split("\\s+");  // 用空白符分割
	            totalMemory = Integer.valueOf(fields[1]) / 1024;// KB 转换为 MB
	        }
	        reader.close();

	    } catch (IOException e) {
	        totalMemory = -1;
	    }
	    return totalMemory;
	}
	
	/**
	 * Looks up package info for the own package, then application info by that package name, and
	 * returns the label. It keeps "(unknown)" when either lookup fails.
	 */
	public static String getAppName(Context context){
		String appName = "(unknown)";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {	}
		if (pi != null && pi.packageName != null){
			ApplicationInfo appInfo = null;
			try {
				appInfo = pm.getApplicationInfo(pi.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {}
			
			if (appInfo != null){
				appName = (String)pm.getApplicationLabel(appInfo);
			}
		}
		return appName;
	}
	
	/**
	 * Indexes into the array returned by getScreenInfo.
	 */
	public static final int WIDTH = 0;
	public static final int HEIGHT = 1;
	public static final int DPI = 2;
	/**
	 * Returns {width, height, dpi}, with width always the larger side: a portrait 720x1280 display
	 * gives {1280, 720, dpi}. Returns {0, 0, 0} when no WindowManager is available.
	 */
	public static int[] getScreenInfo(Context context)
	{
		int result[] = null;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			
			if(width < height){
				int tmp = width;
				width = height;
				height = tmp;
			}
			
			result = new int[3];
			result[WIDTH] = width;
			result[HEIGHT] = height;
			result[DPI] = metrics.densityDpi;
		}
		else
		{
			result = new int[] { 0, 0, 0 };
		}
		
		return result;
	}
	
	/**
	 * Re-reads /proc/cpuinfo on each call. parseCpuInfo sets at most one type bit, so at most one
	 * branch matches, and an unknown type gives "unknown".
	 */
	public static String getCpuModel(){
		CPUInfo info = getCPUInfo();
		String model = "unknown";
		if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV5TE) == CPUInfo.CPU_TYPE_ARMV5TE){
			model = "armv5";
		} else if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV6) == CPUInfo.CPU_TYPE_ARMV6) {
			model = "armv6";
		} else if ((info.mCPUType & CPUInfo.CPU_TYPE_ARMV7) == CPUInfo.CPU_TYPE_ARMV7) {
			model = "armv7";
		}
		return model;
	}
	
	/**
	 * Reports a single feature, chosen in the order neon, vfp, vfpv3. A feature value of 273 gives
	 * "neon", 17 gives "vfp", and 16 alone gives "vfpv3".
	 */
	public static String getCpuFeature(){
		CPUInfo info = getCPUInfo();
		String feature = "unknown";
		if ((info.mCPUFeature & CPUInfo.CPU_FEATURE_NEON) == CPUInfo.CPU_FEATURE_NEON){
			feature = "neon";
		} else if ((info.mCPUFeature & CPUInfo.CPU_FEATURE_VFP) ==  CPUInfo.CPU_FEATURE_VFP){
			feature = "vfp";
		} else if ((info.mCPUFeature & CPUInfo.CPU_FEATURE_VFPV3) == CPUInfo.CPU_FEATURE_VFPV3) {
			feature = "vfpv3";
		}
		
		return feature;
	}
	
    public static boolean checkFileExist(String filename) {
    	
        File file = new File(filename);
        return file.exists();
    }
    
    /**
     * Deletes only when the file exists and is writable; the result of delete is not reported.
     */
    public static void deleteFile(String filename) {
        
        File file = new File(filename);
        if (file.exists() && file.canWrite()){
            file.delete();
        }
    }
    
    /** 
     * 获取IP地址 
     * */  
    public static String getIpAddress(Context context) {        
    	// Walks every address of every interface and keeps the last non-loopback one it sees,
    	// which may be IPv4 or IPv6. Returns null when none is found or on SocketException.
    	String ip = null;          
        try {  
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();            
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();  
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();  
                while (en_ip.hasMoreElements()) {  
                	InetAddress addr = en_ip.nextElement();
                	if (!addr.isLoopbackAddress()) {
                        ip = addr.getHostAddress().toString();
                    }  
                }  
            }  
        } catch (SocketException e) {
        	ip=null;  
        }
        
        return ip;  
    }  
    
    /**
     * Returns true only when there is an active network that is connected or connecting, and the
     * Wi-Fi network is also connected or connecting. Without a ConnectivityManager or an active
     * network, the result is false.
     */
    public static boolean isWifiConnected(Context context){
		boolean flag = false;
    	ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			flag = false;
		} else {
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				netInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null && netInfo.isConnectedOrConnecting())
					flag = true;
				else
					flag = false;
			}
		}
		return flag;
	}
    
    
    public static String getNetType(Context context){
    	return NetworkCheck.getNetworkType(context);
    }
    
    public static boolean isNetworkConnected(Context context){
		return NetworkCheck.isNetworkAvailable(context);
	}
    
    /**
     * user_device is the DeviceInfo JSON cached at first use, while user_network is built fresh on
     * each call.
     */
    public static String generatePubStatistics(Context context){
    	JSONObject data = new JSONObject();    	
    	try {
			data.put("user_device", DeviceInfo.getInstance(context).getParams());
			data.put("user_network", getNetworkParams(context));
		} catch (JSONException e) {
			// 不会发生
		}

    	return data.toString();
    }
    
    public static JSONObject getDeviceParams(Context context){
    	return DeviceInfo.getInstance(context).getParams();
    }
    
    /**
     * Builds network facts for the stat payload. Without a TelephonyManager, the type, operator,
     * mcc and mnc keys are absent. access_type is always set. user_ip is dropped when getIpAddress
     * returns null, since JSONObject.put with a null value removes the key.
     */
    public static JSONObject getNetworkParams(Context context){
    	JSONObject params = new JSONObject();
    	
    	try {
    		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm!=null) {
				params.put("type", tm.getNetworkType());
				params.put("operator", tm.getNetworkOperatorName());
			}
			params.put("access_type", getNetType(context));    		
			
			if (tm !=null ) {
				String networkOperator = tm.getNetworkOperator();
				// The first three digits are the mcc and the rest the mnc: "12345" gives mcc 123
				// and mnc 45. Strings shorter than four characters, or with non-digits, give -1
				// for both.
				if(!TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 4){
					try {
						params.put("mcc", Integer.parseInt(networkOperator.substring(0, 3)));
						params.put("mnc", Integer.parseInt(networkOperator.substring(3)));
					} catch (NumberFormatException e) {
						params.put("mcc", -1);
						params.put("mnc", -1);
					}
				} else {
					params.put("mcc", -1);
					params.put("mnc", -1);
				}
			}
			
			params.put("user_ip", getIpAddress(context));
			
		} catch (JSONException e) {
			// 不会发生
		}

		return params;
    }
    
    /**
     * Builds the ApiBehavior inside the posted task, so the app key, network type and resTimestamp
     * are taken when the task runs. timeStamp keeps the caller's value.
     */
    public static void insertBehavior(final Context context, final String actionName, final int errorCode,
			final String requestParam, final String responseParam,final long timestamp){
		Runnable task = new Runnable() {			
			
			@Override
			public void run() {
				
				StatisticsInfoManager manager = StatisticsInfoManager.instance(context);
				ApiBehavior behavior = new ApiBehavior();
				behavior.actionName = actionName;
				behavior.ak = FrontiaImpl.get().getAppKey();
				behavior.errorCode = errorCode;
				behavior.networkStatus = NetworkCheck.getNetworkType(context);
				behavior.requestParam = requestParam;
				behavior.responseParam = responseParam;
				behavior.resTimestamp = System.currentTimeMillis();
				behavior.timeStamp = timestamp;
				manager.insertApiBehavior(behavior);
			}
		};
		
		StatisticThread.getInstance().post(task);		
	}
    
    
    /**
     * Each insert method below follows the same pattern: it captures its arguments in a Runnable
     * and posts it, so the StatisticsInfoManager write happens on StatisticThread rather than on
     * the caller's thread.
     */
    public static void insertSlaveAppAction(final Context context, 
			final String slaveAppId, final String slaveAppName,
			final String action, final long timestamp,
			final long timeUse, final LightEnum.ActionType type){
		
		Runnable task = new Runnable() {			
			
			@Override
			public void run() {
			
				StatisticsInfoManager.instance(context).insertSlaveAction(slaveAppId, slaveAppName, action, timestamp, timeUse, type);
			}
		};
		
		StatisticThread.getInstance().post(task);		
	}
	
    /**
     * Empty body, so calls to this overload record nothing; only the overload that takes errorCode
     * posts a task.
     */
    @Deprecated
	public static void insertPluginAction(final Context context, 
			final String pluginId, final long timestamp,
			final LightEnum.ActionType type, final String typeName, final String usage, final String status){
	}
	
	public static void insertPluginAction(final Context context, 
			final String pluginId, final long timestamp,
			final LightEnum.ActionType type, final String typeName, final String usage, final String status, final String errorCode){
		
		Runnable task = new Runnable() {			
			
			@Override
			public void run() {
					StatisticsInfoManager.instance(context).insertPluginAction(pluginId, timestamp, type, typeName, usage, status, errorCode);
			}
		};
		
		StatisticThread.getInstance().post(task);		
	}
	
	public static void insertSubscribeAction(final Context context, 
			final String id, final String name,
			final String action, final long timestamp,
			final LightEnum.ActionType type, final String url, final String username) {
		
		Runnable task = new Runnable() {			
			
			@Override
			public void run() {
			
				StatisticsInfoManager.instance(context).insertSubscribeAction(id, name, action, timestamp, type, url, username);
			}
		};
		
		StatisticThread.getInstance().post(task);		
	}
	
	public static void insertToolbarAction(final Context context, final String type, final long timestamp, final LightEnum.ActionType logtype){
		
		Runnable task = new Runnable() {			
			
			@Override
			public void run() {
					StatisticsInfoManager.instance(context).insertToolbarAction(type, timestamp, logtype);
			}
		};
		
		StatisticThread.getInstance().post(task);		
	}
	
	public static void insertSettingAction(final Context context, final String type, final long timestamp, final LightEnum.ActionType logtype){
		Runnable task = new Runnable() {			
			
			@Override
			public void run() {
					StatisticsInfoManager.instance(context).insertSettingAction(type, timestamp, logtype);
			}
		};
		
		StatisticThread.getInstance().post(task);		
	}

	public static void insertBDAppAction(final Context context, final String type, final long timestamp, final LightEnum.ActionType logtype){
		Runnable task = new Runnable() {			
			
			@Override
			public void run() {
					StatisticsInfoManager.instance(context).insertBDAppAction(type, timestamp, logtype);
			}
		};
		
		StatisticThread.getInstance().post(task);		
	}
	
	/**
	 * Queued version; during replay, importToDb feeds crash records from the log file through this
	 * method.
	 */
	public static void insertCrashInfo(final Context context, final String appId, final long timestamp, final String networkState, final String errorStack, final String messgae){
	    Runnable task = new Runnable() {
	        
	        @Override
	        public void run() {
	            StatisticsInfoManager.instance(context).insertCrashInfo(appId, timestamp, networkState, errorStack, messgae);
	        }
	    };
	    
	    StatisticThread.getInstance().post(task);
	}
	
	/**
	 * Calls the manager's synchronous insert directly on the caller's thread instead of posting a
	 * task.
	 */
	public static void insertCrashInfoSync(final Context context, final String appId, final long timestamp, final String networkState, final String errorStack, final String messgae){
	    StatisticsInfoManager.instance(context).insertCrashInfoSync(appId, timestamp, networkState, errorStack, messgae);
	}
	
	/**
	 * Queued version; during replay, importToDb feeds runtime records from the log file through
	 * this method.
	 */
	public static void insertRuntimeTime(final Context context, final String appId, final long timestamp, final String networkState, final long time, final String type, final String interfaceName){
	    Runnable task = new Runnable() {
	        
	        @Override
	        public void run() {
	            StatisticsInfoManager.instance(context).insertRuntimeTime(appId, timestamp, networkState, time, type, interfaceName);
	        }
	    };
	    
	    StatisticThread.getInstance().post(task);
	}
	
	public static void insertLightTime(final Context context, final String appId, final String interfaceName, final String type, final long startTime, final String networkState, final long endTime, final long time, final long timestamp){
	    Runnable task = new Runnable() {
	        
	        @Override
	        public void run() {
	            StatisticsInfoManager.instance(context).insertLightTime(appId, interfaceName, type, startTime, networkState, endTime, time, timestamp);
	        }
	    };
	    
	    StatisticThread.getInstance().post(task);
	}


	/**
	 * Wraps the record in AppInfoStatTask so the insert runs on StatisticThread.
	 */
	private static void postAppInfo(Context context, AppInfo appInfo) {
	    AppInfoStatTask task = new AppInfoStatTask(context, appInfo);
		StatisticThread.getInstance().post(task);		
	}
	
	/**
	 * Describes the host app: package name, label, version name from the package manager, cFrom
	 * "1" and the runtime version from GlobalConstants. If any lookup throws, the exception is
	 * printed and nothing is posted.
	 */
	public static void insertHostApp(Context context, String ak){
		try {
		    Context c = context.getApplicationContext();
		    PackageManager pm = c.getPackageManager(); 
		    String packageName = c.getPackageName();
		    AppInfo info = new AppInfo();
		    info.setAk(ak);
            info.setPackageName(packageName);
            info.setAppName((String) pm.getApplicationLabel(pm.getApplicationInfo(packageName,
                    0)));
            info.setcFrom("1");
            info.setVersionName(pm.getPackageInfo(packageName, 16384).versionName);
            info.setRuntimeVersion(GlobalConstants.VERSION_NAME);
		    postAppInfo(context, info);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void insertMessageAction(final Context context,final String appId,final String pluginName,final long timestamp,final String messageId,final LightEnum.ActionType type){
	    Runnable r=new Runnable() {
	        
	        @Override
	        public void run() {
	           StatisticsInfoManager.instance(context).insertMessageAction(appId, pluginName, timestamp, messageId, type);
	        }
	    };
	    StatisticThread.getInstance().post(r);
	}
	
	/**
	 * 插件执行的调用
	 * @param context
	 * @param pluginId 插件ID
	 * @param name 插件名
	 * @param actionName 执行的插件的方法名
	 * @param data 数据
	 * @param type 类型
	 * @param resultCode 结果
	 * @param startTime 开始时间
	 */
	public static void insertPluginActionInSuccess(final Context context,final String pluginId,final String name,final String actionName,final String data,final String type,final String resultCode,final long startTime,final String taskId){
	    // Records a plugin call in a queued task, passing taskId through with the documented
	    // arguments.
	    Runnable r=new Runnable() {
	        
	        @Override
	        public void run() {
	           StatisticsInfoManager.instance(context).insertPluginActionInSuccess(pluginId, name, actionName, data, type, resultCode, startTime, taskId);
	        }
	    };
	    StatisticThread.getInstance().post(r);
	}
	
	/**
	 * 插件执行的调用
	 * @param context
	 * @param pluginId 插件ID
	 * @param name 插件名
	 * @param actionName 执行的插件的方法名
	 * @param data 数据
	 * @param type 类型
	 * @param backtype 方法类型
	 * @param resultCode 结果
	 * @param startTime 开始时间
	 */
	public static void insertPluginActionInSuccess(final Context context,final String pluginId,final String name,final String actionName,final String data,final String type,final String backtype,final String resultCode,final long startTime,final String taskId){
        // Differs from the overload above only by backtype, which is passed between type and
        // resultCode.
        Runnable r=new Runnable() {
            
            @Override
            public void run() {
               StatisticsInfoManager.instance(context).insertPluginActionInSuccess(pluginId, name, actionName, data, type, backtype, resultCode, startTime, taskId);
            }
        };
        StatisticThread.getInstance().post(r);
    }
	
	/**
	 * Runs every step in one task on StatisticThread: record the host app, replay the log files
	 * into queued inserts, then delete the files whether or not the replay succeeded. Data is sent
	 * only when a network is available and Utils.isFirstTime returns true.
	 */
	public static void initStat(final Context context, final String ak){
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				
				insertHostApp(context, ak);
				importToDb(context);
				clearStatisticFiles(context);
				
				if (NetworkCheck.isNetworkAvailable(context)){
					if (Utils.isFirstTime(context)) {
						Log.d("stat.log", "isFirstTime");
						StatisticPoster.getInstance(context).sendStatisticData();
					}
				}
			}
		};
		
		StatisticThread.getInstance().post(task);
		
		
	}
	/**
	 * Runs on the caller's thread, and sends whenever a network is available. The log files are
	 * deleted only after a send has been attempted, so without a network they stay on disk for a
	 * later replay.
	 */
	public static void forceUploadCrashInfo(Context context, String ak){
		
		Log.d("stat.log", "forceUploadCrashInfo");
		
		boolean isNetWorkTried = false;
		insertHostApp(context, ak);
		importToDb(context);
		
		if (NetworkCheck.isNetworkAvailable(context)){			
			StatisticPoster.getInstance(context).sendStatisticData();
			isNetWorkTried = true;
		}
		
		if(isNetWorkTried){
			clearStatisticFiles(context);
		}
	}
	
	
	
	/**
	 * Replays the runtime and crash JSON-lines files through the queued insert methods. Numbers are
	 * read as Number, since small values parse as Integer; a null value was written as a missing
	 * key and reads back as null. Any exception stops the import and returns false.
	 */
	private static boolean importToDb(Context context){
		Log.d(TAG,"importToDBForSDkStatisticData() enter.....");
		boolean result = true;
		try{
			JSONArray array = null;
			JSONObject json = null;
			
			// getDir creates the private "stat" directory when it is missing, so the path is
			// always valid; a missing file just gives an empty array.
			File file = new File(context.getDir("stat", Context.MODE_PRIVATE).getAbsolutePath(), RUNTIME_TIME_FILE_NAME);
			array = readJsonLines(file.getAbsolutePath());
			Log.d(TAG,"importToDBForSDkStatisticData() runtimeTime Data size= " + array.length());
			for(int k = 0;k < array.length();k++){
				
				json = (JSONObject) array.get(k);
				String appId = json.optString("key_appid", null);
				// json.get throws JSONException for a missing key. That ends the import at this
				// record, and records before it have already been queued.
				long timestamp = ((Number) json.get("key_timestamp")).longValue();
				String network = json.optString("key_network", null);
				long time = ((Number) json.get("key_time")).longValue();
				String type = json.optString("key_type", null);
				String interfaceName = json.optString("key_interfaceName", null);
                insertRuntimeTime(context, appId, timestamp, network, time, type, interfaceName);
			}
			
			file = new File(context.getDir("stat", Context.MODE_PRIVATE).getAbsolutePath(), CRASH_INFO_FILE_NAME);
			array = readJsonLines(file.getAbsolutePath());
			Log.d(TAG,"importToDBForSDkStatisticData() crashinfo Data size= " + array.length());
			for(int k = 0;k < array.length();k++){
				
				json = (JSONObject) array.get(k);
				String appId = json.optString("key_appid", null);
				long timestamp = ((Number) json.get("key_timestamp")).longValue();
				String network = json.optString("key_network", null);
				String errorStack = json.optString("key_errorStack", null);
                // A missing or empty stack or message is replaced by placeholder text before
                // queueing.
                errorStack = TextUtils.isEmpty(errorStack) ? "no error stack" : errorStack;
				String messgae = json.optString("key_messgae", null);
				messgae = TextUtils.isEmpty(messgae) ? "no message" : messgae;
				insertCrashInfo(context, appId, timestamp, network, errorStack, messgae);
			}
		}catch(Exception e){
			result = false;
			e.printStackTrace();
		}	
		
		return result;
		
	}
	
	/**
	 * Deletes both log files when present; a missing file is only logged.
	 */
	private static void clearStatisticFiles(Context context){
		Log.d(TAG,"clearSdkStatisticFile() enter.....");
		File file = new File(context.getDir("stat", Context.MODE_PRIVATE).getAbsolutePath(), RUNTIME_TIME_FILE_NAME);
		if(file.exists()){
			file.delete();
		}else{
			Log.d(TAG,"clearSdkStatisticFile() runtime time file not exist!");
		}
		
		file = new File(context.getDir("stat", Context.MODE_PRIVATE).getAbsolutePath(), CRASH_INFO_FILE_NAME);
		if(file.exists()){
			file.delete();
		}else{
			Log.d(TAG,"clearSdkStatisticFile() crash info file not exist!");
		}
	}
	
	/**
	 * Returns the same runtime records that importToDb reads, without replaying them.
	 */
	private static JSONArray readRuntimeTimeFile(Context context){
		File file = new File(context.getDir("stat", Context.MODE_PRIVATE).getAbsolutePath(), RUNTIME_TIME_FILE_NAME);
		return readJsonLines(file.getAbsolutePath());
	}

	/**
	 * Returns the same crash records that importToDb reads, without replaying them.
	 */
	private static JSONArray readCrashInfoFile(Context context){
		File file = new File(context.getDir("stat", Context.MODE_PRIVATE).getAbsolutePath(), CRASH_INFO_FILE_NAME);
		return readJsonLines(file.getAbsolutePath());
	}
	
	/**
	 * Parses one JSON object per line. It returns an empty array for an empty path or a missing
	 * file. A parse or read failure is printed, and the records parsed before it are returned.
	 */
	private static JSONArray readJsonLines(String filePath) {
		JSONArray arr = new JSONArray();
		
		if(!TextUtils.isEmpty(filePath)){
			File file = new File(filePath);
			if(file.exists()){
				FileReader fr = null;
				BufferedReader br = null;
				try {
					fr = new FileReader(file);
					br = new BufferedReader(fr);
					int i = 0;
					String text;
					text = br.readLine();
					// Reading stops at end of file or at the first empty line, so lines after a
					// blank line are not read.
					while (!TextUtils.isEmpty(text)) {
						JSONObject obj = new JSONObject(text);
						arr.put(i, obj);
						++i;
						text = br.readLine();
					}
					br.close();
					fr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return arr;
	}
	
	/**
	 * Lazy singleton whose JSON is computed once in the constructor from the first Context passed;
	 * later calls with another Context get the same params. The numeric screen and memory values
	 * are stored as strings.
	 */
	private static final class DeviceInfo{
		private JSONObject params;
		private static DeviceInfo instance = null;
		private Context context = null;
		
		private DeviceInfo(Context context){
			this.context = context;
			params = new JSONObject();
			try {				
				params.put("os_name", "Android");
				params.put("manufacture", Build.MANUFACTURER);
				params.put("os_version", Build.VERSION.RELEASE);
				params.put("model", Build.MODEL);
				params.put("firmware", Build.FINGERPRINT);
				params.put("mem_size", String.valueOf(getTotalMemory()));
				params.put("screen_width", String.valueOf(getScreenInfo(context)[WIDTH]));
				params.put("screen_height", String.valueOf(getScreenInfo(context)[HEIGHT]));
				params.put("cpu_model", getCpuModel());
				params.put("cpu_feature", getCpuFeature());
				params.put("screen_density", String.valueOf(getScreenInfo(context)[DPI]));
				if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)) != null) {
					params.put("wise_cuid", CUIDUtils.getCUID(context));
				}
				// The MAC is cached in the "pst" preferences under "push_mac_id". It is read from
				// WifiManager only when the cached value is missing or empty, stored only when
				// non-empty, and left out of params if still empty.
				String mac_id = context.getSharedPreferences("pst", Context.MODE_PRIVATE).getString("push_mac_id", null);
				if (mac_id == null || mac_id.length() == 0) {
					try {
						mac_id = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
						if (mac_id != null && mac_id.length() > 0) {
							context.getSharedPreferences("pst", Context.MODE_PRIVATE).edit().putString("push_mac_id", mac_id).commit();
						}
					} catch (Exception e) {}
				}
				if (mac_id != null && mac_id.length() > 0) {
					params.put("mac_id", mac_id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public JSONObject getParams() {
			return params;
		}

		/**
		 * Synchronized so that concurrent first calls build a single instance.
		 */
		public static synchronized DeviceInfo getInstance(Context context){
			if(instance == null){
				instance = new DeviceInfo(context);
			}
			return instance;
		}
	}
	
	public static interface IExceptionWaiter{
		void done();
	}

}
