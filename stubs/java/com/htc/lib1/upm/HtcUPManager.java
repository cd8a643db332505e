package com.htc.lib1.upm;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an outside usage-statistics service: no records leave the device; each record
 * is written to the log.
 */
public class HtcUPManager {
	private static final String TAG = "HtcUPManager";
	private static HtcUPManager sInstance;
	private final String mPackageName;

	private HtcUPManager(Context context) {
		mPackageName = context.getPackageName();
	}

	public static synchronized HtcUPManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HtcUPManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public void enableSendingOnNonHtcDevice(boolean enable) {
		Log.d(TAG, mPackageName + " sending on other devices: " + enable);
	}

	public void write(String app, String category, String key, String str, int value) {
		Log.i(TAG, app + " " + category + " " + key + "=" + str + " (" + value + ")");
	}
}
