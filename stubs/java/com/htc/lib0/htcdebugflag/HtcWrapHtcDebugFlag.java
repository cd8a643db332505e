package com.htc.lib0.htcdebugflag;

import android.os.Build;

/**
 * Stand-in for an outside device library's debug flag: on for every build type but a release
 * ("user") build.
 */
public class HtcWrapHtcDebugFlag {
	public static boolean Htc_DEBUG_flag = !"user".equals(Build.TYPE);
}
