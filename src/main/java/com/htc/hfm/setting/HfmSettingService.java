/*
 * Started service that turns hands-free mode on or off from incoming intents and then stops.
 * onStartCommand maps each intent's action to a type code with getActionType and dispatches on it.
 * A setting change goes through handleHfmSettingEvent, and a test intent goes straight to
 * enableHandFreeMode or disableHandFreeMode. Those send driver-mode broadcasts, and disabling also
 * sends ACTION_HFM_OFF. Each run handles one intent and then stops the service.
 */
package com.htc.hfm.setting;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.htc.hfm.util.Constants;

public class HfmSettingService extends Service implements Constants {

	private static final String TAG = "HfmSettingService";
	/**
	 * Internal codes used only in the switch in onStartCommand; anything unmatched becomes 0 and
	 * falls to the default branch.
	 */
	private static final int INTENT_TYPE_UNKNOWN = 0;
	private static final int INTENT_TYPE_BOOT_COMPLETED = 3;
	private static final int INTENT_TYPE_HFM_SETTING_CHANGE = 9;
	private static final int INTENT_TYPE_HFM_SETTING_TEST = 12;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		if (DBG) Log.d(TAG, "onCreate:");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (DBG) Log.d(TAG, "onDestroy:");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an intent or an action there is nothing to dispatch, so the service stops at
		// once.
		if (intent == null) {
			stopSelf();
			return Service.START_NOT_STICKY;
		}

		String action = intent.getAction();
		if (action == null) {
			stopSelf();
			return Service.START_NOT_STICKY;
		}

		if (DBG) Log.d(TAG, "receive intent action = " + action);
		switch (getActionType(action)) {
			case INTENT_TYPE_HFM_SETTING_CHANGE:
				handleHfmSettingEvent(intent);
				break;

			// Boot completion is recognized but does nothing; the service just stops below.
			case INTENT_TYPE_BOOT_COMPLETED:
				break;

			case INTENT_TYPE_HFM_SETTING_TEST:
				// A test intent without the HFM_ON extra reads as false and disables the mode.
				if (intent.getBooleanExtra(EXTRA_HFM_ON, false)) {
					enableHandFreeMode();
				} else {
					disableHandFreeMode();
				}
				break;
			default:
				break;
		}

		// Every path ends here; START_NOT_STICKY keeps the system from restarting the service
		// after it is killed.
		stopSelf();
		return Service.START_NOT_STICKY;
	}

	private int getActionType(String action) {
		if (ACTION_HFM_SETTING_CHANGE.equals(action)) {
			return INTENT_TYPE_HFM_SETTING_CHANGE;
		}

		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			return INTENT_TYPE_BOOT_COMPLETED;
		}

		if (ACTION_HFM_SETTING_TEST.equals(action)) {
			return INTENT_TYPE_HFM_SETTING_TEST;
		}

		if (VDBG) Log.w(TAG, "unhandle intent action " + action);
		return INTENT_TYPE_UNKNOWN;
	}

	private void handleHfmSettingEvent(Intent intent) {
		// A missing EXTRA_HFM_VALUE defaults to off, so a bare change intent disables the mode;
		// readoutValue is only logged.
		int setting = intent.getIntExtra(EXTRA_HFM_VALUE, SETTING_HFM_OFF);
		boolean readoutValue = intent.getBooleanExtra(EXTRA_READOUT_VALUE, false);
		if (DBG) Log.d(TAG, "action=" + intent.getAction() + ", setting=" + setting + ", hfmOn=" + readoutValue);

		switch (setting) {
		case SETTING_HFM_OFF:
			disableHandFreeMode();
			break;

		case SETTING_HFM_ON:
			enableHandFreeMode();
			break;
		// SETTING_HFM_AUTO (2) and any other value change nothing.
		default:
			break;
		}
	}

	/**
	 * The mode travels as the string "on" or "off" in the extra, not as a boolean; the result is
	 * always true.
	 */
	private boolean notifyHtcSpeakHfmState(boolean on) {
	    boolean result = true;
	    Intent i = new Intent(ACTION_HTCSPEAK_DRIVER_MODE);
	    if (on) {
	        i.putExtra(EXTRA_HTCSPEAK_DRIVER_MODE, "on");
	    } else {
	        i.putExtra(EXTRA_HTCSPEAK_DRIVER_MODE, "off");
	    }
	    sendBroadcast(i);
	    return result;
	}

	private boolean enableHandFreeMode() {
		notifyHtcSpeakHfmState(true);
		stopSelf();
		return true;
	}

	/**
	 * Disabling sends two broadcasts, driver-mode off and then ACTION_HFM_OFF, while enabling
	 * sends only the first.
	 */
	private boolean disableHandFreeMode() {
	    notifyHtcSpeakHfmState(false);
	    sendOutHfmState(false);
		stopSelf();
		return true;
	}

	/**
	 * Broadcasts only when on is false; true sends nothing, and both return true.
	 */
	private boolean sendOutHfmState(boolean on) {
		if (!on)
			sendBroadcast(new Intent(ACTION_HFM_OFF));
		return true;
	}
}
