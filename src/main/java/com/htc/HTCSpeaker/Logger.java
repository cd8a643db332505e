/*
 * Wraps android.util.Log so that every call is dropped unless the debug flag, read once when the
 * class loads, is set. The v overloads also need mbLogV, which starts false and is not changed in
 * this class, so verbose output is skipped.
 */
package com.htc.HTCSpeaker;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

/**
 * Custom Logcat Tool
 */
public final class Logger {
	
	// htc release tag flag
	private static boolean mbEnabled = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	/**
	 * Checked before mbEnabled in both v overloads; both flags must be true for a verbose line to
	 * print.
	 */
	private static boolean mbLogV = false;//for verbose
	
    public static final void v(String TAG, String message) {
    	if(mbLogV)
    	if(mbEnabled)
    		Log.v(TAG, message);
    }   
    public static void v(String TAG, String fmt, Object...args) {
    	if(mbLogV)
    	if(mbEnabled)
    		Log.v(TAG, String.format(fmt, args));
		
	}    
    public static final void d(String TAG, String message) {
    	if(mbEnabled)
    		Log.d(TAG, message);
    } 
    /**
     * String.format runs only after the flag check, so a disabled logger skips the formatting
     * work.
     */
    public static void d(String TAG, String fmt, Object...args) {
    	if(mbEnabled)
    		Log.d(TAG, String.format(fmt, args));
		
	}
    public static final void i(String TAG, String message) {
    	if(mbEnabled)
    		Log.i(TAG, message);
    }
    public static final void w(String TAG, String message) {
    	if(mbEnabled)
    		Log.w(TAG, message);
    }
    public static final void e(String TAG, String message) {
    	if(mbEnabled)
    		Log.e(TAG, message);
    }
	
}
