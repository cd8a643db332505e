/*
 * Wraps a speech recognition service behind a start/stop API and forwards its events to a
 * VoiceInputCallback. The mode given to the constructor picks the service. In mode 1, when that
 * service is absent, the object in mBaiduEngine is used instead. init must run after construction
 * to build the recognizer and the Bluetooth helper. startReg and stopReg then drive one session at
 * a time, guarded by mIsStart. When a hands-free headset is connected, startReg first opens a SCO
 * audio link, and recognition begins from the Bluetooth callback once the link is up. Each session
 * holds transient audio focus, which is released when it stops, errors or delivers final results.
 */
package com.htc.voiceinput;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;

import com.htc.bluethoothutil.BluetoothUtil;
import com.htc.voiceinput.baidu.BaiduEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceInput {
    static final String TAG = "VoiceInput";
    /**
     * Message code for the delayed stop that onPartialResults posts and mHandler handles.
     */
    final static int MSG_SILENCE_TIMEOUT = 1;
    /**
     * True from a successful startReg until stopReg, onError, onResults or deinit ends the
     * session. While it is false, onReadyForSpeech, onBeginningOfSpeech and onEndOfSpeech return
     * early.
     */
    private boolean mIsStart = false;
    private Context mContext;
    private Locale mLocale;
    private VoiceInputCallback mCallback;

    private SpeechRecognizer mSpeechRecognizer;

    /**
     * Last distinct partial transcript. Each new partial is compared against it to detect that the
     * text stopped changing. onReadyForSpeech resets it to empty.
     */
    private String mPartialResult = "";
    private BluetoothUtil mBluetoothUtil = null;
    /**
     * Last hands-free profile state reported by BluetoothUtilCallback; startReg treats 1 as a
     * connected headset.
     */
    private int mHFPState = 0;
    /**
     * Set only when BluetoothUtil.startSco succeeds. While it is false, stopSco and
     * onScoStatusChanged do nothing.
     */
    private boolean mIsStartSco = false;
    /**
     * SCO restarts allowed after a disconnect. startReg sets it to 0, so a disconnect then goes
     * straight to recognition without the headset.
     */
    private int mScoRetryCount = 0;

    /**
     * Meaningful only in mode 1: whether that mode's recognition service is installed. When false,
     * init falls back to the engine object in mBaiduEngine.
     */
    private boolean mbUseBaiduRS = false;
    private BaiduEngine mBaiduEngine;
    /**
     * Whether focus is currently requested, so setAudioFocus can skip a repeated request or
     * release.
     */
    private boolean mAudioFocueTrigger;
    private AudioManager mAudioMgr;
    /**
     * Focus changes are only logged, so losing focus does not stop a running session.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioChanged = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange:" + focusChange);
        }
    };

    /**
     * One of 0, 1 or 2; selects the service component in init and the intent built in
     * startRecognize.
     */
    private int mRecognitionMode;
    /**
     * Milliseconds an unchanged partial result must persist before listening is stopped.
     */
    final static int SILENCE_TIMEOUT = 4000;

    /**
     * Receives Bluetooth state from BluetoothUtil, which init registers it with.
     */
    class BluetoothUtilCallback implements com.htc.bluethoothutil.BluetoothCallback {
        @Override
        public void onHFPStatusChanged(int state) {
            mHFPState = state;
            Log.d(TAG, "onHFPStatusChanged=" + state);
        }

        @Override
        public void onScoStatusChanged(int state) {
            // SCO events are ignored unless this object itself requested the link.
            if (mIsStartSco) {
                // 2: SCO disconnected, 1: SCO connected
                if (state == 2) {
                    // With retries left, the link is torn down and requested again with a 5000
                    // timeout; otherwise recording starts without the headset.
                    if (mScoRetryCount > 0) {
                        Log.d(TAG, "restartSco stop= " + stopSco() + ", start=" + startSco(5000));
                        mScoRetryCount--;
                    } else {
                        Log.d(TAG, "Skip sco connect, startRecog");
                        startRecognize();
                    }
                } else if (state == 1) {
                    // The link is up, so the caller is told and the recognition that startReg
                    // deferred begins now.
                    Log.d(TAG, "sco Connected");
                    if (mCallback != null) {
                        mCallback.onBTscoConnect(true);
                    }
                    startRecognize();
                }
            }
        }

        @Override
        public void onBTStatusChanged(int status) {
            // Bluetooth on/off is only logged; behaviour depends on the HFP state instead.
            if (status == 1) {
                Log.d(TAG, "BT ON");
            } else {
                Log.d(TAG, "BT OFF");
            }
        }

    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this object, and the silence stop runs there too.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SILENCE_TIMEOUT:
                Log.d(TAG, "Handler: Stop Listening");
                // true lets the recognizer finish and deliver results instead of cancelling.
                stopReg(true);
                break;

            default:
                break;
            }
        }
    };

    /**
     * On any early return, mContext and mCallback stay null, so init later fails with false. Mode
     * 1 is accepted even without its service installed and only records whether it exists. Modes 0
     * and 2 require their service.
     */
    public VoiceInput(Context context, VoiceInputCallback cb, int mode) {

        Log.d(TAG, "VoiceInput: mode = " + mode);

        if (context == null || cb == null) {
            Log.d(TAG, "VoiceInput Error: context or callback is null");
            return;
        }

        // Kept for startSco, which asks it whether SCO is already on.
        mAudioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioMgr == null) {
            Log.d(TAG, "error, audio manager is null");
            return;
        }

        if (mode == 1) {
            mbUseBaiduRS = isRecognitionServiceSupported(context, mode);
            Log.e(TAG, "UseBaiduRS = " + mbUseBaiduRS);
        } else if (isRecognitionServiceSupported(context, mode) == false) {
            Log.e(TAG, "mode is not supported");
            return;
        }
        mContext = context;
        mCallback = cb;
        mAudioFocueTrigger = false;
        mRecognitionMode = mode;
        Log.d(TAG, "Recognition mode = " + mRecognitionMode);
    }

    /**
     * Returns the first candidate, or null when the bundle carries no candidate list or an empty
     * one.
     */
    private String getResult(Bundle results) {
        ArrayList strlist = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (strlist != null && !strlist.isEmpty()) {
            return (String)strlist.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns 0 when recognition can proceed or a link request is pending, otherwise the
     * BluetoothUtil error code. If SCO is already on, recognition starts at once and mIsStartSco
     * stays false, so stopSco will later leave that link alone. Otherwise recognition waits for
     * onScoStatusChanged to report state 1.
     */
    private int startSco(int timeout) {
        int ret;
        Log.d(TAG, "startSco:");
        if (mAudioMgr.isBluetoothScoOn()) {
            ret = 0;
            Log.d(TAG, "sco is alreaddy on");
            startRecognize();
        } else {
            ret = mBluetoothUtil.startSco(timeout);
            if (ret == 0) {
                Log.d(TAG, "start sco success");
                mIsStartSco = true;
                return ret;
            }
        }
        return ret;
    }

    /**
     * Returns 1 without touching Bluetooth when this object did not start the link. On success it
     * clears mIsStartSco and reports the disconnect to the caller.
     */
    private int stopSco() {
        int ret = 1;
        Log.d(TAG, "stopSco:");
        if (!mIsStartSco) {
            Log.e(TAG, "Sco does not start");
            return ret;
        }
        ret = mBluetoothUtil.stopSco();
        if (ret == 0) {
            Log.d(TAG, "stop sco success");
            mIsStartSco = false;
            if (mCallback != null)
                mCallback.onBTscoConnect(false);
        }
        return ret;
    }

    /**
     * For mode 1 with a non-null context this is always true, matching the constructor's fallback
     * to the engine object. Other modes need their service installed.
     */
    public static boolean isRecognizerSupported(Context context, int mode) {
        boolean bSupported = true;

        Log.d(TAG, "isRecognizerSupported +++: mode = " + mode);

        if (context == null) {
            Log.e(TAG, "context is null");
            bSupported = false;
        } else {
            if (mode != 1)
                bSupported = isRecognitionServiceSupported(context, mode);

            Log.d(TAG, "bSupported = " + bSupported);
        }

        return bSupported;
    }

    /**
     * Scans each service answering the RecognitionService action for the single class name tied to
     * the mode. A mode outside 0 to 2 never matches and yields false.
     */
    private static boolean isRecognitionServiceSupported(Context context, int mode) {
        boolean bSupported = false;

        Log.d(TAG, "isRecognitionServiceSupported +++: mode = " + mode);

        if (context == null) {
            Log.e(TAG, "context is null");
            return bSupported;
        }

        Intent intent = new Intent("android.speech.RecognitionService");
        List recognitionList = context.getPackageManager().queryIntentServices(intent, 128);

        int size = recognitionList.size();
        Log.d(TAG, "recognition size = " + size);
        for (int i = 0; i < size; i++) {
            ResolveInfo info = (ResolveInfo) recognitionList.get(i);

            if (mode == 0) {
                if (info.serviceInfo.name.equals("com.google.android.voicesearch.serviceapi.GoogleRecognitionService")) {
                    bSupported = true;
                    break;
                }
            } else if (mode == 1) {
                if (info.serviceInfo.name.equals("com.htc.android.voicedictation.recognitionservice.baiduRecognitionService")) {
                    bSupported = true;
                    break;
                }
            } else if (mode == 2) {
                if (info.serviceInfo.name.equals("com.htc.android.voicedictation.recognitionservice.IflyVoiceDictationService")) {
                    bSupported = true;
                    break;
                }
            }
        }

        Log.d(TAG, "bSupported = " + bSupported);
        return bSupported;
    }

    /**
     * Mode 0 accepts any locale, and unknown modes return false. For example, zh_TW in mode 1 maps
     * to code 1 and is rejected.
     */
    private boolean isLocaleSupported(Context context, int mode, Locale locale) {
        boolean bSupported = true;

        Log.d(TAG, "isLocaleSupported:");

        if (context == null || locale == null) {
            Log.e(TAG, "context is null or locale is null");
            return false;
        }

        String lang = locale.toString();

        switch (mode) {
            case 0:
                break;

            case 1:
            case 2:
                // These engines only accept the zh_CN language code (2)
                if (2 != getLanguageFromLocale(locale))
                    bSupported = false;
                break;

            default:
                bSupported = false;
                Log.w(TAG, "unknown mode");
                break;
        }

        Log.d(TAG, "mode = " + mode + ", language = " + lang + ", bSupported = " + bSupported);

        return bSupported;
    }

    /**
     * Static, so callers can map a locale without an instance. The country is lowercased, so zh_CN
     * and zh_cn both give 2. More examples: en_AU gives language en and country au, hence 31;
     * fr_CA ignores the country and gives 8; an unlisted language such as ko gives 0.
     */
    public static int getLanguageFromLocale(Locale locale) {
        int language;
        String lang = locale.getLanguage();
        String cty = locale.getCountry().toLowerCase();

        Log.d(TAG, String.format("getLanguageFromLocale: language:%s  country:%s", new Object[] {lang, cty }));

        // Maps the locale to the engine's language code; 0 when unknown
        if (lang.equals("zh"))
            if (cty.equals("cn"))
                language = 2;
            else if (cty.equals("hk"))
                language = 3;
            else
                language = 1;
        else if (lang.equals("en")) {
            if (cty.equals("gb"))
                language = 5;
            else if (cty.equals("au"))
                language = 31;
            else
                language = 4;
        } else if (lang.equals("es")) {
            if ((cty.equals("us")) || cty.equals("mx"))
                language = 7;
            else
                language = 33;
        } else if (lang.equals("pt")) {
            if (cty.equals("br"))
                language = 12;
            else
                language = 27;
        } else if (lang.equals("de"))
            language = 6;
        else if (locale.getLanguage().equals("fr"))
            language = 8;
        else if (lang.equals("el"))
            language = 26;
        else if (locale.getLanguage().equals("it"))
            language = 9;
        else if (locale.getLanguage().equals("fi"))
            language = 25;
        else if (locale.getLanguage().equals("ja"))
            language = 17;
        else if (locale.getLanguage().equals("nl"))
            language = 16;
        else if (locale.getLanguage().equals("da"))
            language = 22;
        else if (locale.getLanguage().equals("pl"))
            language = 19;
        else if (locale.getLanguage().equals("ru"))
            language = 11;
        else if (locale.getLanguage().equals("sv"))
            language = 23;
        else if (locale.getLanguage().equals("nb"))
            language = 24;
        else if (locale.getLanguage().equals("tr"))
            language = 21;
        else
            language = 0;

        return language;
    }

    /**
     * Needs a successfully constructed object and fails while a recognizer or engine exists, so it
     * runs once until deinit clears them. Modes 0 and 2, and mode 1 with its service, bind a
     * SpeechRecognizer to a fixed component; mode 1 without it creates the engine object. Returns
     * true whatever BluetoothUtil.init reports.
     */
    public boolean init() {
        Log.d(TAG, "init");

        if (mContext == null || mCallback == null) {
            Log.e(TAG, "error: context or callback is null");
            return false;
        }

        if (mSpeechRecognizer != null || mBaiduEngine != null) {
            Log.e(TAG, "error: SpeechRecognizer or BaiduEngine is already inited");
            return false;
        }

        // Bluetooth tracking starts here, so mHFPState reflects a headset only after init.
        mBluetoothUtil = new BluetoothUtil();
        int ret = mBluetoothUtil.init(mContext, new BluetoothUtilCallback());
        Log.d(TAG, "BTutil ret = " + ret);

        ComponentName compName = null;
        String pName = "";
        String cName = "";

        switch (mRecognitionMode) {
            case 0:
                pName = "com.google.android.googlequicksearchbox";
                cName = "com.google.android.voicesearch.serviceapi.GoogleRecognitionService";
                break;
            case 1:
                if (mbUseBaiduRS) {
                    pName = "com.htc.android.voicedictation";
                    cName = "com.htc.android.voicedictation.recognitionservice.baiduRecognitionService";
                }
                break;
            case 2:
                pName = "com.htc.android.voicedictation";
                cName = "com.htc.android.voicedictation.recognitionservice.IflyVoiceDictationService";
                break;
            default:
                Log.d(TAG, "Unknown mode. " + mRecognitionMode);
                return false;
        }

        // Empty names occur only in mode 1 when its service is missing.
        if (!pName.isEmpty() && !cName.isEmpty()) {
            compName = new ComponentName(pName, cName);

            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext,
                    compName);
            mSpeechRecognizer.setRecognitionListener(new SpeechRecognizerListener());
        } else if (!mbUseBaiduRS) {
            mBaiduEngine = new BaiduEngine(mContext);
            mBaiduEngine.setRecognitionListener(new SpeechRecognizerListener());
        }

        return true;
    }

    /**
     * Clears the callback first so no event reaches the caller during teardown. It then releases
     * Bluetooth, the recognizer or engine, and any open session. If nothing was initialised it
     * returns false, though Bluetooth has already been released.
     */
    public boolean deinit() {

        Log.d(TAG, "deinit");
        mCallback = null;
        if (mBluetoothUtil != null) {
            mBluetoothUtil.deinit();
        }

        if (mSpeechRecognizer == null && mBaiduEngine == null) {
            Log.e(TAG, "error: SpeechRecognizer or BaiduEngine is not inited");
            return false;
        }

        mHandler.removeMessages(MSG_SILENCE_TIMEOUT);

        if (mSpeechRecognizer != null) {
            // Errors from cancel or destroy are only printed, so teardown still drops the
            // reference below.
            try {
                mSpeechRecognizer.setRecognitionListener(null);
                mSpeechRecognizer.cancel();
                mSpeechRecognizer.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSpeechRecognizer = null;
        }

        if (mBaiduEngine != null) {
            mBaiduEngine.setRecognitionListener(null);
            mBaiduEngine.stopListening(false);
            mBaiduEngine = null;
        }

        // A live session still holds SCO and audio focus, which stopReg would otherwise have
        // released.
        if (mIsStart) {
            mIsStart = false;
            this.stopSco();
            setAudioFocus(false);
        }

        return true;
    }

    /**
     * Requires mLocale, which startReg sets first. Only the mode 0 intent carries the locale and
     * asks for one result plus partial results; modes 1 and 2 send a bare recognition intent.
     * Returns false only for an unknown mode.
     */
    private boolean startRecognize() {

        boolean ret = true;

        Log.d(TAG, "startRecognize: " + mLocale.toString());
        switch (mRecognitionMode) {
            case 0:
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.LANGUAGE", mLocale.toString());
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                intent.putExtra("android.speech.extra.MAX_RESULTS", 1);
                intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
                intent.putExtra("calling_package", mContext.getPackageName());
                mSpeechRecognizer.startListening(intent);
                break;
            case 1:
                if (mbUseBaiduRS) {
                    Intent intent2 = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                    mSpeechRecognizer.startListening(intent2);
                    break;
                }
                mBaiduEngine.startListening();
                break;
            case 2:
                Intent intent3 = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                mSpeechRecognizer.startListening(intent3);
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }
    
    /**
     * Uses the device default locale, which modes 1 and 2 reject unless it is Chinese for China.
     */
    public boolean startReg() {
        Log.d(TAG, "startReg: Use system langague");
        return startReg(Locale.getDefault());
    }

    /**
     * Checks run in order: null locale, failed construction, missing init, unsupported locale,
     * session already running. Each returns false without side effects.
     */
    public boolean startReg(Locale locale) {
        boolean ret = false;
        Log.d(TAG, "startReg:");
        
        if (locale == null) {
            Log.d(TAG, "locale is null");           
        } else if (mContext == null || mCallback == null) {
            Log.d(TAG, "error: context or callback is null");
        } else if (mSpeechRecognizer == null && mBaiduEngine == null) {
            Log.e(TAG, "error: SpeechRecognizer or BaiduEngine is not inited");
        } else if (isLocaleSupported(mContext, mRecognitionMode, locale) == false) {
            Log.e(TAG, "locale is not supported");
        } else if (mIsStart) {
            Log.w(TAG, "speech recognizer is listening");
        } else {
            int scoRetVal;
            // The session flag and focus are set before SCO or recognition starts, so listener
            // callbacks fired during startup are accepted.
            mIsStart = true;
            mLocale = locale;

            setAudioFocus(true);

            Log.d(TAG, "HFP State = " + mHFPState);
            // With a connected hands-free headset, recognition starts once SCO is up
            if (mHFPState == 1) {
                // 0 means the link was already on or the request was accepted. Recognition then
                // starts now or from onScoStatusChanged.
                scoRetVal = this.startSco(5000);
                Log.d(TAG, "startSco=" + scoRetVal);
                if (scoRetVal == 0) {
                    ret = true;
                    mScoRetryCount = 0;
                } else {
                    // The session state is rolled back when the link cannot be requested.
                    mIsStart = false;
                    setAudioFocus(false);
                }
            } else {
                // Without a connected headset recognition starts at once, and its result becomes
                // the return value.
                ret = startRecognize();
            }
        }

        return ret;
    }

    public boolean stopReg() {
        return stopReg(true);
    }

    /**
     * With speechRecog true, stopListening lets the recognizer still deliver results; with false,
     * cancel drops the utterance. The engine object receives the same flag. Returns false when no
     * session is running.
     */
    public boolean stopReg(boolean speechRecog) {
        boolean ret = false;

        Log.d(TAG, "stopReg: bRecognizeSpeech = " + speechRecog);

        if (!mIsStart) {
            Log.d(TAG, "not start reg");
        } else {
            mIsStart = false;
            // The pending silence stop is cleared so it cannot fire into a later session.
            mHandler.removeMessages(MSG_SILENCE_TIMEOUT);
            if (mSpeechRecognizer != null) {
                if (speechRecog)
                    mSpeechRecognizer.stopListening();
                else
                    mSpeechRecognizer.cancel();
            }
            if (mBaiduEngine != null) {
                mBaiduEngine.stopListening(speechRecog);
            }
            this.stopSco();
            setAudioFocus(false);
            ret = true;
        }

        return ret;
    }

    /**
     * Attached to whichever of the SpeechRecognizer or the engine object init created. It forwards
     * events to mCallback and ends the session on errors and final results.
     */
    public class SpeechRecognizerListener implements RecognitionListener {

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, "onBeginningOfSpeech");
            if (!mIsStart) {
                Log.e(TAG, "Not started");
                return;
            }
            if (mCallback != null) {
                mCallback.onBeginningOfSpeech();
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndOfSpeech");
            if (!mIsStart) {
                Log.e(TAG, "Not started");
                return;
            }
            // Speech has ended, so the silence stop is no longer needed.
            mHandler.removeMessages(MSG_SILENCE_TIMEOUT);
            if (mCallback != null) {
                mCallback.onEndOfSpeech();
            }
        }

        @Override
        public void onError(int error) {
            Log.d(TAG, "onErr=" + error);
            // An error ends the session: the timer is cleared and the caller notified, then SCO
            // and focus are released.
            mHandler.removeMessages(MSG_SILENCE_TIMEOUT);
            
            if (mCallback != null) {
                mCallback.onError(error);
            }

            mIsStart = false;
            VoiceInput.this.stopSco();
            setAudioFocus(false);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        /**
         * Example with partials hel, hello, hello: the second hello matches mPartialResult and
         * posts a stop 4000 ms later, and a different partial before then cancels it. Further
         * repeats while the stop is pending do not push it back.
         */
        @Override
        public void onPartialResults(Bundle result) {
            String strResult = getResult(result);
            if (!TextUtils.isEmpty(strResult)) {
                if (mCallback != null) {
                    mCallback.onPartialInput(strResult);
                }
                // An unchanged partial result starts the silence timer that stops listening
                if (strResult.equals(mPartialResult)) {
                    if(!mHandler.hasMessages(MSG_SILENCE_TIMEOUT)) {
                        Log.d(TAG, "onPartialResults: silence timeout = " + SILENCE_TIMEOUT);
                        mHandler.sendEmptyMessageDelayed(MSG_SILENCE_TIMEOUT,SILENCE_TIMEOUT);
                    }
                } else {
                    mHandler.removeMessages(MSG_SILENCE_TIMEOUT);
                    mPartialResult = strResult;
                }
            }

        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.d(TAG, "onReadyForSpeech");
            if (!mIsStart) {
                Log.e(TAG, "Not started");
                return;
            }
            // Clearing here stops a partial left from an earlier session from starting the timer
            // early.
            mPartialResult = "";
            if (mCallback != null) {
                mCallback.onReadyForSpeech();
            }
        }

        @Override
        public void onResults(Bundle results) {
            // Reports the first candidate with its confidence, or an empty string and 0 when there
            // is none, then closes the session if it is still open.
            String str = getResult(results);
            int confidence = 0;
            if (!TextUtils.isEmpty(str)) {
                // Finally, setup confidence parameter for returning it to caller.
                if (results.containsKey(SpeechRecognizer.CONFIDENCE_SCORES)) {
                    float[] conf = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
                    // Scores are scaled by 100 and truncated, so 0.876 becomes 87.
                    confidence = (int) (conf[0] * 100);
                }

                mCallback.onSpeechInput(str, confidence);
            } else {
                mCallback.onSpeechInput("", 0);
            }
            // onResults can arrive after stopReg(true) already cleared mIsStart, and this check
            // keeps SCO and focus from being released twice.
            if (mIsStart) {
                mIsStart = false;
                VoiceInput.this.stopSco();
                setAudioFocus(false);
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (mCallback != null) {
                // Converts decibels to linear power times 10: rmsdB 10 gives 100, 0 gives 10, and
                // -10 gives 1.
                int power = (int) ((Math.pow(10, rmsdB / 10.0) * 10));
                mCallback.onAudioPowerChanged(power);
            }
        }
    }

    /**
     * Requests transient focus on the music stream when value is true and abandons it when false.
     * Repeated calls with the same value do nothing. Uses mContext, so it needs a successfully
     * constructed object.
     */
    private void setAudioFocus(boolean value) {
        if (mAudioFocueTrigger == value) {
            Log.d(TAG, "skip setAudioFocus, " + mAudioFocueTrigger + ", " + value);
            return;
        }
        Log.d(TAG, "setAudioFocus = " + value);
        AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr == null) {
            Log.d(TAG, "error, audio manager is null");
            return;
        }
        if (value) {
            audioMgr.requestAudioFocus(mOnAudioChanged, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioMgr.abandonAudioFocus(mOnAudioChanged);
        }
        mAudioFocueTrigger = value;
    }
}
