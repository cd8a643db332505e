/*
 * Shows a "dialing" overlay for a recognized contact or number, speaks it, and then places the
 * outgoing call. The constructor copies the service's launch values and calls onCreate, which
 * builds the display and spoken text from the Bundle and posts MSG_SPEECH_CONTENT. That handler
 * step either holds the call behind a secure lock screen or plays the speech. When speech reports
 * state 0, onSpeechCallback posts MSG_DIAL, which schedules MSG_MO_CALL, which calls
 * dialByPhoneNumber. The shared flag mbCancelDial, set by cancel action 6 or by release, stops
 * this chain at each step.
 */
package com.htc.HTCSpeaker.overlayui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.htc.HTCSpeaker.Action.ContactUtil;
import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

import java.util.List;

public class HtcSpeakerCallDial extends BaseOverlayView {
    private static final String TAG = "HtcSpeakerCallDial";

    public static final String EXTRA_CONTACT_NAME = "Extra_Contact_Name";
    public static final String EXTRA_LOCATION_NAME = "Extra_Location_Name";
    public static final String EXTRA_PHONE_NUMBER = "Extra_Phone_Number";
    public static final String EXTRA_PHONETYPE_INDEX = "Extra_PhoneType_Index";
    public static final String EXTRA_CONFIDENCE = "Extra_Confidence";

    /**
     * Extras put on the call intent to set the speakerphone state and to mark the call as started
     * from a headset.
     */
    private final String EXTRA_KEY_SPEAKER_ON = "speaker_on";
    private final String EXTRA_START_CALL_WITH_SPEAKERPHONE = "android.telecom.extra.START_CALL_WITH_SPEAKERPHONE";
    private final String EXTRA_KEY_DIAL_FROM_HEADSET = "dial_from_headset";

    private final int MSG_SPEECH_CONTENT = 1;
    private final int MSG_DIAL = 2;
    private final int MSG_MO_CALL = 3;
    private final int MSG_EXITAPP = 4;

    /**
     * Delays in milliseconds: DELAY_DIAL runs from the end of speech to MSG_DIAL (unless the
     * original launch mode is 3), and DELAY_MO_CALL runs from MSG_DIAL to the actual call.
     */
    private final int DELAY_DIAL = 3000;
    private final int DELAY_MO_CALL = 1500;

    private String mDisplayName = "";
    String mTTS = "";
    private String mContactName = "";
    private String mLocationName = "";
    String mPhoneNumber = "";
    private int mPhoneTypeIndex = 0;
    /**
     * Once set to true it is never reset in this class; MSG_DIAL and dialByPhoneNumber both check
     * it, and cancelDial uses it so that it acts only once.
     */
    boolean mbCancelDial = false;

    KeyguardManager mKeyguardManager;
    int mLaunchFrom;
    int mOriginalLaunchFrom;
    /**
     * True while the call waits for the lock screen to be cleared; unlockScreen resets it and
     * resumes the speech.
     */
    boolean mIsHoldingMOCall = false;

    HtcSpeakerUiService mService;
    /**
     * A Handler built with no Looper argument uses the looper of the constructing thread, so every
     * step below runs in order on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, String.format("handleMessage: message = %d", msg.what));
            switch (msg.what) {
            case MSG_SPEECH_CONTENT:
                mIsHoldingMOCall = false;
                // The keyguard check runs only for launch mode 3; other modes never hold the call.
                if (mLaunchFrom == 3) {
                    mService.setIsGotResult(true);
					boolean isKeyguardSecure = mKeyguardManager.isKeyguardSecure();
					boolean isByPassingSecurity = SettingUtils.isEnabledBypassSecurity(mService);
					boolean isKeyguardLocked = mKeyguardManager.isKeyguardLocked();
					
					// All four must hold to defer the call, for example locked, secure, no bypass
					// setting and a pause already received; if any one is false, the speech plays
					// at once.
					if ((isKeyguardLocked && isKeyguardSecure && !isByPassingSecurity && mService.getIsReceivedPause())){
                        mIsHoldingMOCall = true;
					}
                    Log.d(TAG, "isHoldingMOCall = " + mIsHoldingMOCall + 
                            ", isKeyguardSecure = " + isKeyguardSecure + 
                            ", isByPassingSecurity = " + isByPassingSecurity + 
                            " ,isKeyguardLocked: " + isKeyguardLocked);
                }
                
                // In the held path no speech plays, so speech completion, and with it MSG_DIAL,
                // waits until unlockScreen calls playSpeech.
                if (mIsHoldingMOCall) {
                    hideWhenLocked();
                    playNotificationSound();
                    unlockDotMatrix();
                    mService.waitingForShowing();
                } else {
                    if (mLaunchFrom == 3) {
                        showAllUI();
                        // Only the service's launch mode is changed here; the field mLaunchFrom
                        // keeps the value copied in the constructor.
                        mService.setLaunchFrom(1);
                        mService.muteTTS(false);
                    }
                    playSpeech(mTTS);
                    Logger.d(TAG, "playSpeech: " + mTTS);
                }
                break;
            case MSG_DIAL:
                if (!mbCancelDial) {
                    if (mPhoneNumber != null && !mPhoneNumber.isEmpty()) {
                        requestAudioFocus();
                        Log.d(TAG, "MSG_DIAL: MO Call, Delay 1500 ms");
                        // Example: with original launch mode 3 and Bluetooth SCO off the call is
                        // placed at once (0 ms); in every other case it waits 1500 ms.
                        int delay = DELAY_MO_CALL;
                        if (mOriginalLaunchFrom == 3) {
                            AudioManager audioManager = (AudioManager)mService.getSystemService(Context.AUDIO_SERVICE);
                            if (audioManager != null && !audioManager.isBluetoothScoOn()) {
                                Log.d(TAG, "MSG_MO_CALL: Bluetooth Sco is OFF. No delay");
                                delay = 0;
                            }
                        }
                        // Removing first means that if MSG_DIAL arrives twice, only one MO call
                        // stays pending.
                        removeMessages(MSG_MO_CALL);
                        sendEmptyMessageDelayed(MSG_MO_CALL, delay);
                    } else {
                        Log.w(TAG, "MSG_DIAL: Dail fail. PhoneNumber is empty");
                        exitApp();
                    }
                } else {
                    Log.w(TAG, "MSG_DIAL: Dail fail. bCancelDial is true");
                    exitApp();
                }
                break;
            case MSG_MO_CALL:
                dialByPhoneNumber(mPhoneNumber);
                // After dialing, the overlay exits, except in launch mode 3 when it is not covered
                // by the dot matrix, where it stays open.
                if (mLaunchFrom != 3) {
                    exitApp();
                } else if (mService.isCoveredByDotMatrix()) {
                    exitApp();
                }
                break;
            case MSG_EXITAPP:
                exitApp();
                break;
            default:
                break;
            }
        }
    };

    /**
     * The launch values must be read before onCreate, because onCreate posts MSG_SPEECH_CONTENT,
     * whose handler reads them.
     */
    public HtcSpeakerCallDial(BaseOverlayService service, Bundle args) {
        super(service, -1);
        mService = (HtcSpeakerUiService) service;
        mLaunchFrom = mService.getLaunchFrom();
        mOriginalLaunchFrom = mService.getOriginalLaunchFrom();
        Log.d(TAG, "launchFrom = " + mLaunchFrom + ", " + mOriginalLaunchFrom);
        load();
        onCreate(args);
    }

    protected void onCreate(Bundle args) {
        Log.d(TAG, "onCreate()");
        // The 60-second wake lock keeps the device awake through speech and the dial delays;
        // release() frees it.
        acquireWakeLock(60 * 1000);

        mKeyguardManager = (KeyguardManager) mService
                .getSystemService(Context.KEYGUARD_SERVICE);
        mContactName = args.getString(EXTRA_CONTACT_NAME);
        mLocationName = args.getString(EXTRA_LOCATION_NAME);
        mPhoneNumber = args.getString(EXTRA_PHONE_NUMBER);
        mPhoneTypeIndex = args.getInt(EXTRA_PHONETYPE_INDEX, 0);

        String contactSpell = mContactName;
        // A numeric name is converted to a spelled string for the speech only, while the display
        // keeps the digits; each branch also sends the service message 206, tagged CallNumber or
        // CallContact.
        if (ContactUtil.isNumeric(contactSpell)) {
            contactSpell = HtcSpeakerUiService.convertToSpellString(mService,
                    contactSpell);
            Logger.d(TAG, "It is PhoneNumber type: " + contactSpell);
            // long history invoke command
            Message longHistoryMsg = mService.getHandler()
                    .obtainMessage();
            Bundle longBundle = new Bundle();
            longBundle.putString("BI_KEY", "command");
            longBundle.putString("BI_VALUE", "CallNumber");
            longHistoryMsg.setData(longBundle);
            longHistoryMsg.what = 206;
            mService.getHandler().sendMessage(longHistoryMsg);
        } else {
            // long history invoke command
            Message longHistoryMsg = mService.getHandler()
                    .obtainMessage();
            Bundle longBundle = new Bundle();
            longBundle.putString("BI_KEY", "command");
            longBundle.putString("BI_VALUE", "CallContact");
            longHistoryMsg.setData(longBundle);
            longHistoryMsg.what = 206;
            mService.getHandler().sendMessage(longHistoryMsg);
        }

        // Example: with dialing text D, contact "Ann", location "Home" and index 2, the display
        // becomes "D Ann Home 2" and the speech becomes "D Ann, Home, 2".
        mDisplayName = String.format("%s %s",
                getResources().getString(R.string.call_dailing), mContactName);
        mTTS = String.format("%s %s",
                getResources().getString(R.string.call_dailing), contactSpell);
        if (mLocationName != null && !mLocationName.isEmpty()) {
            mDisplayName = String.format("%s %s", mDisplayName, mLocationName);
            mTTS = String.format("%s, %s", mTTS, mLocationName);
        }
        // Index values 0 and 1 are not shown; only indexes above 1 are appended to tell apart
        // several numbers of the same type.
        if (mPhoneTypeIndex > 1) {
            mDisplayName = String
                    .format("%s %d", mDisplayName, mPhoneTypeIndex);
            mTTS = String.format("%s, %s", mTTS, mPhoneTypeIndex);
        }
        hideProgress();
        setBodyText(String.format("%s ", mDisplayName));
        mHandler.sendEmptyMessage(MSG_SPEECH_CONTENT);
    }

    @Override
    protected boolean onSearchStateCallback(int action) {
        Log.d(TAG, "onSearchStateCallback: action = " + action);
        switch (action) {
        // Actions 4 and 5 drop any pending dial and replay the speech; when that speech finishes,
        // onSpeechCallback posts MSG_DIAL again.
        case 4:
        case 5:
            mHandler.removeMessages(MSG_DIAL);
            mHandler.sendEmptyMessage(MSG_SPEECH_CONTENT);
            break;
        case 6:
            // The flag stops the dial, and a MSG_MO_CALL that is already queued is removed.
            mbCancelDial = true;
            mHandler.removeMessages(MSG_DIAL);
            mHandler.removeMessages(MSG_MO_CALL);

            // Outside original launch mode 3 the user is asked again; in mode 3 the overlay simply
            // exits.
            if (mOriginalLaunchFrom != 3) {
                speakAgain();
            } else {
                exitApp();
            }
            break;
        case 7:
            exitApp();
            break;
        default:
            Log.d(TAG, "No handle this action");
            break;
        }

        return true;
    }

    @Override
    protected void release() {
        cancelDial();
        releaseWakeLock();
        mHandler.removeMessages(MSG_EXITAPP);
    }

    @Override
    protected boolean onSpeechCallback(int onStateResp) {
        Log.d(TAG, "onSpeechCallback: onStateResp " + onStateResp);
        switch (onStateResp) {
        // State 0 starts the dial, with no delay in original launch mode 3 and after DELAY_DIAL
        // otherwise.
        case 0:
            if (mService != null
                    && mOriginalLaunchFrom == 3) {
                mHandler.sendEmptyMessage(MSG_DIAL);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_DIAL, DELAY_DIAL);
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void cancelDial() {
        // The guard makes repeated calls, such as release after action 6, do nothing.
        if (!mbCancelDial) {
            mbCancelDial = true;

            mHandler.removeMessages(MSG_DIAL);
            mHandler.removeMessages(MSG_MO_CALL);

            exitApp();
        }
    }

    final void dialByPhoneNumber(String sPhoneNumber) {
        // These checks are repeated because MSG_MO_CALL can run after the number or the cancel
        // flag has changed since MSG_DIAL.
        if (sPhoneNumber == null || sPhoneNumber.isEmpty() || mbCancelDial) {
            return;
        }

        // This uses the same condition as the speaker extras below, so the audio route and the
        // intent extras agree.
        if (mOriginalLaunchFrom == 3
                || mService.isBTConnected() || !isAccSpeakOn()) {
            AudioManager audioManager = (AudioManager) mService
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
        }

        String action;
        String uriPrefix = "tel:";
        // Emergency numbers use the CALL_EMERGENCY action; all other numbers use ACTION_CALL.
        if (PhoneNumberUtils.isEmergencyNumber(sPhoneNumber)) {
            Logger.d(TAG, "dial emergency number " + sPhoneNumber);
            action = "android.intent.action.CALL_EMERGENCY";
        } else {
            Logger.d(TAG, "dial number " + sPhoneNumber);
            action = Intent.ACTION_CALL;
        }

        Intent intent = new Intent(action,
                Uri.parse(uriPrefix + sPhoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The intent is pinned to the first resolver whose description contains a telecom or phone
        // package; if none matches, it stays unpinned and the system picks the handler.
        List<ResolveInfo> resInfoList = mService.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList != null) {
            for (int i = 0; i < resInfoList.size(); i++) {
                String intentInfo = resInfoList.get(i).toString();
                String actt = intentInfo.toLowerCase();
                if (actt.contains("com.android.server.telecom")) {
                    Logger.d(TAG, "dialer: com.android.server.telecom");
                    intent.setPackage("com.android.server.telecom");
                    break;
                } else if (actt.contains("com.android.phone")) {
                    Logger.d(TAG, "dialer: com.android.phone");
                    intent.setPackage("com.android.phone");
                    break;
                }
            }
        }

        // no handsfree and headset is not connect
        if ((mOriginalLaunchFrom == 3)
                || (mService.isBTConnected()) || !isAccSpeakOn()) {
            // Speaker is off when the original launch mode is 3, Bluetooth is connected, or the
            // customization turns speaker mode off; otherwise it is on.
            intent.putExtra(EXTRA_KEY_SPEAKER_ON, false);
            intent.putExtra(EXTRA_START_CALL_WITH_SPEAKERPHONE, false);
            Log.d(TAG, "speaker off");
        } else {
            intent.putExtra(EXTRA_KEY_SPEAKER_ON, true);
            intent.putExtra(EXTRA_START_CALL_WITH_SPEAKERPHONE, true);
            Log.d(TAG, "speaker on");
        }

        intent.putExtra(EXTRA_KEY_DIAL_FROM_HEADSET, true);
        Log.d(TAG, "dial from headset");

        // Any failure to start the call is logged and ignored, so the exit steps that follow still
        // run.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "start Call activity fail");

        }

        // With Bluetooth connected the exit comes 2 s later; release() removes this message if it
        // is still pending.
        if (mService.isBTConnected()) {
            Log.i(TAG, "Send EXIT_APP delayed 2000ms");
            mHandler.sendEmptyMessageDelayed(MSG_EXITAPP, 2000);
        }
    }

    private boolean isAccSpeakOn() {
        // A new manager is built on each call; the result defaults to true when there is no reader
        // or the key is missing.
        HtcWrapCustomizationManager customMgr = new HtcWrapCustomizationManager();
        HtcWrapCustomizationReader customReader = customMgr
                .getCustomizationReader("HTCSpeakPrilaren",
                        1, false);
        boolean isAccSpeakOn = true;
        if (customReader != null) {
            isAccSpeakOn = customReader.readBoolean("ACC_SPEAKER_ON", true);
        }
        Log.d(TAG, "isAccSpeakOn=" + isAccSpeakOn);
        return isAccSpeakOn;
    }

    /**
     * Resumes a call held by MSG_SPEECH_CONTENT: the speech plays, and its completion then posts
     * MSG_DIAL as usual.
     */
    protected void unlockScreen() {
        Log.d(TAG, "unlockScreen: " + mIsHoldingMOCall);
        if (mIsHoldingMOCall) {
            mIsHoldingMOCall = false;
            mService.setLaunchFrom(1);
            playSpeech(mTTS);
        }
    }

    protected void unlockDotMatrix() {
        Log.d(TAG, "unlockDotMatrix:");
        Intent intent = new Intent("com.htc.cover.hide");
        intent.putExtra("app_name", "HtcSpeak");
		// Only receivers that hold the named permission get this broadcast.
		mService.sendBroadcast(intent, "com.htc.permission.APP_DEFAULT");
    }
}
