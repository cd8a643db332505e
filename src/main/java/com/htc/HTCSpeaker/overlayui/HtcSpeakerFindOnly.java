/*
 * Runs a voice "find" overlay. On creation it checks that a companion package holds storage and
 * location permissions, and opens that package's request screen if any are missing. Otherwise,
 * with a connected mobile or Wi-Fi network, it sets up a recognizer and speaks a prompt. When
 * playback finishes, the internal Handler starts recording after a delay. Recognizer callbacks
 * then pass the text to a detail action, replay a speak-again prompt, retry recording, or show an
 * error action. Audio power readings are throttled through the same Handler and forwarded to the
 * service's handler, and destory cancels a pending start and releases the recognizer.
 */
package com.htc.HTCSpeaker.overlayui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.htc.HTCSpeaker.Action.HTCSpeakerActionBuilder;
import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.voiceinput.VoiceInput;

import java.util.ArrayList;
import java.util.Arrays;

public class HtcSpeakerFindOnly extends BaseOverlayView {

    private static final String TAG = "HtcSpeakerFindOnly";
    /**
     * Minimum gap in milliseconds between forwarded audio power readings; it is the delay before
     * MSG_READY_TO_UPDATE_WAVE re-opens the gate.
     */
    private final int WAVE_UPDATE_MARGIN = 50;
    /**
     * Delay in milliseconds between the end of prompt playback and the start of recording.
     */
    private final int RECORDING_FIRST_TIME_DELAY_DURATION = 500;
    /**
     * Shorter delay in milliseconds used when recording is retried after error 2.
     */
    private final int RECORDING_DELAY_DURATION = 200;
    private static final int MSG_READY_TO_UPDATE_WAVE = 1;
    private static final int MSG_SEND_AUDIO_POWER = 2;
    private static final int MSG_START_RECORDING = 3;
    private com.htc.voiceinput.VoiceInputCallback mCallback;
    /**
     * Gate for audio power forwarding: cleared when a reading is sent and set again by
     * MSG_READY_TO_UPDATE_WAVE.
     */
    private boolean mIsReadyToUpdateWave = true;
    private VoiceInput mVoiceInput;
    HtcSpeakerUiService mService;
    /**
     * Latest audio power reading, written by the recognizer callback and read later by the Handler
     * when it sends MSG_SEND_AUDIO_POWER.
     */
    int mAudioPower = 0;
    /**
     * Region value that makes isChinaProject return true, which selects recognizer mode 1.
     */
    private static final int REGION_CHS = 3;

    public HtcSpeakerFindOnly(HtcSpeakerUiService service, int theme, Bundle param) {
        super(service, theme);
        mService = service;
        // load() runs before onCreate, so the layout and voice setup in onCreate happen inside the
        // constructor.
        load();
        onCreate(param);
    }

    protected void onCreate(Bundle param) {
        Log.d(TAG, "onCreate()");
        inilayout();

        PermissionManager pm = new PermissionManager(getContext());
        ArrayList<String> requiredPermissions = pm.checkDangerousPermissionList(AUTOMOTIVE_TRAFFIC_PACKAGE_NAME_,
                new ArrayList<String>(Arrays.asList(AUTOMOTIVE_TRAFFIC_DANGEROUS_PERMISSION_LIST)));
        boolean waitForUserGrantPermission = false;
        // A non-empty list means the companion package still lacks some of the listed permissions.
        if (requiredPermissions.size() > 0) {
            Log.d(TAG, "wait for user to grant the dangerous permissions of Automotive Traffic");
            try {
                Intent intent = new Intent(AUTOMOTIVE_TRAFFIC_ACTIVITY_NAME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST, requiredPermissions.toArray(new String[requiredPermissions.size()]));
                getContext().startActivity(intent);
                waitForUserGrantPermission = true;
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                Log.e(TAG, "Request Permission Activity doesn't exist");
            }
        }

        // The voice flow runs only if no permission is missing or the request screen could not be
        // launched; after a successful launch nothing more happens here.
        if (requiredPermissions.size() == 0 ||
                waitForUserGrantPermission == false) {
            boolean isNetworkConnected = isNetworkConnected();
            Log.d(TAG, "Network is connected = " + isNetworkConnected);

            if (isNetworkConnected) {
                if (initVoice()) {
                    playSpeech(getResources().getString(R.string.tts_where_to_go));
                } else {
                    Log.e(TAG, "onCreate: initVoice fail");
                }
            } else {
                setBodyText(getResources().getString(R.string.radio_no_internet));
                showNetworkErrorPage();
            }
        }
    }

    @Override
    public void destory() {
        mHandler.removeMessages(MSG_START_RECORDING);

        deinitVoice();
        super.destory();
    }

    protected void inilayout() {
        setBodyText(getResources().getString(R.string.where_to_go));

    }

    @Override
    protected boolean onSpeechCallback(int state) {
        Log.d(TAG, "onSpeechCallback: onStateResp " + state);
        // The body text is cleared on every callback state, not only on completion.
        setBodyText("");
        boolean isConsumed = true;
        switch (state) {
            case 0: {
                // TTS playback completed: start recording after a short delay
                Log.d(TAG, "TTS_STATE_PLAY_COMPLETED: delay " + RECORDING_FIRST_TIME_DELAY_DURATION);
                // Any queued start is removed first, so only one delayed start is ever pending.
                mHandler.removeMessages(MSG_START_RECORDING);
                mHandler.sendEmptyMessageDelayed(MSG_START_RECORDING, RECORDING_FIRST_TIME_DELAY_DURATION);
            }
            break;
            default:
                break;
        }
        return isConsumed;
    }

    private static boolean isChinaProject() {
        // The region integer defaults to 0 when unread, which gives mode 0 in initVoice.
        int region = new HtcWrapCustomizationManager().getCustomizationReader("System", 1, false)
                .readInteger("region", 0);
        if (region == REGION_CHS) {
            return true;
        }
        return false;
    }

    final boolean startRecording() {
        Log.d(TAG, "startRecording:");
        boolean isOK = false;
        if (mVoiceInput != null) {
            // A false result makes the MSG_START_RECORDING handler send message 158 to the
            // service.
            isOK = mVoiceInput.startReg();
        } else {
            Log.w(TAG, "VoiceInput is null");
        }

        return isOK;
    }

    private void stopRecording() {
        Log.d(TAG, "stopRecording:");
        if (mVoiceInput != null) {
            mVoiceInput.stopReg();
        } else {
            Log.w(TAG, "VoiceInput is null");
        }
    }

    private void deinitVoice() {
        Log.d(TAG, "deinitVoice:");
        if (mVoiceInput != null) {
            mVoiceInput.deinit();
        } else {
            Log.w(TAG, "VoiceInput is null");
        }
    }

    /**
     * Builds the callback, picks mode 1 for region 3 and mode 0 otherwise, and creates the
     * recognizer only if that mode is supported.
     */
    private boolean initVoice() {
        boolean ret = false;
        Log.d(TAG, "initVoice:");
        mCallback = new VoiceInputCallback();
        // China projects use recognizer mode 1, others mode 0
        int mode = 0;
        if (isChinaProject()) {
            mode = 1;
        }

        Log.d(TAG, "mode = " + mode);
        if (VoiceInput.isRecognizerSupported(getContext(), mode)) {
            mVoiceInput = new VoiceInput(getContext(), mCallback, mode);
            ret = mVoiceInput.init();
            // On a failed init the recognizer is released and nulled, so later start, stop and
            // deinit calls only log a warning.
            if (!ret) {
                mVoiceInput.deinit();
                mVoiceInput = null;
                Log.d(TAG, "Oops.... VoiceInput init fail");
            }
        } else {
            Log.d(TAG, "can't support voice input mode=" + mode);
        }

        Log.d(TAG, "initVoice: ret = " + ret);
        return ret;
    }

    final void setIsReadyToUpdateWave() {
        mIsReadyToUpdateWave = true;
    }

    /**
     * Returns true if either the mobile or the Wi-Fi network is CONNECTED; a null NetworkInfo
     * counts as not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mService
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED));
    }

    private void showNetworkErrorPage() {
        Log.d(TAG, "showNetworkErrorPage:");
        if (!HTCSpeakerActionBuilder.createSpeakerAction(mService, 18,
                null, null, null, null, null)) {
            Log.d(TAG, "createSpeakerAction failed");
        }
    }

    private void showCloudErrorPage() {
        Log.d(TAG, "showCloudErrorPage:");
        if (!HTCSpeakerActionBuilder.createSpeakerAction(mService, 19,
                null, null, null, null, null)) {
            Log.d(TAG, "createSpeakerAction failed");
        }
    }

    /**
     * For show find detail page.
     *
     * @param text
     *            the recognized results
     * @param scores
     *            the confidence values
     */
    protected void showFindDetailPage(String text, int scores) {
        Log.d(TAG, "showFindDetailPage:");

        ArrayList<String> textList = new ArrayList<String>();
        ArrayList<Integer> scoreList = new ArrayList<Integer>();
        ArrayList<Integer> extraScores = new ArrayList<Integer>();
        ArrayList<Integer> category = new ArrayList<Integer>();
        textList.add(text);
        scoreList.add(scores);

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("SEARCH_DATA", textList);
        bundle.putIntegerArrayList("CONFIDENCE", scoreList);
        bundle.putIntegerArrayList("EXTRACONFIDENCE", extraScores);
        bundle.putIntegerArrayList("CATEGORY", category);

        if (!HTCSpeakerActionBuilder.createSpeakerAction(mService, 21, null, null, null,
                null, bundle)) {
            Log.d(TAG, "createSpeakerAction failed");
        }
    }

    /**
     * Receives recognizer events on behalf of the overlay and feeds results, errors and audio
     * levels back into the outer class.
     */
    class VoiceInputCallback implements com.htc.voiceinput.VoiceInputCallback {

        @Override
        public void onReadyForSpeech() {
            Log.d(TAG, "[onReadyForSpeech]");
            // Tells the service handler, with message code 16, that the recognizer is ready.
            Message readyMsg = mService.getHandler().obtainMessage();
            readyMsg.what = 16;
            mService.getHandler().sendMessage(readyMsg);
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, "[onBeginningOfSpeech]");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "[onEndOfSpeech]");
        }

        @Override
        public void onError(int error) {
            Log.d(TAG, "[onError] " + error);
            // Codes 6 and 7 replay the prompt, 2 retries recording, and 9 or any other code shows
            // the cloud error action.
            switch (error) {
                case 6:
                case 7: {
                    // keep the default solution --> speak again
                    String tts = getResources().getString(R.string.no_matches_found) + " " +
                        getResources().getString(R.string.tts_speak_again);
                    playSpeech(tts);
                }
                break;
                case 9: {
                    showCloudErrorPage();
                }
                break;
                case 2: {

                    boolean isConnected = isNetworkConnected();
                    // Recording is retried up to 5 times while connected, 200 ms apart. For
                    // example, a sixth error 2 in a row finds the count at 5, so the count resets
                    // and the error action is shown.
                    if (isConnected && mRecordingRetryCount < RECORDING_RETRY_MAX_COUNT) {
                    mRecordingRetryCount++;
                    Log.d(TAG, "retry " + mRecordingRetryCount + ", connected = " + isConnected);
                    mHandler.removeMessages(MSG_START_RECORDING);
                    mHandler.sendEmptyMessageDelayed(MSG_START_RECORDING, RECORDING_DELAY_DURATION);
                    } else {
                        Log.d(TAG, "stop retry, " + isConnected + ", " + mRecordingRetryCount);
                        mRecordingRetryCount = 0;
                        showCloudErrorPage();
                    }
                }
                break;
                default: {
                    showCloudErrorPage();
                }
                break;
            }
        }

        @Override
        public void onPartialInput(String input) {
            Logger.d(TAG, "[onPartialInput] " + input);
        }

        @Override
        public void onSpeechInput(String results, int scores) {
            Logger.d(TAG, "[onSpeechInput] " + results + ", " + scores);
            // A successful result resets the retry budget for the next error 2 sequence.
            mRecordingRetryCount  = 0;
            if(!TextUtils.isEmpty(results)) {
                showFindDetailPage(results, scores);
            } else {
                // handle empty results the same as no matches
                String tts = getResources().getString(R.string.no_matches_found) + " " +
                    getResources().getString(R.string.tts_speak_again);
                playSpeech(tts);
            }
        }

        @Override
        public void onAudioPowerChanged(int audioPower) {
            mAudioPower = audioPower;

            // The first reading is sent at once; readings within the next 50 ms only overwrite
            // mAudioPower. The Handler sends whatever value is current when it processes the
            // message.
            if (mIsReadyToUpdateWave) {
                mIsReadyToUpdateWave = false;
                mHandler.sendEmptyMessage(MSG_SEND_AUDIO_POWER);
                mHandler.sendEmptyMessageDelayed(MSG_READY_TO_UPDATE_WAVE, WAVE_UPDATE_MARGIN);
            }
        }

        @Override
        public void onBTscoConnect(boolean isSuccess) {
        }
    }

    /**
     * Built with no explicit Looper, so it uses the Looper of the thread that constructs this
     * object.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_READY_TO_UPDATE_WAVE: {
                    setIsReadyToUpdateWave();
                }
                break;
                case MSG_SEND_AUDIO_POWER: {
                    Message curMsg = mService.getHandler().obtainMessage();
                    // Forwards the latest audio power in arg1 to the service handler under message
                    // code 17.
                    curMsg.what = 17;
                    curMsg.arg1 = mAudioPower;
                    mService.getHandler().sendMessage(curMsg);
                }
                break;
                case MSG_START_RECORDING: {
                    if (!startRecording()) {
                        Log.w(TAG, "startRecording fail.");
                        mService.getHandler().sendEmptyMessage(158);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Consecutive error 2 retries, reset on any speech result and when the retry limit is reached.
     */
    private int mRecordingRetryCount = 0;
    private final int RECORDING_RETRY_MAX_COUNT = 5;
    private final String AUTOMOTIVE_TRAFFIC_PACKAGE_NAME_ = "com.htc.AutoMotive.Traffic";
    private final String AUTOMOTIVE_TRAFFIC_ACTIVITY_NAME = "com.htc.AutoMotive.Traffic.permission.RequestPermissionActivity";
    private final String ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST = "Extra_Dangerous_Permission_List";
    /**
     * Permissions checked against the companion package before voice input starts.
     */
    private final String[] AUTOMOTIVE_TRAFFIC_DANGEROUS_PERMISSION_LIST = {Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                           Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                           Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                           Manifest.permission.ACCESS_FINE_LOCATION};
}
