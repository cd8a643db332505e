package com.htc.HTCSpeaker.voiceinput;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapts the platform SpeechRecognizer to IVoiceInputCallback. The expected order is init, then
 * startReg for each session, then deinit. mIsStart blocks a second startReg until the session ends
 * by end of speech, error, stopAndStartRecog, cancel or deinit.
 */
public class VoiceInput implements RecognitionListener {

    private static final String TAG = "VoiceInput";
    private static final boolean DBG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private Context mContext;
    private SpeechRecognizer mSpeechRecognizer;
    private IVoiceInputCallback mCallback;
    private boolean mIsStart = false;

    public VoiceInput(Context context) {
      if (context == null) {
        // A null context is only logged and mContext stays null, so init and startReg then return
        // false.
        Log.d(TAG, "VoiceInput: context is null");
      } else {
        mContext = context;
      }
    }

    /**
     * This function register the callback function to service. User should
     * register first then it can post the voice recognization events to user.
     *
     * @param IVoiceInputCallback
     *            callback, the function to invoke
     * @return Void
     */

    public void regVoiceInputCallback(IVoiceInputCallback callback) {
        Log.d(TAG, "regVoiceInputCallback +++");
        // A null callback is ignored, and any callback already registered stays in place.
        if (callback == null) {
            Log.d(TAG, "callback is null");
        } else {
            mCallback = callback;
        }
    }

    /**
     * This function un-register the callback function to service.
     *
     * @param IVoiceInputCallback
     *            callback, the function to un-register
     * @return Void
     */

    public void unregVoiceInputCallback(IVoiceInputCallback callback) {
        Log.d(TAG, "unregVoiceInputCallback +++");
        // The argument is not compared, so whatever callback is registered is cleared.
        mCallback = null;
    }

    /**
     * Creates the speech recognizer and registers this object as its listener.
     *
     * @return True if the speech recognizer was created.
     *        otherwise return false.
     */
    public boolean init() {
        boolean isInited = false;
        Log.d(TAG, "init +++");

        if (mContext == null) {
            Log.d(TAG, "init: context is null");
        } else if (!SpeechRecognizer.isRecognitionAvailable(mContext)) {
            Log.e(TAG, "speech recognition is not available on the system");
        } else if (mSpeechRecognizer != null) {
            Log.w(TAG, "speech recognition is inited");
        } else {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            // Recognizer events arrive through the RecognitionListener methods below and are
            // forwarded to mCallback.
            mSpeechRecognizer.setRecognitionListener(this);
            isInited = true;
        }
        return isInited;

    }

    /**
     * Destroys the speech recognizer.
     *
     * @return True if the speech recognizer was destroyed.
     *        otherwise return false.
     */
    public boolean deinit() {
        boolean isDeinited = false;
        Log.d(TAG, "deinit +++");

        if (mSpeechRecognizer == null) {
            Log.w(TAG, "speech recognizer is null");
        } else {
            try {
                mSpeechRecognizer.destroy();
            } catch (Exception e) {
                // A failing destroy is only logged. The fields below are reset anyway, so init can
                // create a new recognizer.
                e.printStackTrace();
            }
            mSpeechRecognizer = null;
            mIsStart = false;
            isDeinited = true;
        }
        return isDeinited;
    }

    /**
     * Triggers a voice recognization session.
     *
     * @return True if the voice recognization session was be started.
     *         otherwise return false.
     */

    public boolean startReg() {
        boolean isStarted = false;
        Log.d(TAG, "startReg +++");

        if (mContext == null) {
            Log.d(TAG, "startReg: context is null");
        } else if (mSpeechRecognizer == null) {
            Log.w(TAG, "speech recognizer is null");                 
        } else if (!SpeechRecognizer.isRecognitionAvailable(mContext)) {
            Log.e(TAG, "speech recognition is not available on the system");
        } else if (mIsStart) {
            Log.w(TAG, "speech recognizer is listening");
        } else {

            Intent intent = RecognizerIntent.getVoiceDetailsIntent(mContext);
            if (intent == null) {
                Log.w(TAG, "intent is null");
            } else {
                // This is set only when an intent exists, so a null intent leaves the object ready
                // for another try.
                mIsStart = true;
                // Uses the default locale as a language tag, for example "en-US".
                String languageTag = Locale.getDefault().toLanguageTag();
                Log.d(TAG, "languageTag = " + languageTag);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,languageTag);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Only the top hypothesis is requested, and getResult reads index 0 in any case.
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                // Requests partial results, which arrive in onPartialResults.
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                intent.putExtra("calling_package", mContext.getPackageName());
                mSpeechRecognizer.startListening(intent);
                isStarted = true;
            }

        }
        return isStarted;
    }

    /**
     * Stops listening for speech in the current voice recognition session.
     *
     * @return True if the voice recognization session was be stopped.
     *         otherwise return false.
     */
    public boolean stopAndStartRecog() {
        // This only stops listening and does not start a new session. It returns false when no
        // session is active.
        boolean ret = false;
        Log.d(TAG, "stopReg +++");

        if (mSpeechRecognizer == null) {
            Log.w(TAG, "speech recognizer is null");
        } else if (!mIsStart) {
            Log.w(TAG, "speech recognizer stop listening");
        } else {
            mIsStart = false;
            mSpeechRecognizer.stopListening();
            ret = true;
        }
        return ret;
    }

    /**
     * Cancels the current voice recognition session.
     *
     * @return True if the voice recognization session was be cancelled.
     *         otherwise return false.
     */
    public boolean cancel() {
        // Returns true whenever a recognizer exists, whether or not a session is running.
        boolean ret = true;
        Log.d(TAG, "cancel +++");

        if (mSpeechRecognizer == null) {
            Log.w(TAG, "speech recognizer is null");
            ret = false;
        } else {
            mSpeechRecognizer.cancel();
            mIsStart = false;
        }
        return ret;
    }

    /**
     * Called when the endpointer is ready for the user to start speaking.
     *
     * @param params
     *            Parameters which can be used to reconfigure the speech
     *            recognizer, or null.
     */
    public void onReadyForSpeech(Bundle params) {
        if (mCallback != null) {
            mCallback.onReadyForSpeech();
        }
    }

    /**
     * Called after the user starts speaking.
     */
    public void onBeginningOfSpeech() {
        if (mCallback != null) {
            mCallback.onBeginningOfSpeech();
        }
    }

    /**
     * Called when more sound has been received. The purpose of this function is
     * to allow giving feedback to the user regarding the captured audio.
     *
     * @param buffer a buffer containing a sequence of big-endian 16-bit integers representing a
     *        single channel audio stream. The sample rate is implementation dependent.
     */
    public void onBufferReceived(byte[] buffer) {
    }

    /**
     * Called after the user stops speaking.
     */
    public void onEndOfSpeech() {
        // Clearing the flag here lets startReg begin the next session without a stop call.
        mIsStart = false;
        if (mCallback != null) {
            mCallback.onEndOfSpeech();
        }
    }

    /**
     * A network or recognition error occurred.
     *
     * @param error
     *            code is defined in {@link SpeechRecognizer}
     */
    public void onError(int error) {
        mIsStart = false;
        if (mCallback != null) {
            mCallback.onError(error);
        }
    }

    /**
     * Called when partial recognition results are available.
     *
     * @param results
     *            the Bundle containing the partial recognition results.
     */
    public void onPartialResults(Bundle results) {
        if (DBG) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("onPartialResults:");
            appendResults(strBuilder, results);
            Log.d(TAG, strBuilder.toString());
        }

        String str = getResult(results);
        // Empty partial results are dropped, unlike final results.
        if (!TextUtils.isEmpty(str) && mCallback != null) {
            mCallback.onPartialInput(str);
        }
    }

    /**
     * Reserved for adding future events.
     *
     * @param eventType
     *            the type of the occurred event
     * @param params
     *            a Bundle containing the passed parameters
     */
    public void onEvent(int eventType, Bundle params) {
    }

    /**
     * Called when recognition results are ready.
     *
     * @param results
     *            the Bundle containing the recognition results.
     */
    public void onResults(Bundle results) {
        if (DBG) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("onResults:");
            appendResults(strBuilder, results);
            Log.d(TAG, strBuilder.toString());
        }

        if (mCallback == null) {
            return;
        }

        // The callback gets one onSpeechInput per results event. With no text it receives "" and
        // 0.
        String str = getResult(results);
        if (!TextUtils.isEmpty(str)) {
            int confidence = 0;
            if (results.containsKey(SpeechRecognizer.CONFIDENCE_SCORES)) {
                float[] con = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
                // Takes the first score scaled to 0-100 and truncated, so 0.876 becomes 87. With
                // no scores the value stays 0.
                confidence = (int) (con[0] * 100);
            }
            mCallback.onSpeechInput(str, confidence);
        } else {
            mCallback.onSpeechInput("", 0);
        }
    }

    /**
     * Called when the sound level in the audio stream has changed. The purpose
     * of this function is to allow giving feedback to the user regarding the
     * captured audio.
     *
     * @param rmsdB
     *            the new RMS dB value
     */
    public void onRmsChanged(float rmsdB) {
        if (mCallback != null) {
            // Turns the dB level into a linear power: rmsdB 10 gives 10 * 10 = 100, 0 gives 10 and
            // -10 gives 1. Anything below -10 truncates to 0, and very large values saturate at
            // Integer.MAX_VALUE in the cast.
            double db = 10 * Math.pow(10, rmsdB / 10.0);
            mCallback.onAudioPowerChanged((int) db);
        }
    }

    private void appendResults(StringBuilder strBuilder, Bundle results) {
        // Builds debug text only: each hypothesis on its own line, followed by the score at the
        // same index when one exists.
        ArrayList<String> rec = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        float[] conf = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);

        if (rec != null) {
            int j = rec.size();
            for (int i = 0; i < j; ++i) {
                strBuilder.append("\n> ").append(rec.get(i));
                if (conf != null && i < conf.length) {
                    strBuilder.append(" [").append(conf[i]).append("]");
                }
            }
        }

    }

    private String getResult(Bundle results) {
        // Returns the first hypothesis, or null when the list is missing or empty.
        final ArrayList<String> rec = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (rec == null || rec.isEmpty()) {
            return null;
        } else {
            return rec.get(0);
        }
    }
}
