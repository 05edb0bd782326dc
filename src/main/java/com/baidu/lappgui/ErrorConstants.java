/*
 * Groups numeric error codes with their messages by interface: codes in the 100s for sharing and
 * in the 200s for subscription, each paired with a message string.
 */
package com.baidu.lappgui;

/**
 * <pre>
 *      错误代码描述
 * </pre>
 */
public class ErrorConstants {
	
	/** 
	 * <pre>
	 * 		接口"设置分享对象"错误代码
	 * </pre>
	 */
	public class Share {
		public static final int ERROR_CODE_NO_SHAREHANLDER = 101;
		public static final String ERROR_MSG_NO_SHAREHANLDER = "ShareHanlder is not inited";
		
	}
	
	/** 
	 * <pre>
	 * 		接口"获取消息列表"错误代码
	 * </pre>
	 */
	public class Subscribe {
		
		public static final int ERROR_CODE_NO_NETWORK = 201;
		public static final String ERROR_MSG_NO_NETWORK = "Network is not available";
		
		public static final int ERROR_CODE_PUSH_SERVICE = 202;
		public static final String ERROR_MSG_PUSH_SERVICE = "Push Service is error";
	}
	
}
