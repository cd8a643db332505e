/*
 * Wraps a bound speech service behind a single-request state machine that plays text-to-speech
 * prompts and runs list-based speech recognition for a client. Public request methods store one
 * pending CallArgs and post MSG_NEXT_STEP. handleMessage and nextStep then run on the Handler's
 * thread, stepping mState from DISCONNECTED through READY to WORKING and issuing the service
 * calls. Results come back through the two registered stubs, which mostly turn them into Messages
 * so that state changes happen on the handler thread. Completions reach the client through
 * VsapiCallback under the mObject lock. The order the code expects is: construct, wait for the
 * service connection, call initializeVsapi, call setCallback, issue requests, and finally call
 * close.
 */
package com.ixnotec.vsuite.vsapi;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.htc.HTCSpeaker.INGFSearchResultCallback;
import com.htc.HTCSpeaker.INGFService;
import com.htc.HTCSpeaker.ISpeechRespStateCallback;
import com.htc.HTCSpeaker.PromptRequest;
import com.htc.HTCSpeaker.SearchResult;

/**
 * Starting point for client applications to control Voice Services API.
 *
 */

@SuppressLint("NewApi")
public class VsapiClient implements Handler.Callback {

	/**
	 * No-op implementation of the VsapiCallback methods, so a client can subclass it and override
	 * only the completions it handles. It also declares onPcmAudioData and
	 * onTestWakeUpPhraseCompleted, which are not part of VsapiCallback.
	 */
	public static class DefaultCallback implements VsapiCallback {
		public void onRecorderEvent(int status) {
		}
		
		public void onPlayPromptCompleted(int status) {
		}
		
		public void onPcmAudioData(byte[] pcmAudioData, int length) {
		}
		
		public void onRecogDataCaptureCompleted(int status, byte[] pcmAudioData) {
		}

		public void onPickFromListCompleted(int status, RecogResult result) {
		}
		
		public void onPickFromMusicLibraryCompleted(int status, RecogResult result, RecogResult result2, RecogResult result3, RecogResult result4) {
		}

		public void onPickFromPhonebookCompleted(int status, RecogResult result) {
		}
		
		public void onTestWakeUpPhraseCompleted(int status, boolean matchedWakeUpPhrase) {
		}
		
		public void onWakeUpModeCompleted(int status, RecogResult result) {
		}
		
		public void onRecognizeDigitsCompleted(int status, RecogResult result) {
		}
		
		public void onRecognizePhoneNumberCompleted(int status, RecogResult result) {
		}
		
		public void onAbortCompleted() {
		}

		public void onInterrupted() {
		}
	}

	/**
	 * Codes posted to mHandler as Message.what and dispatched in handleMessage; they only need to
	 * be distinct from each other, not ordered.
	 */
	static final int MSG_SESSION_EVENT = 1;
	static final int MSG_RECORDER_EVENT = 2;
	static final int MSG_PROMPT_COMPLETED = 3;
	static final int MSG_RECOG_DATA_CAPTURE_COMPLETED = 5;
	static final int MSG_PICK_FROM_LIST_COMPLETED = 4;
	static final int MSG_PICK_FROM_PHONEBOOK_COMPLETED = 6;
	static final int MSG_PICK_FROM_MUSIC_LIBRARY_COMPLETED = 7;
	static final int MSG_RECOGNIZE_DIGITS_COMPLETED = 8;
	static final int MSG_RECOGNIZE_PHONE_NUMBER_COMPLETED = 9;
	static final int MSG_WAKE_UP_MODE_COMPLETED = 11;
	static final int MSG_ABORT_COMPLETED = 10;
	static final int MSG_NEXT_STEP = 12;
	static final int MSG_ABORT = 13;
    static final int MSG_RECOG_COMPLETED = 14;
	
	private static final String TAG = "VsapiClient";
	
	/**
	 * Request kinds stored in CallArgs.func. nextStep switches on them once the state reaches
	 * READY, and again while WORKING for prompt and pick-list requests.
	 */
	private static final int FUNC_PLAY_PROMPT = 1;
	private static final int FUNC_START_RECOG_DATA_CAPTURE = 2;
	private static final int FUNC_STOP_RECOG_DATA_CAPTURE = 3;	
	private static final int FUNC_VALIDATE_PICK_LIST = 4;
	private static final int FUNC_PICK_FROM_LIST = 5;
	private static final int FUNC_PICK_FROM_PHONEBOOK = 6;
	private static final int FUNC_PICK_FROM_MUSIC_LIBRARY = 7;
	private static final int FUNC_RECOGNIZE_PHONE_NUMBER = 8;
	private static final int FUNC_RECOGNIZE_DIGITS = 9;
	private static final int FUNC_START_WAKE_UP_MODE = 10;
	private static final int FUNC_TEST_WAKEUP_PHRASE = 11;
	private static final int FUNC_PICK_FROM_WAKEUP_COMMAND = 12;
	
	/**
	 * Lifecycle states held in mState. The field starts at 0, STATE_DISCONNECTED, and nextStep
	 * walks it through CONNECTED, ACTIVATING and READY before a request runs. WORKING lasts while
	 * a request is in progress, ABORTING lasts until an abort is confirmed, and CLOSED is set by
	 * close.
	 */
	private static final int STATE_CLOSED = -1;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_ACTIVATING = 3;
    private static final int STATE_READY = 4;
    private static final int STATE_WORKING = 5;
    private static final int STATE_ABORTING = 6;

    /**
     * Status put in msg.arg1 of MSG_RECOG_COMPLETED when a recognition result, rather than a
     * timeout, is delivered.
     */
    private static final int NGF_SEARCH_RESULT_OK = 0;
    /**
     * Capability level read from the speech package's manifest meta-data, where 0 means it could
     * not be read. initializeVsapi and finalizeVsapi skip the service calls whose level
     * requirement it does not meet.
     */
    private int mINGFServiceApiLevel = 0;
    
    private final Context mContext;
    private final Handler mHandler;
    /**
     * Client listener. It is read on the handler thread and, for ASR status 6, in the search stub,
     * so every access holds mObject.
     */
    private VsapiCallback mCallback;
    private int mState;
    /**
     * Set by MSG_ABORT and cleared when the abort finishes. While it is true, nextStep only runs
     * nextAbortStep, and a second MSG_ABORT is ignored.
     */
    private boolean mAbort;
    /**
     * Index into the pending promptList. It is raised on each TTS completion and reset to 0 when a
     * prompt or recognition request finishes.
     */
    private int mCurrentPrompt;
    private String mLanguage;
    /**
     * Holds the one request that is in progress or waiting to start. A new request replaces
     * whatever is stored here. It is set to null when the request finishes, is aborted, or a
     * remote call fails.
     */
    private CallArgs mPendingCallArgs;
    /**
     * Service proxy. It is null before the connection, after disconnection, after a
     * RemoteException and after close, and each call on it in this class checks for null first.
     */
    INGFService mVsapi = null;
    /**
     * Lock that guards only mCallback.
     */
    private Object mObject = new Object();
    private boolean mStopRecordingOnIncomingCall = true;

    /**
     * Receives text-to-speech state from the service and forwards completions to the handler as
     * messages instead of touching state directly.
     */
    private class SpeechCompletedCallback extends ISpeechRespStateCallback.Stub {
        @Override
        public void onTTSStatusNotification(int TTSStatus) {
            Log.d(TAG, "onTTSStatusNotification:" + TTSStatus);

            // Only status 0 is acted on; other TTS statuses are just logged. The message posted
            // depends on the pending request: pick-list prompts advance through
            // MSG_PICK_FROM_LIST_COMPLETED, and anything else goes through MSG_PROMPT_COMPLETED,
            // including the case where no request is pending.
            if (TTSStatus == 0) {
                if (mPendingCallArgs != null &&
                        mPendingCallArgs.func == FUNC_PICK_FROM_LIST) {
                    Log.d(TAG, "onTTSStatusNotification MSG_PICK_FROM_LIST_COMPLETED");
                    Message msg = obtainMsg(MSG_PICK_FROM_LIST_COMPLETED);
                    msg.arg1 = TTSStatus;
                    sendMsg(msg);
                }else{
                    Log.d(TAG, "onTTSStatusNotification MSG_PROMPT_COMPLETED");
                    Message msg = obtainMsg(MSG_PROMPT_COMPLETED);
                    msg.arg1 = TTSStatus;
                    sendMsg(msg);
                }
            }
        }

        @Override
        public void onTTSAudioStreamTypeChanged(int streamType) {
            Log.d(TAG, "onTTSAudioStreamTypeChanged:" + streamType);
        }
    }
    /**
     * One stub instance is kept so that finalizeVsapi unregisters the same object that
     * initializeVsapi registered.
     */
    SpeechCompletedCallback onSpeechResp =  new SpeechCompletedCallback();

    /**
     * Receives recognition engine status and search results from the service.
     */
    private class SearchCompletedCallback extends INGFSearchResultCallback.Stub {
        @Override
        public void onEngineStatusNotification(int status) {
            Log.d(TAG, "onEngineStatusNotification: status = " + status);
        }

        @Override
        public void onAsrStatusNotification(int status) {
            Log.d(TAG, "onAsrStatusNotification: status = " + status);
            // Status 6 calls the client directly on the binder thread. Status 4 and 2 change state,
            // so, like the TTS callback, they are handed to the handler thread.
            switch (status) {
                case 6:         //ASR_STATUS_MSG_NO_SPEECH, interrupted
                    // The client is called here without going through mHandler, so onInterrupted
                    // arrives on the delivering thread and mState is left unchanged.
                    synchronized (mObject) {
                        if (mCallback != null) {
                            Log.d(TAG, "No speech, interrupt");
                            mCallback.onInterrupted();
                        }
                    }
                    break;
                // Routed to the same routine as a TTS completion after an abort, which acts only
                // when mAbort is set and the state is ABORTING.
                case 4:
                    mHandler.post(new Runnable() {
                        public void run() {
                            handleCompleteCallbackWhenAbort();
                        }
                    });
                    break;
                case 2:
                    mHandler.post(new Runnable() {
                        public void run() {
                            // Ends a pick-list or wake-up request without calling the client: the
                            // pending request is dropped and the state goes back to READY, so the
                            // next request can start.
                            if (mState == STATE_WORKING) {
                                Log.d(TAG, "State is working");
                                if (mPendingCallArgs != null
                                        && (mPendingCallArgs.func == FUNC_PICK_FROM_LIST
                                        || mPendingCallArgs.func == FUNC_PICK_FROM_WAKEUP_COMMAND))
                                {
                                    mPendingCallArgs = null;
                                    mState = STATE_READY;
                                    Log.d(TAG, "State is ready");
                                }
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public void onSearchCompleted(int resultStatus, SearchResult mResult) {
            int[] actions = mResult.getAction();
            int[] confidence = mResult.getConfidence();
            String[] data = mResult.getData();
            Log.d(TAG, "onSearchCompleted:" + resultStatus);

            // Status 3 and 8 (timeout) are delivered. The loop and confidence[0] assume that actions
            // and confidence have at least as many entries as data, and at least one. The first
            // confidence stands for the whole result, which is always reported with
            // NGF_SEARCH_RESULT_OK.
            if (resultStatus == 8) {
                // A timeout reaches the client as onPickFromListCompleted with ERROR_TIMED_OUT and
                // a null result, because msg.obj is left unset.
                Message msg = obtainMsg(MSG_RECOG_COMPLETED);
                msg.arg1 = VsapiConst.ERROR_TIMED_OUT;
                sendMsg(msg);
            } else if (resultStatus == 3) {
                if (data != null && actions != null && confidence != null) {
                    int num = data.length;
                    Log.d(TAG, "SEARCH_RESULT_PICKLISK " + num);
                    for(int index = 0; index < num; index++) {
                        Log.d(TAG, "SEARCH_RESULT_PICKLISK action " + actions[index]
                                + " Data " + data[index] + " Confidence" + confidence[index]);
                    }
                    // All recognized strings go into one RecogResult. For example, data {"call",
                    // "cancel"} with confidence {70, 40} yields a result built from both strings
                    // and confidence 70.
                    RecogResult recogResult = new RecogResult(data, confidence[0]);
                    Message msg = obtainMsg(MSG_RECOG_COMPLETED);
                    msg.arg1 = NGF_SEARCH_RESULT_OK;
                    msg.obj = recogResult;
                    sendMsg(msg);
                }else{
                    Log.d(TAG, "SEARCH_RESULT_PICKLISK ary is null");
                }
            }
        }
    }
    /**
     * Kept for the same reason as onSpeechResp: registration and unregistration must use the same
     * stub.
     */
    SearchCompletedCallback onSearchCompleted =  new SearchCompletedCallback();

    /**
     * Tracks the bound service. The proxy becomes available only when the system calls
     * onServiceConnected, which happens some time after the constructor returns.
     */
    private ServiceConnection mVRServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service != null) {
                Log.d(TAG, "NGFService connected");
                mVsapi = INGFService.Stub.asInterface(service);
            }
            else
                Log.e(TAG, "VRService service is null");
        }

        // Clearing the proxy makes later service calls log a warning instead of being sent; mState
        // is not reset here.
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "VRService service disconnected");
            mVsapi = null;
        }

    };

	public VsapiClient(Context context) {

        {
            // The API level is read before binding, so initializeVsapi knows which optional calls
            // the installed service supports.
            mINGFServiceApiLevel = getINGFServiceApiLevel(context);
            Log.d(TAG, "INGFService API Level = " + mINGFServiceApiLevel);
        }
        mContext = context;

        // The Handler binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, and all message handling happens on that thread.
        mHandler = new Handler(this);

        mLanguage = ":default";

        // In car UI mode the service is also started, not only bound, so it stays running apart
        // from this binding. A failure to start it is logged and ignored.
        UiModeManager uiModeMgr = (UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE);
        if(uiModeMgr != null) {
            int uiMode = uiModeMgr.getCurrentModeType();
            if (uiMode == Configuration.UI_MODE_TYPE_CAR) {
                try {
                    Log.d(TAG, "startSpeakService");
                    Intent serviceIntent = new Intent("com.htc.HTCSpeaker.NGFService");
                    serviceIntent.setPackage("com.htc.HTCSpeaker");
                    mContext.startService(serviceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "uiMode = " + uiMode);
        }

        // Binding with BIND_AUTO_CREATE creates the service if needed. The result arrives later
        // through mVRServiceConnection; the isBindedByHFM extra travels with the bind request.
        Intent serviceIntent = new Intent("com.htc.HTCSpeaker.NGFService");
        serviceIntent.setPackage("com.htc.HTCSpeaker");
        serviceIntent.putExtra("isBindedByHFM", true);
        mContext.bindService(serviceIntent,mVRServiceConnection, mContext.BIND_AUTO_CREATE);
	}

    /**
     * Reads an integer from the speech package's application meta-data. A missing package, a null
     * meta-data bundle (the NullPointerException path), an absent key (getInt gives 0) or a
     * non-positive value all yield 0. For example, -3 becomes 0, while 2 is returned unchanged.
     */
    private int getINGFServiceApiLevel(Context context) {
        final String key = "com.htc.HTCSpeaker.INGFServiceApiLevel";
        int val = 0; // error
        Log.d(TAG, "getINGFServiceApiLevel: +++");

        try {
            ApplicationInfo info;
            info = context.getPackageManager().getApplicationInfo("com.htc.HTCSpeaker",
                    PackageManager.GET_META_DATA);
            val = info.metaData.getInt(key);

            if (val == 0) {
                val = 0; // error
                Log.e(TAG, "Failed to load meta-data from Manifest");
            }
            else if (val < 0) {
                val = 0; // error
                Log.e(TAG, "Failed to load meta-data");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        Log.d(TAG, "getINGFServiceApiLevel: level = " + val);
        return val;
    }

	/**
	 * Sets the callback object that will receive callbacks for the status of commands.
	 * @param callback the object that will be called back. 
	 */
	public void setCallback(VsapiCallback callback){
        // Locked because the stubs may read mCallback from another thread at the same moment.
        synchronized (mObject) {
            Log.d(TAG, "setCallback");
            mCallback = callback;
        }
	}
	
	/**
	 * Sets the language for the speech engine.
	 * @param language specifies the language to use.
	 */
	public void setLanguage(String language) {
		mLanguage = language;
	}

    public String getLanguage() {
        return mLanguage;
    }

    public void close(){
        // Finalizes the service session and unbinds before marking the client closed. Afterwards
        // handleMessage ignores every message, and the request methods throw
        // IllegalStateException.
        Log.d(TAG, "close:");

        if(mVRServiceConnection != null) {
            try{
                finalizeVsapi();
                // unbindService throws IllegalArgumentException when the connection is not bound,
                // for example on a second close; that exception is caught and logged.
                mContext.unbindService(mVRServiceConnection);
            }  catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (mState != STATE_CLOSED) {
			if (mVsapi != null) {
				mVsapi = null;
			}

            mState = STATE_CLOSED;
        }
    }

    /**
	 * Enables or disables playing notification sounds.
	 */
	public void setNotificationSoundEnabled(boolean enabled) {
		// Forwarded straight to the service. Before the connection is up the setting is dropped
		// with a warning, and a RemoteException is only logged.
		if (mVsapi != null) {
			try {
                mVsapi.setEnableNotificationSound(enabled);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "setNotificationSoundEnabled fail. Vsapi is null");
		}
	}

	/**
	 * Same pattern as setNotificationSoundEnabled: forwarded when connected, otherwise dropped
	 * with a warning.
	 */
	public void setDefaultRetryEnabled(boolean enabled) {
		if (mVsapi != null) {
			try {
				mVsapi.setDefaultRetryEnabled(enabled);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "setDefaultRetryEnabled fail. Vsapi is null");
		}
	}

    /**
    * Sets the confidence level for speech decoding.
    * @param level Sets the confidence level for the decoding.
    */
    public void setConfidenceLevel(int level) {
        if (mVsapi != null) {
            try {
                mVsapi.setConfidenceLevel(level);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "setConfidenceLevel fail. Vsapi is null");
        }
    }

    /**
    * Aborts Voice Services API
    */
    public void abort(){
        // Queued like the other requests, so the abort runs on the handler thread after any
        // MSG_NEXT_STEP that is already posted. It is not checked against the closed state, but a
        // closed client ignores the message.
        sendMsg(obtainMsg(MSG_ABORT));
    }
    
    /**
     * play audio prompts 
     * @param promptList the prompts to play
     */
    public void playPrompt(PromptRequest[] promptList){
        // Throws in the caller's thread if the client is closed or no callback is set.
        checkNotClosed();
        // Replaces any pending request. The work itself starts when the handler processes
        // MSG_NEXT_STEP.
        mPendingCallArgs = CallArgs.obtain(FUNC_PLAY_PROMPT);
        mPendingCallArgs.promptList = promptList;
        sendMsg(obtainMsg(MSG_NEXT_STEP));
    }

    /**
     * play prompt and pick from list.
     * @param prompt the prompt to play
     * @param phrases contains the phrases for the recognizer to recognize
     * @param timeout specifies the timeout for the speech recognition session.
     */
    public void pickFromList(PromptRequest prompt, String[] phrases, int timeout){
        pickFromList(new PromptRequest[] { prompt }, phrases, timeout);
    }
    
    /**
     * play prompts and pick from list.
     * @param promptList the prompts to play
     * @param phrases contains the phrases for the recognizer to recognize
     * @param timeout specifies the timeout for the speech recognition session.
     */
    public void pickFromList(PromptRequest[] promptList, String[] phrases, int timeout){
        checkNotClosed();
        // A single prompt gets an empty TTS prompt put in front of it, so [ask] becomes [empty,
        // ask]. The first prompt is always played with playPrompt and only the last one is handed
        // to the recognizer, so a one-entry list would never reach recognition.
        if(promptList.length == 1){
        	promptList= new PromptRequest[]{PromptRequest.newFromTts(""),promptList[0]};
        }
        mPendingCallArgs = CallArgs.obtain(FUNC_PICK_FROM_LIST);
        mPendingCallArgs.promptList = promptList;
        mPendingCallArgs.pickList = phrases;
        mPendingCallArgs.timeout = timeout;
        sendMsg(obtainMsg(MSG_NEXT_STEP));
    }

    /**
     * Enters a state to recognize any entry in a list of phrases.
     * @param phrases is the list of phrases to recognize.
     */
    public void pickFromWakeupCommand(String[] phrases){
        checkNotClosed();
        // Sent to the service once nextStep finds the state READY.
        mPendingCallArgs = CallArgs.obtain(FUNC_PICK_FROM_WAKEUP_COMMAND);
        mPendingCallArgs.pickList = phrases;
        sendMsg(obtainMsg(MSG_NEXT_STEP));
    }
    
    /**
     * Requests a test of the wake up phrase.
     * @param wakeupPhrase the phrase to test against.
     */
    public void testWakeUpPhrase(String wakeupPhrase){
        checkNotClosed();
        mPendingCallArgs = CallArgs.obtain(FUNC_TEST_WAKEUP_PHRASE);
        mPendingCallArgs.wakeUpPhrase = wakeupPhrase;
        sendMsg(obtainMsg(MSG_NEXT_STEP));
    }
    
    /**
     * Gets the audio power of the current recording.
     * @return always 0, audio power is not available.
     */
    public float getAudioPower(){
    	return 0.0f;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        Log.d(TAG, "handleMessage: mState=" + stateToString(mState) + ", what=" + messageToString(msg.what) + " " + msg.arg1);
        
        // After close every message is swallowed, including completions that are still arriving
        // from the service.
        if (mState == STATE_CLOSED) {
            return result;
        }
        
        switch (msg.what) {
		case MSG_NEXT_STEP:
	        nextStep();
	        break;
	        
		case MSG_PROMPT_COMPLETED:
	        // No pending request means an abort has already cleared it, so this completion may be
	        // the one that the abort is waiting for.
	        if (mPendingCallArgs == null) {
                handleCompleteCallbackWhenAbort();
                break;
	        }else{
	            // Counts finished prompts. With three prompts, the first two completions raise the
	            // count to 1 and 2, and each time nextStep plays the next prompt. The third
	            // completion raises it to 3, which reaches the length, so the client gets
	            // onPlayPromptCompleted and the request ends.
	            mCurrentPrompt++;
	            if (mCurrentPrompt >= mPendingCallArgs.promptList.length) {
	            	Log.d(TAG, "handleMessage: onPlayPromptCompleted");

                    synchronized (mObject) {
                        if (mCallback != null) {
                            mCallback.onPlayPromptCompleted(msg.arg1);
                        }
                    }
	                mCurrentPrompt = 0;
                    mPendingCallArgs = null;
	                if (mState == STATE_WORKING) {
                        mState = STATE_READY;
                    }
	            } else {
                    nextStep();
	            }
	        }
            break;

		case MSG_PICK_FROM_LIST_COMPLETED:
	        if (mPendingCallArgs == null) {
	            Log.d(TAG, "mPendingCallArgs is null");
                handleCompleteCallbackWhenAbort();
                break;
	        }else{
	            // Example with two prompts: the empty lead prompt completes and the count becomes
	            // 1, which equals length-1, so nextStep starts recognition with the last prompt.
	            // The next completion makes the count 2 and nextStep only waits. A third
	            // completion (count 3) is ignored. The request ends through MSG_RECOG_COMPLETED or
	            // ASR status 2.
	            mCurrentPrompt++;
	            Log.d(TAG, "mCurrentPrompt:" + mCurrentPrompt + " mPendingCallArgs.promptList.length " + mPendingCallArgs.promptList.length);
	            if (mCurrentPrompt < mPendingCallArgs.promptList.length + 1) {
                    nextStep();
	            }
	        }
            break;
            
		case MSG_RECORDER_EVENT:
            synchronized (mObject) {
                if (mCallback != null) {
                    mCallback.onRecorderEvent(msg.arg1);
                }
            }
            break;
            
		case MSG_RECOG_COMPLETED:
            // Every recognition result, including a timeout, is reported as a pick-from-list
            // completion whatever the pending request was, and the request state is then reset.
            Log.d(TAG, "handleMessage: MSG_RECOG_COMPLETED");
            synchronized (mObject) {
                if (mCallback != null) {
                	Log.d(TAG, "mCallback.onPickFromListCompleted");
                    mCallback.onPickFromListCompleted(msg.arg1, (RecogResult)msg.obj);
                }
            }
            mCurrentPrompt = 0;
            mPendingCallArgs = null;
            if (mState == STATE_WORKING) {
                mState = STATE_READY;
            }
            break;
            
		case MSG_PICK_FROM_MUSIC_LIBRARY_COMPLETED:
            // Like the cases below, this returns to READY before notifying the client and then
            // calls nextStep, so a request that is still pending can start.
            if (mState == STATE_WORKING) {
                mState = STATE_READY;
            }
            synchronized (mObject) {
                if (mCallback != null) {
                    // msg.obj must be null or hold at least four results; they are passed in order
                    // as the four callback arguments.
                    RecogResult[] retValList = (RecogResult[])msg.obj;
                    if(retValList!=null){
                    	mCallback.onPickFromMusicLibraryCompleted(msg.arg1, retValList[0], retValList[1], retValList[2], retValList[3]);
                    }else{
                    	mCallback.onPickFromMusicLibraryCompleted(msg.arg1, null,null,null,null);
                    }
                }
            }
            nextStep();
            break;
            
		case MSG_PICK_FROM_PHONEBOOK_COMPLETED:   
            if (mState == STATE_WORKING) {
                mState = STATE_READY;
            }
            synchronized (mObject) {
                if (mCallback != null) {
                    mCallback.onPickFromPhonebookCompleted(msg.arg1, (RecogResult)msg.obj);
                }
            }
            nextStep();
            break;
            
		case MSG_WAKE_UP_MODE_COMPLETED:
            if (mState == STATE_WORKING) {
                mState = STATE_READY;
            }
            synchronized (mObject) {
                if (mCallback != null) {
                    mCallback.onWakeUpModeCompleted(msg.arg1, (RecogResult)msg.obj);
                }
            }
            nextStep();
            break;
            
		case MSG_RECOG_DATA_CAPTURE_COMPLETED:
            if (mState == STATE_WORKING) {
                mState = STATE_READY;
            }
            synchronized (mObject) {
                if (mCallback != null) {
                    mCallback.onRecogDataCaptureCompleted(msg.arg1, (byte[])msg.obj);
                }
            }
            nextStep();
            break;
            
		case MSG_RECOGNIZE_PHONE_NUMBER_COMPLETED:
            if (mState == STATE_WORKING) {
                mState = STATE_READY;
            }
            synchronized (mObject) {
                if (mCallback != null) {
                    mCallback.onRecognizePhoneNumberCompleted(msg.arg1, (RecogResult)msg.obj);
                }
            }
            nextStep();
            break;
            
		case MSG_RECOGNIZE_DIGITS_COMPLETED:
            if (mState == STATE_WORKING) {
                mState = STATE_READY;
            }
            synchronized (mObject) {
                if (mCallback != null) {
                    mCallback.onRecognizeDigitsCompleted(msg.arg1, (RecogResult)msg.obj);
                }
            }
            nextStep();
            break;
            
		case MSG_ABORT_COMPLETED:
            // Acts only while ABORTING; an abort completion that arrives in any other state is
            // ignored.
            if (mState == STATE_ABORTING) {
                mState = STATE_READY;
                synchronized (mObject) {
                    if (mCallback != null) {
                        mCallback.onAbortCompleted();
                    }
                }
                mAbort = false;
                nextStep();
            }
            break;
            
		case MSG_SESSION_EVENT:
            switch (msg.arg1) {
				// A session error is thrown as a RuntimeException on the handler thread and is not
				// caught in this class.
				case -2:        // session errors
				case -1:
                    throw new RuntimeException("Session Error");
				case 1:         // session opened
                    // Session opened completes activation; in any other state it is ignored.
                    if (mState == STATE_ACTIVATING) {
                        mState = STATE_READY;
                        nextStep();
                    }
                    break;

                case 2:         // session closed
					// Session closed drops the state back to CONNECTED, so the next nextStep
					// reactivates before it runs a request. A request that was in progress is
					// reported as interrupted.
					int oldState = mState;
					mState = STATE_CONNECTED;

                    if (oldState == STATE_WORKING) {
                        synchronized (mObject) {
                            if (mCallback != null) {
                                mCallback.onInterrupted();
                            }
                        }
                    }

                    nextStep();
                    break;
            }
            break;
            
		case MSG_ABORT:
            // A repeated abort while one is already in progress is ignored.
            if (!mAbort) {
                mAbort = true;
                nextStep();
            }
            break;
            
		default:
            result = false;
            break;
        }
        return result;
    }

    private void handleCompleteCallbackWhenAbort() {
        // Finishes an abort that the service confirmed through ASR status 4 or through a TTS
        // completion with no pending request. Unless mAbort is set and the state is ABORTING, it
        // does nothing.
        if (mAbort && mState == STATE_ABORTING) {
            synchronized (mObject) {
                if (mCallback != null) {
                    mCallback.onAbortCompleted();
                }
            }
            mState = STATE_READY;
            mAbort = false;
        }
    }

    private void nextStep(){
        // Advances the pending request by one step according to mState; it is called on
        // MSG_NEXT_STEP and after completions. With no abort requested and no request pending, it
        // does nothing.
        Log.d(TAG, "entering nextStep:");
        if (mAbort) {
            nextAbortStep();
        } else if (mPendingCallArgs != null) {
            try {
                Log.d(TAG, "nextStep: mState="+stateToString(mState));
                switch(mState) {
					case STATE_DISCONNECTED:
                        // The connection states are passed through with posted MSG_NEXT_STEP
                        // messages. A request issued in DISCONNECTED therefore reaches READY after
                        // two handler round trips, and the service binding is not checked on the
                        // way.
                        mState = STATE_CONNECTING;
                        mState = STATE_CONNECTED;
                        sendMsg(obtainMsg(MSG_NEXT_STEP));
						break;
					case STATE_CONNECTING:
						break;
					case STATE_CONNECTED:
                        mState = STATE_ACTIVATING;
                        sendMsg(obtainMsg(MSG_NEXT_STEP));
                        break;
					case STATE_ACTIVATING:
                        mState = STATE_READY;
                        nextStep();
                        break;
					case STATE_READY:
                        switch(mPendingCallArgs.func) {
							case FUNC_PLAY_PROMPT:
                                Log.d(TAG, "nextStep: playPrompt 0");

                                // Starts with prompt 0; the remaining prompts are started one at a
                                // time from the WORKING branch after each MSG_PROMPT_COMPLETED.
                                mCurrentPrompt = 0;
                                if(mVsapi != null) {
                                    mVsapi.playPrompt(mPendingCallArgs.promptList[mCurrentPrompt]);
                                } else {
                                    Log.w(TAG, "mVsapi is null");
                                }
                                
                                // the pending call stays set until all prompts are played
                                mState = STATE_WORKING;
                                return;

							case FUNC_START_RECOG_DATA_CAPTURE:             
                                Log.d(TAG, "FUNC_START_RECOG_DATA_CAPTURE no implement");
                                break;

							case FUNC_STOP_RECOG_DATA_CAPTURE:              
                                Log.d(TAG, "FUNC_STOP_RECOG_DATA_CAPTURE no implement");
                                break;

							case FUNC_VALIDATE_PICK_LIST:
                                break;

							case FUNC_PICK_FROM_LIST:
                                    Log.d(TAG, "FUNC_PICK_FROM_LIST: + playPrompt111");
                                    // Plays only the first prompt, which may be the empty lead
                                    // prompt. Returning keeps the request pending, so TTS
                                    // completions route to MSG_PICK_FROM_LIST_COMPLETED and the
                                    // later steps run in the WORKING branch.
                                    mCurrentPrompt = 0;
                                    if(mVsapi != null) {
                                        mVsapi.playPrompt(mPendingCallArgs.promptList[mCurrentPrompt]);
                                    } else {
                                        Log.w(TAG, "mVsapi is null");
                                    }
                                mState = STATE_WORKING;
                                return;

							case FUNC_PICK_FROM_PHONEBOOK:
                                Log.d(TAG, "FUNC_PICK_FROM_PHONEBOOK no implement");
                                break;

							case FUNC_PICK_FROM_MUSIC_LIBRARY:
                                Log.d(TAG, "FUNC_PICK_FROM_MUSIC_LIBRARY no implement");
                                break;

							case FUNC_RECOGNIZE_PHONE_NUMBER:
                                Log.d(TAG, "FUNC_RECOGNIZE_PHONE_NUMBER no implement");
                                break;

							case FUNC_RECOGNIZE_DIGITS:
                                Log.d(TAG, "FUNC_RECOGNIZE_DIGITS no implement");
                                break;

							case FUNC_START_WAKE_UP_MODE:
                                Log.d(TAG, "nextStep: calling startWakeUpMode");
                                Log.d(TAG, "FUNC_START_WAKE_UP_MODE no implement");
                                break;

							case FUNC_TEST_WAKEUP_PHRASE:
                                Log.d(TAG, "FUNC_TEST_WAKEUP_PHRASE no implement");
                                return;

							case FUNC_PICK_FROM_WAKEUP_COMMAND:
                                Log.d(TAG, "FUNC_PICK_FROM_WAKEUP_COMMAND:");
                                // Asks the service to listen for the given phrases; the shared
                                // tail below then clears the pending request.
                                if(mVsapi != null) {
                                    mVsapi.pickFromWakeupCommand(mPendingCallArgs.pickList);
                                } else {
                                    Log.w(TAG, "mVsapi is null");
                                }
                                mState = STATE_WORKING;

                                break;

							default:
                                Log.d(TAG, "nextStep: unkown func");    
                                break;
                        }
                        // Shared tail for requests that break out of the switch: the state becomes
                        // WORKING and the pending request is dropped.
                        mState = STATE_WORKING;
                        Log.d(TAG, "nextStep: mPendingCallArgs=null");
                        mPendingCallArgs = null;
                        break;
					case STATE_WORKING:
                        if (mPendingCallArgs != null) {
                            switch (mPendingCallArgs.func) {
								case FUNC_PICK_FROM_LIST:
                                    Log.d(TAG, "FUNC_PICK_FROM_LIST: pickFromList " + mCurrentPrompt);
                                    if(mVsapi != null) {
                                        // Prompts before the last are played one at a time. The
                                        // last prompt is handed to the service together with the
                                        // phrase list and timeout. Once the count passes the last
                                        // index, only the ASR result is awaited.
                                        if (mCurrentPrompt < mPendingCallArgs.promptList.length-1) {
                                            Log.d(TAG, "FUNC_PICK_FROM_LIST playPrompt " + mCurrentPrompt + " " + mPendingCallArgs.promptList[mCurrentPrompt].getText());
                                            mVsapi.playPrompt(mPendingCallArgs.promptList[mCurrentPrompt]);
                                        }else if (mCurrentPrompt == mPendingCallArgs.promptList.length-1){
                                            Log.d(TAG, "FUNC_PICK_FROM_LIST: pickFromListbyPromptOutSide " + mCurrentPrompt);
                                            mVsapi.pickFromListbyPromptOutSide(mPendingCallArgs.promptList[mCurrentPrompt], mPendingCallArgs.pickList, mPendingCallArgs.timeout);
                                        }else{
                                            Log.d(TAG, "Wait for ASR stop");
                                        }
                                    } else {
                                        Log.w(TAG, "mVsapi is null");
                                    }
                                    break;
								case FUNC_PLAY_PROMPT:
                                    Log.d(TAG, "FUNC_PLAY_PROMPT: playPrompt " + mCurrentPrompt);
                                    // When the count reaches the list length no prompt is left, so
                                    // the request is dropped and the state returns to READY
                                    // without calling the client.
                                    if (mCurrentPrompt < mPendingCallArgs.promptList.length) {
                                        if(mVsapi != null) {
                                            mVsapi.playPrompt(mPendingCallArgs.promptList[mCurrentPrompt]);
                                        } else {
                                            Log.w(TAG, "mVsapi is null");
                                        }
                                    } else {
                                        mPendingCallArgs = null;
                                        mState = STATE_READY;
                                    }
                                    break;
                            }
                        }
                }
            } catch (RemoteException e) {
                // Any failed remote call resets the client to DISCONNECTED.
                handleRemoteException(e);
            }            
        }
    }
    
    private void nextAbortStep() {
        // Carries out an abort according to the state. In DISCONNECTED, CONNECTED and READY it
        // completes at once. In WORKING it enters ABORTING and asks the service to stop, leaving
        // mAbort set until a completion arrives. In the remaining states it does nothing, so
        // mAbort stays set and nextStep keeps running only this method.
        Log.d(TAG, "entering nextAbortStep: mState=" + stateToString(mState));
        switch (mState) {
			case STATE_DISCONNECTED:           // Drop through
			case STATE_CONNECTED:
			case STATE_READY:
                synchronized (mObject) {
                    if (mCallback != null) {
                        mCallback.onAbortCompleted();
                    }
                }
                mAbort = false;
                mPendingCallArgs = null;
                break;
                
			case STATE_WORKING:
                try {
                    // The request is dropped before the service is called, so TTS completions that
                    // still arrive find no pending request and go to
                    // handleCompleteCallbackWhenAbort.
                    mPendingCallArgs = null;
                    Log.d(TAG, "entering nextAbortStep: aborting...");
                    mState = STATE_ABORTING;
                    if(mVsapi != null) {
                        mVsapi.abort();
                    } else {
                        Log.w(TAG, "mVsapi is null");
                    }
                } catch (RemoteException e) {
                    handleRemoteException(e);
                }
                break;
		}
	}
    
    private void handleRemoteException(RemoteException e) {
        // Treats the service as lost: the proxy is dropped, request and abort state is cleared,
        // and a request that was working is reported through onInterrupted. Later requests go
        // through the connection steps again but find no proxy until onServiceConnected sets it.
        if (mState != STATE_CLOSED) {
            int oldState = mState;
            mState = STATE_DISCONNECTED;
            mVsapi = null;
            mAbort = false;
            mPendingCallArgs = null;

            if (oldState == STATE_WORKING) {
                synchronized (mObject) {
                    if (mCallback != null) {
                        mCallback.onInterrupted();
                    }
                }
            }
        }
	}

	private void checkNotClosed() {
        // Precondition check for the request methods that start work; abort does not call it.
        if (mState == STATE_CLOSED) {
            throw new IllegalStateException("Object is closed.");
        }
        synchronized (mObject) {
            if(mCallback == null) {
                throw new IllegalStateException("Callback is not set.");
            }
        }
    }
	
	/**
	 * Argument bundle for one request. Which fields matter depends on func, and the rest stay at
	 * their defaults.
	 */
	private static class CallArgs {
        /**
         * Function to be called
         */
		public int func;
		
		/**
		 * Phrases for the pick functions
		 */
		public String[] pickList;
		
		/**
		 * Prompt to be played in the function
		 */
		public PromptRequest[] promptList;
		
		/**
		 * Timeout value
		 */
		public int timeout;
		
		/**
		 * Wake up phrase
		 */
		public String wakeUpPhrase;
		
		public static CallArgs obtain(int func) {
            // Returns a new instance each time, so a replaced request never shares fields with the
            // one that replaces it.
            CallArgs instance = new CallArgs();
            instance.func = func;

            return instance;
		}
	}

    public boolean isNGFServiceconnected() {
        // True once the connection has delivered a proxy that has not since been cleared by
        // disconnection, a RemoteException or close.
        if(mVsapi == null) {
            return false;
        } else {
          return true;
        }
    }

    public boolean initializeVsapi(boolean enableA2dp, boolean enableVersionCheck) {
        // Needs a live connection; without a proxy it returns false and registers nothing. It
        // registers both stubs, without which no completions reach the handler, then applies the
        // optional settings that the API level allows, then initializes the engine. At level 1,
        // the SCO setting is sent and the version-check setting is skipped with an error log.
        boolean bRet = true;

        Log.d(TAG, "initializeVsapi +++");
        if(mVsapi == null) {
            Log.w(TAG, "mVsapi is null");
            return false;
        }

        try {
            mVsapi.regSearchCompletedCallback(onSearchCompleted);
            mVsapi.regSpeechRespStateCallback(onSpeechResp);

            if (mINGFServiceApiLevel >= 1)
                mVsapi.setDefaultBluetoothScoEnabled(enableA2dp);
            else
                Log.e(TAG, "setDefaultBluetoothScoEnabled: API Level should be 1. Level = " + mINGFServiceApiLevel);

            if (mINGFServiceApiLevel >= 2)
                mVsapi.setCheckVersionEnabled(enableVersionCheck);
            else
                Log.e(TAG, "setCheckVersionEnabled: API Level should be 2. Level = " + mINGFServiceApiLevel);
            mVsapi.initalizeEngineOutSide();
        } catch (RemoteException e) {
            bRet = false;
            e.printStackTrace();
        }

        return bRet;
    }

    public boolean finalizeVsapi() {
        // Reverses initializeVsapi: it unregisters the stubs, sets both optional settings back to
        // true where the API level allows, and finalizes the engine. Any exception, not just a
        // RemoteException, makes it return false.
        boolean bRet  = true;

        Log.d(TAG, "finalizeEngine +++");
        if(mVsapi == null) {
            Log.w(TAG, "mVsapi is null");
            return false;
        }

        try {
            mVsapi.unregSearchCompletedCallback(onSearchCompleted);
            mVsapi.unregSpeechRespStateCallback(onSpeechResp);

            if (mINGFServiceApiLevel >= 1)
                mVsapi.setDefaultBluetoothScoEnabled(true);
            else
                Log.e(TAG, "setDefaultBluetoothScoEnabled: API Level should be 1. Level = " + mINGFServiceApiLevel);

            if (mINGFServiceApiLevel >= 2)
                mVsapi.setCheckVersionEnabled(true);
            else
                Log.e(TAG, "setCheckVersionEnabled: API Level should be 2. Level = " + mINGFServiceApiLevel);

            mVsapi.finalizeEngineOutSide();
        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }

    private Message obtainMsg(int what) {
        // Messages come from the Handler's pool and are all dispatched to this class's
        // handleMessage.
        return mHandler.obtainMessage(what);
    }
    
    private void sendMsg(Message msg) {
        mHandler.sendMessage(msg);
    }
    
    public void logState() {
        // Logs the current state and the pending request kind in readable form.
        StringBuilder sb = new StringBuilder(100);
        sb.append("state=").append(stateToString(mState));
        sb.append(", function=").append(functionToString());
        Log.d(TAG, sb.toString());
    }
    
    private String stateToString(int state) {
        // Maps a STATE_ constant to its name for logging; any other value gives UNKNOWN_STATE.
        String str;
        switch(state) {
        case STATE_CLOSED:
            str = "STATE_CLOSED"; 
            break;
        case STATE_CONNECTING:
            str = "STATE_CONNECTING"; 
            break;
        case STATE_CONNECTED:
            str = "STATE_CONNECTED"; 
            break;
        case STATE_DISCONNECTED:
            str = "STATE_DISCONNECTED"; 
            break;
        case STATE_ACTIVATING:
            str = "STATE_ACTIVATING";
            break;
        case STATE_READY:
            str = "STATE_READY"; 
            break;
        case STATE_WORKING:
            str = "STATE_WORKING"; 
            break;
        case STATE_ABORTING:
            str = "STATE_ABORTING";
            break;
        default:
            str = "UNKNOWN_STATE";
            break;
        }
        
        return str;
    }
    
    private String functionToString() {
        // Names the pending request kind for logState, or gives null when no request is pending.
        String str;
        if (mPendingCallArgs == null) {
            str = "null";
        } else {
            switch(mPendingCallArgs.func) {
            case FUNC_PLAY_PROMPT:
                str = "FUNC_PLAY_PROMPT";
                break;
            case FUNC_START_RECOG_DATA_CAPTURE:
                str = "FUNC_START_RECOG_DATA_CAPTURE";
                break;
            case FUNC_STOP_RECOG_DATA_CAPTURE:
                str = "FUNC_STOP_RECOG_DATA_CAPTURE";
                break;
            case FUNC_VALIDATE_PICK_LIST:
                str = "FUNC_VALIDATE_PICK_LIST";
                break;
            case FUNC_PICK_FROM_LIST:
                str = "FUNC_PICK_FROM_LIST";
                break;
            case FUNC_PICK_FROM_PHONEBOOK:
                str = "FUNC_PICK_FROM_PHONEBOOK";
                break;
            case FUNC_PICK_FROM_MUSIC_LIBRARY:
                str = "FUNC_PICK_FROM_MUSIC_LIBRARY";
                break;
            case FUNC_RECOGNIZE_PHONE_NUMBER:
                str = "FUNC_RECOGNIZE_PHONE_NUMBER";
                break;
            case FUNC_RECOGNIZE_DIGITS:
                str = "FUNC_RECOGNIZE_DIGITS";
                break;
            case FUNC_START_WAKE_UP_MODE:
                str = "FUNC_START_WAKE_UP_MODE";
                break;
            case FUNC_TEST_WAKEUP_PHRASE:
                str = "FUNC_TEST_WAKEUP_PHRASE";
                break;
            case FUNC_PICK_FROM_WAKEUP_COMMAND:
                str = "FUNC_PICK_FROM_WAKEUP_COMMAND";
                break;
            default:
                str = "UNKNOWN_FUNCTION";
                break;
            }
        }
        
        return str;
    }
    
    private String messageToString(int what) {
        // Names a message code for the handleMessage log; a code without a case here is logged as
        // UNKNOWN_MESSAGE.
        String str;
        switch(what) {
        case MSG_SESSION_EVENT:
            str = "MSG_SESSION_EVENT";
            break;
        case MSG_RECORDER_EVENT:
            str = "MSG_RECORDER_EVENT";
            break;
        case MSG_PROMPT_COMPLETED:
            str = "MSG_PROMPT_COMPLETED";
            break;
        case MSG_PICK_FROM_LIST_COMPLETED:
            str = "MSG_PICK_FROM_LIST_COMPLETED";
            break;
        case MSG_RECOG_DATA_CAPTURE_COMPLETED:
            str = "MSG_RECOG_DATA_CAPTURE_COMPLETED";
            break;
        case MSG_PICK_FROM_PHONEBOOK_COMPLETED:
            str = "MSG_PICK_FROM_PHONEBOOK_COMPLETED";
            break;
        case MSG_PICK_FROM_MUSIC_LIBRARY_COMPLETED:
            str = "MSG_PICK_FROM_MUSIC_LIBRARY_COMPLETED";
            break;
        case MSG_RECOGNIZE_PHONE_NUMBER_COMPLETED:
            str = "MSG_RECOGNIZE_PHONE_NUMBER_COMPLETED";
            break;
        case MSG_RECOGNIZE_DIGITS_COMPLETED:
            str = "MSG_RECOGNIZE_DIGITS_COMPLETED";
            break;
        case MSG_WAKE_UP_MODE_COMPLETED:
            str = "MSG_WAKE_UP_MODE_COMPLETED";
            break;
        case MSG_ABORT_COMPLETED:
            str = "MSG_ABORT_COMPLETED";
            break;
        case MSG_NEXT_STEP:
            str = "MSG_NEXT_STEP";
            break;
        case MSG_ABORT:
            str = "MSG_ABORT";
            break;
        default:
            str = "UNKNOWN_MESSAGE";
            break;
        }
        
        return str;
    }
    
    /**
     * Completion listener set through setCallback. Calls come on the handler thread, except that
     * onInterrupted is also called directly on the delivering thread for ASR status 6.
     */
    public interface VsapiCallback {
		void onRecorderEvent(int status);
        void onPlayPromptCompleted(int status);
        void onPickFromListCompleted(int status, RecogResult result);
        void onWakeUpModeCompleted(int status, RecogResult result);
        void onPickFromPhonebookCompleted(int status, RecogResult result);
        void onRecogDataCaptureCompleted(int status, byte[] pcmAudioData);
        void onPickFromMusicLibraryCompleted(int status, RecogResult result, RecogResult result2, RecogResult result3, RecogResult result4);
        void onRecognizePhoneNumberCompleted(int status, RecogResult result);
        void onRecognizeDigitsCompleted(int status, RecogResult result);
        void onAbortCompleted();
        void onInterrupted();
    }

}
