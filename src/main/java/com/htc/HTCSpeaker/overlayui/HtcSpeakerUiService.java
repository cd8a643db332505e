/*
 * Runs a bound Android service that drives a voice-command overlay: it binds to a separate speech
 * engine service, starts recognition, speaks prompts and turns search results into on-screen
 * actions. The engine's callbacks arrive on binder threads and are reposted as messages to
 * MsgHandler, so all state changes run on the main thread in queue order. UI changes go two ways:
 * through the single remote IUIServiceCallBack (show, hide, list, help, wakelock) and as ACTION_
 * codes broadcast to every registered IActionCallback. onBind must run first: it records the
 * launch mode and theme, binds the engine and posts MSG_INIT_ENGINE, which retries every 50 ms
 * until the engine is connected. Launch modes 1 and 3 (mOriginalLaunchFrom) change the scenarios,
 * prompts, help page, wakelocks and timeouts used throughout.
 */
package com.htc.HTCSpeaker.overlayui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.htc.HTCSpeaker.Action.ContactUtil;
import com.htc.HTCSpeaker.Action.HTCSpeakerActionBuilder;
import com.htc.HTCSpeaker.IAudioPowerCallback;
import com.htc.HTCSpeaker.INGFSearchResultCallback;
import com.htc.HTCSpeaker.INGFService;
import com.htc.HTCSpeaker.ISpeechRespStateCallback;
import com.htc.HTCSpeaker.PromptRequest;
import com.htc.HTCSpeaker.SearchResult;
import com.htc.lib1.upm.HtcUPManager;

import dalvik.system.PathClassLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * onCreate sets up what lasts for the service's whole life, onBind sets up each client session,
 * and onDestroy releases both in the reverse direction; the fields below carry state between the
 * handler messages of one session.
 */
public class HtcSpeakerUiService extends BaseOverlayService {
    /**
     * onBind returns the binder only for intents carrying this action; any other action gets null
     * and no engine is bound.
     */
    public static final String BIND_ACTION = "com.htc.HTCSpeaker.overlayui.HtcSpeakerUiService.BIND_ACTION";
    public static final String ACTION_EVENT_UPDATE = "com.htc.cover.eventUpdate";
    public static final String ACTION_COVERSTATE_CHANGED = "com.htc.cover.closed";
    public static final int MSG_SET_BODYTEXT = 205;

    /**
     * Visibility messages handled by MsgHandler: unlock, show everything, show only the service
     * UI, and hide while locked.
     */
    public static final int MSG_UNLOCK_SCREEN = 162;
    public static final int MSG_SHOW_ALL_UI = 163;
    public static final int MSG_SHOW_SERVICE_UI = 164;
    public static final int MSG_HIDE_WHEN_LOCKED = 165;

    /**
     * Codes below 100 are the service's own handler messages; 10 to 15 carry engine and
     * audio-power callbacks from binder threads onto the handler thread.
     */
    private static final int MSG_CHECK_ACTION = 1;
    public static final int MSG_RESET_TO_DEFAULT = 2;
    public static final int MSG_ASR_START = 3;
    private static final int MSG_UPDATE_DATALIST = 4;
    private static final int MSG_SCROLL_LIST = 5;
    private static final int MSG_INIT_ENGINE = 6;
    private static final int MSG_CLEAR_VIEW = 7;
    private static final int MSG_CANCEL_APP = 8;
    private static final int MSG_SEARCH_RESULT_TIMEOUT = 9;
    // CallBack messages
    private static final int MSG_CALLBACK_TTS_STATUS = 10;
    private static final int MSG_CALLBACK_TTS_AUDIOSTREAM = 11;
    private static final int MSG_CALLBACK_ASR_STATUS = 12;
    private static final int MSG_CALLBACK_SEARCH_COMPLETE = 13;
    private static final int MSG_CALLBACK_ENGINE_STATUS = 14;
    private static final int MSG_SEND_AUDIO_POWER = 15;
    public static final int MSG_VOICE_INPUT_START = 16;
    public static final int MSG_SEND_VOICE_INPUT_AUDIO_POWER = 17;

    private static final int MSG_ONBIND_INIT = 18;

    // handleMsgForActionView
    public static final int MSG_DO_CALL_ACTION = 102;
    public static final int MSG_DO_CALL_ONLY_ACTION = 103;
    public static final int MSG_DO_CALL_DETAIL_ACTION = 104;
    public static final int MSG_DO_CALL_DIAL_ACTION = 105;
    public static final int MSG_DO_FIND_ACTION = 106;
    public static final int MSG_DO_PLAY_ACTION = 107;
    public static final int MSG_DO_PLAY_ONLY_ACTION = 108;
    // overlayView message
    public static final int MSG_DO_RADIO_ACTION = 109;
    public static final int MSG_DO_LISTEN_TO_ACTION = 110;
    public static final int MSG_DO_FIND_DETAIL_ACTION = 111;

    /**
     * Codes 151 to 168 and 201 to 207 are also dispatched by MsgHandler; callers holding
     * getHandler() post them, and those that need data read it from the message Bundle under the
     * KEY_ and BI_ constants, or from arg1 and obj.
     */
    public static final int MSG_SHOW_HELP_PAGE = 151;
    public static final int MSG_HIDE_HELP_PAGE = 152;
    public static final int MSG_HANDLE_ERROR = 153;
    public static final int MSG_SHOW_LOADING_PROGRESS = 154;
    public static final int MSG_HIDE_LOADING_PROGRESS = 155;
    public static final int MSG_SCROLL_TO_POSITION = 156;
    public static final int MSG_SWITCH_DATALIST = 157;
    public static final int MSG_EXIT_APP = 158;
    public static final int MSG_REQUEST_AUDIO_FOCUS = 159;
    public static final int MSG_ABANDON_AUDIO_FOCUS = 160;
    public static final int MSG_DO_MORE_ACTION = 161;
    public static final int MSG_CHECK_SPEECH_START_TIMEOUT = 166;
    public static final int MSG_PLAYNOTIFICATION_SOUND = 167;
    public static final int MSG_ITEM_CLICK = 168;

    public static final int MSG_PLAY_TTS_BY_TEXT = 201;
    public static final int MSG_SAY_AGAIN = 202;
    public static final int MSG_PICK_FROM_LIST = 203;
    public static final int MSG_TTS_WITCH_SCENARIO = 204;
    // service action
    public static final int ACTION_EXIT_APP = 301;
    /**
     * ACTION_ values are not handler codes: fireOnActionUpdate sends them to each registered
     * IActionCallback, e.g. exitApp sends ACTION_EXIT_APP.
     */
    public static final int ACTION_SHOW_LOADING_PROGRESS = 302;
    public static final int ACTION_HIDE_LOADING_PROGRESS = 303;
    public static final int ACTION_REQUEST_AUDIO_FOCUS = 304;
    public static final int ACTION_ABANDON_AUDIO_FOCUS = 305;
    public static final int ACTION_SHOW_ACTIVITY = 306;
    public static final int ACTION_HIDE_ACTIVITY = 307;
    public static final int ACTION_ENABLE_HELP = 308;

    public static final String KEY_BODYTEXT = "bodytext";
    /*
     * BI point
     */
    public static final String BI_KEY = "BI_KEY";
    public static final String BI_VALUE = "BI_VALUE";
    public static final int MSG_ADD_BI_DATA = 206;
    public static final int MSG_READY_TO_UPDATE_WAVE = 207;

    /**
     * Kind of the last speech request sent to the engine; handleActionCancel reads it to decide
     * whether to replay a scenario request, a pick-list request, or nothing.
     */
    private static final int PLAY_TTS_NO_RESPONSE = 1;
    private static final int PLAY_TTS_WAIT_BY_SCENARIO = 2;
    private static final int PLAY_TTS_WAIT_BY_PICKFROMLIST = 3;

    private static final String TAG = "HtcSpeakerUiService";
    private BluetoothAdapter mBluetoothAdapter;
    BluetoothHeadset mBluetoothHeadset;
    BluetoothDevice mBluetoothDevice;

    boolean mbBTconnected;
    boolean mIsCoveredByDotMatrix;
    boolean mIsIFlyEngine;

    boolean mIsShowingForeground = false;
    /**
     * Gate for AudioPowerCallback: cleared when a power value is forwarded and set again by
     * MSG_READY_TO_UPDATE_WAVE WAVE_UPDATE_MARGIN ms later.
     */
    private boolean mIsReadyToUpdateWave = true;

    /**
     * Starts at 1 in initBILog, grows by one on every handleSearchCompleted call, and is written
     * as the BI count by flushBIData.
     */
    private int mCmdCount;

    private boolean mIsKeyguardSecure;
    private boolean mIsByPassingSecurity;
    /**
     * Snapshot taken only in initEngine's fallback branch; while it stays false, engine status 0
     * (initialized) triggers asrStart.
     */
    private boolean mIsEngineInitalized;

    INGFService mNGFService = null;
    boolean mIsKeyguardShow;
    boolean mIsReceivedPause;
    boolean mIsReceivedUserPresent;

    boolean mIsNoLockScreen = false;

    /**
     * Parameters of the last ttsWitchScenario or pickFromList call, kept so handleActionCancel can
     * send the same request again.
     */
    private int mPlayTTSStatus;
    private String mStrSpeech;
    private String mAction;
    private String[] mAryPickList;

    /**
     * Set when asrStart is requested while a prompt is still playing; TTS completion (state 0)
     * then calls asrStart again.
     */
    private boolean mIsWaitForASR;

    /**
     * Every use checks for null and catches RemoteException, so when no UI client is attached, or
     * its call fails, the update is just skipped.
     */
    IUIServiceCallBack mIuiServiceCallBack;
    /**
     * RemoteCallbackList drops callbacks whose process has died; fireOnActionUpdate is the only
     * place that iterates it.
     */
    RemoteCallbackList<IActionCallback> mRegAction = new RemoteCallbackList<IActionCallback>();

    /**
     * Static, so one loader for the engine APK is shared by all instances and built on the first
     * getNGFServiceClass call.
     */
    private static PathClassLoader mPathClassLoader;

    /**
     * Theme colors from the bind intent; index 1 colors the highlighted words in action names.
     */
    private int[] THEME_COLOR;
    /**
     * Holds a format pattern until onBind fills in the theme color, e.g. 0xFF336699 becomes <font
     * color="#336699">; once filled, no specifier remains, so a later format leaves it unchanged.
     */
    private String COLOR_TAG_FRONT = "<font color=\"#%x\">";
    private String COLOR_TAG_END = "</font>";

    boolean mIsGotResult = false;

    /**
     * One entry per distinct supported action type from the last search, keeping the first
     * occurrence; shown as a numbered list when it holds more than one.
     */
    private ArrayList<VRActionEntry> mActionList;
    /**
     * Written by AudioPowerCallback and send_voice_input_audio_power, read by sendAudioPower;
     * -1000 until the first power update.
     */
    private float mAudioPower = -1000;

    private boolean mbAbortbyGesture = false;

    // Copy of the last search result arrays.
    private int maryConfidence[] = null;
    /**
     * These five arrays always share one length and are replaced together in handleSearchCompleted
     * state 1; doAction reads them only for a type found in mActionList, whose entries are added
     * only right after this copy.
     */
    private int maryExtraConfidence[] = null;
    private int maryAction[] = null;
    private String maryData[] = null;
    private int maryCategory[] = null;

    /**
     * Makes onDestroy call finalizeEngine at most once, then reset at the end of onDestroy.
     */
    private boolean mbFinalizeEngine = false;
    /**
     * -1 means no action is selected yet; checkAction advances the index before using it, so the
     * first check lands on entry 0.
     */
    private int nActionIndex = -1;
    private int mTimeout;
    /**
     * True while the engine is waiting for a yes/next/cancel reply to an action prompt from
     * checkAction; search states 4, 5 and 6 clear it.
     */
    private boolean mbWaitSpeechResp = false;
    boolean mIsShowingHelp = false;
    private boolean mIsFirstLaunch = false;
    private boolean mIsFirstXXLaunchForTTS = false;
    private boolean mIsFirstXXLaunchForHelp = false;
    private boolean mIsFirstXXLaunchForTTSNum = false;

    /**
     * Launch-count limits: the help page is shown for the first 10 launches, the extra spoken hint
     * for the first 5.
     */
    private final int FIRST_XX_TIMES_LAUNCH_FOR_HELP = 10;
    private final int FIRST_XX_TIMES_LAUNCH_FOR_TTS = 5;
    private final int WAVE_UPDATE_MARGIN = 50;
    /**
     * With a 1000 ms check, six checks without detected speech means about six seconds of silence
     * before checkSpeechStartTimeout exits.
     */
    private final int SPEECH_START_TIMEOUT_COUNT = 6;
    private final int SPEECH_START_TIMEOUT_CHECK_TIME = 1000;
    /**
     * In launch mode 3, the third "no match" before any result ends the session in
     * handleResultNoData.
     */
    private final int NO_MATCH_FOUND_COUNT = 3;
    /**
     * Wakelock length in ms passed to the UI's acquireWakeLock on the mode 3 main page.
     */
    private final int MAINPAGE_WAKELOCK_TIME = 14000;
    private final int IFLY_INIT_WAKELOCK_TIME = 30000;
    private boolean mIsErrorOccurred = false;

    /**
     * 100 is above both launch limits, so the first-launch checks stay false until isFirstLaunch
     * records a count of 10 or less.
     */
    private int mLaunchCount = 100;
    /**
     * mLaunchFrom comes from the bind intent and can later be changed by setLaunchFrom;
     * mOriginalLaunchFrom keeps the bound value and drives scenario mapping, prompts and all mode
     * 3 checks.
     */
    int mLaunchFrom;
    /**
     * Scenario actually sent with the last ttsWitchScenario call, after mapping for launch modes 1
     * and 3.
     */
    private int mScenario;
    private int mOriginalLaunchFrom;

    /******************************************************
     * BI Log
     ******************************************************/
    private HtcUPManager mHtcUpManager = null;
    /**
     * Command names that can be written under BI_KEY_CMD; in this class only exitApp writes one
     * (BI_CMD_EXIT).
     */
    public static final String BI_CMD_CALL_CONTACT = "CallContact";
    public static final String BI_CMD_FIND = "Find";
    public static final String BI_CMD_PLAY_ALBUM = "PlayAlbum";
    public static final String BI_CMD_PLAY_ARTIST = "PlayArtist";
    public static final String BI_CMD_LISTEN_TO_RADIO = "ListenToRadio";
    public static final String BI_CMD_PLAY_SONG = "PlaySong";
    public static final String BI_CMD_GOOGLE = "Google";
    public static final String BI_CMD_CANCEL = "Cancel";
    public static final String BI_CMD_EXIT = "Exit";
    public static final String BI_CMD_CALL_NUMBER = "CallNumber";
    public static final String BI_CMD_PLAY_PLAYLIST = "PlayPlaylist";
    public static final String BI_CMD_TURN_ON_RADIO = "TurnOnRadio";
    public static final String BI_CMD_CHECK_SMS = "CheckSMS";
    public static final String BI_CMD_HELP = "Help";
    public static final String BI_KEY_CMD = "command";
    public static final String BI_KEY_RESULT = "result";
    public static final String BI_KEY_COUNT = "count";
    public static final String BI_KEY_LOCAL = "local";
    public static final String BI_KEY_LAUNCHFROM = "launch";
    public static final String BI_KEY_DURATION = "duration";
    /**
     * Bundle keys read by MsgHandler, e.g. MSG_PICK_FROM_LIST reads the text, the pick-list array
     * and the timeout under these keys.
     */
    public static final String KEY_DATA_LIST = "data_list";
    public static final String KEY_PICK_LIST_ARRAY = "pick_list_ary";
    public static final String KEY_TIME_OUT = "time_out";
    public static final String KEY_STATE = "state";
    public static final String KEY_SCENARIO = "scenario";
    public static final String KEY_TEXT_FOR_TTS = "tts_string";
    public static final String KEY_POLE_N = "north";
    /**
     * In launch mode 3 the recording-start wakelock is taken only for the first recording of the
     * session.
     */
    private boolean mIsFirstRecording = true;

    /**
     * Consecutive one-second checks that found no speech; reset to 0 as soon as speech has
     * started.
     */
    private int mSpeechStartCount = 0;
    /**
     * Count of "no match" results in launch mode 3; setIsGotResult(true) resets it to 0.
     */
    private int mNoMatchFounchCount = 0;

    private LoadingProgress mLoadingProgress;
    private BaseOverlayView mOverlayView;
    /**
     * Set to this in onCreate and used by stop().
     */
    private HtcSpeakerUiService mInstance;

    /**
     * Read once in onCreate from package metadata; getActionName uses it to label action type 8 as
     * find or navigate.
     */
    private boolean mbEngineFindCommandSupported = false;

    private BluetoothProfile.ServiceListener mBluetoothHeadsetServiceListener = new HtcSpeakerUiServiceHeadsetListener(this);

    IntentFilter mReceiverFilter = new IntentFilter();

    private TeleListener mTeleListener;

    private BroadcastReceiver mReceiver = new HtcSpeakerUiServiceReceiver(this);

    /**
     * Created while the service is constructed on the main thread, so every message it handles
     * runs there.
     */
    final MsgHandler mHandler = new MsgHandler(this);

    /**
     * This callback and the two below are the exact instances that onDestroy unregisters from the
     * engine.
     */
    IAudioPowerCallback mAudioPowerCB = new AudioPowerCallback();

    private ServiceConnection mNGFServiceConnection = new HtcSpeakerUiServiceEngineConnection(this);

    SearchCompletedCallback onSearchCompleted = new SearchCompletedCallback();
    SpeechCompletedCallback onSpeechResp = new SpeechCompletedCallback();

    /**
     * The interface handed to the binding client from onBind.
     */
    private final IUIService.Stub mRemoteBinder = new HtcSpeakerUiServiceBinder(this);

    /**
     * Only reposts TTS events to mHandler with the value in arg1, so no service state is touched
     * on the binder thread.
     */
    class SpeechCompletedCallback extends ISpeechRespStateCallback.Stub {
        private SpeechCompletedCallback() {}

        @Override
        public void onTTSStatusNotification(int state) {
            Message message = Message.obtain();
            message.what = MSG_CALLBACK_TTS_STATUS;
            message.arg1 = state;
            mHandler.sendMessage(message);
            Log.d(TAG, "send MSG_CALLBACK_TTS_STATUS" + state);
        }

        @Override
        public void onTTSAudioStreamTypeChanged(int audioStream) {
            Message message = Message.obtain();
            message.what = MSG_CALLBACK_TTS_AUDIOSTREAM;
            message.arg1 = audioStream;
            mHandler.sendMessage(message);
            Log.d(TAG, "send MSG_CALLBACK_TTS_AUDIOSTREAM" + audioStream);
        }
    };

    /**
     * Same reposting pattern for recognition, engine and search events; the SearchResult rides in
     * obj and is consumed by handleSearchCompletedEx.
     */
    class SearchCompletedCallback extends INGFSearchResultCallback.Stub {
        private SearchCompletedCallback() {}

        @Override
        public void onAsrStatusNotification(int state) {
            Message message = Message.obtain();
            message.what = MSG_CALLBACK_ASR_STATUS;
            message.arg1 = state;
            mHandler.sendMessage(message);
            Log.d(TAG, "send MSG_CALLBACK_ASR_STATUS" + state);
        }

        @Override
        public void onEngineStatusNotification(int state) {
            Message message = Message.obtain();
            message.what = MSG_CALLBACK_ENGINE_STATUS;
            message.arg1 = state;
            mHandler.sendMessage(message);
            Log.d(TAG, "send MSG_CALLBACK_ENGINE_STATUS" + state);
        }

        @Override
        public void onSearchCompleted(int state, SearchResult srResult) {
            Message message = Message.obtain();
            message.what = MSG_CALLBACK_SEARCH_COMPLETE;
            message.arg1 = state;
            message.obj = srResult;
            mHandler.sendMessage(message);
            Log.d(TAG, "send SEARCH_COMPLETE_EVENT" + state);
        }

    }

    /**
     * Every update stores the latest power, but only the first one inside each 50 ms window posts
     * MSG_SEND_AUDIO_POWER, so the UI wave is redrawn at most about 20 times a second with the
     * newest value.
     */
    private class AudioPowerCallback extends IAudioPowerCallback.Stub {
        @Override
        public void onAudioPowerUpdate(float power) {
            mAudioPower = power;
            // Throttle wave updates to one per WAVE_UPDATE_MARGIN ms
            if (mIsReadyToUpdateWave) {
                mIsReadyToUpdateWave = false;
                mHandler.sendEmptyMessage(MSG_SEND_AUDIO_POWER);
                // Without this delayed reset the gate would stay closed and the wave would freeze
                // after its first update.
                mHandler.sendEmptyMessageDelayed(MSG_READY_TO_UPDATE_WAVE, WAVE_UPDATE_MARGIN);
            }
        }
    }

    /**
     * Does only bind-independent setup; launch mode, theme and engine binding are handled in
     * onBind.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate+++");
        mbEngineFindCommandSupported = MetaDataInfo.isEngineFindCommandSupported(HtcSpeakerUiService.this);
        Log.d(TAG, "onCreate: isEngineFindCommandSupported = " + mbEngineFindCommandSupported);

        mInstance = this;
        mActionList = new ArrayList<HtcSpeakerUiService.VRActionEntry>();

        initBILog();
        bluetoothInitialize();
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTeleListener = new TeleListener();
        // TeleListener ends a mode 3 session on an incoming call; onDestroy removes it with
        // LISTEN_NONE.
        telMgr.listen(mTeleListener, PhoneStateListener.LISTEN_CALL_STATE);

        mReceiverFilter.addAction("com.htc.HTCSpeaker.STOP_SPEAK");
        mReceiverFilter.addAction("com.htc.intent.action.Stop_HtcSpeakLauncher");
        mReceiverFilter.addAction("android.intent.action.USER_PRESENT");
        mReceiverFilter.addAction(ACTION_COVERSTATE_CHANGED);
        mReceiverFilter.addAction("android.intent.action.SCREEN_OFF");
        mReceiverFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        // With a required permission, only broadcasters holding that permission can deliver these
        // actions to mReceiver.
        registerReceiver(mReceiver, mReceiverFilter, "com.htc.permission.APP_DEFAULT", null);
        initContactGroup();
        // Starts on STREAM_MUSIC; playNotificationSound rebuilds it when the engine's TTS stream
        // differs.
        mSoundEffect = new SoundEffects(this, new HtcSpeakerUiServiceSoundLoadLogger(this));
        mSoundEffect.init(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "onCreate---");

    }

    /**
     * Teardown runs roughly in reverse of setup; the order of engine calls matters because
     * finalize and unregister need the engine binder, which unbindService gives up.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        Log.d(TAG, "onDestroy: bFinalizeEngine = " + mbFinalizeEngine);
        // The flag makes this branch run at most once even if onDestroy is entered again.
        if (!mbFinalizeEngine) {
            mbFinalizeEngine = true;
            if (mNGFService != null) {
                try {
                    mNGFService.finalizeEngine();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            if (mNGFService != null) {
                // The same callback instances must be unregistered before unbinding; otherwise the
                // engine would keep calling into a destroyed service.
                mNGFService.unregIAudioPowerCallback(mAudioPowerCB);
                mNGFService.unregSearchCompletedCallback(onSearchCompleted);
                mNGFService.unregSpeechRespStateCallback(onSpeechResp);
            }
            unbindService(mNGFServiceConnection);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        unregisterReceiver(mReceiver);
        if (mTeleListener != null) {
            TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telMgr.listen(mTeleListener, PhoneStateListener.LISTEN_NONE);
            mTeleListener = null;
        }
        bluetoothFinalize();
        if(mHandler != null){
            // Dropping all queued messages keeps delayed retries such as MSG_INIT_ENGINE or
            // MSG_CHECK_SPEECH_START_TIMEOUT from running after teardown.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.destory();
                mIuiServiceCallBack = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }
        if (mLoadingProgress != null) {
            mLoadingProgress.destory();
            mLoadingProgress = null;
        }
        if(mActionList != null){
            mActionList.clear();
        }

        if (mbFinalizeEngine) {
            mbFinalizeEngine = false;
        }
        deinitContactGroup();
        if(mSoundEffect != null){
            mSoundEffect.deinit();
        }
    }

    /**
     * Registers Bluetooth broadcasts and requests the headset profile proxy, but only when there
     * is no adapter or it is already enabled; a disabled adapter gets neither.
     */
    private void bluetoothInitialize() {
        Log.d(TAG, "bluetoothInitialize +++");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || mBluetoothAdapter.isEnabled()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
            registerReceiver(mReceiver, intentFilter);
            if (mBluetoothAdapter != null) {
                // getProfileProxy returns at once; the proxy itself arrives later through
                // mBluetoothHeadsetServiceListener, and false here means it will never arrive.
                if (!mBluetoothAdapter.getProfileProxy(this, mBluetoothHeadsetServiceListener, BluetoothProfile.HEADSET)) {
                    Log.e(TAG, "Getting Headset Proxy failed");
                }
            }
        }
    }

    /**
     * Closes the headset proxy when one is held and drops the Bluetooth references; a closing
     * failure is logged and the reference is still cleared.
     */
    private void bluetoothFinalize() {
        Log.d(TAG, "bluetoothFinalize +++");
        if (mBluetoothHeadset != null) {
            try {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mBluetoothHeadset = null;
        }
        if (mBluetoothDevice != null) {
            mBluetoothDevice = null;
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter = null;
        }
    }

    /**
     * If the manager cannot be obtained, mHtcUpManager stays null and every BI writer below just
     * logs and returns.
     */
    private void initBILog() {
        Log.d(TAG, "init BI log");
        try {
            HtcUPManager htcUPManager = HtcUPManager.getInstance(this.getApplicationContext());
            htcUPManager.enableSendingOnNonHtcDevice(true);
            mHtcUpManager = htcUPManager;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCmdCount = 1;
    }

    /**
     * Writes one string value under the user_action group; the -1 fills the numeric slot that is
     * unused for string entries.
     */
    private void addBIData(String key, String strData) {
        Log.d(TAG, "add BI log key =" + key + ", value =" + strData);
        if (mHtcUpManager == null) {
            Log.e(TAG, "addBIData fail the UpManager isEmpty");
            return;
        }
        try {
            mHtcUpManager.write("com.htc.HTCSpeaker", "user_action", key, strData, -1);
        } catch (Exception e) {
            Log.e(TAG, "addBIData exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes the launch source as a number, with null in the string slot, under the system_info
     * group.
     */
    final void addBILaunchData(int nData) {
        Log.d(TAG, "add BI launch data " + nData);
        if (mHtcUpManager == null) {
            Log.e(TAG, "addBIData fail the UpManager isEmpty");
            return;
        }
        try {
            mHtcUpManager.write("com.htc.HTCSpeaker", "system_info", BI_KEY_LAUNCHFROM, null, nData);
        } catch (Exception e) {
            Log.e(TAG, "addBIData exception = " + e.getMessage());
            e.printStackTrace();
        }
        Log.d(TAG, "add BI launch data ---");
    }

    /**
     * Records the locale as language_country, e.g. Locale("en", "US") gives "en_US".
     */
    final void addBILocalData(Locale locale) {
        if (mHtcUpManager == null) {
            Log.e(TAG, "addBIData fail the UpManager isEmpty");
            return;
        }
        try {
            String mStrTemp = locale.getLanguage() + "_" + locale.getCountry();
            Log.d(TAG, "add BI local data " + mStrTemp);
            mHtcUpManager.write("com.htc.HTCSpeaker", "system_info", BI_KEY_LOCAL, mStrTemp, -1);
        } catch (Exception e) {
            Log.e(TAG, "addBILocalData exception = " + e.getMessage());
            e.printStackTrace();
        }
        Log.d(TAG, "add BI local data ---");
    }

    /**
     * Writes the current command count and a result of 0; called after each exit and after each
     * MSG_ADD_BI_DATA write.
     */
    private void flushBIData() {
        Log.d(TAG, "flush BI log");
        if (mHtcUpManager == null) {
            Log.e(TAG, "flushBIData fail the UpManager isEmpty");
            return;
        }
        try {
            mHtcUpManager.write("com.htc.HTCSpeaker", "user_action", BI_KEY_COUNT, null, mCmdCount);
            mHtcUpManager.write("com.htc.HTCSpeaker", "user_action", BI_KEY_RESULT, null, 0);
        } catch (Exception e) {
            Log.e(TAG, "flushBIData exception = " + e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * Reads and updates the launch counters once per session: the cached true result skips the
     * reread, but a false result rereads preferences on every call.
     */
    private boolean isFirstLaunch() {
        if (!mIsFirstLaunch) {
            Log.i(TAG, "check shared preferences");
            SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
            mIsFirstLaunch = prefs.getBoolean("isFirstLaunch", true);
            mIsFirstXXLaunchForTTSNum = prefs.getBoolean("isFirstXXLaunchForTTSNum", true);
            int launchCount = prefs.getInt("launchCount", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // The first-launch flag is stored as false at once, so only the very first session
            // ever sees true.
            if (mIsFirstLaunch) {
                editor.putBoolean("isFirstLaunch", false);
            }
            // Example: a stored count of 3 becomes 4, which is within both limits, so help and the
            // TTS hint are enabled and 4 is saved.
            launchCount++;
            // Past 10 the count is no longer saved, so it stays at 10 in preferences and
            // mLaunchCount keeps 100, making isFirstXXTimeLaunchForHelp false.
            if (launchCount <= FIRST_XX_TIMES_LAUNCH_FOR_HELP) {
                mIsFirstXXLaunchForHelp = true;
                mLaunchCount = launchCount;
                editor.putInt("launchCount", launchCount);
            }

            // A count of 6 to 10 keeps the help page but turns off the spoken hint, and the stored
            // flag records that.
            if (launchCount <= FIRST_XX_TIMES_LAUNCH_FOR_TTS) {
                mIsFirstXXLaunchForTTS = true;
            } else {
                mIsFirstXXLaunchForTTSNum = false;
                editor.putBoolean("isFirstXXLaunchForTTSNum", mIsFirstXXLaunchForTTSNum);
            }
            editor.apply();
            Log.i(TAG, "isFirstLaunch = " + mIsFirstLaunch);
            Log.i(TAG, "launchCount = " + mLaunchCount);
        }
        return mIsFirstLaunch;
    }

    private void onFirstXXLaunchForHelp() {
        showHelp(true);
    }

    /**
     * True only when isFirstLaunch has recorded a count of 10 or less in this session.
     */
    protected boolean isFirstXXTimeLaunchForHelp() {
        return (mLaunchCount <= FIRST_XX_TIMES_LAUNCH_FOR_HELP) ? true : false;
    }

    /**
     * The iFly engine never gets the hint; mode 3 always does; other modes use the stored flag.
     */
    protected boolean isFirstXXTimeLaunchForTTSNum() {
        if (mIsIFlyEngine) {
            return false;
        } else {
            return (mOriginalLaunchFrom == 3) ? true
                    : mIsFirstXXLaunchForTTSNum;
        }
    }

    /**
     * Updates the flag and persists it so the next session's isFirstLaunch starts from it.
     */
    protected void setIsFirstXXTimeLaunchForTTS(boolean isFirst) {
        mIsFirstXXLaunchForTTSNum = isFirst;
        SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirstXXLaunchForTTSNum", mIsFirstXXLaunchForTTSNum);
        editor.apply();
    }

    protected boolean isBTConnected() {
        return mbBTconnected;
    }

    /**
     * stopSelf asks Android to stop the service; it is not destroyed while clients are still
     * bound.
     */
    protected void stop() {
        if (mInstance != null) {
            mInstance.stopSelf();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    public Handler getHandler() {
        return mHandler;
    }

    protected boolean isIFlyEngine() {
        return mIsIFlyEngine;
    }

    /**
     * No-op in launch mode 3, and before bindInit has created the progress view.
     */
    private void startLoadingProgress(boolean show) {
        if (mOriginalLaunchFrom != 3 && mLoadingProgress != null) {
            Log.d(TAG, "startLoadingProgress(" + show + ") " + mIsShowingForeground);
            mLoadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void scrollToPosition(int position) {
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.scrollToPosition(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unmutes TTS and enables notification sounds at once, but brings the UI forward only after
     * both a result has arrived and the user-present broadcast has been seen.
     */
    protected void onUnlockScreen() {
        Log.d(TAG, "onUnlockScreen");
        muteTTS(false);
        setEnableNotificationSound(true);
        mIsShowingForeground = true;
        if (mIsGotResult && mIsReceivedUserPresent) {
            if (mIuiServiceCallBack != null) {
                try {
                    mIuiServiceCallBack.show();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            fireOnActionUpdate(ACTION_SHOW_ACTIVITY);
            // Only the three call views have an unlockScreen step; other overlays need nothing
            // extra here.
            if (mOverlayView instanceof HtcSpeakerCall) {
                ((HtcSpeakerCall) mOverlayView).unlockScreen();
            } else if (mOverlayView instanceof HtcSpeakerCallDetail) {
                ((HtcSpeakerCallDetail) mOverlayView).unlockScreen();
            } else if (mOverlayView instanceof HtcSpeakerCallDial) {
                ((HtcSpeakerCallDial) mOverlayView).unlockScreen();
            }
        }
    }

    /**
     * Lets the caller retry the unlock step once the second of its two conditions becomes true.
     */
    protected void waitingForShowing() {
        if (mIsGotResult && mIsReceivedUserPresent) {
            onUnlockScreen();
        }
    }

    /**
     * Unlike showServiceUI, this also unmutes TTS, enables notification sounds and tells action
     * callbacks to show the activity.
     */
    private void showAllUI() {
        Log.d(TAG, "showAllUI()");
        muteTTS(false);
        setEnableNotificationSound(true);
        mIsShowingForeground = true;
        fireOnActionUpdate(ACTION_SHOW_ACTIVITY);
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.show();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only marks the service as foreground and shows the remote UI; sound state and action
     * callbacks are left as they are.
     */
    private void showServiceUI() {
        mIsShowingForeground = true;
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.show();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean mIsFinishing;

    /**
     * Guarded by mIsFinishing so BI exit data and ACTION_EXIT_APP are sent at most once per
     * service instance; it does not stop the service itself.
     */
    final void exitApp() {
        Log.d(TAG, "exit app: " + mIsFinishing);
        if (!mIsFinishing) {
            mIsFinishing = true;
            addBIData(BI_KEY_CMD, BI_CMD_EXIT);
            flushBIData();
            fireOnActionUpdate(ACTION_EXIT_APP);
            // Pending speech-start checks are dropped so they cannot keep polling after exit has
            // been announced.
            mHandler.removeMessages(MSG_CHECK_SPEECH_START_TIMEOUT);
        }
    }

    /**
     * Tells the UI to page with code 108, then reopens listening with a blank prompt and a 10 s
     * timeout.
     */
    private void handleActionMore() {
        Log.d(TAG, "handleActionMore()");
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.handleEmptyMsg(108);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Launch 1 maps to scenario 8, launch 3 to 9, anything else to 0; ttsWitchScenario
            // maps it again by the original launch mode.
            int scenario = 0;
            if (mLaunchFrom == 1) {
                scenario = 8;
            } else if (mLaunchFrom == 3) {
                scenario = 9;
            }

            Log.d(TAG, "handleActionMore: launchFrom = " + mLaunchFrom);
            ttsWitchScenario(" ", scenario, 10000);
        }
    }

    /**
     * Sends the session's launch mode to the newly attached UI client and sets up help and
     * progress; does nothing while no client is attached.
     */
    private void bindInit() {
        if (mIuiServiceCallBack != null) {
            // set original launch
            try {
                mIuiServiceCallBack.setOriginalLaunchFrom(mOriginalLaunchFrom);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Mode 3 always starts on the help page and follows the bind-time foreground flag for
            // showing or hiding.
            if (mLaunchFrom == 3) {
                try {
                    mIuiServiceCallBack.showHelp(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mIsByPassingSecurity = SettingUtils.isEnabledBypassSecurity(this);
                if (mIsShowingForeground) {
                    try {
                        mIuiServiceCallBack.show();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mIuiServiceCallBack.hide();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Automatic help for the first 10 launches applies only outside modes 1 and 3.
            if (mIsFirstXXLaunchForHelp && mLaunchFrom != 3 && mLaunchFrom != 1) {
                onFirstXXLaunchForHelp();
            }

            // The loading progress view exists only outside mode 3, which is why
            // startLoadingProgress checks for null.
            if (mLaunchFrom != 3) {
                mLoadingProgress = new LoadingProgress(this);
                mLoadingProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the selection to the next action, wrapping around, scrolls the list to it and, for
     * action types that ask a question, speaks its prompt and waits for a reply.
     */
    private void checkAction() {
        int count = mActionList.size();
        Log.d(TAG, "Check action " + nActionIndex + " " + (nActionIndex + 1) + " size:" + count);
        if (count <= 0) {
            return;
        }
        if (mNGFService == null) {
            Log.w(TAG, "MSG_CHECK_ACTION, NGFService is null");
            return;
        }
        // Example with three actions: -1 becomes 0, then 1, 2, and back to 0 on the next call.
        nActionIndex = (nActionIndex + 1) % count;
        if (nActionIndex < 0 || nActionIndex >= count) {
            return;
        }

        scrollToPosition(nActionIndex);

        int action = mActionList.get(nActionIndex).mActionType;
        Log.d(TAG, "Action " + action + " Action Index " + nActionIndex);
        String strContent = getActionTTS(action);
        mbWaitSpeechResp = false;
        // Only these types ask a question; for others the list is scrolled but no prompt is spoken
        // and no reply is awaited.
        switch (action) {
        case 1:
        case 2:
        case 7:
        case 8:
        case 9:
        case 20:
            mbWaitSpeechResp = true;
            break;
        default:
            break;
        }
        if (mbWaitSpeechResp) {
            if (mNGFService != null) {
                ttsWitchScenario(strContent, 1, 10000);
            } else {
                Log.w(TAG, "mVRService is null");
            }
        }
    }

    /**
     * Clears the actions, asks the engine to speak a default prompt and closes any overlay, so the
     * next search result is handled by this class again.
     */
    private void resetToDefault(boolean bSpeakHowToDo) {
        clearActionList();
        if (mNGFService != null) {
            // MSG_RESET_TO_DEFAULT passes true and asks what to do; the help page path passes
            // false and lists what can be said.
            String strContent = (bSpeakHowToDo) ? getResources().getString(R.string.tts_what_to_do) : getResources().getString(R.string.tts_you_can_say);
            Log.d(TAG, "resetToDefault: isDefault = " + bSpeakHowToDo + ", launchFrom = " + mLaunchFrom);
            ttsWitchScenario(strContent, 0, 10000);

        } else {
            Log.w(TAG, "MSG_RESET_TO_DEFAULT, VRService is null");
        }

        // Without an overlay, handleSearchCompletedEx routes results to handleSearchCompleted.
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }
    }

    /**
     * Starts recognition only when the engine is connected, no prompt is playing and the engine is
     * initialized; each blocked case is resumed from another path.
     */
    private void asrStart() {
        if (mNGFService != null) {
            // TTS completion calls asrStart again, so recognition never begins over the prompt.
            if (mIsTtsPlaying) {
                mIsWaitForASR = true;
                return;
            }

            try {
                // If the engine is not initialized yet, nothing happens here; engine status 0
                // later calls asrStart.
                if (mNGFService.isEngineInitalized()) {
                    mIsWaitForASR = false;
                    // Launch mode 1 does not listen first: it opens the help action (type 9) with
                    // LaunchBy set to PHONE.
                    if (mOriginalLaunchFrom == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("LaunchBy", "PHONE");
                        doAction(9, bundle);
                    } else {
                        mNGFService.startReg();
                    }
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // The engine binding is asynchronous, so this retries every 50 ms until mNGFService is
            // set.
            mHandler.sendEmptyMessageDelayed(MSG_ASR_START, 50);
        }
    }

    private boolean mIsSpeechStart;

    /**
     * Does the same UI steps as recognition status 1: resets the speech-start flag, hides loading
     * and sends UI code 102.
     */
    private void voice_input_start() {
        mIsSpeechStart = false;
        mHandler.sendEmptyMessage(MSG_HIDE_LOADING_PROGRESS);
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.handleEmptyMsg(102);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike AudioPowerCallback this path is not throttled; each MSG_SEND_VOICE_INPUT_AUDIO_POWER
     * forwards one value.
     */
    private void send_voice_input_audio_power(int audio_power) {
        mAudioPower = audio_power;
        mHandler.sendEmptyMessage(MSG_SEND_AUDIO_POWER);
    }

    protected void abort() {
        if (mNGFService != null) {
            try {
                mNGFService.abort();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the remote list in place from mActionList, refreshes and shows it, then optionally
     * starts stepping through the actions.
     */
    private void updateDataList(Message msg) {
        if (mIuiServiceCallBack != null) {
            List<HTCSpeakerBaseEntry> dataList = null;

            try {
                dataList = mIuiServiceCallBack.getDataList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (dataList != null) {
                dataList.clear();
                int count = mActionList.size();
                for (int i = 0; i < count; i++) {
                    VRActionEntry HTCEntry = mActionList.get(i);
                    // Each row is numbered from 1 and labeled by getActionName, e.g. "1. "
                    // followed by the colored call label.
                    HTCSpeakerBaseEntry entry = new HTCSpeakerBaseEntry(i, String.format("%d. %s", (i + 1), HTCEntry.getActionName()), null);

                    dataList.add(entry);
                    Log.d(TAG, "act: " + String.format("%d. %s", (i + 1), HTCEntry.getActionName()));

                }
                try {
                    mIuiServiceCallBack.setDataList(dataList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                try {
                    mIuiServiceCallBack.refreshListView();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                try {
                    mIuiServiceCallBack.showList(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // msg.obj must be a non-null Boolean; handleSearchCompleted posts true, which
                // selects and speaks the first action.
                if ((Boolean) msg.obj) {
                    mHandler.sendEmptyMessage(MSG_CHECK_ACTION);
                } else {
                    Log.d(TAG, "no check");
                }
            } else {
                Log.w(TAG, "Cannot get DataList");
            }
        }
    }

    private void scrollList() {
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.scrollToPosition(nActionIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the waiting prompt (except in mode 3) and either initializes the engine or, if it is
     * already ready, starts recognition; retries every 50 ms until the engine is connected.
     */
    private void initEngine() {
        if (mNGFService != null) {
            try {
                // Launcher-style actions always reinitialize the engine; other actions reuse an
                // engine that is already initialized.
                if (mAction != null
                        && (mAction.equals("com.htc.HTCSpeaker.HtcSpeakLauncher")
                                || mAction.equals(Intent.ACTION_VOICE_COMMAND)
                                || (mAction.equals("com.htc.HTCSpeaker.HtcSpeakLauncher_QuickCall") && mIsIFlyEngine)
                        || mAction.equals("com.mirrorlink.android.app.LAUNCH"))) {

                    Log.d(TAG, "MSG_INIT_ENGINE, action is HtcSpeakLauncher");
                    Log.d(TAG, "action = " + mAction);
                    Log.d(TAG, "isCoveredByDotMatrix = " + mIsCoveredByDotMatrix);
                    Log.d(TAG, "isIFlyEngine = " + mIsIFlyEngine);

                    // Marking TTS as playing makes a following asrStart wait for the prompt to
                    // finish.
                    if (mOriginalLaunchFrom != 3) {
                        PromptRequest promptRequest = PromptRequest.newFromTts(getPromptString());
                        mNGFService.playPrompt(promptRequest);
                        mIsTtsPlaying = true;
                    }

                    // Quick-call with the iFly engine on the dot-matrix cover initializes with
                    // mode 4 instead of the launch mode.
                    if (mAction.equals("com.htc.HTCSpeaker.HtcSpeakLauncher_QuickCall") && mNGFService.isIFlyEngine() && mIsCoveredByDotMatrix) {
                        mNGFService.initalizeEngine(4);
                    } else {
                        mNGFService.initalizeEngine(mLaunchFrom);
                    }

                } else {
                    mIsEngineInitalized = mNGFService.isEngineInitalized();
                    Log.d(TAG, "MSG_INIT_ENGINE, isEngineInitalized = " + mIsEngineInitalized);

                    if (mOriginalLaunchFrom != 3) {
                        PromptRequest promptRequest = PromptRequest.newFromTts(getPromptString());
                        mNGFService.playPrompt(promptRequest);
                        mIsTtsPlaying = true;
                    }

                    // With the prompt just marked as playing, asrStart only records that it is
                    // waiting; mode 3 plays no prompt, so it starts at once.
                    if (mIsEngineInitalized) {
                        asrStart();
                    } else {
                        mNGFService.initalizeEngine(mLaunchFrom);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "MSG_INIT_ENGINE, NGFService is null");
            // mAction is set in onBind before this message is handled, so the retry sees the same
            // action.
            mHandler.sendEmptyMessageDelayed(MSG_INIT_ENGINE, 50);
        }
    }

    /**
     * Example: launch 2 on the third launch gives the wait text, ". ", then the say-command text;
     * launch 1, or a sixth launch, gives only the wait text.
     */
    private String getPromptString() {
        StringBuffer prompt = new StringBuffer();
        prompt.append(getResources().getString(R.string.tts_wait));
        if (mLaunchFrom != 1 && mIsFirstXXLaunchForTTS && mLaunchCount <= FIRST_XX_TIMES_LAUNCH_FOR_TTS) {
            prompt.append(". ").append(getResources().getString(R.string.tts_say_command));
        }
        return prompt.toString();
    }

    private void clearListView() {
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.clearListView();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the remote list with the one in the bundle and records that the help page is no
     * longer showing.
     */
    private void switchDataList(Bundle bundle) {
        ArrayList<HTCSpeakerBaseEntry> dataList = bundle.getParcelableArrayList(KEY_DATA_LIST);

        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.setDataList(dataList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mIsShowingHelp = false;
        }
    }

    /**
     * Mode 3 never shows or hides help through this path; otherwise the progress is cancelled
     * before help is shown.
     */
    private void showHelp(boolean show) {
        if (mOriginalLaunchFrom == 3) {
            Log.d(TAG, "trigger help");
            return;
        }

        mIsShowingHelp = show;
        if (mIuiServiceCallBack != null) {
            try {
                if (show) {
                    mIuiServiceCallBack.cancelProgress(false);
                }
                mIuiServiceCallBack.showHelp(show);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each of these handlers closes the current overlay before creating the next one, so at most
     * one overlay is active and it receives the message bundle.
     */
    private void handleCallAction(Bundle bundle) {
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }
        mOverlayView = new HtcSpeakerCall(this, 0, bundle);
    }

    private void handleCallOnlyAction(Bundle bundle) {
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }
        mOverlayView = new HtcSpeakerCallOnly(this, bundle);
    }

    private void handleCallDetailAction(Bundle bundle) {
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }
        mOverlayView = new HtcSpeakerCallDetail(this, bundle);
    }

    private void handleCallDialAction(Bundle bundle) {
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }
        mOverlayView = new HtcSpeakerCallDial(this, bundle);
    }

    private void handleFindAction(Bundle bundle) {
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }

        // Read again from metadata on every find action rather than from the flag cached in
        // onCreate.
        boolean isEngineFindCommandSupported = MetaDataInfo.isEngineFindCommandSupported(this);
        Log.d(TAG, "handleFindAction: isEngineFindCommandSupported = " + isEngineFindCommandSupported);

        if(isEngineFindCommandSupported){
            mOverlayView = new HtcSpeakerFindSearching(this, -1, bundle);
        }else{
            // The find-only view does not search, so loading is hidden here instead of when a
            // search finishes.
            mHandler.sendEmptyMessage(MSG_HIDE_LOADING_PROGRESS);
            mOverlayView = new HtcSpeakerFindOnly(this, -1, bundle);
        }
    }

    private void handleFindDetailAction(Bundle bundle) {
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }
        mOverlayView = new HtcSpeakerFindSearching(this, -1, bundle);
    }

    private void handlePlayAction(Bundle bundle) {
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }
        mOverlayView = new HtcSpeakerPlay(this, -1, bundle);
    }

    private void handlePlayOnlyAction(Bundle bundle) {
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }
        mOverlayView = new HtcSpeakerPlayOnly(this, bundle);
    }

    /**
     * Sends the power to the UI as code 106, truncated toward zero, e.g. -35.7 is sent as -35.
     */
    private void sendAudioPower() {
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.handleMsg(106, (int) (mAudioPower));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No-op until the engine is connected; destroyOverlayView turns the bypass off again.
     */
    protected void setByPassingGateConfidence(boolean bypass) {
        if (mNGFService != null) {
            try {
                Log.d(TAG, "setByPassingGateConfidence(" + bypass + ")");
                mNGFService.setByPassingGateConfidence(bypass);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status 0 (initialized) starts recognition only if initEngine found the engine uninitialized;
     * status 1 (idle) goes to the overlay.
     */
    private void handleEngineStatusNotification(int nStatus) {
        Log.d(TAG, "handleEngineStatusNotification: status = " + nStatus);
        switch (nStatus) {
        case 0: // engine initialized
            if (!mIsEngineInitalized) {
                asrStart();
            }
            break;
        case 1: // engine idle
            onEngineIdle();
            break;
        default:
            Log.d(TAG, "No handle this action");
            break;
        }
    }

    /**
     * An open overlay gets the first and only say on a result; only without one does the service
     * interpret it.
     */
    private void handleSearchCompletedEx(int state, SearchResult result) {
        if (mOverlayView != null) {
            mOverlayView.handleSearchCompleted(state, result);
        } else {
            handleSearchCompleted(state, result);
        }
    }

    /**
     * Interprets a search state: 1 builds the action list from a fresh result, 2 and 3 feed
     * pick-list answers to the overlay, 4 to 6 answer an action prompt, and the rest exit, time
     * out, open fixed actions or page further.
     */
    private void handleSearchCompleted(int state, SearchResult result) {
        Log.d(TAG, "handleSearchCompleted: state = " + state);
        int[] aryAction = null;
        int[] aryConfidence = null;
        int[] aryExtraConfidence = null;
        String[] aryData = null;
        int[] aryCategory = null;
        // Counted for every state, including cancel and exit, before any filtering.
        mCmdCount++;
        if (result != null) {
            aryAction = result.getAction();
            aryConfidence = result.getConfidence();
            aryExtraConfidence = result.getExtraConfidence();
            aryData = result.getData();
            aryCategory = result.getCategory();
        }
        switch (state) {
        case 0:
            handleResultNoData();
            break;
        case 1:
            // A result missing any array is ignored with only a log, leaving the previous copy and
            // action list untouched.
            if (aryAction == null || aryConfidence == null || aryExtraConfidence == null || aryData == null || aryCategory == null) {
                Log.w(TAG, "aryAction, aryConfidence, aryExtraConfidence, aryData or aryCategory is null");
            } else if (aryConfidence.length != aryData.length) {
                Log.w(TAG, "The length of aryConfidence and aryData is different");
            } else {
                // Copies use the action array's length, so the other arrays must be at least that
                // long; only confidence and data lengths are checked above.
                int nLength = aryAction.length;
                maryConfidence = new int[nLength];
                maryExtraConfidence = new int[nLength];
                maryAction = new int[nLength];
                maryData = new String[nLength];
                maryCategory = new int[nLength];
                System.arraycopy(aryAction, 0, maryAction, 0, nLength);
                System.arraycopy(aryConfidence, 0, maryConfidence, 0, nLength);
                System.arraycopy(aryExtraConfidence, 0, maryExtraConfidence, 0, nLength);
                System.arraycopy(aryData, 0, maryData, 0, nLength);
                System.arraycopy(aryCategory, 0, maryCategory, 0, nLength);

                ArrayList<Integer> actionList = new ArrayList<Integer>();
                mActionList.clear();
                for (int i = 0; i < nLength; i++) {
                    Log.d(TAG, "Action Type:" + aryAction[i]);
                    // Duplicates are dropped but still stay in the copied arrays; e.g. actions 1,
                    // 1, 2, 3 keep entries for 1 and 2, drop 3 as unsupported, and doAction(1)
                    // later passes both rows of type 1.
                    if (!actionList.contains(aryAction[i])) {
                        // Only these action types can appear in the list; any other type is
                        // dropped.
                        switch (aryAction[i]) {
                        case 1:
                        case 2:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 20:
                        case 95:
                            Log.d(TAG, "add action type " + aryAction[i]);
                            VRActionEntry actionEntry = new VRActionEntry(aryAction[i], aryCategory[i], aryConfidence[i], aryData[i]);
                            mActionList.add(actionEntry);
                            actionList.add(aryAction[i]);
                            break;
                        default:
                            Log.d(TAG, "drop action type " + aryAction[i]);
                            break;
                        }
                    } else {
                        Log.d(TAG, "drop action type " + aryAction[i]);
                    }
                }
                // One type runs at once; several go to the list and the first prompt; none asks
                // the user to speak again.
                if (actionList.size() == 1) {
                    int action = actionList.get(0);
                    doAction(action);
                } else if (actionList.size() > 1) {
                    // obj true tells updateDataList to follow up with MSG_CHECK_ACTION.
                    Message msg = Message.obtain(mHandler, MSG_UPDATE_DATALIST, 0, 0, true);
                    mHandler.sendMessage(msg);
                } else {
                    speakAgain();
                }
                actionList.clear();

            }
            break;
        // Without an overlay a pick-list answer is treated as a fresh state 1 result.
        case 2:
            if (mOverlayView != null) {
                mOverlayView.onPickListWithScenario(aryAction, aryConfidence, aryExtraConfidence, aryData, aryCategory);
            } else {
                handleSearchCompleted(1, result);
            }
            break;
        // Only the first element of each array is passed; an overlay is required, otherwise the
        // answer is dropped.
        case 3:
            if (aryAction != null && aryAction.length > 0) {
                if (aryConfidence != null && aryData != null && aryCategory != null) {
                    if (mOverlayView != null) {
                        mOverlayView.onPickList(aryAction[0], aryConfidence[0], aryData[0], aryCategory[0]);
                    }
                } else {
                    Log.d(TAG, "No Data, array is wrong");
                }
            } else {
                Log.d(TAG, "No Data");
            }
            break;
        // Reply "yes" to an action prompt: runs the selected action, or asks again when nothing is
        // selected.
        case 4:
            mbWaitSpeechResp = false;
            if (nActionIndex >= 0 && nActionIndex < mActionList.size()) {
                doAction(mActionList.get(nActionIndex).mActionType);
            }else{
                Log.w(TAG, "ActionIndex is out of range");
                speakAgain();
            }
            break;
        // Reply "next": moves to the following action through MSG_CHECK_ACTION.
        case 5:
            mbWaitSpeechResp = false;
            if (nActionIndex >= 0 && nActionIndex < mActionList.size()) {
                mHandler.sendEmptyMessage(MSG_CHECK_ACTION);
            }else{
                Log.w(TAG, "ActionIndex is out of range");
                speakAgain();
            }
            break;
        // Cancel returns to the default prompt while actions are listed; in mode 3 it goes through
        // the no-match path; otherwise it exits.
        case 6:
            mbWaitSpeechResp = false;
            if (mActionList.size() > 0) {
                mHandler.sendEmptyMessage(MSG_RESET_TO_DEFAULT);
            } else if (mLaunchFrom == 3) {
                Log.d(TAG, "SEARCH_RESULT_CANCEL: set to default on Lock Screen");
                if (handleResultNoData()) {
                    mHandler.sendEmptyMessage(MSG_RESET_TO_DEFAULT);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_CANCEL_APP);
            }
            break;
        case 7:
            Log.d(TAG, "handle message: SEARCH_RESULT_EXIT");
            exitApp();
            break;
        // Becomes onSearchResultTimeout(2), which opens action type 9.
        case 8:
            mHandler.sendMessage(Message.obtain(mHandler, MSG_SEARCH_RESULT_TIMEOUT, 2, 0));
            break;
        // States 9 and 10 open fixed actions 18 and 19 with no data.
        case 9:
            if (!HTCSpeakerActionBuilder.createSpeakerAction(this, 18, null, null, null, null, null)) {
                Log.d(TAG, "createSpeakerAction failed");
            }
            break;
        case 10:
            if (!HTCSpeakerActionBuilder.createSpeakerAction(this, 19, null, null, null, null, null)) {
                Log.d(TAG, "createSpeakerAction failed");
            }
            break;
        case 11:
            Log.d(TAG, "handle message: SEARCH_RESULT_MORE");
            handleActionMore();
            break;
        default:
            Log.d(TAG, "No handle this action");
            break;
        }
    }

    /**
     * Also turns off the gate-confidence bypass that overlays can enable.
     */
    protected void destroyOverlayView() {
        if (mOverlayView != null) {
            mOverlayView.destory();
            mOverlayView = null;
        }
        setByPassingGateConfidence(false);
    }

    /**
     * Outside mode 3 the help page replaces any actions and speaks "you can say"; mode 3 treats
     * the request as a miss.
     */
    private void showHelpPageByMsg() {
        if (mOriginalLaunchFrom != 3) {
            resetToDefault(false);
            showHelp(true);
        } else {
            handleResultNoData();
        }
    }

    /**
     * Speaks a message chosen by error type; type 0 or any unlisted type uses the unknown-error
     * text.
     */
    private void handleError(int type) {
        Log.d(TAG, "handleError = " + type);
        String strErrorMsg = null;
        switch (type) {
        case 1:
            strErrorMsg = getResources().getString(R.string.play_no_music) + "\n"
                    + getResources().getString(R.string.play_no_music_suggest);
            break;
        case 2:
            strErrorMsg = getResources().getString(R.string.radio_no_internet);
            break;
        case 3:
            strErrorMsg = getResources().getString(R.string.radio_search_fail)
                    + "\n"
                    + getResources().getString(R.string.radio_search_fail_suggess);
            break;
        case 4:
            strErrorMsg = getResources().getString(R.string.radio_cloud_connection_fail);
            break;
        default:
            strErrorMsg = getResources().getString(R.string.unknown_error);
            break;
        }
        playSpeech(strErrorMsg);
        // The flag makes the next TTS completion post MSG_EXIT_APP, so the app exits after the
        // error has been spoken; it is not cleared, and exitApp's guard makes repeats no-ops.
        mIsErrorOccurred = true;
    }

    /**
     * Returns true outside mode 3 without doing anything; in mode 3 it counts the miss, shows "no
     * matches" and reopens listening, returning false if it exited or no UI is attached.
     */
    protected boolean handleResultNoData() {
        boolean ret = true;

        if (mOriginalLaunchFrom == 3) {
            mNoMatchFounchCount++;
            Log.d(TAG, "handle no match found: " + mNoMatchFounchCount);
            // Example: misses 1 and 2 speak again; the third, with no result yet, exits; once a
            // result has arrived the count no longer ends the session.
            if(!mIsGotResult && mNoMatchFounchCount >= NO_MATCH_FOUND_COUNT){
                exitApp();
                return false;
            }
            if (mIuiServiceCallBack == null) {
                Log.e(TAG, "mIuiServiceCallBack == null");
                return false;
            }
            Log.d(TAG, "acquire wakelock " + MAINPAGE_WAKELOCK_TIME);
            // The wakelock keeps the mode 3 main page awake only when no overlay is showing.
            if (mOverlayView == null) {
                try {
                    mIuiServiceCallBack.acquireWakeLock(MAINPAGE_WAKELOCK_TIME);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            String strTTS = getResources().getString(R.string.no_matches_found) + ". "
                    + getResources().getString(R.string.tts_speak_again);
            try {
                mIuiServiceCallBack.setBodyText(getResources().getString(R.string.no_matches_found));
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            ttsWitchScenario(strTTS, 0, 10000);
            Log.d(TAG, "TTS: " + strTTS);
        }
        return ret;
    }

    /**
     * Status 1 speaks the time-out prompt and listens again; status 2 opens action type 9.
     */
    protected void onSearchResultTimeout(int status) {
        Log.d(TAG, "onSearchResultTimeout: status = " + status);
        switch (status) {
        case 1:
            Log.d(TAG, "msg: SearchCompletedConstant.TIMEOUT_SPEAK_AGAIN");
            ttsWitchScenario(getResources().getString(R.string.tts_time_out), 0, 10000);
            break;
        case 2:
            doAction(9);
            break;
        default:
            Log.d(TAG, "No handle this status");
            break;
        }
    }

    /**
     * Maps recognition states to UI steps: 0 and 3 hide loading, 1 starts recording, 2 shows
     * loading, 4 (ASR_ACTION_CANCEL) may replay, 7 (ASR_ACTION_SPEECH_START) marks speech as
     * begun.
     */
    private void handleAsrStatusNotification(int asrStatus) {
        Log.d(TAG, "handleAsrStatusNotification: status = " + asrStatus);
        switch (asrStatus) {
        case 0:
        case 3:
            mHandler.sendEmptyMessage(MSG_HIDE_LOADING_PROGRESS);
            break;
        case 1:
            mIsSpeechStart = false;
            fireOnActionUpdate(ACTION_ENABLE_HELP);
            mHandler.sendEmptyMessage(MSG_HIDE_LOADING_PROGRESS);
            // In mode 3, when not in the foreground, silence is watched once a second by
            // checkSpeechStartTimeout.
            if (mOriginalLaunchFrom == 3 && !mIsShowingForeground) {
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_SPEECH_START_TIMEOUT, SPEECH_START_TIMEOUT_CHECK_TIME);
            }
            if (mIuiServiceCallBack != null) {
                try {
                    mIuiServiceCallBack.handleEmptyMsg(102);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (mOriginalLaunchFrom == 3 && mIsFirstRecording) {
                    try {
                        mIuiServiceCallBack.acquireWakeLock(MAINPAGE_WAKELOCK_TIME);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    mIsFirstRecording = false;
                }
            }
            break;
        // Recognition has ended, so loading is shown and the UI's progress is cancelled while the
        // result is pending.
        case 2:
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING_PROGRESS);
            cancelProgress();
            break;
        case 4:
            Log.d(TAG, "ASR_ACTION_CANCEL");
            handleActionCancel();
            break;
        case 7:
            Log.d(TAG, "ASR_ACTION_SPEECH_START");
            mIsSpeechStart = true;
            break;
        default:
            break;
        }
    }

    private boolean mIsTtsPlaying;

    /**
     * State 0 means speech finished: a deferred asrStart runs, and after an error the app exits.
     */
    private void handleTTSStatusNotification(int ttsState) {
        Log.d(TAG, "handleTTSStatusNotification: state " + ttsState);
        // state 0: speech completed
        if (ttsState == 0) {
            mIsTtsPlaying = false;
            if (mIsWaitForASR) {
                asrStart();
            }
        }
        // The overlay sees every TTS state, including 0, after the service has updated its own
        // flags.
        if (mOverlayView != null) {
            mOverlayView.onSpeechCallback(ttsState);
        }

        if(mIsErrorOccurred && ttsState == 0){
            mHandler.sendEmptyMessage(MSG_EXIT_APP);
        }
    }

    private void handleTTSAudioStreamTypeChanged(int type) {
        Log.d(TAG, "handleTTSAudioStreamTypeChanged:" + type);
    }

    /**
     * Runs an action with no extra bundle.
     */
    private void doAction(int action) {
        Log.d(TAG, "doAction " + action);
        doAction(action, null);
    }

    /**
     * Gathers every copied result row whose type equals the action, in result order, and passes
     * them to the action builder; action 0 does nothing.
     */
    private void doAction(int action, Bundle bundle) {
        Log.d(TAG, "doAction " + action);
        Logger.d(TAG, "bundle = " + bundle);
        if (action != 0) {
            ArrayList<String> aryData = new ArrayList<String>();
            ArrayList<Integer> aryConfidence = new ArrayList<Integer>();
            ArrayList<Integer> aryExtraConfidence = new ArrayList<Integer>();
            ArrayList<Integer> aryCategory = new ArrayList<Integer>();
            int nCount = mActionList.size();
            // With an empty action list, e.g. asrStart's mode 1 call, no rows are read and empty
            // lists are passed together with the bundle.
            for (int i = 0; i < nCount; ++i) {
                VRActionEntry entry = mActionList.get(i);
                Logger.d(TAG, String.format("doAction(%d) action=%d, data=%s, confidence=%d", i, entry.mActionType, entry.mData, entry.mConfidence));
                if (entry.mActionType == action) {
                    int nSubCount = maryAction.length;
                    for (int j = 0; j < nSubCount; ++j) {
                        if (action == maryAction[j]) {
                            aryData.add(maryData[j]);
                            aryConfidence.add(maryConfidence[j]);
                            aryExtraConfidence.add(maryExtraConfidence[j]);
                            aryCategory.add(maryCategory[j]);
                        }
                    }
                }
            }
            Logger.d(TAG, String.format("aryData = %s", aryData));
            HTCSpeakerActionBuilder.createSpeakerAction(this, action, aryData, aryConfidence, aryExtraConfidence, aryCategory, bundle);
        }
    }

    /**
     * Asks the UI to cancel its progress, passing false.
     */
    protected void cancelProgress() {
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.cancelProgress(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Speaks the speak-again prompt with scenario 0 and a 10 s timeout, so listening restarts.
     */
    protected void speakAgain(){
        Log.d(TAG, "speakAgain +++");
        if(mNGFService != null){
            String strContent = getResources().getString(R.string.tts_speak_again);
            ttsWitchScenario(strContent, 0, 10000);

        }else {
            Log.w(TAG, "speakAgain, VRService is null");
        }
    }

    /**
     * Speaks without waiting for a reply; marking the status as no-response keeps
     * handleActionCancel from replaying it.
     */
    protected void playSpeech(String strSpeech) {
        if (mNGFService != null) {
            try {
                mPlayTTSStatus = PLAY_TTS_NO_RESPONSE;
                mNGFService.playSpeech(strSpeech);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the request so it can be replayed, maps the scenario by the original launch mode,
     * then sends it; e.g. scenario 0 becomes 8 in mode 1 and 9 in mode 3, while 2 is kept in both.
     */
    protected void ttsWitchScenario(String strSpeech, int scenario, int nTimeout) {
        if (mNGFService != null) {
            try {
                Log.d(TAG, "ttsWitchScenario scenario = " + scenario);
                mPlayTTSStatus = PLAY_TTS_WAIT_BY_SCENARIO;
                mStrSpeech = strSpeech;
                if (mOriginalLaunchFrom == 1) { // only scenario 2 or 8 is kept, anything else becomes 8
                    if (scenario == 2 || scenario == 8) {
                        mScenario = scenario;
                    } else {
                        mScenario = 8;
                    }
                } else if (mOriginalLaunchFrom == 3) { // only scenario 2 or 9 is kept, anything else becomes 9
                    if (scenario == 2 || scenario == 9) {
                        mScenario = scenario;
                    } else {
                        mScenario = 9;
                    }
                } else {
                    mScenario = scenario;
                }
                // The timeout is stored unchanged; callers here pass 10000 ms.
                mTimeout = nTimeout;
                mNGFService.ttsWitchScenario(strSpeech, mScenario, mTimeout);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Speaks the text and waits for one of the listed choices; stores everything so
     * handleActionCancel can resend it.
     */
    protected void pickFromList(String strSpeech, String[] aryPickList, int timeout) {
        if (mNGFService != null) {
            try {
                Log.d(TAG, "pickFromList:");
                Logger.d(TAG, "strSpeech = " + strSpeech);
                mPlayTTSStatus = PLAY_TTS_WAIT_BY_PICKFROMLIST;
                mStrSpeech = strSpeech;
                mAryPickList = aryPickList;
                mTimeout = timeout;
                mNGFService.pickFromList(strSpeech, aryPickList, timeout);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the gesture flag is set, resends the last waiting request with a single space as its
     * text, so the same scenario or pick list resumes; a plain playSpeech is not resent.
     */
    private void handleActionCancel() {
        Log.d(TAG, "handleActionCancel mbAbortbyGesture:" + mbAbortbyGesture + "mPlayTTSStatus:" + mPlayTTSStatus);
        if (mbAbortbyGesture) {
            if (mPlayTTSStatus == PLAY_TTS_WAIT_BY_SCENARIO) {
                mStrSpeech = " ";
                ttsWitchScenario(mStrSpeech, mScenario, mTimeout);
                mbAbortbyGesture = false;
            } else if (mPlayTTSStatus == PLAY_TTS_WAIT_BY_PICKFROMLIST) {
                mStrSpeech = " ";
                pickFromList(mStrSpeech, mAryPickList, mTimeout);
                mbAbortbyGesture = false;
            }
        }
    }

    protected int getOriginalLaunchFrom() {
        return mOriginalLaunchFrom;
    }

    protected int getLaunchFrom() {
        return mLaunchFrom;
    }

    /**
     * Changes only the current mode; mOriginalLaunchFrom keeps the bound value.
     */
    protected void setLaunchFrom(int from) {
        mLaunchFrom = from;
    }

    /**
     * Types 1, 2, 7 and 8 get their own question; 9 and every other type use the what-to-do text.
     */
    protected String getActionTTS(int nAction) {
        String strContent = getResources().getString(R.string.tts_what_to_do);
        switch (nAction) {
        case 1:
            strContent = getResources().getString(R.string.tts_make_call);
            break;
        case 2:
            strContent = getResources().getString(R.string.tts_play_music);
            break;
        case 7:
            strContent = getResources().getString(R.string.tts_check_message);
            break;
        case 8:
            strContent = getResources().getString(R.string.tts_find);
            break;
        case 9:
            strContent = getResources().getString(R.string.tts_what_to_do);
            break;
        default:
            break;
        }
        return strContent;
    }

    /**
     * Resets the selection to -1 so the next checkAction starts at entry 0, and hides the list.
     */
    protected void clearActionList() {
        nActionIndex = -1;
        mActionList.clear();
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.showList(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void setBodyText(String strText) {
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.setBodyText(strText);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The intent must carry a theme_color array with at least two entries; the launch flags
     * default to 0 or false when absent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(BIND_ACTION)) {
            Log.i(TAG, "onBind+++");
            THEME_COLOR = intent.getIntArrayExtra("theme_color");
            // XOR with 0xff000000 flips the alpha byte, so an opaque 0xFF336699 becomes 0x336699
            // and formats as "336699".
            int nColor = 0xff000000 ^ THEME_COLOR[1];
            COLOR_TAG_FRONT = String.format(COLOR_TAG_FRONT, nColor);
            mLaunchFrom = intent.getIntExtra("launch_from", 0);
            mIsKeyguardShow = intent.getBooleanExtra("isKeyguardShow", false);
            mIsKeyguardSecure = intent.getBooleanExtra("isKeyguardSecure", false);
            mIsShowingForeground = intent.getBooleanExtra("isForeground", false);
            mIsNoLockScreen= intent.getBooleanExtra("isLockscreenDisable", false);
            mIsCoveredByDotMatrix = intent.getBooleanExtra("isCoveredByDotMatrix", false);
            // Kept as the original mode; later changes through setLaunchFrom do not affect it.
            mOriginalLaunchFrom = mLaunchFrom;
            Intent ngfIntent = new Intent("com.htc.HTCSpeaker.NGFService");
            ngfIntent.setPackage("com.htc.HTCSpeaker");
            // launch ngf and check value
            if (mLaunchFrom != 3 && mLaunchFrom != 1
                    && (isFirstLaunch() || mIsFirstXXLaunchForTTS)) {
                // Only outside modes 1 and 3, and only on the first launch or within the first
                // five, does the engine intent carry the hint text and launch count; isFirstLaunch
                // runs before the flag is read and updates it.
                ngfIntent.putExtra("isFirstXXLaunchForTTS", mIsFirstXXLaunchForTTS);
                ngfIntent.putExtra("launchCount", mLaunchCount);
                ngfIntent.putExtra("first_launch_tts", getResources().getString(R.string.tts_say_command));
            }
            // Binding completes later through mNGFServiceConnection; the posted MSG_INIT_ENGINE
            // retries until mNGFService is set.
            bindService(ngfIntent, mNGFServiceConnection, Context.BIND_AUTO_CREATE);
            mHandler.sendEmptyMessage(MSG_INIT_ENGINE);
            // onBind runs on the main thread, so this is set before the handler can process
            // MSG_INIT_ENGINE.
            mAction = intent.getStringExtra("action");

            Log.i(TAG, "onBind---");
            return mRemoteBinder;
        }
        return null;
    }

    protected boolean getIsReceivedPause() {
        return mIsReceivedPause;
    }

    /**
     * Sends the code to each registered callback, from the last to the first; a failing callback
     * is logged and the rest still receive it, and finishBroadcast must always follow
     * beginBroadcast.
     */
    private void fireOnActionUpdate(int action) {
        Log.d(TAG, "fireOnActionUpdate " + action);
        int N = mRegAction.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                mRegAction.getBroadcastItem(N).onActionUpdate(action);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        mRegAction.finishBroadcast();
    }

    public int[] getThemeColors() {
        return THEME_COLOR;
    }

    protected void linkToGooglePlay(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.htc.dnatransfer.legacy"));
        startActivity(intent);
    }

    /**
     * Loads the engine class from the engine package's installed APK; returns null on any failure,
     * e.g. the package is not installed.
     */
    private static Class<?> getNGFServiceClass(Context context) {
        final String NGF_PACKAGE = "com.htc.HTCSpeaker";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(NGF_PACKAGE, 0);
            String apkPath = ai.sourceDir;

            // The loader is built from the first path seen and reused for every later call.
            if (mPathClassLoader == null) {
                mPathClassLoader = new PathClassLoader(apkPath, context.getClassLoader());
            }

            Class<?> mNGFServiceProxy = Class.forName("com.htc.HTCSpeaker.NGFService", true, mPathClassLoader);
            return mNGFServiceProxy;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls the engine's static convertToSpellString through reflection and returns its result;
     * with a null context or any failure the input string is returned unchanged.
     */
    public static String convertToSpellString(Context context, String str) {
        if(context == null){
            Log.e(TAG, "context is null");
            return str;
        }
        Class<?> mNGFServiceProxy = getNGFServiceClass(context);
        try {
            if (mNGFServiceProxy == null) {
                Log.e(TAG, "Can not find NGFService");
            } else {
                Method method = mNGFServiceProxy.getMethod("convertToSpellString", String.class);
                if (method == null) {
                    Log.e(TAG, "Can not find convertToSpellMode");
                } else {
                    str = (String) method.invoke(null, str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * A true result also clears the mode 3 miss count, so later misses no longer end the session.
     */
    public void setIsGotResult(boolean isGotResult) {
        Log.d(TAG, "Got result");
        mIsGotResult = isGotResult;
        if (mIsGotResult)
            mNoMatchFounchCount = 0;
    }

    /**
     * No-op until the engine is connected; failures are logged only.
     */
    public void muteTTS(boolean muted) {
        try {
            if (mNGFService != null) {
                mNGFService.muteTTS(muted);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setEnableNotificationSound(boolean enabled) {
        try {
            if (mNGFService != null) {
                mNGFService.setEnableNotificationSound(enabled);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected boolean isShowingForeground() {
        return mIsShowingForeground;
    }

    protected boolean isCoveredByDotMatrix() {
        return mIsCoveredByDotMatrix;
    }

    private void setIsReadyToUpdateWave() {
        mIsReadyToUpdateWave = true;
    }

    /**
     * Polled every 1000 ms: speech found stops the polling; otherwise the sixth check without
     * speech, about six seconds, exits the app.
     */
    private void checkSpeechStartTimeout() {
        if (mIsSpeechStart) {
            Log.d(TAG, "remove message: MSG_CHECK_SPEECH_START_TIMEOUT");
            mSpeechStartCount = 0;
            mHandler.removeMessages(MSG_CHECK_SPEECH_START_TIMEOUT);
        } else {
            mSpeechStartCount++;
            if (mSpeechStartCount >= SPEECH_START_TIMEOUT_COUNT) {
                Log.d(TAG, "Speech start timeout:" + mSpeechStartCount);
                exitApp();
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_SPEECH_START_TIMEOUT, SPEECH_START_TIMEOUT_CHECK_TIME);
            }
        }
    }

    /**
     * Static with a weak reference so queued and delayed messages do not keep a destroyed service
     * alive; a collected service makes every message a no-op.
     */
    static class MsgHandler extends Handler {
        WeakReference<HtcSpeakerUiService> mService;

        MsgHandler(HtcSpeakerUiService service) {
            mService = new WeakReference<HtcSpeakerUiService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            HtcSpeakerUiService service = mService.get();
            if (service == null) {
                return;
            }
            Bundle bundle = msg.getData();
            // Audio power and wave-gate messages arrive many times a second, so they are not
            // logged.
            if (msg.what != MSG_SEND_AUDIO_POWER && msg.what != MSG_READY_TO_UPDATE_WAVE) {
                Log.d(TAG, "msg.what = " + msg.what);
            }

            switch (msg.what) {
            case MSG_CHECK_ACTION:
                // Removing pending copies collapses repeated requests into one run of checkAction.
                removeMessages(MSG_CHECK_ACTION);
                service.checkAction();
                break;
            case MSG_RESET_TO_DEFAULT:
                removeMessages(MSG_RESET_TO_DEFAULT);
                service.resetToDefault(true);
                break;
            case MSG_ASR_START:
                removeMessages(MSG_ASR_START);
                service.asrStart();
                break;
            case MSG_UPDATE_DATALIST:
                service.updateDataList(msg);
                break;
            case MSG_SCROLL_LIST:
                service.scrollList();
                break;
            case MSG_INIT_ENGINE:
                removeMessages(MSG_INIT_ENGINE);
                service.initEngine();
                break;
            case MSG_CLEAR_VIEW:
                service.clearListView();
                break;
            case MSG_SHOW_HELP_PAGE:
                removeMessages(MSG_SHOW_HELP_PAGE);
                service.showHelpPageByMsg();
                break;
            case MSG_HIDE_HELP_PAGE:
                // Removes a pending show request so it cannot reopen help right after it is
                // hidden.
                removeMessages(MSG_SHOW_HELP_PAGE);
                service.showHelp(false);
                break;
            // Both codes share one path, and both are removed so queued duplicates do not call
            // exitApp again.
            case MSG_EXIT_APP:
            case MSG_CANCEL_APP:
                removeMessages(MSG_CANCEL_APP);
                removeMessages(MSG_EXIT_APP);
                Log.d(TAG, "MSG_EXIT_APP OR MSG_CANCEL_APP");
                service.exitApp();
                break;
            case MSG_DO_CALL_ACTION:
                service.handleCallAction(bundle);
                break;
            case MSG_DO_CALL_ONLY_ACTION:
                service.handleCallOnlyAction(bundle);
                break;
            case MSG_DO_CALL_DETAIL_ACTION:
                service.handleCallDetailAction(bundle);
                break;
            case MSG_DO_CALL_DIAL_ACTION:
                service.handleCallDialAction(bundle);
                break;
            case MSG_DO_FIND_ACTION:
                service.handleFindAction(bundle);
                break;
            case MSG_DO_FIND_DETAIL_ACTION:
                service.handleFindDetailAction(bundle);
                break;
            case MSG_DO_PLAY_ACTION:
                service.handlePlayAction(bundle);
                break;
            case MSG_DO_PLAY_ONLY_ACTION:
                service.handlePlayOnlyAction(bundle);
                break;
            case MSG_SEARCH_RESULT_TIMEOUT:
                Log.d(TAG, "MSG_SEARCH_RESULT_TIMEOUT " + msg.arg1);
                service.onSearchResultTimeout(msg.arg1);
                break;
            case MSG_CALLBACK_ASR_STATUS:
                service.handleAsrStatusNotification(msg.arg1);
                break;
            case MSG_CALLBACK_ENGINE_STATUS:
                service.handleEngineStatusNotification(msg.arg1);
                break;
            case MSG_CALLBACK_SEARCH_COMPLETE:
                service.handleSearchCompletedEx(msg.arg1, (SearchResult) msg.obj);
                break;
            case MSG_CALLBACK_TTS_STATUS:
                service.handleTTSStatusNotification(msg.arg1);
                break;
            case MSG_CALLBACK_TTS_AUDIOSTREAM:
                service.handleTTSAudioStreamTypeChanged(msg.arg1);
                break;
            case MSG_SEND_AUDIO_POWER:
                service.sendAudioPower();
                break;
            case MSG_VOICE_INPUT_START:
                service.voice_input_start();
                break;
            case MSG_SEND_VOICE_INPUT_AUDIO_POWER:
                service.send_voice_input_audio_power(msg.arg1);
                break;
            case MSG_HANDLE_ERROR:
                // A bundle without ERROR_TYPE reads 0, which handleError speaks as the unknown
                // error.
                service.handleError(bundle.getInt("ERROR_TYPE"));
                break;
            case MSG_SHOW_LOADING_PROGRESS:
                service.startLoadingProgress(true);
                break;
            case MSG_HIDE_LOADING_PROGRESS:
                service.startLoadingProgress(false);
                break;
            case MSG_SCROLL_TO_POSITION:
                service.scrollToPosition(msg.arg1);
                break;
            case MSG_SWITCH_DATALIST:
                service.switchDataList(bundle);
                break;
            case MSG_DO_MORE_ACTION:
                service.handleActionMore();
                break;
            case MSG_CHECK_SPEECH_START_TIMEOUT:
                removeMessages(MSG_CHECK_SPEECH_START_TIMEOUT);
                service.checkSpeechStartTimeout();
                break;
            case MSG_PLAY_TTS_BY_TEXT:
                service.playSpeech(bundle.getString(KEY_TEXT_FOR_TTS));
                break;
            case MSG_SAY_AGAIN:
                service.playSpeech(service.getResources().getString(R.string.tts_speak_again));
                break;
            case MSG_PICK_FROM_LIST:
                Log.d(TAG, "MSG: pick from list");
                service.pickFromList(bundle.getString(KEY_TEXT_FOR_TTS), bundle.getStringArray(KEY_PICK_LIST_ARRAY), bundle.getInt(KEY_TIME_OUT));
                break;
            case MSG_TTS_WITCH_SCENARIO:
                service.ttsWitchScenario(bundle.getString(KEY_TEXT_FOR_TTS), bundle.getInt(KEY_SCENARIO), bundle.getInt(KEY_TIME_OUT));
                break;
            case MSG_ONBIND_INIT:
                removeMessages(MSG_ONBIND_INIT);
                service.bindInit();
                break;
            case MSG_SHOW_ALL_UI:
                service.showAllUI();
                break;
            case MSG_SHOW_SERVICE_UI:
                service.showServiceUI();
                break;
            case MSG_UNLOCK_SCREEN:
                service.onUnlockScreen();
                break;
            case MSG_HIDE_WHEN_LOCKED:
                service.hideWhenLocked();
                break;
            case MSG_PLAYNOTIFICATION_SOUND:
                // msg.obj must be a non-null Boolean: true plays the sound, false stops it.
                service.playNotificationSound((Boolean) msg.obj);
                break;
            case MSG_ITEM_CLICK:
                service.onListViewItemClick(msg.arg1);
                break;
            case MSG_ADD_BI_DATA:
                // Each BI pair is flushed immediately along with the current command count.
                service.addBIData(bundle.getString(BI_KEY), bundle.getString(BI_VALUE));
                service.flushBIData();
                break;
            case MSG_SET_BODYTEXT:
                service.setBodyText(bundle.getString(KEY_BODYTEXT));
                break;
            case MSG_READY_TO_UPDATE_WAVE:
                service.setIsReadyToUpdateWave();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Only ringing matters, and only in mode 3, where an incoming call ends the session.
     */
    private class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (mOriginalLaunchFrom == 3) {
                    Log.i(TAG, "incoming call....stop speak");
                    mHandler.sendEmptyMessage(MSG_EXIT_APP);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Only when in the foreground: tells action callbacks to hide, sends the UI to the background
     * and clears the keyguard flag.
     */
    protected void hideWhenLocked() {
        Log.d(TAG, "hideWhenLocked()");
        if (mIsShowingForeground) {
            fireOnActionUpdate(ACTION_HIDE_ACTIVITY);
            if (mIuiServiceCallBack != null) {
                try {
                    mIuiServiceCallBack.goToBackground();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mIsKeyguardShow = false;
        }
    }


    /**
     * One selectable action built from a search result row; it is an inner class so its label can
     * use the service's resources and color tags.
     */
    class VRActionEntry {
        int mActionType;
        String mData;
        int mConfidence;
        int mCategory;

        public VRActionEntry(int actionType, int category, int confidence, String data) {
            mActionType = actionType;
            mCategory = category;
            mConfidence = confidence;
            mData = data;
        }

        /**
         * Returns "" for types without a label and for empty strings; labels are filled with one
         * or two color-tag pairs so the key words appear in the theme color.
         */
        public String getActionName() {
            String actionName = "";
            switch (mActionType) {
            case 1:
                actionName = getResources().getString(R.string.action_call_c);
                if (actionName.length() > 0) {
                    // The string needs four placeholders here, e.g. start tag, end tag, start tag,
                    // end tag around two highlighted words.
                    actionName = String.format(actionName, COLOR_TAG_FRONT, COLOR_TAG_END, COLOR_TAG_FRONT, COLOR_TAG_END);
                }
                break;
            case 2:
                actionName = getResources().getString(R.string.action_play_c);
                if (actionName.length() > 0) {
                    actionName = String.format(actionName, COLOR_TAG_FRONT, COLOR_TAG_END, COLOR_TAG_FRONT, COLOR_TAG_END);
                }
                break;
            case 7:
                actionName = getResources().getString(R.string.action_checkmessage);
                if (actionName.length() > 0) {
                    actionName = String.format(actionName, COLOR_TAG_FRONT, COLOR_TAG_END);
                }
                break;
            case 8:
                actionName = getResources().getString(mbEngineFindCommandSupported ?
                        R.string.action_find_c : R.string.action_navigate_c);
                if (actionName.length() > 0) {
                    actionName = String.format(actionName, COLOR_TAG_FRONT, COLOR_TAG_END);
                }
                break;
            case 9:
                actionName = getResources().getString(R.string.action_help_c);
                if (actionName.length() > 0) {
                    actionName = String.format(actionName, COLOR_TAG_FRONT, COLOR_TAG_END, COLOR_TAG_FRONT, COLOR_TAG_END);
                }
                break;
            case 20:
                actionName = getResources().getString(R.string.action_googlec_search);
                if (actionName.length() > 0) {
                    actionName = String.format(actionName, COLOR_TAG_FRONT, COLOR_TAG_END);
                }
                break;
            default:
                break;
            }
            Logger.d(TAG, "name = " + actionName);
            return actionName;
        }

    }
    /**
     * Contact groups are loaded on a background thread; the map may only be used once the ready
     * flag is set.
     */
    boolean mIsContactGroupReady = false;
    Map<String, Integer> mContactGroupMap;
    ContactUtil mContactUtil;
    /**
     * Starts the loader thread every time it is called; onCreate calls it once.
     */
    private void initContactGroup() {
        mContactUtil = new ContactUtil(this);
        new Thread(mContactGroupRunnable).start();
    }

    private Runnable mContactGroupRunnable = new HtcSpeakerUiServiceContactGroupLoader(this);
    
    /**
     * Marks the map not ready first so readers get null, asks the loader to stop, then clears the
     * map.
     */
    private void deinitContactGroup(){
        mIsContactGroupReady = false;
        if(mContactUtil != null){
            mContactUtil.setInterrupt(true);
        }
        if(mContactGroupMap != null){
            mContactGroupMap.clear();
            mContactGroupMap = null;
        }
    }

    /**
     * Returns null until the loader has finished and after deinitContactGroup.
     */
    protected Map<String, Integer> getContactGroupMap(){
        if(mContactGroupMap == null){
            Log.w(TAG, "ContactGroupMap is null");
        }else if(!mIsContactGroupReady){
            Log.w(TAG, "ContactGroupMap is not ready");
        }else{
            return mContactGroupMap;
        }

        return null;

    }

    /**
     * List clicks go only to an open overlay; without one they are ignored.
     */
    protected void onListViewItemClick(int position){
        Log.d(TAG, "onListViewItemClick: " + position);
        if(mOverlayView != null){
            mOverlayView.onListViewItemClick(position);
        }
    }
    
    /**
     * Engine idle is handled only by an open overlay.
     */
    protected void onEngineIdle(){
        Log.d(TAG, "onEngineIdle");
        if(mOverlayView != null){
            mOverlayView.onEngineIdle();
        }
    }

    SoundEffects mSoundEffect;
    /**
     * If the TTS stream differs from the sound's stream, SoundEffects is rebuilt on that stream
     * and the sound plays once it has loaded. If the stream query fails, the current stream is kept
     * and the sound plays.
     */
    protected void playNotificationSound(boolean bPlay) {
        if (mSoundEffect == null) {
            Log.w(TAG, "playNotificationSound: SondEffect is null");
            return;
        }
        Log.d(TAG, "playNotificationSound: bPlay =" + bPlay);
        if (bPlay) {
            if (mNGFService != null) {
                int currentStream = mSoundEffect.getCurrentAudioStream();
                int ttsStream = currentStream;
                try {
                    ttsStream = mNGFService.getTTSAudioStreamType();
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                Log.d(TAG, "playNotificationSound: ttsStream =" + ttsStream + ", currentStream = " + currentStream);
                if (ttsStream != currentStream) {
                    mSoundEffect.deinit();
                    mSoundEffect = new SoundEffects(this, new HtcSpeakerUiServiceNotificationSoundPlayer(this));
                    mSoundEffect.init(ttsStream);
                } else {
                    mSoundEffect.play(1, false);
                }
            } else {
                // Without an engine the stream cannot be queried, so the sound plays on the
                // current stream.
                mSoundEffect.play(1, false);
            }
        } else {
            mSoundEffect.stop();
        }
    }

    /**
     * Sends the same UI code 108 that handleActionMore sends, without reopening listening.
     */
    protected void scrollPage(){
        if (mIuiServiceCallBack != null) {
            try {
                mIuiServiceCallBack.handleEmptyMsg(108);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
