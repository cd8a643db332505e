package com.prilaren.clistenerproutility;

/**
 * Logging of the CListenerPro utilities without a tag argument: every line goes to android.util.Log
 * under one tag. The d(String, Object...) form formats its message with String.format.
 */
public class Log {
	private static final String TAG = "CListenerPro";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void d(String format, Object... args) {
		android.util.Log.d(TAG, String.format(format, args));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	public static void w(String msg, Throwable tr) {
		android.util.Log.w(TAG, msg, tr);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(TAG, msg, tr);
	}
}
