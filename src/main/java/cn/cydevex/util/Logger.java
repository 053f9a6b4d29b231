/*
 * Logs through android.util.Log, tagged with the calling class's simple name and method; verbose
 * and debug write nothing.
 */
package cn.cydevex.util;

import android.util.Log;

public class Logger {
	private static final boolean DEBUG = false;
	
	public static void verbose(String s) {
	}
	
	public static void debug(String s) {
	}
	
	public static void info(String s) {
		Log.i(getTag(), s);
	}
	
	public static void warn(String s) {
		Log.w(getTag(), s);
	}
	
	public static void error(String s) {
		Log.e(getTag(), s);
	}
	
	private static String getTag() {
		String tag = "cydevex";

		StackTraceElement[] elements = (new Exception()).getStackTrace();
		if (elements != null && elements.length > 2) {
			// Index 0 is getTag and index 1 the Logger method, so index 2 is the caller; a warning
			// from Base64.decode gets the tag "Base64.decode".
			StackTraceElement caller = elements[2];
			String clsName = caller.getClassName();
			int index = clsName.lastIndexOf('.');
			if (index > 0)
				clsName = clsName.substring(index + 1);
			
			tag = clsName + "." + caller.getMethodName();
		}
		
		return tag;
	}
}
