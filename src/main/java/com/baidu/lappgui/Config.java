/*
 * Build-wide switches: the debug log flag, the two light app launch source values with the current
 * mutable choice between them, and a host-app flag.
 */
package com.baidu.lappgui;

/**
 * <pre>
 *      lappgui demo工程配置
 * </pre>
 */
public class Config {

	/** 
	 * <pre>
	 * 		是否打开Log开关
	 * </pre>
	 */
	public static final boolean DEBUG = true;
	
	/** 
	 * <pre>
	 * 		锁屏和消息中心启动lightapp的来源
	 * </pre>
	 */
	public static final int FROM_NATIVE = 0;
	public static final int FROM_HYBRID = 1;
	
	/** 
	 * <pre>
	 * 		锁屏和消息中心启动lightapp的来源
	 * </pre>
	 */
	public static int BOOT_FROM = FROM_HYBRID;
	
	public static boolean HOST_IS_BAIDU_TIEBA = false;
}
