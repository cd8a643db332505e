/*
 * Arbitrates one shared speech recognizer and prompt player among client packages. Clients connect
 * to get a session, then reserve the service to become the single current request. They run one
 * speak or select-command action at a time, then release or time out so the next queued request
 * can take over. Most operations are posted to the handler built in onCreate and run one at a time
 * in handleMessage; recognizer results return the same way and are mapped into the public codes.
 * Aborts record a reason on the action, and onAbortComplete uses it to answer the client,
 * interrupt, hand over to a priority-1 request or shut down.
 */
package com.htc.hfm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.htc.HTCSpeaker.PromptRequest;
import com.htc.hfm.util.Constants;
import com.htc.hfm.util.EventUtil;
import com.ixnotec.vsuite.vsapi.RecogResult;
import com.ixnotec.vsuite.vsapi.VsapiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements Handler.Callback so the handler owned by this service dispatches every posted message
 * to handleMessage here.
 */
public class HfmService extends Service implements Handler.Callback, Constants {

    // --- constants --------------------------------------------------------
    private static final String TAG = "HfmService";
    /**
     * Intent action that makes onBind return the second binder; any other action, or a null
     * intent, gets the default binder.
     */
    private static final String ACTION_HFM_SERVICE_HMS = "com.htc.hfm.HfmService.HMS";

    // error reported by the Nuance client
    public static final int ERROR_NUANCE_CLIENT_ERROR = -31;

    // handler message codes
    private static final int MESSAGE_RESERVE_SERVICE = 3001;
    /**
     * Codes up to 3014 are requests; from 3021 on they carry completions and internal events. Each
     * code needs a matching case in handleMessage, or it falls to the default branch and is only
     * logged.
     */
    private static final int MESSAGE_RELEASE_SERVICE = 3002;
    private static final int MESSAGE_SPEAK = 3003;
    private static final int MESSAGE_SELECT_COMMAND = 3004;
    private static final int MESSAGE_ABORT = 3005;
    private static final int MESSAGE_CANCEL_RESERVATION = 3006;
    private static final int MESSAGE_TEST_WAKE_UP_PHRASE = 3007;
    private static final int MESSAGE_START_WAKE_UP_MODE = 3008;
    private static final int MESSAGE_STOP_WAKE_UP_MODE = 3009;
    private static final int MESSAGE_HFM_OFF = 3011;
    private static final int MESSAGE_USER_ABORT = 3012;
    private static final int MESSAGE_PHONE_CALL = 3013;
    private static final int MESSAGE_HTC_SPEAK = 3014;

    /**
     * For completion codes, arg1 carries the recognizer status and obj any result object, as
     * unpacked in handleMessage.
     */
    private static final int MESSAGE_SPEAK_COMPLETE = 3021;
    private static final int MESSAGE_SELECT_COMMAND_COMPLETE = 3022;
    private static final int MESSAGE_ABORT_COMPLETE = 3023;
    private static final int MESSAGE_WAKE_UP_MODE_COMPLETE = 3024;
    private static final int MESSAGE_TEST_WAKE_UP_PHRASE_COMPLETE = 3025;
    private static final int MESSAGE_RECORDER_EVENT = 3026;
    private static final int MESSAGE_DISCONNECT = 3032;
    private static final int MESSAGE_TIMEOUT = 3033;
    private static final int MESSAGE_CHECK_SERVICE_READY = 3034;
    private static final int MESSAGE_INTERRUPTED = 3035;
    private static final int MESSAGE_SET_NOTIFICATION_SOUND_ENABLED = 3036;
    private static final int MESSAGE_SET_DEFAULT_RETYR_ENABLED = 3037;
    private static final int MESSAGE_SET_CONFIDENCE_LEVEL = 3038;
    private static final int MESSAGE_SELECT_WAKEUP_COMMAND = 3039;
    private static final int MESSAGE_SET_DEFAULT_BLUETOOTH_SCO_ENABLED = 3040;
    private static final int MESSAGE_SET_CHECK_VERSION_ENABLED = 3041;

    // action from PendingAction
    private static final int ACTION_SPEAK = 2021;
    /**
     * Values compared against PendingAction.getAction; abort(int) and onAbortComplete act only on
     * speak and select-command actions.
     */
    private static final int ACTION_SELECT_COMMAND = 2031;
    private static final int ACTION_WAKEUP_MODE = 2041;

    // request priority
    public static final int PRIORITY_LEVEL_1 = 1001;
    /**
     * Compared with Request.getPriority. Level 1 can preempt another owner in reserveService, is
     * the only level granted during a phone call, and is left alone by the speak-event interrupt.
     * Level 2 is the only level granted while the speak-event flag is set.
     */
    public static final int PRIORITY_LEVEL_2 = 1002;
    public static final int PRIORITY_LEVEL_3 = 1003;
    public static final int PRIORITY_LEVEL_4 = 1004;
    public static final int PRIORITY_LEVEL_5 = 1005;
    public static final int PRIORITY_LEVEL_6 = 1006;
    public static final int PRIORITY_LEVEL_7 = 1007;
    public static final int PRIORITY_LEVEL_8 = 1008;

    // success code
    public static final int SUCCESS = 0;
    /**
     * Non-negative results sent through client callbacks. SUCCESS_SERVICE_NOT_READY tells a
     * reserving client it was queued; SUCCESS_SERVICE_READY follows once a readiness check finds
     * the recognizer connected and initializes it.
     */
    public static final int SUCCESS_SERVICE_READY = 1;
    public static final int SUCCESS_SERVICE_NOT_READY = 2;
    public static final int SUCCESS_WAIT_FOR_CALLBACK = 3;
    public static final int SUCCESS_USER_ABORT = 4;
    public static final int SUCCESS_PHRASE_ACCEPTED = 5;

    // error code
    public static final int ERROR_CLIENT_BUSY = -1;
    /**
     * Negative results, kept apart from the non-negative success codes so a caller can test the
     * sign.
     */
    public static final int ERROR_HFM_NOT_ENABLED = -2;
    public static final int ERROR_CONNECT_FAILED = -3;

    public static final int ERROR_REMOTE_EXCEPTION_OCCURRED = -4;
    public static final int ERROR_AUDIO_COMMAND_NOT_SUPPORTED = -5;
    public static final int ERROR_UNKNOWN_SESSION_ID = -6;
    public static final int ERROR_SELECT_COMMAND_TIMEOUT = -52;

    /**
     * Derived from ERROR_UNKNOWN_SESSION_ID: -6 - 35 = -41, -6 - 45 = -51 and -6 - 55 = -61.
     * Changing that base shifts all three codes.
     */
    public static final int ERROR_ABORTED = ERROR_UNKNOWN_SESSION_ID - 35;
    public static final int ERROR_CANNOT_IDENTIFY_COMMAND = ERROR_UNKNOWN_SESSION_ID - 45;
    public static final int ERROR_PHRASE_NOT_ACCEPTED = ERROR_UNKNOWN_SESSION_ID - 55;

    // reserve service error
    public static final int ERROR_RESERVE_NOT_CALLED = -21;
    /**
     * Validation failures from speak, selectCommand, abort(Session) and testWakeUpPhrase: no owner
     * yet, another package owns the service, or an action or test is already running.
     */
    public static final int ERROR_SERVICE_ACQUIRED_BY_OTHER = -22;
    public static final int ERROR_SERVICE_BUSY = -23;

    /**
     * Returned by reserveService when a request of the same package is already waiting in the
     * queue.
     */
    public static final int ERROR_RESERVE_FAILED_DUPLICATE_RESERVATION = -11;

    // --- members ----------------------------------------------------------
    private Context mContext;
    /**
     * Created in onCreate with this class as its callback. Its looper runs handleMessage one
     * message at a time, which keeps the request and action fields below consistent between steps.
     */
    Handler mHandler;
    private VsapiClient mVsapiClient;
    private MediaPlayer mErrorSoundPlayer = null;

    // current and pending requests and actions
    private Request mCurrentRequest;
    /**
     * mCurrentRequest is the owner of the service and mPendingRequest a priority-1 request waiting
     * for the owner's abort to finish. mCurrentAction is the running speak or select-command
     * action, null when idle, and mWakeUpModeAction the single wake-up listener.
     */
    private Request mPendingRequest;
    private PendingAction mCurrentAction;
    private PendingAction mWakeUpModeAction;

    // session testing a wake-up phrase
    private String mSessionId;

    /**
     * Connected sessions keyed by session id; several may share a package. The queue holds
     * reservations not yet granted, ordered by RequestComparator. The atomic counter makes each
     * session id unique for this service instance.
     */
    private HashMap<String, Session> mSessions;
    private PriorityQueue<Request> mRequestQueue;
    private AtomicInteger mSessionIdCounter;
    private EventUtil mEventUtil;

    // For NDV usage
    private boolean mIsPhoneCallConnected = false;
    /**
     * Set and cleared by the phone-call and speak events. While the call flag is set
     * pollNextRequest grants only priority 1; while the speak flag is set, only priority 2.
     */
    private boolean mIsHtcSpeakActive = false;

    /**
     * A recognition result must exceed the base confidence: 30 while Bluetooth SCO audio is on,
     * otherwise the session's level, which starts at 35. MAX_REPITITION bounds the automatic
     * select-command retries.
     */
    private static final int CONFIDENCE_LEVEL_BLUETOOTH = 30;
    private static final int DEFAULT_CONFIDENCE_LEVEL = 35;
    private static final int MAX_REPITITION = 2;

    /**
     * Audio stream type not defined.
     */
    private static final int AUDIO_STREAM_NO_DEFINE = Integer.MIN_VALUE;

    // --- lifecycle methods ------------------------------------------------
    @Override
    public IBinder onBind(Intent intent) {
        // Both binders are built around this service instance; only the intent action decides
        // which one a client gets.
        String strAction = null; // The value should not be "".
        if (intent != null) {
            strAction = intent.getAction();
        }
        Log.d(TAG, "onBind: action=" + strAction);
        if (ACTION_HFM_SERVICE_HMS.equals(strAction)) {
            Log.d(TAG, "onBind: BinderHMS");
            return mBinderHMS;
        }
        return mBinder;
    }

    /**
     * The queue starts with a capacity hint of 10 and is ordered by RequestComparator. The
     * receiver accepts the two broadcast actions only from senders holding the named permission.
     * The recognizer client is created after the handler exists.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate:");
        super.onCreate();
        mContext = getApplicationContext();
        mSessionIdCounter = new AtomicInteger(0);
        RequestComparator comparator = new RequestComparator();
        mRequestQueue = new PriorityQueue<Request>(10, comparator);
        mSessions = new HashMap<String, Session>();
        mHandler = new Handler(this);

        registerReceiver(receiver, new IntentFilter("com.htc.hfm.ACTION_HFM_OFF"), "com.htc.permission.APP_DEFAULT", null);
        registerReceiver(receiver, new IntentFilter("com.htc.hfm.ACTION_ABORT"), "com.htc.permission.APP_DEFAULT", null);

        // Creates the recognizer client for the configured language and resets its shared settings
        // to their defaults.
        newVsapiClient();
        // monitor device events
        mEventUtil = new EventUtil(mContext, mEventListener);
        mEventUtil.addMonitorEvent(mContext, 2001);
        mEventUtil.addMonitorEvent(mContext, 2002);
        mEventUtil.addMonitorEvent(mContext, 2004);
        mEventUtil.addMonitorEvent(mContext, 2010);
        mEventUtil.addMonitorEvent(mContext, 2011);
    }

    /**
     * Restores the client's default settings before closing it. It then drops audio focus and the
     * receiver, and removes pending timeout and readiness-check messages so no delayed message
     * runs against the closed client.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: size=" + mRequestQueue.size());
        Context context = getApplicationContext();
        mEventUtil.removeMonitorEvent(context, 2001);
        mEventUtil.removeMonitorEvent(context, 2000);
        mEventUtil.removeMonitorEvent(context, 2002);
        mEventUtil.removeMonitorEvent(context, 2004);
        mEventUtil.removeMonitorEvent(context, 2010);
        mEventUtil.removeMonitorEvent(context, 2011);

        mVsapiClient.setNotificationSoundEnabled(true);
        mVsapiClient.setDefaultRetryEnabled(true);
        mVsapiClient.setConfidenceLevel(DEFAULT_CONFIDENCE_LEVEL);
        mVsapiClient.close();
        abandonAudioFocus();
        unregisterReceiver(receiver);

        mHandler.removeMessages(MESSAGE_TIMEOUT);
        mHandler.removeMessages(MESSAGE_CHECK_SERVICE_READY);

        // Queued and connected state is discarded here without any callback to the clients.
        mSessions.clear();
        mRequestQueue.clear();

        if (mErrorSoundPlayer != null) {
            mErrorSoundPlayer.release();
            mErrorSoundPlayer = null;
        }
        super.onDestroy();
    }

    // --- private methods --------------------------------------------------

    private void newVsapiClient() {
        // On first use it only creates the client. Later calls recreate it only when the
        // configured language differs from the client's current one: the old client is closed and
        // nulled before the new one is built.
        String language = getLanguage();

        // Get Language at first time
        if (mVsapiClient == null) {
            newVsapiClient(language);
            return;
        }

        // check selected language
        String source = mVsapiClient.getLanguage();
        // A plain string comparison, so any change of the setting value replaces the client and
        // resets its settings.
        if (!source.equals(language)) {
            Log.d(TAG, "language changed: " + language);
            mVsapiClient.close();
            mVsapiClient = null;
            newVsapiClient(language);
        }
    }

    /**
     * Builds a client wired to mVsapiCallback with the given language, then resets the three
     * shared settings. Each session's own values are pushed again before every speak or
     * recognition, so this reset only sets defaults.
     */
    private void newVsapiClient(String language) {
        mVsapiClient = new VsapiClient(this);
        mVsapiClient.setCallback(mVsapiCallback);
        Log.d(TAG, "language=" + language);
        mVsapiClient.setLanguage(language);

        // Reset setup data
        mVsapiClient.setNotificationSoundEnabled(true);
        mVsapiClient.setDefaultRetryEnabled(true);
        mVsapiClient.setConfidenceLevel(DEFAULT_CONFIDENCE_LEVEL);
    }

    // HtcSpeak utility API: Settings.System.getString(htcspeak_used_lang and htcspeak_default_lang)
    private String getLanguage() {
        // Falls back from the used-language setting to the default-language setting and finally to
        // en_US, so the result is never null.
        String language = Settings.System.getString(getContentResolver(), "htcspeak_used_lang");
        if (language == null) {
            language = Settings.System.getString(getContentResolver(), "htcspeak_default_lang");
        }
        if (language == null) {
            language = "en_US";
        }
        return language;
    }

    // --- public methods ---------------------------------------------------
    final String connect(String name, IHfmServiceCallback callback) {
        // The session id appends the counter to the caller's name; for example, two connects named
        // nav give nav.1 and nav.2. The new session starts at confidence 35. This method writes
        // the map directly instead of posting a message.
        String sessionId = name + "." + mSessionIdCounter.incrementAndGet();
        Log.d(TAG, "connect: sessionId=" + sessionId);

        Session session = new Session(sessionId, name, callback);

        session.setConfidenceLevel(DEFAULT_CONFIDENCE_LEVEL);

        mSessions.put(session.getSessionId(), session);
        return sessionId;
    }

    private void disconnect(String id) {
        // Removes only the session. A queued reservation or the current ownership held by its
        // package stays in place.
        Session session = mSessions.remove(id);
        if (session == null) {
            Log.e(TAG, "disconnect: sessionId=" + id + " does not exist");
        }
    }

    final void resetTimeout(String id) {
        // Restarts the owner's countdown only when the caller's package owns the service and a
        // timeout is already pending. While an action runs the timeout has been removed, so the
        // call then has no effect.
        Log.d(TAG, "resetTimeout: sessionId=" + id);
        Session session = mSessions.get(id);
        if (session == null) {
            Log.e(TAG, "resetTimeout: sessionId=" + id + " does not exist");
        } else if (mCurrentRequest == null) {
            Log.w(TAG, "resetTimeout: service not occupied");
        } else if (!mCurrentRequest.getPkgName().equals(session.getPkgName())) {
            Log.w(TAG, "resetTimeout: pkgName does not match");
        } else if (mHandler.hasMessages(MESSAGE_TIMEOUT)) {
            mHandler.removeMessages(MESSAGE_TIMEOUT);
            startTimeoutCountDown();
        }
    }

    // update tts notification sound
    private void setNotificationSoundEnabled(String id, boolean enabled) {
        // Per-session preference. It is applied to the shared client at the start of each speak,
        // select command or retry, not at once.
        Session session = mSessions.get(id);
        if (session == null) {
            Log.e(TAG, "sessionId=" + id + " does not exist");
        } else {
            session.setNotificationSoundEnabled(enabled);
        }
    }

    // update retry enabled
    private void setDefaultRetryEnabled(String id, boolean enabled) {
        // Read by _onSelectCommandComplete to decide whether an empty or low-confidence result is
        // retried before an error is reported.
        Session session = mSessions.get(id);
        if (session == null) {
            Log.e(TAG, "sessionId=" + id + " does not exist");
        } else {
            session.setDefaultRetryEnabled(enabled);
        }
    }

    // update confidence level
    private void setConfidenceLevel(String id, int confidence) {
        Session session = mSessions.get(id);
        if (session == null) {
            Log.e(TAG, "sessionId=" + id + " does not exist");
        } else {
            // Clamps into 0..100; for example, -5 becomes 0 and 150 becomes 100. The stored level
            // is the threshold a result must exceed when SCO audio is off.
            if (confidence < 0) {
                confidence = 0;
            } else if (confidence > 100) {
                confidence = 100;
            }
            Log.d(TAG, "setConfidenceLevel: confidence = " + confidence);
            session.setConfidenceLevel(confidence);
        }
    }

    private void selectWakeupCommand(String id, Speech[] speeches) {
        // Checks ownership like selectCommand, then posts a select-command action flagged for
        // wake-up mode. Posting runs it as a separate message, after the current one, through the
        // normal selectCommand validation.
        Session session = mSessions.get(id);
        if (session == null) {
            Log.e(TAG, "sessionId=" + id + " does not exist");
        } else if (mCurrentRequest == null) {
            Log.w(TAG, "service not occupied");
        } else if (!mCurrentRequest.getPkgName().equals(session.getPkgName())) {
            Log.w(TAG, "pkgName does not match");
        } else {
            // The action takes the session looked up again by id, which the checks above already
            // found to exist.
            PendingAction pendingAction = new PendingAction(ACTION_SELECT_COMMAND, getSession(id));
            pendingAction.setCommands(speeches);
            pendingAction.setWakeupModeEnabled(true);
            Message msg = mHandler.obtainMessage(MESSAGE_SELECT_COMMAND);
            msg.obj = pendingAction;
            mHandler.sendMessage(msg);
        }
    }

    private void setDefaultBluetoothScoEnabled(String id, boolean enabled) {
        // Stored on the session and sent as arg1 of every readiness check for that session, which
        // passes it to initializeVsapi.
        Session session = mSessions.get(id);
        if (session == null) {
            Log.e(TAG, "sessionId=" + id + " does not exist");
        } else {
            session.setDefaultBluetoothScoEnabled(enabled);
        }
    }

    private void setCheckVersionEnabled(String id, boolean enabled) {
        // Stored on the session and sent as arg2 of every readiness check, where it is passed to
        // initializeVsapi.
        Session session = mSessions.get(id);
        if (session == null) {
            Log.e(TAG, "sessionId=" + id + " does not exist");
        } else {
            session.setCheckVersionEnabled(enabled);
        }
    }

    private void requestAudioFocus() {
        // Asks for transient focus on the music stream whenever a request becomes owner. The
        // result is only logged, so ownership is granted even when focus is refused.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        Log.d(TAG, "requestAudioFocus: result=" + result + " (0: failed; 1: granted)");
    }

    private void abandonAudioFocus() {
        Log.d(TAG, "abandonAudioFocus:");
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Uses the same listener instance as the request, which the audio manager needs to match
        // the two calls.
        am.abandonAudioFocus(mAudioFocusListener);
    }

    private void startWakeUpMode(PendingAction pendingAction) {
        // Keeps only the first wake-up action. A second one arriving while one is held is dropped
        // without a callback, and an action without a session is ignored.
        if (pendingAction.getSession() != null) {
            if (mWakeUpModeAction == null) {
                mWakeUpModeAction = pendingAction;
                startWakeUpMode();
            }
        }
    }

    private void startWakeUpMode() {
        // Reached from the method above and from pollNextRequest when the queue empties; it acts
        // only while a wake-up action is held and no request owns the service.
        if (mWakeUpModeAction != null) {
            if (mCurrentRequest == null) {
                Log.d(TAG, "starting wakeup mode...");
            }
        }
    }

    private void stopWakeUpMode(int reason) {
        // When an owner exists, the wake-up action is simply dropped. Otherwise the reason is
        // recorded and the client aborted, and onAbortComplete reads it later. Reason 2 ends
        // wake-up mode with SUCCESS_USER_ABORT (4); reason 1 resets the reason to 0 and keeps the
        // action.
        if (mWakeUpModeAction != null) {
            if (mCurrentRequest != null) {
                mWakeUpModeAction = null;
            } else {
                mWakeUpModeAction.setAbort(reason);
                mVsapiClient.abort();
                Log.d(TAG, "stopping wakeup mode...");
            }
        }
    }

    private void testWakeUpPhrase(PendingAction pendingAction) throws RemoteException {
        // mSessionId acts as a one-slot lock. A second test while one runs gets ERROR_SERVICE_BUSY
        // (-23), and onTestWakeUpPhraseComplete frees the slot when the result arrives.
        Session session = pendingAction.getSession();
        if (session != null) {
            IHfmServiceCallback callback = session.getCallback();
            if (mSessionId != null) {
                // only support one session at a time
                mVsapiClient.logState();
                callback.onTestWakeUpPhraseComplete(ERROR_SERVICE_BUSY);
            } else {
                mSessionId = session.getSessionId();
                mVsapiClient.testWakeUpPhrase(pendingAction.getPhrase());
            }
        }
    }

    final float getAudioPower() {
        // return  -80 dB if VsapClient is not created.
        return mVsapiClient != null ? mVsapiClient.getAudioPower() : -80.0f;
    }

    private void cancelReservation(Session session) {
        // Collects matching requests first and removes them afterwards, because removing from the
        // queue while iterating it would break the iterator. Only queued requests go; if the
        // package currently owns the service, it keeps it.
        String pkgName = session.getPkgName();
        ArrayList<Request> requests = new ArrayList<Request>();
        try {
            for (Request request : mRequestQueue) {
                if (pkgName.equals(request.getPkgName())) {
                    requests.add(request);
                }
            }
            int size = requests.size();
            for (int i = 0; i < size; ++i) {
                mRequestQueue.remove(requests.get(i));
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    private void handleHtcSpeakEvent(boolean bPlayingTtsForAIRWiz) throws RemoteException {
        // On start it sets the flag and interrupts a non-level-1 owner. On stop it clears the flag
        // and polls with releaseError true, so the newly granted owner is told through a readiness
        // check or a broadcast.
        if (bPlayingTtsForAIRWiz) {
            mIsHtcSpeakActive = true;
            interruptByHtcSpeak();
        } else {
            mIsHtcSpeakActive = false;
            pollNextRequest(true);
        }
    }

    private void interruptByHtcSpeak() throws RemoteException {
        // Not level 1 priority
        if (null != mCurrentRequest && PRIORITY_LEVEL_1 != mCurrentRequest.getPriority()) {
            // A running action is aborted with reason 4, and onAbortComplete then calls
            // releaseServiceForInterrupt. With no action running, the release happens here at
            // once.
            if (null != mCurrentAction) {
                // current recognition or speaking, should abort first
                abort(4);
            } else {
                // release the resource
                releaseServiceForInterrupt();
            }
        }
    }

    private void handlePhoneCallEvent(boolean bPhoneCallConnected) {
        // A connected call only sets the flag; the current owner is not interrupted, but later
        // polls grant only level 1. Ending the call clears the flag and polls with releaseError
        // true.
        if (bPhoneCallConnected) {
            mIsPhoneCallConnected = true;
        } else {
            mIsPhoneCallConnected = false;
            pollNextRequest(true);
        }
    }

    private void reserveService(Request newRequest) throws RemoteException {
        // Decides in this order. A duplicate in the queue is rejected with -11. The owner
        // re-reserving gets a fresh readiness check. A level-1 request preempts another owner.
        // Anything else is queued. The duplicate check covers only the queue, which is why the
        // owner case is handled separately.
        String pkgName = newRequest.getPkgName();
        IHfmServiceCallback cb = newRequest.getSession().getCallback();

        boolean bDefaultBluetoothScoEnabled = newRequest.getSession().isDefaultBluetoothScoEnabled();
        boolean bCheckVersionEnabled = newRequest.getSession().isCheckVersionEnabled();

        // deny a duplicate reservation
        for (Request request : mRequestQueue) {
            if (pkgName.equals(request.getPkgName())) {
                cb.onReserveServiceComplete(ERROR_RESERVE_FAILED_DUPLICATE_RESERVATION);
                return;
            }
        }

        if (mCurrentRequest != null) {
            if (pkgName.equals(mCurrentRequest.getPkgName())) {
                Log.d(TAG, "reserveService: session alreay acquired");
                Message msg = Message.obtain(mHandler, MESSAGE_CHECK_SERVICE_READY);
                msg.arg1 = bDefaultBluetoothScoEnabled ? 1 : 0;
                msg.arg2 = bCheckVersionEnabled ? 1 : 0;
                msg.obj = cb;
                mHandler.sendMessage(msg);
                return;
            } else if (newRequest.getPriority() == PRIORITY_LEVEL_1) {
                mPendingRequest = newRequest;
                mPendingRequest.setSession(newRequest.getSession());
                if (mCurrentAction != null) {
                    abort(3);
                    return;
                } else {
                    releaseServiceForInterrupt();
                    Message msg = Message.obtain(mHandler, MESSAGE_CHECK_SERVICE_READY);
                    msg.arg1 = bDefaultBluetoothScoEnabled ? 1 : 0;
                    msg.arg2 = bCheckVersionEnabled ? 1 : 0;
                    msg.obj = cb;
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        }

        // Polled without releaseError, because this caller is answered directly. When the poll
        // grants the head, the caller gets a readiness check; when it does not, the caller gets
        // SUCCESS_SERVICE_NOT_READY (2). A later poll with releaseError true notifies the package
        // when its turn comes.
        mRequestQueue.offer(newRequest);
        Log.d(TAG, "reserveService: size=" + mRequestQueue.size());
        // start a count down timer
        if (!pollNextRequest(false)) {
            cb.onReserveServiceComplete(SUCCESS_SERVICE_NOT_READY);
        } else {
            Message msg = Message.obtain(mHandler, MESSAGE_CHECK_SERVICE_READY);
            msg.arg1 = bDefaultBluetoothScoEnabled ? 1 : 0;
            msg.arg2 = bCheckVersionEnabled ? 1 : 0;
            msg.obj = cb;
            mHandler.sendMessage(msg);
        }
    }

    private void releaseService(Session session) {
        // Only the owning package can release, and not while an action runs. The poll at the end
        // hands the service on, and it returns at once whenever the owner was kept.
        if (session != null) {
            String pkgName = session.getPkgName();
            if (mCurrentRequest == null) {
                Log.e(TAG, "releaseService: service not occupied");
            } else if (!pkgName.equals(mCurrentRequest.getPkgName())) {
                Log.e(TAG, "releaseService: pkgName not matched pkgName="
                        + mCurrentRequest.getPkgName());
            } else if (mCurrentAction != null) {
                // only support one session at a time
                mVsapiClient.logState();
            } else {
                // The pending countdown is removed before the handover, so the old owner's timeout
                // does not fire after the next request is granted.
                mHandler.removeMessages(MESSAGE_TIMEOUT);
                abandonAudioFocus();
                List<Session> sessions = getSessions(pkgName);
                Log.d(TAG, "releaseService: pkgName=" + pkgName + ", count=" + sessions.size());
                mCurrentRequest = null;
                mCurrentAction = null;
            }
            pollNextRequest(true);
        }
    }

    private void releaseServiceForInterrupt() throws RemoteException {
        // Tells every session of the owning package onInterrupt. If a priority-1 request is
        // pending, it becomes owner and its countdown starts. This requires an owner, because
        // mCurrentRequest is read without a null check.
        mHandler.removeMessages(MESSAGE_TIMEOUT);
        abandonAudioFocus();

        String pkgName = mCurrentRequest.getPkgName();

        List<Session> sessions = getSessions(pkgName);
        Log.d(TAG, "releaseServiceWhenInterrupt: pkgName=" + pkgName + ", count="
                + sessions.size());

        for (Session session : sessions) {
            Log.v(TAG, "onInterrupt: start");
            session.getCallback().onInterrupt();
            Log.v(TAG, "onInterrupt: end");
        }

        if (null != mPendingRequest) {
            mCurrentRequest = mPendingRequest;
            mPendingRequest = null;
            startTimeoutCountDown();
        }
    }

    private void turnOffHfm() throws RemoteException {
        // With an action running, shutdown waits for the abort: reason 5 makes onAbortComplete
        // call turnOffHfm1 after the recognizer confirms.
        Log.d(TAG, "turnOffHfm:");

        if (mCurrentAction != null) {
            abort(5);
        } else {
            turnOffHfm1();
        }
    }

    private void turnOffHfm1() {
        // Notifies each connected session with onHfmShutdown, catching every remote failure so the
        // rest are still told. It then clears the owner, all sessions and the queue, so clients
        // must connect again afterwards.
        Log.d(TAG, "turnOffHfm1:");
        mHandler.removeMessages(MESSAGE_TIMEOUT);
        abandonAudioFocus();
        if (mSessions != null) {
            for (Session session : mSessions.values()) {
                try {
                    Log.v(TAG, "onHfmShutdown: start");
                    session.getCallback().onHfmShutdown();
                    Log.v(TAG, "onHfmShutdown: end");
                } catch (RemoteException e) {
                    Log.d(TAG, e.getMessage(), e);
                }
            }
        }
        mCurrentRequest = null;

        if (mSessions != null) {
            mSessions.clear();
        }
        if (mRequestQueue != null) {
            mRequestQueue.clear();
        }
    }

    private void releaseServiceWhenTimeout(String pkgName) throws RemoteException {
        // The timeout message carries the request it was armed for, and only a match on the
        // owner's package releases. The owner is cleared before onTimeout is sent, and the poll
        // that follows hands the service on with notification.
        Log.d(TAG, "releaseServiceWhenTimeout: pkgName=" + pkgName);
        if (mCurrentRequest != null && pkgName.equals(mCurrentRequest.getPkgName())) {
            abandonAudioFocus();
            List<Session> sessions = getSessions(pkgName);
            Log.d(TAG, "releaseServiceWhenTimeout: pkgName=" + pkgName + ", count=" + sessions.size());
            mCurrentRequest = null;
            for (Session session : sessions) {
                Log.v(TAG, "onTimeout: start");
                session.getCallback().onTimeout();
                Log.v(TAG, "onTimeout: end");
            }
            pollNextRequest(true);
        } else {
            Log.w(TAG, "releaseServiceWhenTimeout: rare condition");
        }
    }

    /**
     * Asks the recognizer to abort the current speak or select command action for the given reason.
     */
    private void abort(int reason) throws RemoteException {
        // Reasons used in this class are 1 for a client abort, 2 for a user abort, 3 for
        // priority-1 preemption, 4 for the speak-event interrupt and 5 for shutdown; 0 means none.
        // A second abort while one is in flight does not reach the recognizer. Only when the first
        // had reason 1 is the second caller answered SUCCESS at once.
        if (mCurrentAction != null) {
            int action = mCurrentAction.getAction();
            if (action == ACTION_SELECT_COMMAND || action == ACTION_SPEAK) {
                int abort = mCurrentAction.getAbort();
                if (abort != 0) {
                    Log.e(TAG, "abort: abort in progress");
                    if (abort == 1) {
                        mCurrentAction.getSession().getCallback().onAbortComplete(SUCCESS);
                    }
                } else {
                    // notify vsapi abort
                    mCurrentAction.setAbort(reason);
                    // Removing the countdown keeps the owner from timing out during the abort. The
                    // completion handlers leave the action for onAbortComplete while its abort
                    // reason is non-zero.
                    mHandler.removeMessages(MESSAGE_TIMEOUT);
                    mVsapiClient.abort();
                }
            }
        }
    }

    /**
     * @param releaseError
     *            notify the owner of the polled request
     * @return success or not
     */
    private boolean pollNextRequest(boolean releaseError) {
        // Grants the queue head only when there is no owner, the queue is not empty and the head
        // passes the gates below. An empty queue instead gives wake-up mode its turn. On success
        // it stops wake-up mode, takes audio focus and starts the countdown.
        if (mCurrentRequest != null) {
            Log.d(TAG, "pollNextRequest: service occupied by " + mCurrentRequest.getPkgName());
            return false;
        } else if (mRequestQueue.size() <= 0) {
            startWakeUpMode();
            return false;
        }

        // block the request during NDV mode
        if (mIsPhoneCallConnected) {
            // Only the head is tested, so a blocked head also holds back every entry behind it.
            // With both flags set, no priority passes both gates.
            if (PRIORITY_LEVEL_1 != mRequestQueue.peek().getPriority()) {
                Log.e(TAG, "Not level 1 priority and mIsPhoneCallConnected=" + mIsPhoneCallConnected);
                return false;
            }
        }

        // block the request during htcspeak mode
        if (mIsHtcSpeakActive) {
            if (PRIORITY_LEVEL_2 != mRequestQueue.peek().getPriority()) {
                Log.e(TAG, "Not level 2 priority and mIsHtcSpeakActive=" + mIsHtcSpeakActive);
                return false;
            }
        }

        // Wake-up listening is aborted with reason 1 while the owner is still null, so
        // stopWakeUpMode takes its abort branch. onAbortComplete then keeps the wake-up action
        // with its reason reset to 0.
        stopWakeUpMode(1);
        mCurrentRequest = mRequestQueue.poll();
        Log.d(TAG, "pollNextRequest: pkgName=" + mCurrentRequest.getPkgName());

        // With releaseError, each session of the new owner's package gets a readiness check. A
        // package with no connected session is reached instead by broadcasting the request's
        // action name with its app info as extras.
        if (releaseError == true) {
            List<Session> sessions = getSessions(mCurrentRequest.getPkgName());
            if (sessions.size() > 0) {
                // inform all sessions of the package
                for (Session session : sessions) {
                    Log.v(TAG, "onReserveServiceComplete: start");
                    boolean bDefaultBluetoothScoEnabled = session.isDefaultBluetoothScoEnabled();
                    boolean bCheckVersionEnabled = session.isCheckVersionEnabled();

                    Message msg = Message.obtain(mHandler, MESSAGE_CHECK_SERVICE_READY);
                    msg.arg1 = bDefaultBluetoothScoEnabled ? 1 : 0;
                    msg.arg2 = bCheckVersionEnabled ? 1 : 0;
                    msg.obj = session.getCallback();
                    mHandler.sendMessage(msg);

                    Log.v(TAG, "onReserveServiceComplete: end");
                }
            } else {
                String actName = mCurrentRequest.getActName();
                Log.d(TAG, "pollNextRequest: send intent to " + actName);
                Intent intent = new Intent();
                intent.setAction(actName);
                intent.replaceExtras(mCurrentRequest.getAppInfo());
                sendBroadcast(intent);
            }
        }
        requestAudioFocus();
        startTimeoutCountDown();
        return true;
    }

    private void startTimeoutCountDown() {
        // Arms the owner's timeout in milliseconds with one second added; for example, 5000
        // becomes a 6000 ms delay. A timeout of 0 disables it. The message carries the request so
        // releaseServiceWhenTimeout can ignore a stale one.
        if (mCurrentRequest != null) {
            int timeout = mCurrentRequest.getTimeout();
            if (timeout != 0) {
                // one second margin
                timeout += 1000;
                Message msg = mHandler.obtainMessage(MESSAGE_TIMEOUT);
                msg.obj = mCurrentRequest;
                mHandler.sendMessageDelayed(msg, timeout);
            }
        }
    }

    final Session getSession(String sessionId) {
        // Returns null for an unknown id after logging it, so callers must check the result.
        Session session = mSessions.get(sessionId);
        if (session == null) {
            Log.e(TAG, "sessionId=" + sessionId + " does not exist");
        }
        return session;
    }

    private List<Session> getSessions(String pkgName) {
        // Linear scan of all sessions. It returns an empty list, never null, when no session of
        // the package is connected.
        Log.d(TAG, "getSessions: pkgName=" + pkgName);
        List<Session> result = new ArrayList<Session>();
        if (mSessions != null) {
            for (Session session : mSessions.values()) {
                if (pkgName.equals(session.getPkgName())) {
                    result.add(session);
                }
            }
        }
        return result;
    }

    private void selectCommand(PendingAction pendingAction) throws RemoteException {
        // Rejects in order: no owner (-21), another package owns (-22), or an action already
        // running (-23). Otherwise the action becomes current, the countdown stops until
        // completion, and the session's settings are written into the shared client before
        // listening.
        Session session = pendingAction.getSession();
        if (session != null) {
            Log.d(TAG, "command=" + textSpeechToString(pendingAction.getCommands()));
            String pkgName = session.getPkgName();
            IHfmServiceCallback callback = session.getCallback();

            // validate
            Log.v(TAG, "entering selectCommand: " + session);
            if (mCurrentRequest == null) {
                callback.onSelectCommandComplete(ERROR_RESERVE_NOT_CALLED, null);
            } else if (!pkgName.equals(mCurrentRequest.getPkgName())) {
                callback.onSelectCommandComplete(ERROR_SERVICE_ACQUIRED_BY_OTHER, null);
            } else if (mCurrentAction != null) {
                // only support one action at a time
                mVsapiClient.logState();
                callback.onSelectCommandComplete(ERROR_SERVICE_BUSY, null);
            } else {
                mHandler.removeMessages(MESSAGE_TIMEOUT);
                mCurrentAction = pendingAction;
                int streamType = mCurrentRequest.getAudioStreamType();

                Log.d(TAG, "selectCommand(),  streamType" + " " + streamType);

                // Prompts take the stream type of the owning request, not of the session, so every
                // action in one ownership plays on the same stream.
                PromptRequest[] prompts = speechToPrompt(pendingAction.getSpeeches(), streamType);

                boolean bNotificationSoundEnabled = session.isNotificationSoundEnabled();
                boolean bDefaultRetryEnabled = session.isDefaultRetryEnabled();
                int confidenceLevel = session.getConfidenceLevel();
                boolean bWakeupMode = pendingAction.isWakeupModeEnabled();

                Log.d(TAG,
                        String
                                .format(
                                        "NotificationSoundEnabled = %b, DefaultRetryEnabled = %b, ConfidenceLevel = %d, bWakeupMode = %b",
                                        bNotificationSoundEnabled,
                                        bDefaultRetryEnabled,
                                        confidenceLevel, bWakeupMode));

                // Wake-up mode passes only the command texts, with no prompt. The normal path
                // plays the prompts and then listens for the same command texts.
                if (bWakeupMode == true) {
                    String cmdList[];
                    cmdList = speechToPromptList(pendingAction.getCommands());
                    if (cmdList != null) {
                        mVsapiClient.setNotificationSoundEnabled(bNotificationSoundEnabled);
                        mVsapiClient.setDefaultRetryEnabled(bDefaultRetryEnabled);
                        mVsapiClient.setConfidenceLevel(confidenceLevel);
                        mVsapiClient.pickFromWakeupCommand(cmdList);
                    }
                } else {
                    if (prompts != null) {
                        String cmdList[];
                        cmdList = speechToPromptList(pendingAction.getCommands());
                        if (cmdList != null) {
                            mVsapiClient.setNotificationSoundEnabled(bNotificationSoundEnabled);
                            mVsapiClient.setDefaultRetryEnabled(bDefaultRetryEnabled);
                            mVsapiClient.setConfidenceLevel(confidenceLevel);
                            mVsapiClient.pickFromList(prompts, cmdList, 10000);
                        }
                    }
                }

            }
            Log.v(TAG, "leaving selectCommand: " + session);
        }
    }

    private void speak(PendingAction pendingAction) throws RemoteException {
        // Uses the same validation and codes as selectCommand. The prompts are played on the
        // owner's stream type, and the result returns as MESSAGE_SPEAK_COMPLETE, handled by
        // onSpeakComplete.
        Session session = pendingAction.getSession();
        if (session != null) {
            String pkgName = session.getPkgName();
            IHfmServiceCallback callback = session.getCallback();
            Log.v(TAG, "entering speak: " + session);
            // check for error
            if (mCurrentRequest == null) {
                callback.onSpeakComplete(ERROR_RESERVE_NOT_CALLED);
            } else if (!pkgName.equals(mCurrentRequest.getPkgName())) {
                callback.onSpeakComplete(ERROR_SERVICE_ACQUIRED_BY_OTHER);
            } else if (mCurrentAction != null) {
                // only support one action at a time
                mVsapiClient.logState();
                callback.onSpeakComplete(ERROR_SERVICE_BUSY);
            } else {
                mHandler.removeMessages(MESSAGE_TIMEOUT);
                mCurrentAction = pendingAction;
                boolean bNotificationSoundEnabled = session.isNotificationSoundEnabled();
                boolean bDefaultRetryEnabled = session.isDefaultRetryEnabled();
                int confidenceLevel = session.getConfidenceLevel();

                Log.d(TAG, String.format("NotificationSoundEnabled = %b, DefaultRetryEnabled = %b, ConfidenceLevel = %d",
                        bNotificationSoundEnabled,
                        bDefaultRetryEnabled,
                        confidenceLevel));

                mVsapiClient.setNotificationSoundEnabled(bNotificationSoundEnabled);
                mVsapiClient.setDefaultRetryEnabled(bDefaultRetryEnabled);
                mVsapiClient.setConfidenceLevel(confidenceLevel);

                int streamType = mCurrentRequest.getAudioStreamType();

                Log.d(TAG, "speak(),  streamType" + " " + streamType);

                mVsapiClient.playPrompt(speechToPrompt(pendingAction.getSpeeches(), streamType));
            }
            Log.v(TAG, "leaving speak: " + session);
        }
    }

    private String textSpeechToString(Speech[] speeches) {
        // Used only for logging and keeps only type-701 entries; for example, texts yes and no
        // give "[ yes, no, ]".
        StringBuilder sb = new StringBuilder("[ ");
        for (Speech speech : speeches) {
            // text speech
            if (speech.getSpeechType() == 701) {
                sb.append(speech.getText()).append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    private PromptRequest[] speechToPrompt(Speech[] speeches, int audioStreamType) {
        // Keeps positions: a null speech or an unhandled type leaves a null slot, and only
        // non-null prompts get the stream type.
        if (speeches == null) {
            return null;
        }

        PromptRequest[] prompts = new PromptRequest[speeches.length];

        int i = 0;
        for (Speech speech : speeches) {
            prompts[i] = speechToPrompt(speech);
            if (null != prompts[i]) {
                prompts[i].setTtsStreamType(audioStreamType);
            }

            ++i;
        }

        return prompts;
    }

    private PromptRequest speechToPrompt(Speech speech) {
        // Type 704 looks up a localized string by file name. Types 701 and 703 speak the speech's
        // text, 702 hands over its audio data, and any other type returns null.
        if (speech == null) {
            return null;
        }
        String resStr = "";
        PromptRequest prompt = null;

        String filename = speech.getFilename();
        Log.d(TAG, "speechToPrompt:" + speech.getFilename() + ", speechType: " + speech.getSpeechType());

        switch (speech.getSpeechType()) {
            case 704: {

                Log.d(TAG, "SPEECH_TYPE_AUDIO_FILE");
                // Each known file name selects one string resource. A name not listed leaves
                // resStr at its initial value, and a prompt is still built from it.
                if (filename.equals("answer_or_decline")) {
                    resStr = mContext.getResources().getString(R.string.hfm_answer_or_decline);
                } else if (filename.equals("end_of_list")) {
                    resStr = mContext.getResources().getString(R.string.hfm_end_of_list);
                } else if (filename.equals("finding_station")) {
                    resStr = mContext.getResources().getString(R.string.hfm_finding_station);
                } else if (filename.equals("i_didnt_catch_that_do_you_want_to_try_again")) {
                    resStr = mContext.getResources().getString(R.string.hfm_want_to_try_again);
                } else if (filename.equals("i_didnt_understand_please_repeat_your_request")) {
                    resStr = mContext.getResources().getString(R.string.hfm_repeat_request);
                } else if (filename.equals("incoming_call")) {
                    resStr = mContext.getResources().getString(R.string.hfm_incoming_call);
                } else if (filename.equals("incoming_call_from")) {
                    resStr = mContext.getResources().getString(R.string.hfm_incoming_call_from);
                } else if (filename.equals("message_from")) {
                    resStr = mContext.getResources().getString(R.string.hfm_message_from);
                } else if (filename.equals("message_sent")) {
                    resStr = mContext.getResources().getString(R.string.hfm_message_sent);
                } else if (filename.equals("new_message_received")) {
                    resStr = mContext.getResources().getString(R.string.hfm_new_message_received);
                } else if (filename.equals("new_message_received_from")) {
                    resStr = mContext.getResources().getString(R.string.hfm_new_message_received_from);
                } else if (filename.equals("new_message_received_read_it_now")) {
                    resStr = mContext.getResources().getString(R.string.hfm_new_message_received_read);
                } else if (filename.equals("new_messages")) {
                    resStr = mContext.getResources().getString(R.string.hfm_new_messages);
                } else if (filename.equals("new_messages_from")) {
                    resStr = mContext.getResources().getString(R.string.hfm_new_messages_from);
                } else if (filename.equals("new_multimedia_message_received")) {
                    resStr = mContext.getResources().getString(R.string.hfm_new_multimedia_message_received);
                } else if (filename.equals("new_multimedia_message_received_from")) {
                    resStr = mContext.getResources().getString(R.string.hfm_new_multimedia_message_received_from);
                } else if (filename.equals("no_new_message")) {
                    resStr = mContext.getResources().getString(R.string.hfm_no_new_message);
                } else if (filename.equals("one_new_message")) {
                    resStr = mContext.getResources().getString(R.string.hfm_one_new_message);
                } else if (filename.equals("one_new_message_from")) {
                    resStr = mContext.getResources().getString(R.string.hfm_one_new_message_from);
                } else if (filename.equals("opening_internet_radio_to")) {
                    resStr = mContext.getResources().getString(R.string.hfm_opening_internet_radio_to);
                } else if (filename.equals("please_select_a_station_to_listen_to_and_then_save_it")) {
                    resStr = mContext.getResources().getString(R.string.hfm_select_station);
                } else if (filename.equals("read_it_now")) {
                    resStr = mContext.getResources().getString(R.string.hfm_read_it_now);
                } else if (filename.equals("read_them_now")) {
                    resStr = mContext.getResources().getString(R.string.hfm_read_them_now);
                } else if (filename.equals("reply")) {
                    resStr = mContext.getResources().getString(R.string.hfm_reply);
                } else if (filename.equals("send_the_message_or_start_over")) {
                    resStr = mContext.getResources().getString(R.string.hfm_send_or_start_over);
                } else if (filename.equals("station_was_saved_as_a_preset")) {
                    resStr = mContext.getResources().getString(R.string.hfm_station_saved_preset);
                } else if (filename.equals("there_is_already_a_station_assigned_to_this_preset")) {
                    resStr = mContext.getResources().getString(R.string.hfm_station_already_preset);
                } else if (filename.equals("there_is_no_station_assigned_to_this_preset")) {
                    resStr = mContext.getResources().getString(R.string.hfm_no_station_preset);
                } else if (filename.equals("unable_to_complete_your_search_please_try_again_later")) {
                    resStr = mContext.getResources().getString(R.string.hfm_unable_complete_search);
                } else if (filename.equals("unable_to_connect_make_sure_your_mobile_network_is_on")) {
                    resStr = mContext.getResources().getString(R.string.hfm_unable_connect_mobile_network);
                } else if (filename.equals("unable_to_find_any_stations_in_that_location")) {
                    resStr = mContext.getResources().getString(R.string.hfm_unable_find_stations);
                } else if (filename.equals("unable_to_save_station")) {
                    resStr = mContext.getResources().getString(R.string.hfm_unable_save_station);
                } else if (filename.equals("unable_to_send_your_message_to")) {
                    resStr = mContext.getResources().getString(R.string.hfm_unable_send_message);
                } else if (filename.equals("what_can_i_say")) {
                    resStr = mContext.getResources().getString(R.string.hfm_what_can_i_say);
                } else if (filename.equals("what_do_you_want_to_say")) {
                    resStr = mContext.getResources().getString(R.string.hfm_what_to_say);
                } else if (filename.equals("you_said")) {
                    resStr = mContext.getResources().getString(R.string.hfm_you_said);
                }

                prompt = PromptRequest.newFromTts(resStr);
                break;
            }
            case 701: {
                prompt = PromptRequest.newFromTts(speech.getText());
                break;
            }
            case 703: {
                prompt = PromptRequest.newFromTts(speech.getText());
                break;
            }
            case 702: {
                // The audio bytes are tagged with the data type mapped by audioTypeToDataType,
                // which gives 0 for unknown types.
                prompt = PromptRequest.newFromData(audioTypeToDataType(speech.getAudioType()), speech.getAudio());
                break;
            }
            default:
                break;
        }
        return prompt;
    }

    private String[] speechToPromptList(Speech[] speeches) {
        // Returns the text of each command in input order, with the same length as the input. Null
        // input gives null, which every caller treats as nothing to start.
        if (speeches == null) {
            return null;
        }

        String[] strs = new String[speeches.length];

        int i = 0;
        for (Speech speech : speeches) {
            strs[i] = speech.getText();

            ++i;
        }

        return strs;
    }

    // maps a speech audio type to a prompt data type, 0 when unknown
    private int audioTypeToDataType(int audioType) {
        // For example, 803 maps to 3; the six known types map in order onto 1 through 6.
        int result = 0;
        switch (audioType) {
            case 801:
                result = 1;
                break;
            case 802:
                result = 2;
                break;
            case 803:
                result = 3;
                break;
            case 804:
                result = 4;
                break;
            case 805:
                result = 5;
                break;
            case 806:
                result = 6;
                break;
        }
        return result;
    }

    private void abort(Session session) throws RemoteException {
        // Uses the same validation codes as speak. With no running action, the client is answered
        // SUCCESS at once; otherwise abort reason 1 is recorded and the answer comes later from
        // onAbortComplete.
        if (session != null) {
            String pkgName = session.getPkgName();
            IHfmServiceCallback callback = session.getCallback();
            Log.v(TAG, "entering abort: " + session);

            if (mCurrentRequest == null) {
                callback.onAbortComplete(ERROR_RESERVE_NOT_CALLED);
            } else if (!pkgName.equals(mCurrentRequest.getPkgName())) {
                callback.onAbortComplete(ERROR_SERVICE_ACQUIRED_BY_OTHER);
            } else if (mCurrentAction == null) {
                Log.e(TAG, "abort: no action to be aborted");
                callback.onAbortComplete(SUCCESS);
            } else {
                abort(1);
            }
            Log.v(TAG, "leaving abort: " + session);
        }
    }

    private void onSpeakComplete(int reason) {
        // The callback is sent either way, but the action is cleared and the countdown restarted
        // only when no abort is pending; otherwise onAbortComplete does that cleanup.
        if (mCurrentAction == null) {
            Log.e(TAG, "onSpeakComplete: empty action");
        } else {
            int action = mCurrentAction.getAction();
            if (action != ACTION_SPEAK) {
                Log.e(TAG, "onSpeakComplete: action mismatch action=" + action);
            } else {
                // get session
                Session session = mCurrentAction.getSession();
                _onSpeakComplete(session.getCallback(), reason);
                if (mCurrentAction.getAbort() == 0) {
                    mCurrentAction = null;
                    startTimeoutCountDown();
                }
            }
        }
    }

    private void _onSpeakComplete(IHfmServiceCallback callback, int reason) {
        Log.d(TAG, "entering onSpeakComplete:");
        try {
            // A status of -6 from the client means aborted and maps to -41. Any other non-zero
            // status becomes -31.
            switch (reason) {
                case SUCCESS:
                    callback.onSpeakComplete(SUCCESS);
                    break;
                case -6: // aborted
                    callback.onSpeakComplete(ERROR_ABORTED);
                    break;
                default:
                    callback.onSpeakComplete(ERROR_NUANCE_CLIENT_ERROR);
                    break;
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "leaving onSpeakComplete:");
    }

    private void onSelectCommandComplete(int reason, RecogResult recoResult) {
        // A retry keeps the action current, because the repeated pick belongs to the same select
        // command. Only a final result with no pending abort clears it and restarts the countdown.
        if (mCurrentAction == null) {
            Log.e(TAG, "onSelectCommandComplete: empty action queue");
        } else if (mCurrentAction.getAction() != ACTION_SELECT_COMMAND) {
            Log.e(TAG, "onSelectCommandComplete: action mismatch action="
                    + mCurrentAction.getAction());
        } else {
            // get session
            Session session = mCurrentAction.getSession();
            boolean isRetry = _onSelectCommandComplete(session.getCallback(), reason, recoResult);
            if (mCurrentAction.getAbort() == 0 && !isRetry) {
                mCurrentAction = null;
                startTimeoutCountDown();
            }
        }
    }

    // returns true when the command selection is retried
    private boolean _onSelectCommandComplete(IHfmServiceCallback callback, int reason, RecogResult recoResult) {
        // On success the result must exceed getBaseConfidenceLevel: at level 35, confidence 36
        // returns the first result and 35 does not. An empty or low result retries while retry is
        // enabled and getCount() is below 2; otherwise the client gets -51. Timeout -7 maps to -52
        // and abort -6 to -41.
        Log.d(TAG, "entering onSelectCommandComplete:");
        try {
            switch (reason) {
                case SUCCESS: {
                    // Get session
                    Session session = mCurrentAction.getSession();

                    // Print log for tts notification sound enabled, retry enabled & confidence level
                    boolean bNotificationSoundEnabled = session.isNotificationSoundEnabled();
                    boolean bDefaultRetryEnabled = session.isDefaultRetryEnabled();
                    int confidenceLevel = session.getConfidenceLevel();

                    Log.d(TAG, String.format("NotificationSoundEnabled = %b, DefaultRetryEnabled = %b, ConfidenceLevel = %d",
                            bNotificationSoundEnabled,
                            bDefaultRetryEnabled,
                            confidenceLevel));

                    // Get result and confidence
                    if (recoResult == null || recoResult.count() == 0) {
                        if (bDefaultRetryEnabled && mCurrentAction.getCount() < MAX_REPITITION) {
                            // default retry mechanism
                            repeatSelectCommand();
                            return true;
                        } else {
                            callback.onSelectCommandComplete(ERROR_CANNOT_IDENTIFY_COMMAND, null);
                        }
                    } else {
                        int confidence = recoResult.getConfidence();
                        Log.d(TAG, "confidence=" + confidence);
                        if (confidence > getBaseConfidenceLevel()) {
                            callback.onSelectCommandComplete(SUCCESS, recoResult.get(0));
                        } else {
                            if (bDefaultRetryEnabled && mCurrentAction.getCount() < MAX_REPITITION) {
                                // default retry mechanism
                                repeatSelectCommand();
                                return true;
                            } else {
                                callback.onSelectCommandComplete(ERROR_CANNOT_IDENTIFY_COMMAND, null);
                            }
                        }
                    }
                    break;
                }
                case -6: // aborted
                    callback.onSelectCommandComplete(ERROR_ABORTED, null);
                    break;
                case -7: // timeout
                    callback.onSelectCommandComplete(ERROR_SELECT_COMMAND_TIMEOUT, null);
                    break;
                default:
                    callback.onSelectCommandComplete(ERROR_NUANCE_CLIENT_ERROR, null);
                    break;
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "leaving onSelectCommandComplete:");
        return false;
    }

    private void repeatSelectCommand() {
        // Plays the localized follow-up question, then listens again for the same commands with
        // the session's settings reapplied. incrementCount runs only after the new pick has
        // started, and that count is what bounds the retries.
        Log.d(TAG, "repeatSelectCommand:");
        Speech speech = Speech
                .createSpeechFromTextResource(R.string.SELECT_COMMAND_2ND_QUESTION);
        try {
            speech.convert(getApplicationContext());
            PromptRequest prompt = speechToPrompt(speech);
            String cmdList[];
            cmdList = speechToPromptList(this.mCurrentAction.getCommands());
            if (cmdList != null) {
                int streamType = mCurrentRequest.getAudioStreamType();

                if (prompt != null) {
                    prompt.setTtsStreamType(streamType);
                }

                Log.d(TAG, "repeatSelectCommand(),  streamType" + " " + streamType);

                // Get session
                Session session = mCurrentAction.getSession();

                // Print log for tts notification sound enabled, retry enabled & confidence level
                boolean bNotificationSoundEnabled = session.isNotificationSoundEnabled();
                boolean bDefaultRetryEnabled = session.isDefaultRetryEnabled();
                int confidenceLevel = session.getConfidenceLevel();

                Log.d(TAG, String.format("NotificationSoundEnabled = %b, DefaultRetryEnabled = %b, ConfidenceLevel = %d",
                        bNotificationSoundEnabled,
                        bDefaultRetryEnabled,
                        confidenceLevel));

                mVsapiClient.setNotificationSoundEnabled(bNotificationSoundEnabled);
                mVsapiClient.setDefaultRetryEnabled(bDefaultRetryEnabled);
                mVsapiClient.setConfidenceLevel(confidenceLevel);

                mVsapiClient.pickFromList(prompt, cmdList, 10000);
                this.mCurrentAction.incrementCount();
            }
        } catch (IOException e) {
            Log.w(TAG, "repeatSelectCommand: IOException");
        }
    }

    private int getBaseConfidenceLevel() {
        // NDV limit confidence to bluetooth level
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am.isBluetoothScoOn()) {
            return CONFIDENCE_LEVEL_BLUETOOTH;
        } else if (mCurrentAction != null) {
            return mCurrentAction.getSession().getConfidenceLevel();
        } else {
            return DEFAULT_CONFIDENCE_LEVEL;
        }
    }

    private void onAbortComplete() throws RemoteException {
        // The held wake-up action is checked first; only without one is the completion applied to
        // the current speak or select action.
        if (mWakeUpModeAction != null) {
            // stop mode action
            Log.d(TAG, "onAbortComplete: wake-up mode abort...");
            int reason = mWakeUpModeAction.getAbort();
            if (reason == 2) {
                // callback
                mWakeUpModeAction.getSession().getCallback()
                        .onWakeUpModeComplete(SUCCESS_USER_ABORT);
                mWakeUpModeAction = null;
            } else if (reason == 1) {
                // reset abort
                mWakeUpModeAction.setAbort(0);
            }
        } else {
            if (mCurrentAction == null) {
                Log.e(TAG, "onAbortComplete: empty action");
            } else {
                int action = mCurrentAction.getAction();
                if (action != ACTION_SPEAK && action != ACTION_SELECT_COMMAND) {
                    Log.e(TAG, "onAbortComplete: illegal action=" + action);
                } else {
                    // get action & reason
                    int reason = mCurrentAction.getAbort();

                    if (reason == 0) {
                        Log.e(TAG, "onAbortComplete: should not come here");
                    } else {
                        IHfmServiceCallback callback = mCurrentAction.getSession().getCallback();

                        // Only reasons 1 and 2 answer the aborted client. Reasons 3, 4 and 5 carry
                        // on with a handover, an interrupt or a shutdown instead.
                        if (reason == 2) {
                            _onAbortComplete(callback, SUCCESS_USER_ABORT);
                        } else if (reason == 1) {
                            _onAbortComplete(callback, SUCCESS);
                        }

                        // Cleared before the follow-up steps, so the next owner can start an
                        // action as soon as it is granted.
                        mCurrentAction = null;

                        if (reason == 5) {
                            turnOffHfm1();
                        } else if (reason == 3) {
                            // Reason 3: releaseServiceForInterrupt promotes the pending priority-1
                            // request, and the readiness check then goes to that new owner's
                            // callback.
                            releaseServiceForInterrupt();
                            boolean bDefaultBluetoothScoEnabled = mCurrentRequest.getSession()
                                    .isDefaultBluetoothScoEnabled();
                            boolean bCheckVersionEnabled = mCurrentRequest.getSession()
                                    .isCheckVersionEnabled();
                            Message msg = Message.obtain(mHandler, MESSAGE_CHECK_SERVICE_READY);
                            msg.arg1 = bDefaultBluetoothScoEnabled ? 1 : 0;
                            msg.arg2 = bCheckVersionEnabled ? 1 : 0;
                            msg.obj = mCurrentRequest.getSession().getCallback();
                            mHandler.sendMessage(msg);
                        } else if (reason == 4) {
                            releaseServiceForInterrupt();
                        }
                    }
                }
            }
        }
    }

    private void _onAbortComplete(IHfmServiceCallback callback, int reason) {
        // Restarts the owner's countdown after answering, because abort(int) removed it when the
        // abort began.
        Log.d(TAG, "entering onAbortComplete:");
        try {
            callback.onAbortComplete(reason);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "leaving onAbortComplete:");
        startTimeoutCountDown();
    }

    private void onWakeUpModeComplete(int status, RecogResult recoResult) {
        // Success ends wake-up mode before the callback. A status of -6 is ignored, because an
        // abort is finished by onAbortComplete. Any other status reports -31 and keeps the action
        // held.
        if (mWakeUpModeAction == null) {
            Log.e(TAG, "WakeUp Mode is not started.");
        } else {
            // get callback
            IHfmServiceCallback callback = mWakeUpModeAction.getSession().getCallback();
            if (callback == null) {
                Log.e(TAG, "No callback registered for WakeUp mode");
            } else {
                try {
                    switch (status) {
                        case SUCCESS: {
                            // release wake-up mode action
                            mWakeUpModeAction = null;

                            callback.onWakeUpModeComplete(SUCCESS);
                        }
                            break;
                        case -6:
                            // just ignore in wake-up mode
                            break;
                        default:
                            callback.onWakeUpModeComplete(ERROR_NUANCE_CLIENT_ERROR);
                            break;
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    private void onTestWakeUpPhraseComplete(int status, boolean isAccepted) {
        // Answers the session that started the test: accepted gives 5, rejected -61, and a failed
        // test -31. The finally block frees mSessionId even when the callback throws.
        Session session = mSessions.get(mSessionId);
        if (session == null) {
            Log.e(TAG, "onTestWakeUpPhraseComplete: sessionId=" + mSessionId + " does not exist");
            mSessionId = null;
        } else {
            // get callback
            IHfmServiceCallback callback = session.getCallback();
            if (callback == null) {
                Log.e(TAG, "No callback registered for WakeUp mode");
            } else {
                try {
                    switch (status) {
                        case SUCCESS:
                            callback.onTestWakeUpPhraseComplete(isAccepted ? SUCCESS_PHRASE_ACCEPTED
                                    : ERROR_PHRASE_NOT_ACCEPTED);
                            break;
                        default:
                            callback.onTestWakeUpPhraseComplete(ERROR_NUANCE_CLIENT_ERROR);
                            break;
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    mSessionId = null;
                }
            }
        }
    }

    private void handleRecorderEvent(int event) throws RemoteException {
        // Recording events go to the session of the running action, or to the wake-up session when
        // no action runs. With neither, they are dropped.
        switch (event) {
            case 1: // recording started
                if (mCurrentAction == null) {
                    // wake-up mode
                    if (mWakeUpModeAction != null) {
                        mWakeUpModeAction.getSession().getCallback()
                                .onStartRecording();
                    }
                } else {
                    // select command or speak
                    mCurrentAction.getSession().getCallback()
                            .onStartRecording();
                }
                break;
            case 2: // recording stopped
                if (mCurrentAction == null) {
                    // wake-up mode
                    if (mWakeUpModeAction != null) {
                        mWakeUpModeAction.getSession().getCallback().onStopRecording();
                    }
                } else {
                    // select command or speak
                    mCurrentAction.getSession().getCallback().onStopRecording();
                }
                break;
            default:
                Log.e(TAG, "unknown event: " + event);
        }
    }

    // --- override methods -------------------------------------------------
    @Override
    public boolean handleMessage(Message msg) {
        // Single dispatch point for requests and completions. A RemoteException from any case is
        // logged here, and true is returned so each message counts as handled.
        Object obj = msg.obj;
        try {
            switch (msg.what) {
                case MESSAGE_RESERVE_SERVICE:
                    reserveService((Request) obj);
                    break;
                case MESSAGE_RELEASE_SERVICE:
                    releaseService((Session) obj);
                    break;
                case MESSAGE_SPEAK:
                    speak((PendingAction) obj);
                    break;
                case MESSAGE_SELECT_COMMAND:
                    selectCommand((PendingAction) obj);
                    break;
                case MESSAGE_ABORT:
                    abort((Session) obj);
                    break;
                case MESSAGE_CANCEL_RESERVATION:
                    cancelReservation((Session) obj);
                    break;
                case MESSAGE_TEST_WAKE_UP_PHRASE:
                    testWakeUpPhrase((PendingAction) obj);
                    break;
                case MESSAGE_START_WAKE_UP_MODE:
                    startWakeUpMode((PendingAction) obj);
                    break;
                case MESSAGE_STOP_WAKE_UP_MODE:
                    stopWakeUpMode(2);
                    break;
                case MESSAGE_HFM_OFF:
                    turnOffHfm();
                    break;
                case MESSAGE_USER_ABORT:
                    abort(2);
                    break;
                case MESSAGE_PHONE_CALL:
                    handlePhoneCallEvent((Boolean) obj);
                    break;
                case MESSAGE_HTC_SPEAK:
                    handleHtcSpeakEvent((Boolean) obj);
                    break;
                case MESSAGE_SPEAK_COMPLETE:
                    onSpeakComplete(msg.arg1);
                    break;
                case MESSAGE_SELECT_COMMAND_COMPLETE:
                    onSelectCommandComplete(msg.arg1, (RecogResult) obj);
                    break;
                case MESSAGE_ABORT_COMPLETE:
                    onAbortComplete();
                    break;
                case MESSAGE_WAKE_UP_MODE_COMPLETE:
                    onWakeUpModeComplete(msg.arg1, (RecogResult) obj);
                    break;
                case MESSAGE_TEST_WAKE_UP_PHRASE_COMPLETE:
                    // Unboxing the obj means this message must carry a non-null Boolean.
                    boolean isAccepted = (Boolean) obj;
                    onTestWakeUpPhraseComplete(msg.arg1, isAccepted);
                    break;
                case MESSAGE_RECORDER_EVENT:
                    handleRecorderEvent(msg.arg1);
                    break;
                case MESSAGE_DISCONNECT:
                    disconnect((String) obj);
                    break;
                case MESSAGE_TIMEOUT:
                    releaseServiceWhenTimeout(((Request) obj).getPkgName());
                    break;
                case MESSAGE_CHECK_SERVICE_READY:
                    // Once the recognizer's backing service is connected, the client is
                    // initialized with the two flags from arg1 and arg2, where 1 means true, and
                    // the callback in obj gets SUCCESS_SERVICE_READY. Until then the same message
                    // is reposted every 100 ms. A null obj or client drops the check.
                    if (mVsapiClient != null && obj != null) {
                        if (mVsapiClient.isNGFServiceconnected() == true) {
                            Log.d(TAG, "MESSAGE_CHECK_SERVICE_READY: NGFService connected");
                            boolean bDefaultBluetoothScoEnabled = msg.arg1 == 1 ? true : false;
                            boolean bCheckVersionEnabled = msg.arg2 == 1 ? true : false;
                            Log.d(TAG, "MESSAGE_CHECK_SERVICE_READY: bDefaultBluetoothScoEnabled = "
                                    + bDefaultBluetoothScoEnabled + ", bCheckVersionEnabled = "
                                    + bCheckVersionEnabled);
                            mVsapiClient.initializeVsapi(bDefaultBluetoothScoEnabled,
                                    bCheckVersionEnabled);
                            // obj is IHfmServiceCallback
                            ((IHfmServiceCallback) obj).onReserveServiceComplete(SUCCESS_SERVICE_READY);
                        } else {
                            // Nuance service not connected yet, check again later
                            Log.w(TAG, "MESSAGE_CHECK_SERVICE_READY: NGFService does not connect");
                            Message msgCheckService = Message.obtain(mHandler, MESSAGE_CHECK_SERVICE_READY);
                            msgCheckService.arg1 = msg.arg1;
                            msgCheckService.arg2 = msg.arg2;
                            msgCheckService.obj = msg.obj;
                            mHandler.sendMessageDelayed(msgCheckService, 100);
                        }
                    }
                    break;
                case MESSAGE_INTERRUPTED:
                    onInterrupted();
                    break;
                // configuration APIs below
                case MESSAGE_SET_NOTIFICATION_SOUND_ENABLED:
                    setNotificationSoundEnabled((String) obj, msg.arg1 == 1 ? true : false);
                    break;
                case MESSAGE_SET_DEFAULT_RETYR_ENABLED:
                    setDefaultRetryEnabled((String) obj, msg.arg1 == 1 ? true : false);
                    break;
                case MESSAGE_SET_CONFIDENCE_LEVEL:
                    setConfidenceLevel((String) obj, msg.arg1);
                    break;
                case MESSAGE_SELECT_WAKEUP_COMMAND:
                    // The session id and commands travel together as one WakeUpCommandAction in
                    // msg.obj.
                    WakeUpCommandAction wakeupcmdAction = (WakeUpCommandAction) obj;
                    selectWakeupCommand(wakeupcmdAction.getSessiondId(), wakeupcmdAction.getCommandList());
                    break;
                case MESSAGE_SET_DEFAULT_BLUETOOTH_SCO_ENABLED:
                    setDefaultBluetoothScoEnabled((String) obj, msg.arg1 == 1 ? true : false);
                    break;
                case MESSAGE_SET_CHECK_VERSION_ENABLED:
                    setCheckVersionEnabled((String) obj, msg.arg1 == 1 ? true : false);
                    break;
                default:
                    Log.d(TAG, "handleMessage: unknown action=" + msg.what);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return true;
    }

    /**
     * Built at field initialization, before onCreate runs, and both wrap this service; onBind
     * chooses between them.
     */
    private final IHfmService.Stub mBinder = new HfmServiceBinder(this);

    private final IHfmServiceHMS.Stub mBinderHMS = new HfmServiceHmsBinder(this);

    /**
     * Holder with no setters that carries a wake-up select-command request through the handler;
     * the array is stored as given.
     */
    class WakeUpCommandAction {
        private String mSessionId;
        private Speech[] mCommandList;

        public WakeUpCommandAction(String sessionId, Speech[] commandlist) {
            mSessionId = sessionId;
            mCommandList = commandlist;
        }

        public String getSessiondId() {
            return mSessionId;
        }

        public Speech[] getCommandList() {
            return mCommandList;
        }
    }

    // --- classes ----------------------------------------------------------
    private EventUtil.OnEventChangeListenerStub mEventListener = new HfmServiceEventListener(this);

    /**
     * Notifies only the running action's session and leaves the action in place.
     */
    private void onInterrupted() {
        Log.d(TAG, "entering onInterrupted");
        if (mCurrentAction == null) {
            // This case can cause by race condition.
            // If onAbortComplete() has processed, but MESSAGE_INTERRUPTED is in the mHandler queue.
            Log.e(TAG, "onInterrupted: empty action");
        } else {
            // get session
            Session session = mCurrentAction.getSession();
            if (session == null) {
                Log.e(TAG, "onInterrupted: empty session");
            } else {
                IHfmServiceCallback callback = session.getCallback();
                if (callback != null) {
                    try {
                        callback.onInterrupt();
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                Log.d(TAG, "leaving onInterrupted");
            }
        }
    }

    /**
     * Listener objects built around this service instance. mVsapiCallback is installed on each new
     * client in newVsapiClient, and mAudioFocusListener is used both to request and to abandon
     * focus.
     */
    private VsapiClient.VsapiCallback mVsapiCallback = new HfmServiceVsapiListener(this);

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new HfmServiceAudioFocusListener(this);

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new HfmServiceCompletionListener(this);

    /**
     * Registered for both broadcast actions in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new HfmServiceActionReceiver(this);

}
