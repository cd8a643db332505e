/*
 * Reports battery charge as a whole percentage from the sticky battery-changed broadcast.
 */
package com.htc.hfm.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtil {

    public static int getBatteryLevel(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver only fetches the last sticky intent and registers nothing.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Scales to 0–100 with integer division, for example level 45 and scale 50 give 4500 / 50
        // = 90.
        return level * 100 / scale;
    }
}
