/*
 * Static wrappers that send debug messages to XLog, which is initialised once when the class
 * loads.
 */
package com.belterix.lzxnote.utils;

import com.elvishew.xlog.XLog;

public class LogUtils {

	public static void d(String text){
		XLog.d(text);
	}
	
	public static void d(Object text){
		XLog.d(text);
	}
	
	static {
		XLog.init(7);
	}
}
