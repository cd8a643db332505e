/*
 * Wraps android.util.Log so each log level can be switched off at runtime by clearing its public
 * static flag, with no change at the call sites.
 */
package com.prilaren.cspotterutility;

import android.util.Log;

public class Debug {
	public static boolean mbDebugD = true;
	public static boolean mbDebugE = true;
	public static boolean mbDebugV = true;
	public static boolean mbDebugI = true;
	public static boolean mbDebugW = true;
    public static boolean mbDebugF = true;
 
    /**
     * Forwards to Log and returns its result while the flag is true; otherwise nothing is logged
     * and 0 is returned.
     */
    public static int d(String tag, String msg) {
        return mbDebugD ? Log.d(tag, msg) : 0;    	
    }
    
    public static int e(String tag, String msg) {
    	return mbDebugE ? Log.e(tag, msg) : 0;
    }
    
    public static int v(String tag, String msg) {
    	return mbDebugV ? Log.v(tag, msg) : 0;
    }
    
    public static int i(String tag, String msg) {
    	return mbDebugI ? Log.i(tag, msg) : 0;
    }
    
    public static int w(String tag, String msg) {
    	return mbDebugW ? Log.w(tag, msg) : 0;
    }    
}
