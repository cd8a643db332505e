/*
 * Reads and writes four on/off HtcSpeak switches that are kept as integers in the system settings
 * table through Settings.System, using static helpers that each take a Context for its
 * ContentResolver. Each setter stores ENABLE or DISABLE. Each getter reads the integer, falling
 * back to that switch's default, and returns true only when the value equals ENABLE, so any other
 * stored number reads as off.
 */
package com.htc.hfm;

import android.content.Context;
import android.provider.Settings;

public class SettingUtils {
    
    /**
     * Stored as plain integers because Settings.System holds these switches as ints, not booleans.
     */
    public static final int ENABLE = 1;
    public static final int DISABLE = 0;
    
    // Tags of settings in system database 
    public static final String HTCSPEAK_CARMODE = "htcspeak_carmode";
    public static final String HTCSPEAK_WAKEUP = "htcspeak_wakeup";
    public static final String HTCSPEAK_READOUTNOTI = "htcspeak_readoutnoti";
    public static final String HTCSPEAK_NOTI_PREVIEW = "htcspeak_noti_preview";
    
    // Intent actions for car mode start/end.
    public static final String AUTOMOTIVE_BEGIN = "com.htc.AutoMotive.action.begin";
    public static final String AUTOMOTIVE_END = "com.htc.AutoMotive.action.end";
    
    // Default status of settings
    public static final int DEFAULT_STATE_CARMODE = DISABLE;
    public static final int DEFAULT_STATE_WAKEUP = DISABLE;
    public static final int DEFAULT_STATE_READOUTNOTI = ENABLE;
    public static final int DEFAULT_STATE_NOTI_PREVIEW = ENABLE;

    public static void setCarModeToSystem(Context context, boolean enable) {
        Settings.System.putInt(context.getContentResolver(), HTCSPEAK_CARMODE, enable ? ENABLE : DISABLE );
    }
    
    public static boolean getCarModeFromSystem(Context context) {
        // If the key is missing, getInt returns DEFAULT_STATE_CARMODE, which is 0, so 0 == 1 is
        // false and car mode reads as off.
        return Settings.System.getInt(context.getContentResolver(), HTCSPEAK_CARMODE, DEFAULT_STATE_CARMODE) == ENABLE;
    }

    public static void setWakeUpToSystem(Context context, boolean enable) {
        Settings.System.putInt(context.getContentResolver(), HTCSPEAK_WAKEUP, enable ? ENABLE : DISABLE );
    }
    
    public static boolean getWakeUpFromSystem(Context context) {
        return Settings.System.getInt(context.getContentResolver(), HTCSPEAK_WAKEUP, DEFAULT_STATE_WAKEUP) == ENABLE;
    }
    
    public static void setReadOutNotiToSystem(Context context, boolean enable) {
        Settings.System.putInt(context.getContentResolver(), HTCSPEAK_READOUTNOTI, enable ? ENABLE : DISABLE );
    }
    
    public static boolean getReadOutNotiFromSystem(Context context) {
        // If the key is missing the default 1 gives true, but a stored value of 2 gives false,
        // because only an exact 1 counts as on.
        return Settings.System.getInt(context.getContentResolver(), HTCSPEAK_READOUTNOTI, DEFAULT_STATE_READOUTNOTI) == ENABLE;
    }
    
    public static void setNotiPreviewToSystem(Context context, boolean enable) {
        Settings.System.putInt(context.getContentResolver(), HTCSPEAK_NOTI_PREVIEW, enable ? ENABLE : DISABLE );
    }
    
    public static boolean getNotiPreviewFromSystem(Context context) {
        return Settings.System.getInt(context.getContentResolver(), HTCSPEAK_NOTI_PREVIEW, DEFAULT_STATE_NOTI_PREVIEW) == ENABLE;
    }
    
}
