/*
 * Shared constants: debug switches, intent action and extra names, preference keys, notification
 * and message ids, timing values and setting codes. Classes get them by implementing the
 * interface, as HfmSettingService does, so they use the names unqualified.
 */
package com.htc.hfm.util;

public interface Constants {

	/**
	 * While DBG is true, every log call guarded by it in the service runs, and VDBG does the same
	 * for the unknown-action warning.
	 */
	public static final boolean DBG = true;
	public static final boolean VDBG = true;
	public static final int DBG_LEVEL = 2;
	/**
	 * Action and extra strings are matched by exact equality, as in getActionType, so changing one
	 * breaks any sender or receiver still using the old text.
	 */
	public static final String ACTION_ABORT = "com.htc.hfm.ACTION_ABORT";
	public static final String ACTION_HFM_OFF = "com.htc.hfm.ACTION_HFM_OFF";
	/**
	 * The service reads this action as a setting change, with the mode code in EXTRA_HFM_VALUE and
	 * a boolean in EXTRA_READOUT_VALUE.
	 */
	public static final String ACTION_HFM_SETTING_CHANGE = "com.htc.speak.hfm_change";
	/**
	 * For this action the service takes the mode from the boolean EXTRA_HFM_ON, which defaults to
	 * false.
	 */
	public static final String ACTION_HFM_SETTING_TEST = "com.htc.hfm.ACTION_HFM_SETTING_TEST";
	public static final String ACTION_WUM = "com.htc.hfm.ACTION_WUM";
	public static final String ACTION_LOCKSCREEN_WAKEUPMODE = "com.htc.hfm.ACTION_LOCKSCREEN_WUM"; // htcspeak / control lockscreen wum
	public static final String ACTION_LOCKSCREEN_FLIP_DETECTION = "com.htc.hfm.ACTION_FLIP_DETECTION"; // htcspeak / control lockscreen flip detection
	/**
	 * The service sends this action with EXTRA_HTCSPEAK_DRIVER_MODE set to the string "on" or
	 * "off".
	 */
	public static final String ACTION_HTCSPEAK_DRIVER_MODE = "com.ixnotec.android.intent.action.SETTINGS_SET";
	public static final String EXTRA_HTCSPEAK_DRIVER_MODE = "com.ixnotec.android.intent.extra.DRIVER_MODE";
	public static final String EXTRA_WUM_EVENT = "WUM_EVENT";
	public static final String EXTRA_LOCKSCREEN_MODE = "LOCKSCREEN_MODE";
	public static final String EXTRA_LOCKSREEN_WUM_ENABLE = "WUM_ENABLE";
	public static final String EXTRA_POWERKEY_DOWN = "Action_Down";
	public static final String EXTRA_HFM_ON = "HFM_ON";
	public static final String EXTRA_FLIP_DETECTION_ENABLE = "FLIP_DETECTION_ENABLE";
	public static final String ACTION_HFM_NOTIFICTION_OFF = "com.htc.hfm.ACTION_NOTIFICTION_OFF";
	/**
	 * EXTRA_HFM_OFF and HFM_OFF_TIMEOUT hold the same text, so an extra put under either name is
	 * found under the other.
	 */
	public static final String EXTRA_HFM_OFF = "EXTRA_HFM_NOTIFICTION_OFF";
	public static final String HFM_OFF_TIMEOUT = "EXTRA_HFM_NOTIFICTION_OFF";
	public static final String HFM_OFF_TAP_NOTIFICATION = "TAP_NOTIFICATION";
	public static final String ACTION_SPEAK_ANNOUNCE_CHANGED = "android.intent.action.SPEAK_ANNOUNCE_CHANGED";
	public static final String HTC_SPEAK_ANNOUNCE = "htc_speak_announce";
	
	public static final String ACTION_BATTERY_LEVEL_CHECK = "com.htc.hfm.ACTION_BATTERY_LEVEL_CHECK";
	/**
	 * Measured in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
	 */
	public static final long BATTERY_CHECK_INTERVAL = 5*60*1000;

	public static final String EXTRA_ENABLE = "ENABLE";
	public static final String EXTRA_TIMEOUT = "TIMEOUT";
	public static final String EXTRA_WAKEUP_VALUE = "EXTRA_WAKEUP_VALUE";

	public static final String PREFERENCE_WUM_STATUS = "WUM_STATUS";
	public static final String PREFERENCE_HFM_STATUS = "HFM_STATUS";

	public static final String EXTRA_HFM_VALUE = "EXTRA_HFM_VALUE";
	public static final String EXTRA_READOUT_VALUE = "EXTRA_READOUT_VALUE";

	public static final String ACTION_HTC_POWERKEY_EVENT = "com.htc.action.POWERKEY_EVENT";

    public static final String ACTION_KEYGUARD_SECURITY_STATUS_CHANGED = "android.intent.action.KEYGUARD_SECURITY_STATUS_CHANGED";
    public static final String EXTRA_KEYGUARD_SECURITY_STATUS = "android.intent.extra.KEYGUARD_SECURITY_STATUS";

	/**
	 *  hand-free timeout message id
	 */
	public static final int HFM_TIMEOUT_MESSAGE_ID = 12667084;

	public static final int RECORDING_NOTIFICATION_ID = 821829;
	
	/**
	 * hand-free timeout, 1 hour as default
	 */
	public static final int HFM_TIMEOUT = 1000 * 60 * 60;
	
	public static final String DEFAULT_LANGUAGE = "en_US";

	/**
	 * WUM_EVENT_OFF has the value 0, the same as SETTING_WAKEUP_OFF and SETTING_HFM_OFF, so the
	 * value alone doesn't tell these codes apart.
	 */
	public static final int WUM_EVENT_OFF = 0;
	public static final int WUM_EVENT_ON = 1;
	public static final int WUM_EVENT_USER_OFF = 2;

	public static final int WUM_NOTIFICATION_ID = 89124138;
	/**
	 * Equal in value to HFM_TIMEOUT_MESSAGE_ID, 12667084.
	 */
	public static final int HFM_NOTIFICATION_ID = 12667084;

	public static final int SETTING_WAKEUP_OFF = 0;

	/**
	 * These are the values of EXTRA_HFM_VALUE. The service treats 0 as off and 1 as on, falls back
	 * to 0 when the extra is missing, and ignores 2.
	 */
	public static final int SETTING_HFM_OFF = 0;
	public static final int SETTING_HFM_ON = 1;
	public static final int SETTING_HFM_AUTO = 2;

	public static final String HTCSPEAK_USED_LANG = "htcspeak_used_lang";
	public static final String HTCSPEAK_WAKEUP = "htcspeak_wakeup";
	public static final String HTCSPEAK_HFM = "htcspeak_hfm";
	public static final String HTCSPEAK_LOCKSCREEN_ACCESS = "htcspeak_lsa";
	public static final String HTCSPEAK_READOUTNOTI = "htcspeak_readoutnoti";
	public static final String HTCSPEAK_DEFAULT_LANG = "htcspeak_default_lang";

}
