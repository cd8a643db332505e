/*
 * Turns device signals into listener callbacks, one kind of signal at a time: the orientation and
 * proximity sensors, system broadcasts for power key, unlock, charger, volume key, battery,
 * headset, dock and a video-call session, a Bluetooth headset listener and the telephony
 * call-state listener. A caller enables or disables each kind by passing one of the public event
 * IDs to addMonitorEvent or removeMonitorEvent, which register or unregister the matching source
 * and flip a per-event flag. Every source posts a Handler message, and handleMessage turns each
 * message into exactly one OnEventChangeListener call on the Handler's thread. Receivers, sensor
 * callbacks and handleMessage share the enable flags; most sources check them again before
 * posting.
 */
package com.htc.hfm.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Extends Handler through its no-argument constructor, so it binds to the Looper of the thread
 * that constructs it; that thread must have a Looper, and every listener callback runs on it.
 */
public class EventUtil extends Handler implements SensorEventListener {

	private static final String ACTION_VC_SESSION_STARTING = "com.ixnotec.vsuite.intent.action.VC_SESSION_STARTING";
	private static final String ACTION_VC_SESSION_STOPPED = "com.ixnotec.vsuite.intent.action.VC_SESSION_STOPPED";
	private static final String TAG = "EventUtil";
    private static final boolean DBG = true;
    private static final boolean VDBG = (DBG && true);
    
    /**
     * Public event IDs that callers pass to addMonitorEvent and removeMonitorEvent; each maps to
     * one source and one enable flag.
     */
    public static final int PHONE_FLIP_EVENT = 2000;
	public static final int POWER_KEY_EVENT = 2001;
	public static final int SCREEN_LOCK_EVENT = 2002;
    public static final int POWER_CONNECTED_EVENT = 2003;
    public static final int VOLUME_KEY_EVENT = 2004;
    public static final int BATTERY_LEVEL_EVENT = 2005;
    public static final int BACKLIGHT_SWITCH_EVENT = 2006; //auto backlight
    public static final int HEADSET_PLUGGED_EVENT = 2007;
    public static final int DOCK_MODE_EVENT = 2008;
    public static final int BT_CONNECTED_EVENT = 2009; 
    public static final int VC_ACTIVE_EVENT = 2010; 
    public static final int PHONE_CALL_EVENT = 2011; 
    
    /**
     * Readings at or below this distance hold the proximity wake lock; above it the lock is
     * released.
     */
    private static final float PROXIMITY_THRESHOLD = 5.0f;
    /**
     * Passed as the level flag when mProximityWakeLock is created in the constructor.
     */
    private static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;

    /**
     * Internal Handler what codes; each source posts one, and handleMessage switches on it, with
     * arg1 carrying the payload.
     */
    private static final int MSG_FLIP_PHONE_TO_EARTH = 1000;
    private static final int MSG_POWER_TO_SLEEP = 1001;
    private static final int MSG_SCREEN_LOCK_OFF = 1002;
    private static final int MSG_POWER_CONNECTED = 1003;
    private static final int MSG_VOLUME_KEY = 1004;    
    private static final int MSG_BATTERY_LEVEL = 1005;
    private static final int MSG_SWITCH_BACKLIGHT = 1006;
    private static final int MSG_HEADSET_PLUGGED = 1007; 
    private static final int MSG_DOCK_MODE = 1008; 
    private static final int MSG_BT_CONNECTED = 1009; 
    private static final int MSG_VC_ACTIVATED = 1010;
    private static final int MSG_PHONE_CALL_STATE = 1011;
    
    private final SensorManager mSensorManager;
    /**
     * Partial wake lock held while the orientation sensor is registered, so the CPU keeps running
     * and readings keep arriving with the screen off.
     */
    private final PowerManager.WakeLock mGSensorWakeLock;
    /**
     * Taken and dropped by handleBacklightSwitch as the proximity distance changes, and released
     * by unregisterProximitySensor; its own monitor guards the isHeld check and the acquire or
     * release.
     */
    private final PowerManager.WakeLock mProximityWakeLock;

    /**
     * Receives every callback from handleMessage; each case checks it for null first, so a null
     * listener only drops events.
     */
    private OnEventChangeListener mEventListener = null;

    /**
     * Non-null exactly while this object is registered for that sensor; read and written under the
     * matching lock object below.
     */
    private Sensor mOrientationSensor;
    private Sensor mProximitySensor;
    /**
     * Lock objects serializing sensor registration against onSensorChanged for the orientation and
     * proximity sensors respectively.
     */
    private Object mOrientationObject = new Object();
    private Object mProximityObject = new Object();
    
    /**
     * Per-event enable flags, set by addMonitorEvent after registering and cleared by
     * removeMonitorEvent before unregistering; they make repeated add or remove calls no-ops.
     */
    private boolean mFlipMonitorEnable = false;
    /**
     * Flip detector state: armed by a face-up reading, it counts face-down readings, and
     * handleMessage clears both after a flip is reported.
     */
    private boolean mRotateToSlientStart = false;
    private int mRotateToSlientCount = 0;
    private boolean mAutoBacklightEnable = false;
    private boolean mPowerKeyMonitorEnable = false;
    private boolean mScreenLockMonitorEnable = false;
    private boolean mPowerConnectMonitorEnable = false;
    private boolean mVolumeKeyMonitorEnable = false;
    private boolean mBatteryMonitorEnable = false;
    private boolean mHeadsetPluggedMonitorEnable = false;
    private boolean mDockModeMonitorEnable = false;
    private boolean mBtConnectedMonitorEnable = false;
    private boolean mVCMonitorEnable = false;
    private boolean mPhoneCallMonitorEnable = false;
    
    /**
     * Replaced by a new instance on each Bluetooth add; removal calls close on the most recent
     * one.
     */
    private Bluetooth mBluetooth;
    private TelephonyManager mTelephonyManager;
       
    /**
     * One receiver instance per broadcast source, so the same object can be unregistered later.
     */
    private HfmPowerStateReceiver mHfmPowerStateReceiver = new HfmPowerStateReceiver();
    private HfmScreenLockStateReceiver mHfmScreenLockStateReceiver = new HfmScreenLockStateReceiver();
    private HfmPowerConnectedStateReceiver HfmPowerConnectedStateReceiver = new HfmPowerConnectedStateReceiver();
    private HfmVolumekeyEventReceiver mHfmVolumeKeyEventReceiver = new HfmVolumekeyEventReceiver();
    private HfmBatteryLevelStateReceiver mHfmBatteryLevelStateReceiver = new HfmBatteryLevelStateReceiver();
    private HfmHeadsetConnectStateReceiver mHfmHeadsetConnectStateReceiver = new HfmHeadsetConnectStateReceiver();
    private HfmDockModeStateReceiver mHfmDockModeStateReceiver = new HfmDockModeStateReceiver();
    
    /**
     * Maps headset connection state 0 to arg1 0 and 1 to arg1 1; any other state value posts
     * nothing.
     */
    private Bluetooth.HeadsetStateListener mBluetoothHeadsetStateListener = new Bluetooth.HeadsetStateListener() {
		@Override
		public void onConnectionStateChanged(int state) {
			if(state == 0){
				Message m = obtainMessage();
	            m.what = MSG_BT_CONNECTED;
	            m.arg1 = 0; 
	            sendMessage(m);
			}else if(state == 1){
				Message m = obtainMessage();
	            m.what = MSG_BT_CONNECTED;
	            m.arg1 = 1; 
	            sendMessage(m);
			}
		}

		@Override
		public void onAudioStateChanged(int state) {
			
		}
    };
    
    /**
     * Receives the video-call session start and stop actions declared at the top of the class.
     */
    private HfmVCActiveStateReceiver mHfmVCActiveStateReceiver = new HfmVCActiveStateReceiver();
    
    /**
     * Collapses call state into arg1: IDLE gives 0, any other state, ringing or off-hook, gives 1.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.d(TAG, "onCallStateChanged state: " + state);
			Message m = obtainMessage();
			m.what = MSG_PHONE_CALL_STATE;
			m.arg1 = (state == TelephonyManager.CALL_STATE_IDLE ? 0 : 1);
			sendMessage(m);
		}
	};
    
    /**
     * Only creates system services and wake locks; no source is active until addMonitorEvent is
     * called.
     */
    public EventUtil(Context context,OnEventChangeListener listener) {
    	mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);  
    	PowerManager pMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);  
    	// Wake-lock tags are labels only; the locks themselves are held or released by the sensor
    	// methods below.
    	mGSensorWakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "hfmSensorUtilGSensorWakeLock_0");        
    	mProximityWakeLock = pMgr.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "hfmSensorUtilProximityWakeLock_0");
    	mEventListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	/**
	 * Sensor callback for both registered sensors; readings are passed on only while the sensor is
	 * registered and its event is enabled, checked under the sensor's lock so a concurrent
	 * unregister cannot interleave.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// For orientation readings values[1] is pitch and values[2] is roll, both in degrees.
			float pitch = event.values[1];
			float roll = event.values[2];
			synchronized (mOrientationObject) {						
				if (mOrientationSensor != null && mFlipMonitorEnable) {
					handleRotateToSilent(pitch,roll);		
				}				
			}

		}

		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// values[0] is the proximity reading, compared to PROXIMITY_THRESHOLD in
			// handleBacklightSwitch.
			float distance = event.values[0];		
			synchronized (mProximityObject) {						
				if (mProximitySensor != null && mAutoBacklightEnable) {
					handleBacklightSwitch(distance);		
				}				
			}
		}
	}

	/**
	 * Runs on the Handler's thread and converts each message's arg1 into the listener's argument;
	 * unknown what codes are only logged.
	 */
	@Override
	public void handleMessage(Message m) {		
        switch (m.what) {
        case MSG_FLIP_PHONE_TO_EARTH:
            if (mEventListener != null) {            	
            	boolean isPhoneToEarth = (m.arg1 == 1) ? true : false;
                mEventListener.onPhoneFlip(isPhoneToEarth);
            }
            // Flip reported, so the detector is disarmed and its count reset for the next time
            // flip monitoring is enabled.
            mRotateToSlientStart = false;
            mRotateToSlientCount = 0;            
            break;
        case MSG_POWER_TO_SLEEP:
        	if (mEventListener != null) {
                mEventListener.onPowerWakeChange(true);
            }          
        	break;
        case MSG_SCREEN_LOCK_OFF:
        	if (mEventListener != null) {
                mEventListener.onLockScreenChange(true);
            }          
        	break;
        case MSG_POWER_CONNECTED:
        	if (mEventListener != null) {
        		boolean powerConnected = (m.arg1 == 1) ? true : false;
                mEventListener.onPowerConnectChange(powerConnected);
            }          
        	break;
        case MSG_VOLUME_KEY:
        	if (mEventListener != null) {
        		// KeyEvent.KEYCODE_VOLUME_UP is 24, so volume up reports true and volume down, 25,
        		// reports false.
        		boolean voluKey = (m.arg1 == 24) ? true : false;
                mEventListener.onVolumeKey(voluKey);
            }          
        	break;
        case MSG_BATTERY_LEVEL:
        	if (mEventListener != null) {
        		// Already a percentage, computed by the battery receiver from level and scale.
        		int level = m.arg1;
                mEventListener.onBatteryLevelChange(level);
            }          
        	break;
        case MSG_SWITCH_BACKLIGHT:
        	if (mEventListener != null) {
        		boolean switchBacklight = (m.arg1 == 1) ? true : false;
                mEventListener.onBacklightSwitch(switchBacklight);
            }          
        	break;
        case MSG_HEADSET_PLUGGED:
        	if (mEventListener != null) {            	
            	boolean isHeadsetPlugged = (m.arg1 == 1) ? true : false;
                mEventListener.onHeadsetPluggedChange(isHeadsetPlugged);
            }
        	break;
        case MSG_DOCK_MODE:
        	if (mEventListener != null) {            	
        		// Car and desk docks both report true; undocked or any other dock state reports
        		// false.
        		boolean isCarMode = (m.arg1 == Intent.EXTRA_DOCK_STATE_CAR || m.arg1 == Intent.EXTRA_DOCK_STATE_DESK) ? true : false;
                mEventListener.onDockModeChange(isCarMode);
            }
        	break;
        case MSG_BT_CONNECTED:
        	if (mEventListener != null) {            	
            	
            	boolean isBTConnected = (m.arg1 == 1) ? true : false;
                mEventListener.onBtConnected(isBTConnected);
            }
        	break;
        case MSG_VC_ACTIVATED:
        	if (mEventListener != null) {
            	boolean isVCActive = (m.arg1 == 1) ? true : false;
                mEventListener.onVCActive(isVCActive);
            }
        	break;
        case MSG_PHONE_CALL_STATE:
        	if (mEventListener != null) {
        		// arg1 is 1 for ringing or off-hook and 0 for idle, as set by mPhoneStateListener.
        		boolean isCallIn = (m.arg1 == 1)? true:false;
        		mEventListener.onPhoneCallConnected(isCallIn);
            }
        	break;

        default:
        	Log.e(TAG, "unknown mesg type");
            break;
        }
	}
	
	/**
	 * Registers the source for one event ID unless its flag is already set, so a duplicate call
	 * does nothing; always returns true, including for unknown IDs, which are only logged.
	 */
	public boolean addMonitorEvent(Context context, int event) {
		Log.d(TAG, "add events " + event);

		switch (event) {
		case PHONE_FLIP_EVENT:
			// Flag is set only after registering; for flip monitoring, handleRotateToSilent clears
			// it itself once a flip is reported, so a new add is needed to watch for the next
			// flip.
			if (mFlipMonitorEnable == false) {				
				registerOrientationSensor();
				mFlipMonitorEnable = true;
			}
			break;

		case POWER_KEY_EVENT:
			if (mPowerKeyMonitorEnable == false) {
				registerPowerStateChange(context);
				mPowerKeyMonitorEnable = true;
			}
			break;
			
		case SCREEN_LOCK_EVENT:
			if (mScreenLockMonitorEnable == false) {
				registerScreenLockChange(context);
				mScreenLockMonitorEnable = true; 
			}
			break;
			
		case POWER_CONNECTED_EVENT:
			if (mPowerConnectMonitorEnable == false) {
				registerPowerConnectedChange(context);
				mPowerConnectMonitorEnable = true;
			}
			break;
			
		case VOLUME_KEY_EVENT:
			if (mVolumeKeyMonitorEnable == false) {
				registerVolumeKeyEvent(context);
				mVolumeKeyMonitorEnable = true;
			}
			break;
			
		case BATTERY_LEVEL_EVENT:
			if (mBatteryMonitorEnable == false) {
				registerBatteryLevelChange(context);
				mBatteryMonitorEnable = true;
			}
			break;
			
		case BACKLIGHT_SWITCH_EVENT:
			if (mAutoBacklightEnable == false) {
				registerProximitySensor();
				mAutoBacklightEnable = true;
			}
			break;
			
		case HEADSET_PLUGGED_EVENT:
			if (mHeadsetPluggedMonitorEnable == false) {
				registerHeadsetPluggedChange(context);
				mHeadsetPluggedMonitorEnable = true;
			}
			break;
			
		case DOCK_MODE_EVENT:
			if (mDockModeMonitorEnable == false) {
				registerDockModeChange(context);
				mDockModeMonitorEnable = true;
			}
			break;
		case BT_CONNECTED_EVENT:
			if (mBtConnectedMonitorEnable == false) {
				registerBtConnectChange(context);
				mBtConnectedMonitorEnable = true;
			}
			break;
			
		case VC_ACTIVE_EVENT:
			if (mVCMonitorEnable == false) {
				registerVCActiveChange(context);
				mVCMonitorEnable = true;
			}
			break;
			
		case PHONE_CALL_EVENT:
			if (mPhoneCallMonitorEnable == false) {
				registerPhoneCallStateChange(context);
				mPhoneCallMonitorEnable = true;
			}
    		break;
    		
		default:
			Log.e(TAG, "unknown event type");
		}
		
		return true;
	}

	/**
	 * Unregisters the source for one event ID only if its flag is set, which keeps
	 * unregisterReceiver from being called on a receiver that was never registered; pass the same
	 * Context used for addMonitorEvent, since receivers must be unregistered on the Context that
	 * registered them.
	 */
	public boolean removeMonitorEvent(Context context, int event) {
		Log.d(TAG, "remove events " + event);

		switch (event) {
		case PHONE_FLIP_EVENT:
			if (mFlipMonitorEnable) {
				// Flag is cleared before unregistering so callbacks still in flight see the event
				// as disabled and post nothing.
				mFlipMonitorEnable = false;
				unregisterOrientationSensor();
			}
			break;

		case POWER_KEY_EVENT:
			if (mPowerKeyMonitorEnable) {
				mPowerKeyMonitorEnable = false;
				unregisterPowerStateChange(context);
			}
			break;
			
		case SCREEN_LOCK_EVENT:
			if (mScreenLockMonitorEnable) {
				mScreenLockMonitorEnable = false;
				unregisterScreenLockChange(context);
			}
			break;
			
		case POWER_CONNECTED_EVENT:
			if (mPowerConnectMonitorEnable) {
				mPowerConnectMonitorEnable = false;
				unregisterPowerConnectedChange(context);
			}
			break;
			
		case VOLUME_KEY_EVENT:
			if (mVolumeKeyMonitorEnable) {
				mVolumeKeyMonitorEnable = false;
				unregisterVolumeKeyEvent(context);
			}
			break;
			
		case BATTERY_LEVEL_EVENT:
			if (mBatteryMonitorEnable) {
				mBatteryMonitorEnable = false;
				unregisterBatteryLevelChange(context);
			}
			break;
			
		case BACKLIGHT_SWITCH_EVENT:
			if (mAutoBacklightEnable) {
				mAutoBacklightEnable = false;
				unregisterProximitySensor();
			}
			break;
		case HEADSET_PLUGGED_EVENT:
			if (mHeadsetPluggedMonitorEnable) {
				mHeadsetPluggedMonitorEnable = false;
				unregisterHeadsetPluggedChange(context);
			}
			break;
			
		case DOCK_MODE_EVENT:
			if (mDockModeMonitorEnable) {
				mDockModeMonitorEnable = false;
				unregisterDockModeChange(context);
			}
			break;

		case BT_CONNECTED_EVENT:
			if (mBtConnectedMonitorEnable) {
				mBtConnectedMonitorEnable = false;
				unregisterBtConnectChange(context);
			}
			break;
			
		case VC_ACTIVE_EVENT:
			if (mVCMonitorEnable) {
				mVCMonitorEnable = false;
				unregisterVCActiveChange(context);
			}
			break;
			
		case PHONE_CALL_EVENT:
			if (mPhoneCallMonitorEnable) {
				mPhoneCallMonitorEnable = false;
				unregisterPhoneCallStateChange(context);
			}
    		break;
    		
		default:
			Log.e(TAG, "unknown event type");

		}
		return true;
	}
	
	public boolean addAllMonitorEvents() {		
		return false;
	}
	
	public boolean removeAllMonitorEvents() {		
		return false;
	}
	
	/*
	 * get status
	 */
	static public boolean isPhoneCallConnected(Context context) {
    	// Reads the call state once without registering a listener; true for ringing or off-hook,
    	// false only for idle.
    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);        	
		int callState = tm.getCallState();
		Log.d(TAG, "phone call active");
		return (callState == TelephonyManager.CALL_STATE_IDLE? false:true);
    }
	
	/*
	 * proximity sensor
	 */
	private boolean registerProximitySensor() {

		// Registers only if not already registered, so repeated calls keep a single listener.
		synchronized (mProximityObject) {			
			if (mProximitySensor == null) {
				Log.d(TAG, "registerProximitySensor");
				mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
			return true;
		}
	}
	
	private boolean unregisterProximitySensor() {

		synchronized (mProximityObject) {
			if (mProximitySensor != null) {
				Log.d(TAG, "unregisterProximitySensor()");
				mSensorManager.unregisterListener(this, mProximitySensor);
				mProximitySensor = null;
			}
			// Releases the proximity lock in case the last reading was near, so the lock is not
			// left held once the sensor stops reporting.
			synchronized (mProximityWakeLock) {
				if (mProximityWakeLock.isHeld()) {
					mProximityWakeLock.release();
				}
			}
			return true;
		}
	}
	
	
	/*
	 * local functions
	 */
	private boolean registerOrientationSensor() {

		// Acquires the partial wake lock before registering so readings arrive even while the
		// device would otherwise sleep.
		synchronized (mOrientationObject) {

			if (mOrientationSensor == null) {
				Log.d(TAG, "registerOrientationSensor");
				mOrientationSensor = mSensorManager
						.getDefaultSensor(Sensor.TYPE_ORIENTATION);

				if(!mGSensorWakeLock.isHeld()) {
		        	mGSensorWakeLock.acquire();
		        }

				mSensorManager.registerListener(this, mOrientationSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
			return true;
		}
	}
	
	/**
	 * Called both from removeMonitorEvent and from handleRotateToSilent; the latter already holds
	 * mOrientationObject, which is fine because Java monitors are reentrant.
	 */
	private boolean unregisterOrientationSensor() {

		synchronized (mOrientationObject) {
			if (mOrientationSensor != null) {
				Log.d(TAG, "unregisterOrientationSensor()");
				mSensorManager.unregisterListener(this, mOrientationSensor);
				mOrientationSensor = null;
			}

			// Released whether or not a sensor was registered, pairing with the acquire in
			// registerOrientationSensor.
			if (mGSensorWakeLock.isHeld()) {
            	mGSensorWakeLock.release();
            }
            
			return true;
		}
	}
			
	// A face-up tilt arms the detector; a few face-down readings afterwards report a flip.
	private void handleRotateToSilent(float pitch, float roll){
		
		// Face-up window: pitch strictly inside plus or minus 60 and roll inside plus or minus 50
		// degrees.
		if (pitch < 60 && pitch > -60
				&& roll < 50
				&& roll > -50) {
			// Arms unless pitch and roll are both exactly zero; each arming resets the count, so
			// face-down readings must follow the last face-up one. Example: pitch 10, roll 5 arms
			// with count 0.
			if (!(Math.abs(pitch - 0) <= 0)
					|| !(Math.abs(roll - 0) <= 0)) {
				mRotateToSlientStart = true;
				mRotateToSlientCount = 0;
			}
		}

		if (mRotateToSlientStart) {			
			// Face-down test: absolute pitch above 170 and absolute roll below 10. A face-down
			// reading such as pitch 175 never re-arms, because it fails the face-up window.
			if ((pitch < -170 || pitch > 170)
					&& (roll < 10 && roll > -10)) {
				mRotateToSlientCount++;
			}

			// Fires on the third face-down reading after arming. Example: after arming, readings
			// pitch 175 roll 3, pitch -172 roll -2, pitch 178 roll 1 give counts 1, 2, 3, and 3 is
			// greater than 2.
			if (mRotateToSlientCount > 2) {

				// Stops the sensor and drops the wake lock before posting, so no further readings
				// reach the detector while the flip message is pending.
				unregisterOrientationSensor();

				Message m = obtainMessage();
	            m.what = MSG_FLIP_PHONE_TO_EARTH;
	            m.arg1 = 1; //1: phone to earth;
	            sendMessage(m);
	            
	            // Cleared here rather than through removeMonitorEvent, so a later
	            // removeMonitorEvent for flips sees the flag false and skips unregistering.
	            mFlipMonitorEnable = false;
			}
		}
		
	}
		
	/**
	 * Holds mProximityWakeLock while something is near and releases it otherwise. Example:
	 * distance 0.0 is at most 5.0 and acquires; distance 9.0 releases. It posts no message to the
	 * listener and always returns true.
	 */
	private boolean handleBacklightSwitch(float distance) {		
		if (DBG) Log.d(TAG, "Switch backlight Distance: " + distance);
        
        synchronized (mProximityWakeLock) {

            if (distance <= PROXIMITY_THRESHOLD) {
                // Acquire the wake lock and keep the proximity sensor on.
                if (!mProximityWakeLock.isHeld()) {
                    if (VDBG) Log.d(TAG, "updateProximitySensorMode: acquiring...");
                    mProximityWakeLock.acquire();
                } else {
                    if (VDBG) Log.d(TAG, "updateProximitySensorMode: lock already held.");
                }
            } else {
                // Release the wake lock and allow the proximity sensor to turn off.
                if (mProximityWakeLock.isHeld()) {
                    if (VDBG) Log.d(TAG, "updateProximitySensorMode: releasing...");
                    mProximityWakeLock.release();
                } else {
                    if (VDBG) Log.d(TAG, "updateProximitySensorMode: lock already released.");
                }
            }

        }
		
		return true;
	}
	
	/*
	 * broadcast
	 */
	private boolean registerPowerStateChange(Context context) {
		// Senders of this broadcast must hold the permission passed to registerReceiver, or the
		// broadcast is not delivered here.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.htc.action.POWERKEY_EVENT");
		context.registerReceiver(mHfmPowerStateReceiver, filter,
				"com.htc.permission.APP_DEFAULT", null);
		return true;
	}
	
	/**
	 * Must follow a successful registerPowerStateChange; the flag check in removeMonitorEvent
	 * ensures that.
	 */
	private boolean unregisterPowerStateChange(Context context) {
		context.unregisterReceiver(mHfmPowerStateReceiver);
		return true;
	}
	
	private boolean registerScreenLockChange(Context context) {
		IntentFilter filter = new IntentFilter();
		// USER_PRESENT is broadcast when the user unlocks the device past the keyguard.
		filter.addAction("android.intent.action.USER_PRESENT");
		context.registerReceiver(mHfmScreenLockStateReceiver, filter);
		
		return true;
	}
	
	private boolean unregisterScreenLockChange(Context context) {
		context.unregisterReceiver(mHfmScreenLockStateReceiver);
		
		return true;
	}
	
	private boolean registerPowerConnectedChange(Context context) {
		IntentFilter filter = new IntentFilter();
		// Both actions go to one receiver, which tells them apart by action string to set arg1 to
		// 1 or 0.
		filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		context.registerReceiver(HfmPowerConnectedStateReceiver, filter);
		
		return true;
	}
	
	private boolean unregisterPowerConnectedChange(Context context) {
		context.unregisterReceiver(HfmPowerConnectedStateReceiver);
		return true;
	}
	
	/**
	 * Listens for a vendor volume-key broadcast, restricted to senders holding the given
	 * permission.
	 */
	private boolean registerVolumeKeyEvent(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.htc.lockscreen.volumekey");
		context.registerReceiver(mHfmVolumeKeyEventReceiver, filter,
				"com.htc.permission.APP_DEFAULT", null);
		
		return true;
	}
	
	private boolean unregisterVolumeKeyEvent(Context context) {
		context.unregisterReceiver(mHfmVolumeKeyEventReceiver);
		return true;
	}

	private boolean registerBatteryLevelChange(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		// BATTERY_CHANGED is a sticky broadcast, so the receiver can be called right after
		// registering with the current battery state.
		context.registerReceiver(mHfmBatteryLevelStateReceiver, filter);
		return true;
	}
	
	private boolean unregisterBatteryLevelChange(Context context) {
		context.unregisterReceiver(mHfmBatteryLevelStateReceiver);
		return true;
	}
	
	/**
	 * HEADSET_PLUG carries the plug state in its state extra, decoded by the headset receiver.
	 */
	private boolean registerHeadsetPluggedChange(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		context.registerReceiver(mHfmHeadsetConnectStateReceiver, filter);
		return true;
	}
	
	private boolean unregisterHeadsetPluggedChange(Context context) {
		context.unregisterReceiver(mHfmHeadsetConnectStateReceiver);
		return true;
	}
	
	/**
	 * DOCK_EVENT carries the dock type in EXTRA_DOCK_STATE, forwarded unchanged as arg1.
	 */
	private boolean registerDockModeChange(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.DOCK_EVENT");
		context.registerReceiver(mHfmDockModeStateReceiver, filter);
		return true;
	}
	
	private boolean unregisterDockModeChange(Context context) {
		context.unregisterReceiver(mHfmDockModeStateReceiver);
		return true;
	}
	
	private boolean registerBtConnectChange(Context context) {
		// A new Bluetooth instance is created on each add and its headset listener is set to
		// mBluetoothHeadsetStateListener.
		mBluetooth = Bluetooth.createInstance(context);
		mBluetooth.setHeadsetStateListener(mBluetoothHeadsetStateListener);
		return true;
	}
	
	/**
	 * Closes only the instance from the last add; if none was ever created, nothing happens.
	 */
	private boolean unregisterBtConnectChange(Context context) {
		if(mBluetooth != null){
			mBluetooth.close();
		}
		return true;
	}
	
	/**
	 * Listens for the session start and stop actions, restricted to senders holding the given
	 * permission.
	 */
	private boolean registerVCActiveChange(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_VC_SESSION_STARTING);
		filter.addAction(ACTION_VC_SESSION_STOPPED);
		context.registerReceiver(mHfmVCActiveStateReceiver, filter,
				"com.htc.permission.APP_DEFAULT", null);
		return true;
	}
	
	private boolean unregisterVCActiveChange(Context context) {
		context.unregisterReceiver(mHfmVCActiveStateReceiver);
		return true;
	}
	
	/**
	 * Registers mPhoneStateListener for call-state changes through the TelephonyManager stored for
	 * later removal.
	 */
	private boolean registerPhoneCallStateChange(Context context) {
	     mTelephonyManager =
	             (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	        mTelephonyManager.listen(mPhoneStateListener,
	                PhoneStateListener.LISTEN_CALL_STATE);	      
	   return true;
	 }
	
	/**
	 * LISTEN_NONE stops all callbacks to mPhoneStateListener; skipped when registration never
	 * happened.
	 */
	private boolean unregisterPhoneCallStateChange(Context context) {
		 	if (mTelephonyManager != null) {
				 mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		   return true;
	}

	/*
	 * broadcast
	 */
	class HfmPowerStateReceiver extends BroadcastReceiver {
	    /**
	     * Unlike the other receivers, this one does not check its enable flag; it relies on being
	     * registered only while power-key monitoring is on.
	     */
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	if(intent == null) {
	    		Log.e(TAG, "intent is not valid");
	    	} else {				    		
				String action = intent.getAction();
				if(action == null) {
					Log.e(TAG, "intent format is invalid");	
				} else {
					Log.d(TAG, "receive the intent " + action);
					
					if(action.compareTo("com.htc.action.POWERKEY_EVENT") == 0) {
		        		// Missing Action_Down defaults to true, which is ignored; only an explicit
		        		// false, the key release, is considered.
		        		boolean pickDown = intent.getBooleanExtra("Action_Down",true);
		        		if(!pickDown) {
		        			PowerManager pMgr = 	(PowerManager)context.getSystemService(Context.POWER_SERVICE);
		        			boolean isScreenOn = pMgr.isScreenOn();
		        			// Reports only when the screen is already off after the key is
		        			// released, which always reaches the listener as
		        			// onPowerWakeChange(true).
		        			if(!isScreenOn){
		        				sendEmptyMessage(MSG_POWER_TO_SLEEP);
		        			}
		        		}
		        	}
					
				}
	    	}
	    }
	}
	
	class HfmScreenLockStateReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	if(intent == null) {
	    		Log.e(TAG, "intent is not valid");
	    	} else {				    		
				String action = intent.getAction();
				if(action == null) {
					Log.e(TAG, "intent format is invalid");	
				} else {
					Log.d(TAG, "receive the intent " + action);

					// Gated by the enable flag as well, so an unlock broadcast arriving after
					// removal posts nothing; the listener always receives true.
					if(action.compareTo("android.intent.action.USER_PRESENT") == 0 && mScreenLockMonitorEnable) {
				    		sendEmptyMessage(MSG_SCREEN_LOCK_OFF);
				    
				     }
					
				}
	    	}
		  
	    }
	}
	
	class HfmPowerConnectedStateReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	if(intent == null) {
	    		Log.e(TAG, "intent is not valid");
	    	} else {				    		
				String action = intent.getAction();
				if(action == null) {
					Log.e(TAG, "intent format is invalid");	
				} else {
					Log.d(TAG, "receive the intent " + action);
					
					// Connected posts arg1 1 and disconnected posts arg1 0, in both cases only
					// while power-connect monitoring is enabled.
					if(action.compareTo("android.intent.action.ACTION_POWER_CONNECTED") == 0) {
						if(mPowerConnectMonitorEnable){
							Message m = obtainMessage();
				            m.what = MSG_POWER_CONNECTED;
				            m.arg1 = 1; //1: Power Connected;
				            sendMessage(m);
						}
					}
					else if(action.compareTo("android.intent.action.ACTION_POWER_DISCONNECTED") == 0){
						if(mPowerConnectMonitorEnable){
							Message m = obtainMessage();
				            m.what = MSG_POWER_CONNECTED;
				            m.arg1 = 0; //0: Power Disconnected;
				            sendMessage(m);
						}
					}
					
				}
	    	}
	    }
	}
	
	class HfmVolumekeyEventReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	if(intent == null) {
	    		Log.e(TAG, "intent is not valid");
	    	} else {				    		
				String action = intent.getAction();
				if(action == null) {
					Log.e(TAG, "intent format is invalid");	
				} else {
					Log.d(TAG, "receive the intent " + action);
					
					if(action.compareTo("com.htc.lockscreen.volumekey") == 0) {
			        		
			        		// Missing keyCode defaults to -1, which matches neither volume key and
			        		// is only logged.
			        		int keyCode = intent.getIntExtra("keyCode", -1);
			        		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {			        		
			        			if(mVolumeKeyMonitorEnable){
				        			Message m = obtainMessage();
						            m.what = MSG_VOLUME_KEY;
						            // The raw key code is sent; handleMessage turns it into true
						            // for volume up.
						            m.arg1 = keyCode;
						            sendMessage(m);
			        			}
			        		} else{
			        			Log.e(TAG, "unknown keycode = " + keyCode);
			        		}
			        	}				
				}
	    	}
	    }
	}
	
	class HfmBatteryLevelStateReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	if(intent == null) {
	    		Log.e(TAG, "intent is not valid");
	    	} else {				    		
				String action = intent.getAction();
				if(action == null) {
					Log.e(TAG, "intent format is invalid");	
				} else {
					Log.d(TAG, "receive the intent " + action);
					
					if(action.compareTo("android.intent.action.BATTERY_CHANGED") == 0) {
						if(mBatteryMonitorEnable){
						        // Missing extras default to level 0 and scale 100, giving 0
						        // percent.
						        int level = intent.getIntExtra("level", 0);
						        int scale = intent.getIntExtra("scale", 100);
				                
				                Message m = obtainMessage();
					            m.what = MSG_BATTERY_LEVEL;
					            // Integer percentage truncated toward zero. Example: level 45 with
					            // scale 50 gives 45 * 100 / 50 = 90; level 57 with scale 100 gives
					            // 57.
					            m.arg1 = level * 100 / scale;
					            sendMessage(m);
						}
						
					}
					
				}
	    	}
	    }
	}
	
	class HfmHeadsetConnectStateReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	if(intent == null) {
	    		Log.e(TAG, "intent is not valid");
	    	} else {				    		
				String action = intent.getAction();
				if(action == null) {
					Log.e(TAG, "intent format is invalid");	
				} else {
					Log.d(TAG, "receive the intent " + action);
					
					if(action.compareTo(Intent.ACTION_HEADSET_PLUG) == 0) {
						if(mHeadsetPluggedMonitorEnable){
							int state = intent.getIntExtra("state", 0);
							// low two bits: headset types; 0x80: extra headphone flag
					        boolean microphone = (state & 3) != 0
									|| (state & 0x80) == 0x80;
				          
							// Example: state 1 gives 1 & 3 = 1, so arg1 is 1; state 0 gives 0 on
							// both tests, so arg1 is 0.
							Message m = obtainMessage();
				            m.what = MSG_HEADSET_PLUGGED;
				            m.arg1 = (microphone == true) ? 1 : 0; //1: headset plugged;
				            sendMessage(m);
						}
						
					}
					
				}
	    	}
	    }
	}

	class HfmDockModeStateReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	if(intent == null) {
	    		Log.e(TAG, "intent is not valid");
	    	} else {				    		
				String action = intent.getAction();
				if(action == null) {
					Log.e(TAG, "intent format is invalid");	
				} else {
					Log.d(TAG, "receive the intent " + action);
					
					if(action.compareTo(Intent.ACTION_DOCK_EVENT) == 0) {
						if(mDockModeMonitorEnable){
				            // Missing extra defaults to undocked, which handleMessage reports as
				            // false.
				            int mode = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
				          
							Message m = obtainMessage();
				            m.what = MSG_DOCK_MODE;
				            m.arg1 = mode;
				            sendMessage(m);
						}
						
					}
					
				}
	    	}
	    }
	}
	
	/**
	 * Start maps to 1 and stop to 0; other actions post nothing.
	 */
	class HfmVCActiveStateReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	if(intent == null) {
	    		Log.e(TAG, "intent is not valid");
	    	} else {				    		
				String action = intent.getAction();
				if(action == null) {
					Log.e(TAG, "intent format is invalid");	
				} else {
					Log.d(TAG, "receive the intent " + action);
					
					if(action.compareTo(ACTION_VC_SESSION_STARTING) == 0) {
						sendActiveMesg(1);
					} else if (action.compareTo(ACTION_VC_SESSION_STOPPED) == 0){
						sendActiveMesg(0);
					}			
				}
	    	}
	    }
	    
	    /**
	     * Posts only while video-call monitoring is enabled, so broadcasts arriving after removal
	     * are dropped.
	     */
	    private void sendActiveMesg(int active){
	    	if(mVCMonitorEnable){
	            Message m = obtainMessage();
	            m.what = MSG_VC_ACTIVATED;
	            m.arg1 = active;
	            sendMessage(m);    
			}
	    }
	}

	/**
	 * Callbacks invoked by handleMessage on the Handler's thread, one per message code; the
	 * boolean carries the decoded arg1 and the level is a percentage.
	 */
	public interface OnEventChangeListener {
		public void onPhoneFlip(boolean bFlip);
		public void onBacklightSwitch(boolean bSwitch);
		public void onPowerWakeChange(boolean bSwitch);
		public void onLockScreenChange(boolean bSwitch);
		public void onPowerConnectChange(boolean bSwitch);
		public void onVolumeKey(boolean bVoluUp);
		public void onBatteryLevelChange(int level);
		public void onHeadsetPluggedChange(boolean bSwitch);
		public void onDockModeChange(boolean bSwitch);
		public void onBtConnected(boolean bSwitch);
		public void onVCActive(boolean bSwitch);
		public void onPhoneCallConnected(boolean bSwitch);
	}

	/**
	 * No-op implementation of every callback, so a caller can subclass it and override only the
	 * events it registers for.
	 */
	public static class OnEventChangeListenerStub implements OnEventChangeListener {
	    @Override public void onPhoneFlip(boolean bFlip) {}
	    @Override public void onBacklightSwitch(boolean bSwitch) {}
		@Override public void onPowerWakeChange(boolean bSwitch) {}
		@Override public void onLockScreenChange(boolean bSwitch) {}
		@Override public void onPowerConnectChange(boolean bSwitch) {}
		@Override public void onVolumeKey(boolean bVoluUp){}
		@Override public void onBatteryLevelChange(int level){}
		@Override public void onHeadsetPluggedChange(boolean bSwitch) {}
		@Override public void onDockModeChange(boolean bSwitch) {}
		@Override public void onBtConnected(boolean bSwitch) {}
		@Override public void onVCActive(boolean bSwitch){}
		@Override public void onPhoneCallConnected(boolean bSwitch){}
	}
}
