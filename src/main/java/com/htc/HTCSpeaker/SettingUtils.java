/*
 * Stores the speaker feature's switches and bookkeeping values in two places. The wake-up,
 * read-out, notification-preview, car-mode and clear-audio-dump switches go to the shared system
 * settings table as 1 or 0. The contact-cache flag, last contact number, last audio-dump timestamp
 * and process-normal flag go to a private SharedPreferences file. Every getter falls back to a
 * fixed default when nothing is stored yet. notifySettingChange reads three of the system switches
 * back and broadcasts them, so callers store a value first and then notify.
 */
package com.htc.HTCSpeaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

public class SettingUtils {
    private final static String TAG = "SettingUtils";

    /**
     * Name of the private SharedPreferences file that holds every non-system value below; changing
     * it leaves values saved under the old name unreadable.
     */
    public final static String SHARED_PREF = "NGFServiceSharedPref";

    /**
     * Broadcast action sent by notifySettingChange; receivers read the three boolean extras keyed
     * by the constants that follow.
     */
    public final static String ACTION_SETTING_CHANGE = "com.htc.HTCSpeaker.setting_change";
    public final static String EXTRA_WAKEUP_VALUE = "extra_wakeup_value";
    public final static String EXTRA_READOUT_VALUE = "extra_readout_value";
    public final static String EXTRA_NOTI_PREVIEW_VALUE = "extra_noti_preview_value";
    //AutoMotive
    public static final String AUTOMOTIVE_BEGIN = "com.htc.AutoMotive.action.begin";
    public static final String AUTOMOTIVE_END = "com.htc.AutoMotive.action.end";

    // SettingsProvider (System)
    private final static String HTCSPEAK_CARMODE            = "htcspeak_carmode";
    private final static String HTCSPEAK_WAKEUP             = "htcspeak_wakeup";
    private final static String HTCSPEAK_READOUTNOTI        = "htcspeak_readoutnoti";
    private final static String HTCSPEAK_NOTI_PREVIEW       = "htcspeak_noti_preview";
    private final static String HTCSPEAK_CLEAR_AUDIO_DUMP   = "htcspeak_clear_audio_dump";

    // SharedPreference
    private final static String HTCSPEAK_UPDATE_CONTACT_CACHE           = "htcspeak_update_contact_cache";
    private final static String HTCSPEAK_LAST_CONTACT_NUMBER            = "htcspeak_last_contact_number";
    private final static String HTCSPEAK_LAST_AUDIO_DUMP_TIMESTAMP      = "htcspeak_last_audio_dump_timestamp";
    private final static String HTCSPEAK_PROCESS_NORMAL_FLAG            = "htcspeak_process_normal_flag";

    /**
     * Stored integer form of a switch; the getters compare against ENABLE alone, so any stored
     * value other than 1, for example 2, reads as off.
     */
    private final static int ENABLE = 1;
    private final static int DISABLE = 0;
    /**
     * Values used when a key is absent: car mode and wake-up start off, and the other switches
     * start on.
     */
    private final static int DEFAULT_STATE_CARMODE      = DISABLE;
    private final static int DEFAULT_STATE_WAKEUP       = DISABLE;
    private final static int DEFAULT_STATE_READOUTNOTI  = ENABLE;
    private final static int DEFAULT_STATE_NOTI_PREVIEW = ENABLE;
    private final static int DEFAULT_STATE_CLEAR_AUDIO_DUMP = ENABLE;
    private final static int DEFAULT_STATE_UPDATE_CONTACT_CACHE = ENABLE;

    /**
     * Reads the wake-up, read-out and preview switches from the system table at call time and
     * sends them in one broadcast, so a setter must run before this for its change to appear; car
     * mode and clear-audio-dump are not included.
     */
    public static void notifySettingChange(Context context) {
        boolean bWakeup     = getWakeUpFromSystem(context);
        boolean bReadout    = getReadOutNotiFromSystem(context);
        boolean bNotiPreview= getNotiPreviewFromSystem(context);

        Intent intent = new Intent(ACTION_SETTING_CHANGE);
        intent.putExtra(EXTRA_WAKEUP_VALUE, bWakeup);
        intent.putExtra(EXTRA_READOUT_VALUE, bReadout);
        intent.putExtra(EXTRA_NOTI_PREVIEW_VALUE, bNotiPreview);

        context.sendBroadcast(intent);
        Log.d(TAG, String.format("notifySettingChange: bWakeup = %b, bReadout = %b, bNotiPreview = %b"
                , bWakeup, bReadout, bNotiPreview));
    }

    /**
     * Writes into the global system settings table rather than app storage, so the value is not
     * tied to this app's data files.
     */
    public static void setCarModeToSystem(Context context, boolean enable) {
        android.provider.Settings.System.putInt(context.getContentResolver(), HTCSPEAK_CARMODE,
                enable ? ENABLE : DISABLE);
    }


    /**
     * Returns true only when the stored value equals 1; an absent key yields the default, which is
     * off.
     */
    public static boolean getCarModeFromSystem(Context context) {
        int ret = android.provider.Settings.System.getInt(context.getContentResolver(),
                HTCSPEAK_CARMODE, DEFAULT_STATE_CARMODE);

        return ret == ENABLE;
    }

    public static void setWakeUpToSystem(Context context, boolean enable) {
        android.provider.Settings.System.putInt(context.getContentResolver(), HTCSPEAK_WAKEUP,
                enable ? ENABLE : DISABLE);
    }

    public static boolean getWakeUpFromSystem(Context context) {
        int ret = android.provider.Settings.System.getInt(context.getContentResolver(),
                HTCSPEAK_WAKEUP, DEFAULT_STATE_WAKEUP);

        return ret == ENABLE;
    }

    public static void setReadOutNotiToSystem(Context context, boolean enable) {
        android.provider.Settings.System.putInt(context.getContentResolver(),
                HTCSPEAK_READOUTNOTI, enable ? ENABLE : DISABLE);
    }

    /**
     * An absent key reads as on, because the default passed here is ENABLE.
     */
    public static boolean getReadOutNotiFromSystem(Context context) {
        int ret = android.provider.Settings.System.getInt(context.getContentResolver(),
                HTCSPEAK_READOUTNOTI, DEFAULT_STATE_READOUTNOTI);

        return ret == ENABLE;
    }

    public static void setNotiPreviewToSystem(Context context, boolean enable) {
        android.provider.Settings.System.putInt(context.getContentResolver(),
                HTCSPEAK_NOTI_PREVIEW, enable ? ENABLE : DISABLE);
    }

    public static boolean getNotiPreviewFromSystem(Context context) {
        int ret = android.provider.Settings.System.getInt(context.getContentResolver(),
                HTCSPEAK_NOTI_PREVIEW, DEFAULT_STATE_NOTI_PREVIEW);

        return ret == ENABLE;
    }

    public static void setClearAudioDumpToSystem(Context context, boolean enable) {
        android.provider.Settings.System.putInt(context.getContentResolver(),
                HTCSPEAK_CLEAR_AUDIO_DUMP, enable ? ENABLE : DISABLE);
    }

    public static boolean getClearAudioDumpFromSystem(Context context) {
        int ret = android.provider.Settings.System.getInt(context.getContentResolver(),
                HTCSPEAK_CLEAR_AUDIO_DUMP, DEFAULT_STATE_CLEAR_AUDIO_DUMP);

        return ret == ENABLE;
    }

    /**
     * Saves the flag as 1 or 0; apply() updates the in-memory preferences at once and writes to
     * disk in the background, so a following getter already sees the new value.
     */
    public static void setUpdatgeContactCache(Context context, boolean bUpdate) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (pref != null) {
            Log.d(TAG, "set Updatge Contact Cache: " + bUpdate);
            pref.edit().putInt(HTCSPEAK_UPDATE_CONTACT_CACHE, (bUpdate) ? ENABLE : DISABLE).apply();
        }
    }

    /**
     * Starts from true, so the caller is told to refresh when no preferences object is returned;
     * an absent key or a stored 1 gives true, and any other stored number gives false.
     */
    public static boolean getUpdatgeContactCache(Context context) {
        boolean bUpdate = true;
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (pref != null) {
            bUpdate = pref.getInt(HTCSPEAK_UPDATE_CONTACT_CACHE, DEFAULT_STATE_UPDATE_CONTACT_CACHE) == ENABLE ? true : false;
        }
        Log.d(TAG, "get Updatge Contact Cache: " + bUpdate);
        return bUpdate;
    }

    public static void setLastContactNumber(Context context, int lastContact) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (pref != null) {
            Log.d(TAG, "set Last Contact Number: " + lastContact);
            pref.edit().putInt(HTCSPEAK_LAST_CONTACT_NUMBER, lastContact).apply();
        }
    }

    /**
     * Returns 0 both when nothing was saved and when 0 was saved, so callers cannot tell the two
     * apart.
     */
    public static int getLastContactNumber(Context context) {
        int lastContact = 0;
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (pref != null) {
            lastContact = pref.getInt(HTCSPEAK_LAST_CONTACT_NUMBER, 0);
        }
        Log.d(TAG, "get Last Contact Number: " + lastContact);
        return lastContact;
    }

    public static void setLastAudioDumpTimeStamp(Context context, String timeStamp) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (pref != null) {
            Log.d(TAG, "set Last AudioDumpTimeStamp: " + timeStamp);
            pref.edit().putString(HTCSPEAK_LAST_AUDIO_DUMP_TIMESTAMP, timeStamp).apply();
        }
    }

    /**
     * Returns null when no timestamp has been saved; otherwise the string comes back exactly as it
     * was passed in.
     */
    public static String getLastAudioDumpTimeStamp(Context context) {
        String timeStamp = null;
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (pref != null) {
            timeStamp = pref.getString(HTCSPEAK_LAST_AUDIO_DUMP_TIMESTAMP, null);
        }
        Log.d(TAG, "get Last AudioDumpTimeStamp: " + timeStamp);
        return timeStamp;
    }

    /**
     * Stored as a real boolean, unlike the contact-cache flag, which is kept as 1 or 0.
     */
    public static void setProcessNormalFlag(Context context, boolean bFlag) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (pref != null) {
            Log.d(TAG, "setProcessNormalFlag: " + bFlag);
            pref.edit().putBoolean(HTCSPEAK_PROCESS_NORMAL_FLAG, bFlag).apply();
        }
    }

    /**
     * Defaults to false, so fresh or cleared data reads the same as a stored false.
     */
    public static boolean getProcessNormalFlag(Context context) {
        boolean bFlag = false;
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (pref != null) {
            bFlag = pref.getBoolean(HTCSPEAK_PROCESS_NORMAL_FLAG, false);
        }
        Log.d(TAG, "getProcessNormalFlag: " + bFlag);
        return bFlag;
    }

    // Checks whether /system/lib/libCASR.so exists.
    public static boolean isSystemLibSoExist() {
        File file;
        // Any exception while building the File is logged and reported as absent; otherwise the
        // result is whatever exists() returns for that fixed path.
        try {
            file = new File("/system/lib/libCASR.so");
        } catch (Exception e) {
            Log.e(TAG, "isSystemLibSoExist exception:" + e.getMessage());
            return false;
        }

        boolean ret = file.exists();
        Log.d(TAG, "isSystemLibSoExist = " + ret);
        return ret;
    }


}
