/*
 * Writes messages to Android's error log, tagged with the class's simple name; null messages are
 * dropped.
 */
package com.km.copypasteshape.bean;

import android.util.Log;

public class Logger {
	// Logger Handling
	public static final boolean LOGGING = true;

	public static void writeLog(Class<?> c, String message) {
		if (LOGGING) {
			String tag = c.getSimpleName();
			if (tag != null && message != null) {
				Log.e(tag, message);
			}
		}
	}
	
}
