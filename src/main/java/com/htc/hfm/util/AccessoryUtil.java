/*
 * Static helpers that ask system services whether audio goes to a headset and whether the device
 * is docked.
 */
package com.htc.hfm.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;

public class AccessoryUtil {

    public static boolean isHeadsetPluggedIn(Context context) {
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // Any one of A2DP, wired headset or SCO being on counts as plugged in.
        if (audioManager.isBluetoothA2dpOn()
                || audioManager.isWiredHeadsetOn()
                || audioManager.isBluetoothScoOn()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the device is in car or desk dock mode
     */
    public static boolean isDockMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Car and desk modes both count as docked; any other mode type gives false.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR
                || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_DESK;
    }
}
