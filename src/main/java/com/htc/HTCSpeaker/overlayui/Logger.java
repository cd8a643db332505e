/*
 * Wraps android.util.Log so that output is written only when the debug flag, read once when the
 * class loads, is set.
 */
package com.htc.HTCSpeaker.overlayui;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public final class Logger {
    private static boolean mbEnabled = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * Verbose output needs this as well as mbEnabled; it starts false and nothing in this class
     * changes it.
     */
    private static boolean mbLogV = false;

    public static final void v(String tag, String msg) {
        if (mbLogV && mbEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String format, Object... args) {
        if (mbLogV && mbEnabled) {
            // The format runs only after the check, so a disabled logger skips the String.format
            // cost.
            Log.v(tag, String.format(format, args));
        }
    }

    public static final void d(String tag, String msg) {
        if (mbEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (mbEnabled) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static final void i(String tag, String msg) {
        if (mbEnabled) {
            Log.i(tag, msg);
        }
    }

    public static final void w(String tag, String msg) {
        if (mbEnabled) {
            Log.w(tag, msg);
        }
    }

    public static final void e(String tag, String msg) {
        if (mbEnabled) {
            Log.e(tag, msg);
        }
    }
}
